/*
 * A ping makes up to this many reachability tries before the host counts as down.
 */
package com.adventnet.appmanager.util;

public class PingTestConstants {
	public static final int PING_RETRIES = 2;
}
