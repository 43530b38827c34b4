/*
 * Sends messages to the AMLog java.util.logging logger. debug logs at FINE, which shows only when
 * that level is enabled.
 */
package com.adventnet.appmanager.logging;

import java.util.logging.Logger;

/**
 * The data collection's log, through java.util.logging.
 */
public class AMLog {
	private static final Logger LOGGER = Logger.getLogger("AMLog");

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void debug(String message) {
		LOGGER.fine(message);
	}
}
