package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the WMI classes of a monitor type from HostName.
 */
public class WmiConfDataCollector {
	WMIDataCollector wmiQuery = new WMIDataCollector();

	/**
	 * @return "authentication" passed or failed, "error" when failed, and "availability": 0 when the
	 *         host answers a ping, else 1
	 */
	public Properties CheckAuthentication(Properties props) {
		Hashtable<String, String> attributes = new Hashtable<>();
		attributes.put("Name", "Name");
		HashMap<String, String> output = wmiQuery.getValuesForList("select Name from Win32_ComputerSystem", props, attributes);
		String error = error(output);
		Properties result = new Properties();
		result.setProperty("authentication", error == null ? "passed" : "failed");
		if (error != null) {
			result.setProperty("error", error);
		}
		result.setProperty("availability", availability(props));
		return result;
	}

	public String callMain(Properties props) {
		return new WMIconfUtil().jsontoConfData(getWMIDataAndOutputInJSON(props), monitorType(props), props);
	}

	/**
	 * @return each WMI class of the monitor type -> its rows, each row an array of one object
	 *         (property -> value); on the first failure, custom_dc_error_message,
	 *         health_error_message and script_availability ("1" when the host is down, else "0")
	 */
	public JSONObject getWMIDataAndOutputInJSON(Properties props) {
		JSONObject json = new JSONObject();
		for (HashMap<String, String> details : AMAttributesCache.getWMIQueryClassDetails(monitorType(props)).values()) {
			Hashtable<String, String> attributes = new Hashtable<>();
			for (String property : details.get("Properties").split(",")) {
				attributes.put(property, property);
			}
			Properties classProps = (Properties) props.clone();
			classProps.setProperty("Namespace", details.get("Namespace"));
			HashMap<String, String> output = wmiQuery.getValuesForList(
					"select " + details.get("Properties") + " from " + details.get("Classname"), classProps, attributes);
			String error = error(output);
			if (error != null) {
				JSONObject errorJson = new JSONObject();
				errorJson.put("custom_dc_error_message", error);
				errorJson.put("health_error_message", error);
				errorJson.put("script_availability", availability(props));
				return errorJson;
			}
			JSONArray rows = new JSONArray();
			for (Object row : new JSONArray(output.get("rows"))) {
				rows.put(new JSONArray().put(row));
			}
			json.put(details.get("Classname"), rows);
		}
		return json;
	}

	/**
	 * @return the connection or login failure of a query's output, else its query failure, else null
	 */
	private static String error(HashMap<String, String> output) {
		return output.get("ErrorMsg") != null ? output.get("ErrorMsg") : output.get("DataError");
	}

	/**
	 * @return "0" when HostName answers a ping, else "1"
	 */
	private static String availability(Properties props) {
		return new WMIDBUtil().pingTest(props.getProperty("HostName")) ? "0" : "1";
	}

	private static String monitorType(Properties props) {
		String monType = props.getProperty("monitorType");
		return monType != null ? monType : DBUtil.getResourceType(props.getProperty("resourceid"));
	}
}
