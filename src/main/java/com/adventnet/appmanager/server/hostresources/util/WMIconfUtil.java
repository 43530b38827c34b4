package com.adventnet.appmanager.server.hostresources.util;

import java.util.Properties;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class WMIconfUtil {
	/**
	 * @return a line a property of each row, as Class.row.Property=value (rows counted from 1), and
	 *         key=value for each key that holds no rows; keys, rows and properties in a stable order
	 */
	public String jsontoConfData(JSONObject json, String monType, Properties props) {
		StringBuilder confData = new StringBuilder();
		for (String key : new TreeSet<>(json.keySet())) {
			if (!(json.get(key) instanceof JSONArray)) {
				confData.append(key).append('=').append(json.get(key)).append('\n');
				continue;
			}
			JSONArray rows = json.getJSONArray(key);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONArray(i).getJSONObject(0);
				for (String property : new TreeSet<>(row.keySet())) {
					confData.append(key).append('.').append(i + 1).append('.').append(property).append('=')
							.append(row.get(property)).append('\n');
				}
			}
		}
		return confData.toString();
	}
}
