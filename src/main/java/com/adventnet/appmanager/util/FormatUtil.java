package com.adventnet.appmanager.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the messages bundle. A key with no entry is its own text.
 */
public class FormatUtil {
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("messages");

	public static String getString(String key) {
		return MESSAGES.containsKey(key) ? MESSAGES.getString(key) : key;
	}

	public static String getString(String key, String[] args) {
		return MessageFormat.format(getString(key), (Object[]) args);
	}
}
