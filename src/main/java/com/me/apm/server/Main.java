/*
 * Runs one poll from the command line, test or collect. The arguments after the first become
 * properties, and monitorType picks Office 365 service health, the Lync or BizTalk collector, or
 * the usage message. Map results print as key=value lines; a collector's collect output prints as
 * it is.
 */
package com.me.apm.server;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.biztalk.datacollection.BizTalkDataCollector;
import com.me.apm.server.lync.datacollection.LyncServerDataCollector;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * Runs one poll as the server would: Main test|collect monitorType=TYPE key=value...
 */
public class Main {
	public static void main(String[] args) {
		// With no arguments the range is empty rather than out of bounds. Every argument after the
		// first must be key=value.
		Properties props = props(Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
		String type = props.getProperty("monitorType", "");
		// Any other first word, or none at all, collects.
		boolean test = args.length > 0 && args[0].equals("test");
		// For these types a non-numeric Timeout throws NumberFormatException from parseInt;
		// without one, 300 is used.
		if (Office365Constants.servicesDisplayName.containsKey(type)) {
			Office365Util office365 = Office365Util.getInstance();
			print(test ? office365.authCheck(props, type)
					: office365.getServiceHealthData(props, type, props.getProperty("Office365TenantName"),
							props.getProperty("resourceid"), Integer.parseInt(props.getProperty("Timeout", "300"))));
			return;
		}
		WmiConfDataCollector collector = "LyncServer".equals(type) ? new LyncServerDataCollector()
				: "BizTalkServer".equals(type) ? new BizTalkDataCollector() : null;
		if (collector == null) {
			System.err.println("Usage: Main test|collect monitorType=BizTalkServer|LyncServer|"
					+ String.join("|", Office365Constants.servicesDisplayName.keySet()) + " key=value...");
			// Exiting here keeps the null collector from being used below.
			System.exit(2);
		}
		if (test) {
			print(collector.CheckAuthentication(props));
		} else {
			System.out.print(collector.callMain(props));
		}
	}

	/**
	 * @return the properties of key=value entries
	 */
	public static Properties props(String... entries) {
		Properties props = new Properties();
		for (String entry : entries) {
			// Splits at the first '=', so Password=a=b gives the value a=b. An entry without '='
			// throws StringIndexOutOfBoundsException.
			props.setProperty(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
		}
		return props;
	}

	private static void print(Map<?, ?> result) {
		result.forEach((key, value) -> System.out.println(key + "=" + value));
	}
}
