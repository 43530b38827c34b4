package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class DBUtil {
	private static final Properties SETTINGS = new Properties();
	static {
		try (InputStream in = DBUtil.class.getResourceAsStream("/appmanager.properties")) {
			SETTINGS.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A value of appmanager.properties, or of the system property of the same name.
	 */
	public static String getSetting(String key) {
		return System.getProperty(key, SETTINGS.getProperty(key));
	}

	public static String getHelpLink() {
		return getSetting("helplink");
	}

	/**
	 * @return the monitor type of the resource, or null when it is unknown
	 */
	public static String getResourceType(String resourceId) {
		try (PreparedStatement ps = AMConnectionPool.prepare("SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID = ?",
				Long.valueOf(resourceId)); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
