/*
 * Reports a host as up only when AppManagerPing, trying PING_RETRIES times, returns result "true".
 * Any other or missing value counts as down.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.PingTestConstants;

public class WMIDBUtil {
	public boolean pingTest(String host) {
		return "true".equals(AppManagerPing.ping(host, PingTestConstants.PING_RETRIES).getProperty("result"));
	}
}
