/*
 * Caches the rows of AM_WMI_CLASSES per monitor type, keyed by class name. The database is read
 * only on the first request for a type. The method is synchronized, so one thread at a time fills
 * the shared map.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class AMAttributesCache {
	private static final HashMap<String, HashMap<String, HashMap<String, String>>> WMI_CLASSES = new HashMap<>();

	/**
	 * The WMI classes of a monitor type, read once from the database: class name -> Classname,
	 * Properties (comma separated), Namespace and Version.
	 */
	public static synchronized HashMap<String, HashMap<String, String>> getWMIQueryClassDetails(String monType) {
		if (!WMI_CLASSES.containsKey(monType)) {
			HashMap<String, HashMap<String, String>> classes = new HashMap<>();
			try (PreparedStatement ps = AMConnectionPool.prepare(
					"SELECT CLASSNAME, PROPERTIES, NAMESPACE, VERSION FROM AM_WMI_CLASSES WHERE TYPE = ?", monType);
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					HashMap<String, String> details = new HashMap<>();
					details.put("Classname", rs.getString(1));
					details.put("Properties", rs.getString(2));
					details.put("Namespace", rs.getString(3));
					details.put("Version", rs.getString(4));
					classes.put(rs.getString(1), details);
				}
				// The map is cached only after the whole result has been read. A type with no rows
				// caches an empty map.
				WMI_CLASSES.put(monType, classes);
			} catch (SQLException e) {
				e.printStackTrace();
				// On a database failure, the rows read so far are returned without being cached,
				// so the next call queries again.
				return classes;
			}
		}
		return WMI_CLASSES.get(monType);
	}
}
