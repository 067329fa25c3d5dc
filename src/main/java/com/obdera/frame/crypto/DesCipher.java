package com.obdera.frame.crypto;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密工具
 */
public class DesCipher {

    private static String DEFAULT_KEY = "CHANGE_ME";

    // DES加密对象

    private Cipher encryptCipher = null;

    // DES解密对象

    private Cipher decryptCipher = null;

    /**
     * 构造函数，采用默认密码
     * 
     * @throws Exception
     */
    public DesCipher() throws Exception {
        this(DEFAULT_KEY);
    }

    /**
     * 构造函数，采用用户密码
     * 
     * @param strKey
     *            加密密码
     * @throws Exception
     */
    public DesCipher(String strKey) throws Exception {
        // 添加
        Security.addProvider(new DesProvider());

        // getBytes() uses the platform default charset, so non-ASCII keys can give different key
        // bytes on different devices.
        Key key = buildKey(strKey.getBytes());

        // 加密

        encryptCipher = Cipher.getInstance("DES");

        encryptCipher.init(Cipher.ENCRYPT_MODE, key);

        // 解密

        decryptCipher = Cipher.getInstance("DES");

        decryptCipher.init(Cipher.DECRYPT_MODE, key);

    }

    /**
     * 数据解密
     * 
     * @param byt
     *            待解密的字节数组
     * @return 解密后的字节数组
     * @throws Exception
     */
    public byte[] decrypt(byte byt[]) throws Exception {

        // doFinal resets the cipher after each call, so the same instance can be reused for the
        // next message.
        return decryptCipher.doFinal(byt);

    }

    /**
     * 根据字节数组生成密钥
     * 
     * @param key
     *            密码字节数组
     * @return 密钥
     * @throws Exception
     */
    private Key buildKey(byte[] key) throws Exception {

        // The key is always 8 bytes: extra input bytes are dropped and missing ones stay zero, so
        // "abcdefghij" keeps only "abcdefgh".
        byte keySource[] = new byte[8];

        for (int i = 0; i < key.length && i < keySource.length; i++) {

            keySource[i] = key[i];

        }

        return new SecretKeySpec(keySource, "DES");

    }

}
