package com.adventnet.appmanager.util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

public class AppManagerPing {
	/**
	 * @return "result" "true" when the host answers within retries tries, else "false"
	 */
	public static Properties ping(String host, int retries) {
		boolean reachable = false;
		try {
			InetAddress address = InetAddress.getByName(host);
			for (int i = 0; i < retries && !reachable; i++) {
				reachable = address.isReachable(1000);
			}
		} catch (IOException e) {
			// unknown host
		}
		Properties result = new Properties();
		result.setProperty("result", String.valueOf(reachable));
		return result;
	}
}
