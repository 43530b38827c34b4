package com.adventnet.appmanager.db;

public class DBQueryUtil {
	/**
	 * Quotes a column name for PostgreSQL, keeping its case.
	 */
	public static String escapeDBColumn(String column) {
		return "\"" + column.replace("\"", "\"\"") + "\"";
	}
}
