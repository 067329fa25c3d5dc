/*
 * Returns the first non-loopback IPv4 address found across the network interfaces, or "" when
 * there is none or the lookup throws.
 */
package com.obdera.lib.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机 IP
 */
public class IpUtil {

	public static String getLocalIp(Context context) {
		try {
			// The address chosen depends on the order of the interface enumeration, so with
			// several active networks the first match wins.
			for (NetworkInterface nif : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 无可用网卡
		}
		return "";
	}
}
