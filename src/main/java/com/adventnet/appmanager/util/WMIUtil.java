package com.adventnet.appmanager.util;

public class WMIUtil {
	/**
	 * Quotes a value so that PowerShell's command line hands it to the script as one argument, empty
	 * or not.
	 */
	public static String escapePSArgs(String value) {
		return "\"" + value.replace("\"", "\\\"") + "\"";
	}
}
