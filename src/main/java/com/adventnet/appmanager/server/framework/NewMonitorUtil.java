package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class NewMonitorUtil {
	/**
	 * @return the base id of the monitor type, whose arguments are in AM_ARGS_&lt;baseId&gt;; -1 when unknown
	 */
	public static int getBaseId(String monitorType) {
		try (PreparedStatement ps = AMConnectionPool.prepare("SELECT BASEID FROM AM_MONITOR_TYPES WHERE TYPE = ?",
				monitorType); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
