/*
 * Sets up the application at start. It loads the properties file and derives the device key used
 * to decode stored passwords. It restores a previous login into PageExtra and creates the storage
 * folders named in the properties. onCreate runs the base setup first, then config and key, then
 * login restore, and finally AppInitializer. initConfig and createDirectories override hooks of
 * BaseApplication.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.os.Environment;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StorageUtil;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.util.AppInitializer;
import com.obdera.med.mobileClass.phone.app.util.ResultChecker;

import java.io.File;
import java.util.Properties;

public class ModelApplication extends BaseApplication {
    /**
     * Holds the AppConfig properties; createDirectories reads its folder names from them.
     */
    private Properties properties;

    @Override
    public void onCreate() {
        super.onCreate();
        initAppConfig();
        restoreLoginState();
        AppInitializer.init(this);

    }

    @Override
    protected void initConfig() {
        AppConfig.getInstance().load(appContext, "@med66.com.properties");
    }

    /**
     * 根据上次保存的登录信息恢复登录状态
     */
    private void restoreLoginState() {
        AppPreferences prefs = AppPreferences.getInstance();
        // A login is restored only when the saved flag is 1. It is then restored if the saved
        // login time is valid, or whenever the device is offline, whatever that time holds.
        if (prefs.getInt("lastlogin") == 1) {
            if (ResultChecker.isValid(prefs.getString("lastlogintime"))
                    || !NetUtil.isNetworkAvailable(this)) {
                PageExtra.setLoggedIn(true);
                PageExtra.setUserName(prefs.getString("lastusername"));
                PageExtra.setUid(prefs.getString("lastuserid"));
                // Each user's sid is stored under the user id followed by sid, so for uid 42 the
                // key is 42sid.
                String skey = PageExtra.getUid() + "sid";
                PageExtra.setSid(prefs.getString(skey));
            }
        }
    }

    @Override
    protected void createDirectories() {
        // Without external storage no folder is created and only a debug log is written.
        if (StorageUtil.hasSdCard()) {
            properties = AppConfig.getInstance().getProperties();
            String sdPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            FileUtil.mkdirs(sdPath + File.separator
                    + properties.getProperty("rootpath"));
            FileUtil.mkdirs(sdPath + File.separator + properties.getProperty("dbpath"));
            FileUtil.mkdirs(sdPath + File.separator
                    + properties.getProperty("downloadpath"));
            FileUtil.mkdirs(sdPath + File.separator + properties.getProperty("zippath"));
            FileUtil.mkdirs(sdPath + File.separator + properties.getProperty("imagepath"));
            FileUtil.mkdirs(sdPath + File.separator
                    + properties.getProperty("imagenomediapath"));
            FileUtil.mkdirs(sdPath + File.separator
                    + properties.getProperty("downloadnomediapath"));

            String strCwareRootPath = properties.getProperty("rootpath");
            // 创建存放课件的路径
            DownloadPrefs cwarePrefs = DownloadPrefs.getInstance();
            String finalPath = sdPath + File.separator + strCwareRootPath;
            // DownloadPrefs derives the courseware folder from the root path, and that folder is
            // created separately.
            FileUtil.mkdirs(cwarePrefs.getDownloadPath(finalPath));
        } else {
            Logger.d("BaseApplication", "没有SD卡!");
        }
    }

    private void initAppConfig() {
        properties = AppConfig.getInstance().getProperties();
        // LoginActivity and LoginAutoActivity decode stored passwords with this key, and
        // Application.onCreate runs before any activity starts, so it is in place before they use
        // it.
        AppConstants.key = DeviceUtil.getDeviceKey(this);
    }
}
