/*
 * Collects BizTalk monitoring data over WMI or over PowerShell, chosen by whether the PowerShell
 * property is "True", and returns newline-separated key=value lines, including script_* and
 * custom_dc_error_* status lines. CheckAuthentication makes the same choice, delegating either to
 * the WMI parent or to PowershellUtil's PowerShell check. In WMI mode, callMain authenticates
 * through a separate WmiConfDataCollector, fetches the data as JSON and converts it with
 * WMIconfUtil. In PowerShell mode, it first checks the session, then runs BiztalkAttributes.ps1
 * and appends success lines to the script's raw output. Exceptions raised inside each mode's try
 * block become the generic lines from failureLines.
 */
package com.me.apm.server.biztalk.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class BizTalkDataCollector extends WmiConfDataCollector {
	/**
	 * Used for the PowerShell authentication checks; the attribute script itself is run through
	 * the static getPSOutputWithPb.
	 */
	PowershellUtil ps = new PowershellUtil();
	/**
	 * Used only for the WMI-mode authentication in callMain; the WMI data itself is fetched by
	 * this object's inherited getWMIDataAndOutputInJSON.
	 */
	WmiConfDataCollector wmiDC = new WmiConfDataCollector();

	@Override
	public Properties CheckAuthentication(Properties props) {
		String psMode = props.getProperty("PowerShell");
		// Only "True", ignoring case, selects PowerShell; a missing property means WMI.
		boolean usePsMode = psMode != null && psMode.equalsIgnoreCase("True");
		if (!usePsMode) {
			return super.CheckAuthentication(props);
		}
		return ps.checkAuthenticationPowershell(props);

	}

	@Override
	public String callMain(Properties props) {
		String psMode = props.getProperty("PowerShell");
		boolean usePsMode = psMode != null && psMode.equalsIgnoreCase("True");
		String resourceid = props.getProperty("resourceid");
		String resourceName = props.getProperty("resourcename");
		String hostName = props.getProperty("HostName");
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String finalOutput = null;
		Properties authProps = null;
		StringBuffer biztalkData = new StringBuffer();
		if (!usePsMode) {
			WMIconfUtil wmicutil = new WMIconfUtil();
			// On a failed authentication, the method returns at once with the availability
			// reported by the authentication check and with script_health=1 lines, and no data is
			// collected.
			authProps = wmiDC.CheckAuthentication(props);
			if ((authProps.getProperty("authentication") != null)
					&& authProps.getProperty("authentication").equalsIgnoreCase("failed")) {
				biztalkData.append("script_availability=" + authProps.getProperty("availability") + "\n");
				biztalkData.append("script_message=" + authProps.getProperty("error") + "\n");
				biztalkData.append("script_code=error\n");
				biztalkData.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");
				biztalkData.append("custom_dc_error_code=error\n");
				biztalkData.append("script_health=1").append("\n");
				biztalkData.append("script_health_message=").append(authProps.getProperty("error")).append("\n");
				return biztalkData.toString();
			}
			JSONObject confOutput = getWMIDataAndOutputInJSON(props);
			AMLog.info("BizTalkDataCollector:: RESOURCENAME :: " + resourceName + " :: RESOURCEID :: " + resourceid
					+ " :: HOSTNAME: " + hostName + " :: WMI Mode :: confOutput :: " + confOutput);
			try {
				// A custom_dc_error_message key in the JSON marks a failed WMI collection, which
				// is reported with availability 0 and the JSON's own message.
				boolean isError = confOutput.has("custom_dc_error_message");

				if (isError) {
					StringBuffer errorMsgToAppend = new StringBuffer();
					String errorMsg = (String) confOutput.get("custom_dc_error_message");
					errorMsgToAppend.append("custom_dc_error_message=" + errorMsg + "\n");
					errorMsgToAppend.append("script_availability=" + "0" + "\n");
					errorMsgToAppend.append("script_message=" + errorMsg + "\n");
					errorMsgToAppend.append("script_code=error\n");
					errorMsgToAppend.append("custom_dc_error_code=error\n");
					finalOutput = errorMsgToAppend.toString();
				} else {
					String monType = props.getProperty("monitorType");
					// When props carry no monitorType, it is looked up from the database by
					// resource id; jsontoConfData needs it to map the JSON into output lines.
					if (monType == null) {
						monType=DBUtil.getResourceType((String) props.get("resourceid"));
					}
					finalOutput = wmicutil.jsontoConfData(confOutput, monType, props);
				}
			} catch (Exception e) {
				e.printStackTrace();
				finalOutput = failureLines();
			}
			AMLog.info("BizTalkDataCollector:: RESOURCENAME :: " + resourceName + " :: RESOURCEID :: " + resourceid
					+ " :: HOSTNAME: " + hostName + " :: WMI Mode :: FINALOUTPUT :: " + finalOutput);
			return finalOutput;

		} else {
			AMLog.info("BizTalkDataCollector:: RESOURCENAME :: " + resourceName + " :: RESOURCEID :: " + resourceid
					+ " :: HOSTNAME: " + hostName + " :: Powershell Mode starts..");
			try {
				// The session must report "passed", ignoring case, before the attribute script
				// runs.
				Properties checkPSConnectivity = ps.checkAuthenticationPowershell(props);
				boolean psSessionPassed = "passed".equalsIgnoreCase(checkPSConnectivity.getProperty("authentication"));
				StringBuffer dcScriptMessage = new StringBuffer();

				if (psSessionPassed) {
					// execute the ps1 script and collect the values
					ArrayList<String> psArgs = new ArrayList<>();
					// Always passes three positional arguments in a fixed order (DBName, DBServer,
					// then "CredSSP"), each escaped. Missing values become empty strings, and
					// "CredSSP" is sent only when the CredSSP property is exactly "Yes".
					psArgs.add(
							WMIUtil.escapePSArgs(props.getProperty("DBName") != null ? props.getProperty("DBName") : ""));
					psArgs.add(WMIUtil
							.escapePSArgs(props.getProperty("DBServer") != null ? props.getProperty("DBServer") : ""));
					psArgs.add(WMIUtil.escapePSArgs(
							props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP"
									: ""));
					// Uses a fixed timeout of 300 rather than a value from props.
					String psOutput = PowershellUtil.getPSOutputWithPb(props, "BiztalkAttributes.ps1", false, psArgs,
							"", 300);
					// Output counts as valid only when it is non-empty and does not contain
					// "SessionFailed"; the success status lines are then appended after the
					// script's own lines.
					if (psOutput != null && psOutput.length() > 0 && psOutput.indexOf("SessionFailed") == -1) {

						StringBuffer toReturn = new StringBuffer(psOutput);

						dcScriptMessage.append("script_availability=0\n");
						dcScriptMessage.append("script_code=information\n");
						dcScriptMessage.append("script_message=" + FormatUtil.getString("am.datacollection.success") + "\n");
						dcScriptMessage.append("custom_dc_error_code=information\n");
						dcScriptMessage.append("custom_dc_error_message=" + "am.datacollection.success" + "\n");
						toReturn.append(dcScriptMessage);
						finalOutput = toReturn.toString();
					} else {
						// A script run that fails after a good session reports availability 0 and
						// adds the PowerShell remoting help link to the error message.
						dcScriptMessage.append("script_availability=0\n");
						dcScriptMessage.append("script_message=" + FormatUtil.getString("am.datacollection.failure") + "\n");
						dcScriptMessage.append("script_code=error\n");
						dcScriptMessage.append("custom_dc_error_code=error\n");
						dcScriptMessage.append("custom_dc_error_message=" + FormatUtil.getString("am.datacollection.failure")
								+ ". "
								+ FormatUtil.getString("am.webclient.powershellremotinghelp",
										new String[] { DBUtil.getHelpLink() })
								+ "\n");
						finalOutput = dcScriptMessage.toString();
					}

				} else {
					String errorMsg = checkPSConnectivity.getProperty("error");
					// When the session check fails, a host that answers ping gets availability 0
					// and one that does not gets 1.
					String availability = (new WMIDBUtil().pingTest(hostName)) ? "0" : "1";
					dcScriptMessage.append("script_availability=" + availability + "\n");
					dcScriptMessage.append("script_message=" + errorMsg + "\n");
					dcScriptMessage.append("script_code=error\n");
					dcScriptMessage.append("custom_dc_error_message=" + errorMsg + "\n");
					dcScriptMessage.append("custom_dc_error_code=error\n");
					dcScriptMessage.append("script_health=1").append("\n");
					dcScriptMessage.append("script_health_message=" + errorMsg + "\n");
					finalOutput = dcScriptMessage.toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
				finalOutput = failureLines();
			}
			AMLog.info("BizTalkDataCollector:: RESOURCENAME :: " + resourceName + " :: RESOURCEID :: " + resourceid
					+ " :: HOSTNAME: " + hostName + " :: Powershell Mode :: FINALOUTPUT :: " + finalOutput);
			return finalOutput;
		}
	}

	/**
	 * @return the status lines of a collection that failed with an exception
	 */
	private static String failureLines() {
		// Unlike the authentication-failure branches, these lines carry no script_health entries
		// and always report availability 0.
		String failure = FormatUtil.getString("am.datacollection.failure");
		return "script_availability=0\nscript_message=" + failure + "\nscript_code=error\ncustom_dc_error_code=error\n"
				+ "custom_dc_error_message=" + failure + "\n";
	}
}
