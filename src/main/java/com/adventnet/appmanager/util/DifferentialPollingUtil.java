package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;

public class DifferentialPollingUtil {
	/**
	 * Records that the elements of elementType (ARGUMENT, say) of the resource changed, so that a
	 * UI polling for differences reloads them.
	 */
	public static void updateUIElementsStatusForId(String resourceId, String monitorType, String elementId,
			String elementType) {
		try (PreparedStatement ps = AMConnectionPool.prepare("INSERT INTO AM_UI_ELEMENTS_STATUS VALUES (?, ?, ?, ?)"
				+ " ON CONFLICT (RESOURCEID, ELEMENTTYPE) DO UPDATE SET CHANGEDTIME = EXCLUDED.CHANGEDTIME",
				Long.valueOf(resourceId), monitorType, elementType, System.currentTimeMillis())) {
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
