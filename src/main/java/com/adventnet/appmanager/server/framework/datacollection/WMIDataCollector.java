package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.util.DBUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs WQL queries on a Windows host through the WMI command-line client of the settings.
 */
public class WMIDataCollector {
	/**
	 * Runs wql on HostName as UserName/Password, in the Namespace of props when it has one.
	 * @param attributes WMI property -> the name it is given in the result
	 * @return "ErrorMsg" when the connection or login fails, "DataError" when the query fails, else
	 *         "toappend" (the asked values, a line a row) and "rows" (a JSON array of the rows)
	 */
	public HashMap<String, String> getValuesForList(String wql, Properties props, Hashtable<String, String> attributes) {
		HashMap<String, String> result = new HashMap<>();
		List<String> command = new ArrayList<>(Arrays.asList(DBUtil.getSetting("wmi.command"), "-U",
				props.getProperty("UserName") + "%" + props.getProperty("Password")));
		if (props.getProperty("Namespace") != null) {
			command.add("--namespace=" + props.getProperty("Namespace"));
		}
		command.add("//" + props.getProperty("HostName"));
		command.add(wql);
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			List<String> lines = new BufferedReader(new InputStreamReader(process.getInputStream())).lines().toList();
			if (process.waitFor() != 0) {
				String error = String.join(" ", lines);
				result.put(error.contains("Login to remote object") ? "ErrorMsg" : "DataError", error);
				return result;
			}
			// The client prints "CLASS: name", the property names, then a row a line, all split by "|".
			String[] names = lines.size() > 1 ? lines.get(1).split("\\|") : new String[0];
			StringBuilder toappend = new StringBuilder();
			JSONArray rows = new JSONArray();
			for (String line : lines.subList(Math.min(2, lines.size()), lines.size())) {
				String[] values = line.split("\\|", -1);
				JSONObject row = new JSONObject();
				for (int i = 0; i < names.length; i++) {
					if (attributes.containsKey(names[i])) {
						row.put(attributes.get(names[i]), values[i]);
						toappend.append(values[i]).append(' ');
					}
				}
				toappend.append('\n');
				rows.put(row);
			}
			result.put("toappend", toappend.toString());
			result.put("rows", rows.toString());
		} catch (Exception e) {
			result.put("ErrorMsg", String.valueOf(e.getMessage()));
		}
		return result;
	}
}
