/*
 * Verifies Office 365 credentials and fetches service health for a monitor by running PowerShell
 * scripts through PowershellUtil, then turns the script output into result maps for the caller.
 * authCheck copies the tenant, email and password properties into the generic HostName, UserName
 * and Password keys of the caller's props. It then enforces a minimum timeout and maps the
 * connectivity script's output to an "authentication" status and an "error" message.
 * getServiceHealthData builds its own Properties from the app credentials and splits the script
 * output into an output part and an error part whose messages end in <br>. Script failures are
 * reported in the returned values rather than thrown.
 */
package com.me.apm.office365.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class Office365Util {
	/**
	 * The class has no fields, so each call returns a new, stateless object.
	 */
	public static Office365Util getInstance() {
		return new Office365Util();
	}

	public Properties authCheck(Properties props, String monitorType) {
		Properties authresult = new Properties();
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		// These writes change the caller's own props. If any of the three Office 365 keys is
		// missing, setProperty receives null and throws, because Properties rejects null values.
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);
		// Starts from the success values; only the failure branches below replace them.
		String availmess = FormatUtil.getString("Authentication Passed");
		String authentication = FormatUtil.getString("passed");
		String credtest = "";
		// Stays 0 when Timeout is missing or not a number, because parseInt then throws. A value
		// of 0 then fails the check below.
		int timeout=0;
		try{
			timeout = Integer.parseInt(props.getProperty("Timeout"));
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug(monitorType + " :: CheckAuthentication :: ResourceId :: " + props.getProperty("resourceid")
					+ " :: Invalid timeout value in check authentication : "+props.getProperty("Timeout"));
		}
		//check the timeout values configured in the Monitor.
		if(timeout < 120){
			// Any timeout under 120 fails without running the script. For example, Timeout=60, or
			// the 0 left by a parse failure, gives "failed" with the invalid-timeout message.
			authentication=FormatUtil.getString("failed");
			availmess=FormatUtil.getString("am.powershell.invalid.timeout");
		}else{
			try {
				// Runs the connectivity script with the monitor's own timeout.
				credtest = PowershellUtil.getPSOutputWithPb(props, "Office365CheckConnectivity.ps1", false, monitorType, true,"",timeout);
				// Output containing "Error :" is a failure, and its text becomes the message with
				// the markers and prefix removed. For example, "<--ErrorStarts-->Error : bad
				// login<--ErrorEnds-->" becomes "bad login".
				if (credtest != null && credtest.indexOf("Error :") != -1) {
					authentication = FormatUtil.getString("failed");
					availmess = credtest.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error : ", "");
				} else if (credtest == null || "".equals(credtest)) {
					// Null or empty output also fails, with the generic message. Any other
					// non-empty output leaves the result as passed.
					authentication = FormatUtil.getString("failed");
					availmess = FormatUtil.getString("am.webclient.office365.authfailed");
				}
			} catch (Exception e) {
				authentication = FormatUtil.getString("failed");
				availmess = FormatUtil.getString("am.webclient.office365.authfailed");
				e.printStackTrace();
				AMLog.debug(monitorType + " :: CheckAuthentication :: Exception Occured for :: " + tenantName + " :: "
						+ e.getMessage());
			}
		}
		// On success, "error" holds the "Authentication Passed" text rather than an error.
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		AMLog.debug(monitorType + " :: CheckAuthentication :: for :: " + tenantName + " :: " + authresult);
		return authresult;
	}

	/**
	 * @return map with "output" (service health script output) and
	 *         "errorMsg" (error messages, each followed by &lt;br&gt;)
	 * */
	public HashMap<String,String> getServiceHealthData(Properties props,String monitorType, String tenantName,String resId,int timeout) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		StringBuilder output = new StringBuilder();
		StringBuilder errorMsg = new StringBuilder();
		// Collection runs only when ServiceHealth equals "True", ignoring case.
		if (props.getProperty("ServiceHealth") != null && "True".equalsIgnoreCase(props.getProperty("ServiceHealth"))) {
			// TenantID, ClientID and ClientSecret must each be non-blank after trimming, or only
			// the invalid-arguments message is returned.
			if (props.getProperty("TenantID") != null && !"".equals(props.getProperty("TenantID").trim()) && props.getProperty("ClientID") != null
					&& !"".equals(props.getProperty("ClientID").trim()) && props.getProperty("ClientSecret") != null
					&& !"".equals(props.getProperty("ClientSecret").trim())) {
				try {

					// Uses a separate Properties object, so the caller's props keep their
					// HostName, UserName and Password values.
					Properties p = new Properties();
					p.setProperty("HostName", props.getProperty("TenantID"));
					p.setProperty("UserName", props.getProperty("ClientID"));
					p.setProperty("Password", props.getProperty("ClientSecret"));
					p.setProperty("resourceid", resId);
					ArrayList<String> psArgs = new ArrayList<>();
					// For MicrosoftTeams, the SkypeForBusinessOnline display name is added as a
					// second script argument.
					psArgs.add(Office365Constants.servicesDisplayName.get(monitorType));
					if("MicrosoftTeams".equals(monitorType))
						psArgs.add(Office365Constants.servicesDisplayName.get("SkypeForBusinessOnline"));
					
					String serviceHealth = PowershellUtil.getPSOutputWithPb(p, "Office365ServiceHealth.ps1", false, psArgs, "", timeout);
					// Moves the text between the markers into errorMsg and keeps only what
					// precedes the start marker. For example,
					// "data<--ErrorStarts-->x<--ErrorEnds-->" gives the error "x<br>" and the
					// output "data". If the end marker is absent, substring throws and the catch
					// adds the generic service-health error.
					if (serviceHealth != null && serviceHealth.indexOf("<--ErrorStarts-->") != -1) {
						errorMsg.append(
                                serviceHealth.substring(serviceHealth.indexOf("<--ErrorStarts-->") + "<--ErrorStarts-->".length(),
                                        serviceHealth.indexOf("<--ErrorEnds-->"))).append("<br>");
						serviceHealth = serviceHealth.substring(0, serviceHealth.indexOf("<--ErrorStarts-->"));
					}
					if (serviceHealth != null)
					{
						output.append(serviceHealth).append("\n");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug(monitorType + " :: Data Collection :: Exception occured while fetching service health details for resourceid :: " + resId
							+ " Office 365 account :: " + tenantName + " :: " + e.getMessage());
					errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.error")).append("<br>");
				}
			} else {
				errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")).append("<br>");
			}
		}else {
			errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.notenabled")).append("<br>");
		}

		// Both keys are always present, and either may be an empty string.
		toReturn.put("output", output.toString());
		toReturn.put("errorMsg", errorMsg.toString());

		return toReturn;
	}
}
