/*
 * Keeps one shared JDBC connection, opened lazily from the db.url, db.user and db.password
 * settings. Updates and parameterized statements of every caller run on that single session.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database of the settings, through one shared connection.
 */
public class AMConnectionPool {
	private static Connection connection;

	public static synchronized Connection getConnection() throws SQLException {
		// A closed connection is replaced, so a dropped session reopens on the next call. The
		// method is synchronized so two threads cannot open two connections at once.
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(DBUtil.getSetting("db.url"), DBUtil.getSetting("db.user"),
					DBUtil.getSetting("db.password"));
		}
		return connection;
	}

	public static int executeUpdateStmt(String query) throws SQLException {
		try (Statement stmt = getConnection().createStatement()) {
			return stmt.executeUpdate(query);
		}
	}

	/**
	 * @return the statement of sql with params set in order
	 */
	public static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1, so params[0] fills the first '?'.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
