/*
 * Checks that a Windows host running Skype for Business Server or Lync Server can be reached,
 * works out which of the two products it runs, gathers its WMI class data, and returns that data
 * as newline-separated key=value text. callMain drives the flow in order: a ping, then ports 135
 * and 445 if the ping fails, then checkVersion when no Version is known, then the inherited
 * getWMIDataAndOutputInJSON, then wmiCustomDataUtil, and finally conversion to text.
 * wmiCustomDataUtil keeps only the classes and services that match the comma-separated Roles
 * property, using the service lists from getServicesFromRoles. The Properties object is shared
 * state: checkVersion's result is stored in it and read later by the filtering step. Failures
 * inside callMain end in error keys rather than a thrown exception.
 */
package com.me.apm.server.lync.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyncServerDataCollector extends WmiConfDataCollector {
	/**
	 * One WMI collector per instance, used by checkVersion for its service query.
	 */
	WMIDataCollector wmiDataCollector = new WMIDataCollector();
	/**
	 * this method will initially populate the JSONObject by making WMI call to target, for all classes of monitortype
	 * and filter the data based on roles of the resource and return output string.
	 */
	@Override
	public String callMain(Properties props) {
    	// Used only at the end, to turn the role-filtered JSON into the returned key=value text.
    	WMIconfUtil wmicutil = new WMIconfUtil();
		String finalOutput = null;
		StringBuilder toreturn = new StringBuilder();
		try {
			// A missing or non-numeric resourceid throws here, and the outer catch returns the
			// generic error output with availability 0.
			long resourceId = Long.parseLong(props.getProperty("resourceid"));
			String host = props.getProperty("HostName");
			Properties result = AppManagerPing.ping(host, PingTestConstants.PING_RETRIES);
			AMLog.info("LyncServerDataCollector :: ResourceID:"+resourceId+" :: HostName:"+host+" :: Ping result : "+result);
			// A null result, a missing "result" key or any value other than "true" counts as ping
			// failure, but that alone does not stop collection: the host is still accepted if
			// either port below answers.
			if(result == null || result.getProperty("result") == null || !result.getProperty("result").equals("true")){
				int wmiPort = 135;
				Properties portTestResult = HostUtil.testPort(host,wmiPort);
				AMLog.debug("LyncServerDataCollector :: ResourceID:"+resourceId+" :: HostName:"+host+" :: Testing using port "+wmiPort+" result is =====>"+portTestResult);
				if(!Boolean.valueOf(portTestResult.getProperty("result")))
				{
					// Port 445 is tried only after port 135 has failed.
					wmiPort = 445;
					portTestResult = HostUtil.testPort(host,wmiPort);
					AMLog.debug("LyncServerDataCollector :: ResourceID:"+resourceId+" :: HostName:"+host+" :: Testing using port "+wmiPort+" result is =====>"+portTestResult);
					if(!Boolean.valueOf(portTestResult.getProperty("result")))
					{
						// Both ports closed: no WMI call is made, and the output carries the
						// ping-failed message with script_availability 1 and no health keys.
						String errorMsg=FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed",new String[]{host});
						toreturn.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
						toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
						toreturn.append("script_availability").append("=").append("1").append("\n");
						toreturn.append("script_message").append("=").append(errorMsg).append("\n");
						return toreturn.toString();			    					    
					}
				}
			} 
			String version =props.getProperty("Version");
			// The literal "null" counts as unknown because checkVersion returns that string when
			// it detects nothing, and the value is written back into props.
			if(version==null || "null".equalsIgnoreCase(version) || "".equals(version)) {
				version = checkVersion(props);
				// Storing the value in props matters: wmiCustomDataUtil reads Version from props
				// to pick which service list to use.
				props.setProperty("Version",version);
				AMLog.debug("LyncServerDataCollector :: ResourceID : "+resourceId+" :: HostName :"+host +" :: Version set to : "+version);
			}
			
			//Using wmi conf datacollector class to make all wmi calls and populating the JSONObject with all classname => array of arrays data 
			JSONObject confOutput = getWMIDataAndOutputInJSON(props);
			AMLog.info("LyncServerDataCollector :: ResourceID : "+resourceId+" :: HostName :"+host+
					 ",roles: "+props.getProperty("Roles")+ " and confOutput: "+confOutput);
			/*
			 * Handling error checks
			 */
			if(confOutput.has("custom_dc_error_message")) {
				toreturn.append("custom_dc_error_message").append("=").append(confOutput.get("custom_dc_error_message")).append("\n");
				toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
				toreturn.append("script_availability").append("=").append(confOutput.get("script_availability")).append("\n");
				if(confOutput.get("script_availability").equals("1")) {
					toreturn.append("script_message").append("=").append(confOutput.get("health_error_message")).append("\n");
				}
				else {
					toreturn.append("script_health").append("=").append("1").append("\n");
					toreturn.append("script_health_message").append("=").append(confOutput.get("health_error_message")).append("\n");
				}
				finalOutput = toreturn.toString();
			}
			/*
			 * No error , filter the services/class data needed given the roles, and convert the JSON to output string
			 */
			else {
				// When no monitorType is passed, it falls back to the resource type looked up by
				// the resource id string.
				String monType = props.getProperty("monitorType");
				if(monType == null) {
					monType = DBUtil.getResourceType((String)props.get("resourceid"));
				}
				// Replaces the full WMI result with the role-filtered subset, so classes that
				// match no role never reach the output text.
				confOutput = wmiCustomDataUtil(props, confOutput, monType);
				finalOutput = wmicutil.jsontoConfData(confOutput, monType, props);
			}
			AMLog.info("LyncServerDataCollector :: ResourceID : "+resourceId+" :: HostName :"+host+
					 ",roles: "+props.getProperty("Roles")+ " and finalOutput: "+finalOutput);
		}
		catch(Exception e) {
			// Any exception in the steps above yields availability 0 with script_health 1 and a
			// generic message, discarding any partial output.
			e.printStackTrace();
			toreturn.append("custom_dc_error_message").append("=")
			.append(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC")).append("\n");
			toreturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			toreturn.append("script_health").append("=").append("1").append("\n");
			toreturn.append("script_health_message").append("=")
				.append(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC")).append("\n");
			toreturn.append("script_availability").append("=").append("0").append("\n");
			finalOutput = toreturn.toString();
		}
		return finalOutput;
	}
	/**
	 * Finds the version of ms lync/ms skype from the services on the target, then updates the Version args data for it.
	 * If version is found, the same is returned.
	 * Otherwise "null" is returned.
	 * @param props
	 * @return String
	 */
	public String checkVersion(Properties props) {			
		// The string "null", not a Java null, is the not-found result that callMain checks for.
		String version = "null";
		long resourceid = Long.parseLong(props.getProperty("resourceid"));
	
		// The WQL LIKE patterns match any service whose display name contains either product
		// phrase anywhere.
		String query = "select DisplayName from Win32_Service where DisplayName like '%Skype for Business Server%' or DisplayName like '%Lync Server%'";
		Hashtable<String, String> attributes = new Hashtable<String, String>();
		attributes.put("DisplayName","DisplayName");
		try
		{
			HashMap<String, String> output = wmiDataCollector.getValuesForList(query, props, attributes);
			AMLog.debug("LyncServerDataCollector :: ResourceID:"+resourceid+" :: HostName: "+props.getProperty("HostName")+" :: Query Executed : "+query+" \n output of above query: "+output.size()+"::"+output.toString());
			// ErrorMsg and DataError mark a failed query, and the matched names are read from the
			// combined "toappend" value. Skype is tested first, so a host listing both products'
			// services gets sfb2015. For example, "Skype for Business Server Front-End" yields
			// sfb2015, and "Lync Server Front-End" alone yields lync.
			if(output.get("ErrorMsg")== null && output.get("DataError")==null) 
				{
					if (output.get("toappend").contains("Skype for Business Server")){
						version = "sfb2015";
					} else if (output.get("toappend").contains("Lync Server")) {
						version = "lync";
					}
				}
			
		} catch (Exception e) {
			// Query errors are only logged, and version stays "null".
			e.printStackTrace();
			AMLog.debug("LyncServerDataCollector :: ResourceID : "+resourceid+" :: HostName :"+props.getProperty("HostName")+
					" :: Error in finding Skype for Business Server / Lync Server :: Version set as : "+version);
			
		}
		
		// With nothing detected, neither the database update nor the UI status call runs.
		if(version.equalsIgnoreCase("null")) {
			return version;
		}
		// The detected value is written into the AM_ARGS table for the LyncServer base id, in the
		// row for this resource.
		int baseId= NewMonitorUtil.getBaseId("LyncServer");
		String colVersion = DBQueryUtil.escapeDBColumn("Version");
		String qry = "UPDATE AM_ARGS_"+baseId+" set "+colVersion+"= '"+version+"'  WHERE RESOURCEID="+resourceid;
		try {
		// An update failure is only logged; the detected version is still returned and used for
		// the rest of this collection.
		AMConnectionPool.executeUpdateStmt(qry);
		AMLog.debug("LyncServerDataCollector :: ResourceID:"+resourceid+" :: HostName: "+props.getProperty("HostName")+" :: Version update query :: "+qry);
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("LyncServerDataCollector :: ResourceID:"+resourceid+" :: HostName: "+props.getProperty("HostName")+" :: Exception in Version update query :: "+qry);
		}
		
		// Runs once a version is detected, whether or not the update above succeeded.
		DifferentialPollingUtil.updateUIElementsStatusForId(props.getProperty("resourceid"), "LyncServer", null,"ARGUMENT");
		return version;

	}
	/**
	 * The code will find the class details supported by the roles of the resource, filter the services
	 * of the Win32_Service array based on the roles and return the required data.
	 * @return customconfData containing required data
	 */
	private JSONObject wmiCustomDataUtil(Properties props,JSONObject confDataBuffer, String monType) {
		// Built from scratch: only role-matched classes and the filtered Win32_Service rows are
		// copied in, and everything else in confDataBuffer is left out.
		JSONObject customconfData = new JSONObject();
		try {
			boolean isAvailable = false;
			String roles = props.getProperty("Roles");
			String version = props.getProperty("Version");
			// A missing Roles property makes split throw; the catch at the end then returns
			// whatever was built so far, which here is an empty object.
			String allRoles[] = roles.split(",");
			String className = "Win32_Service";
			JSONArray serviceDetails= new JSONArray();
			// Each entry describes one WMI class of the monitor type: its "Version" field lists
			// the roles the class applies to, and "Classname" is its key in confDataBuffer.
			HashMap<String, HashMap<String, String>> wmiQueryDetails = AMAttributesCache
					.getWMIQueryClassDetails(monType);
			Map.Entry<String, HashMap<String, String>> pair;
			Iterator<Map.Entry<String, HashMap<String, String>>> it = wmiQueryDetails.entrySet().iterator();

			while (it.hasNext()) {
				pair = it.next();
				HashMap<String, String> classDetails = pair.getValue();
				String rolesSupported = classDetails.get("Version");
				
				// This is a substring test. For example, role "EdgeServer" matches a
				// rolesSupported value of "FrontEndServer,EdgeServer", and so would any role whose
				// name is contained in another role's name.
				for(int i = 0; i<allRoles.length;i++) {
					if(rolesSupported.indexOf(allRoles[i].trim()) != -1) {
						isAvailable = true;
						break;
					}
				}
				if(isAvailable) {
					String currentClass = classDetails.get("Classname");
					try {
					// A class with no data in confDataBuffer makes getJSONArray throw; the
					// exception is ignored, so that class is simply absent from the result.
					JSONArray currentClassJsonArray = confDataBuffer.getJSONArray(currentClass);
					customconfData.put(currentClass, currentClassJsonArray);
					}
					catch(Exception e) {
					}
					// The reset is needed because the flag lives outside the loop; without it, one
					// class's match would carry over to every later class.
					isAvailable = false;
				}
			}
			/*
			 * Part to filter the services based on roles
			 */
			ArrayList<String> services = getServicesFromRoles(roles, version);
			// If Win32_Service was already copied above because it matched a role, this step
			// overwrites it with the filtered rows. If the class is absent, this throws and the
			// result keeps only the classes copied so far. If the class has zero rows, any earlier
			// copy stays unfiltered.
			serviceDetails = confDataBuffer.getJSONArray(className);
			int length = serviceDetails.length();
			JSONObject rowdetails = new JSONObject();
			JSONArray eachrow = new JSONArray();
			if(length > 0) {
				JSONArray newServiceDetails = new JSONArray();
				// Each row is a one-element array holding an object. A row is kept only when its
				// DisplayName exactly equals a listed service. For example, roles "EdgeServer"
				// with version lync keep "Lync Server Access Edge" and drop "Lync Server
				// Front-End".
				for(int i = 0; i<length;i++) {
					eachrow = serviceDetails.getJSONArray(i);
					rowdetails = eachrow.getJSONObject(0);
					String servName = rowdetails.getString("DisplayName");
					if(services.contains(servName)) {
						rowdetails.put("DisplayName", servName);
						// The string round-trip builds a fresh one-element array holding the same
						// fields as rowdetails.
						String changeToArray="["+rowdetails.toString()+"]"; 
						eachrow = new JSONArray(changeToArray);
						newServiceDetails.put(eachrow);
					}
				}
				customconfData.put(className,newServiceDetails);
			}
			
			/*
			 * End of filtering code
			 */
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Lync Server Datacollector :: Error in getting services based on roles");
		}
		return customconfData;
	}
	/**
	 * This method will return the service names belonging to the given roles, for the given version. 
	 * @param allRoles comma separated roles
	 * @param version
	 * @return ArrayList<String> containing all the service names belonging to it's roles
	 */
	private ArrayList<String> getServicesFromRoles(String allRoles, String version) {
		// Builds a map from role name to service display names for the given version, then joins
		// the lists of the requested roles in role order.
		ArrayList<String> toReturn = new ArrayList<String>();
		HashMap<String, ArrayList<String>> serviceNames = new HashMap<String, ArrayList<String>>();
		ArrayList<String> FrontEndServerServices = new ArrayList<String>();
		ArrayList<String> ConferencingServices = new ArrayList<String>();
		ArrayList<String> EdgeServerServices = new ArrayList<String>();
		ArrayList<String> MediationServerServices = new ArrayList<String>();
		// The two versions compared here are the values checkVersion produces; the comparison
		// ignores case.
		if("sfb2015".equalsIgnoreCase(version)) {
			FrontEndServerServices.add("Skype for Business Server Audio Test Service");
			FrontEndServerServices.add("Skype for Business Server Bandwidth Policy Service (Authentication)");
			FrontEndServerServices.add("Skype for Business Server Bandwidth Policy Service (Core)");
			FrontEndServerServices.add("Skype for Business Server Call Park");
			FrontEndServerServices.add("Skype for Business Server Conferencing Announcement");
			FrontEndServerServices.add("Skype for Business Server Conferencing Attendant");
			FrontEndServerServices.add("Skype for Business Server File Transfer Agent");
			FrontEndServerServices.add("Skype for Business Server Front-End");
			FrontEndServerServices.add("Skype for Business Server Master Replicator Agent");
			FrontEndServerServices.add("Skype for Business Server Mediation");
			FrontEndServerServices.add("Skype for Business Server Replica Replicator Agent");
			FrontEndServerServices.add("Skype for Business Server Response Group");
			FrontEndServerServices.add("Skype for Business Server Health Agent");
			FrontEndServerServices.add("Skype for Business Server Centralized Logging Service Agent");
			FrontEndServerServices.add("Skype for Business Server XMPP Translating Gateway");
			
			FrontEndServerServices.add("Skype for Business Server Application Sharing");
			FrontEndServerServices.add("Skype for Business Server Audio/Video Conferencing");
			FrontEndServerServices.add("Skype for Business Server IM Conferencing");
			FrontEndServerServices.add("Skype for Business Server Web Conferencing");
			FrontEndServerServices.add("World Wide Web Publishing Service");
			serviceNames.put("FrontEndServer", FrontEndServerServices);

			// For sfb2015, these roles share the front-end list, so each brings in every Skype
			// service above, conferencing ones included. ConferencingServices and
			// MediationServerServices stay empty in this branch.
			serviceNames.put("A/V Conferencing Server", FrontEndServerServices);
			serviceNames.put("MediationServer", FrontEndServerServices);

			EdgeServerServices.add("Skype for Business Server Access Edge");
			EdgeServerServices.add("Skype for Business Server Audio/Video Authentication");
			EdgeServerServices.add("Skype for Business Server Audio/Video Edge");
			EdgeServerServices.add("Skype for Business Server Web Conferencing Edge");
			
			serviceNames.put("EdgeServer", EdgeServerServices);
		} else if("lync".equalsIgnoreCase(version)) {
			FrontEndServerServices.add("Lync Server Audio Test Service");
			FrontEndServerServices.add("Lync Server Bandwidth Policy Service (Authentication)");
			FrontEndServerServices.add("Lync Server Bandwidth Policy Service (Core)");
			FrontEndServerServices.add("Lync Server Call Park");
			FrontEndServerServices.add("Lync Server Conferencing Announcement");
			FrontEndServerServices.add("Lync Server Conferencing Attendant");
			FrontEndServerServices.add("Lync Server File Transfer Agent");
			FrontEndServerServices.add("Lync Server Front-End");
			FrontEndServerServices.add("Lync Server Master Replicator Agent");
			FrontEndServerServices.add("Lync Server Mediation");
			FrontEndServerServices.add("Lync Server Replica Replicator Agent");
			FrontEndServerServices.add("Lync Server Response Group");
			FrontEndServerServices.add("World Wide Web Publishing Service");
			serviceNames.put("FrontEndServer", FrontEndServerServices);

			ConferencingServices.add("Lync Server Application Sharing");
			ConferencingServices.add("Lync Server Audio/Video Conferencing");
			ConferencingServices.add("Lync Server IM Conferencing");
			ConferencingServices.add("Lync Server Web Conferencing");
			serviceNames.put("A/V Conferencing Server", ConferencingServices);

			EdgeServerServices.add("Lync Server Access Edge");
			EdgeServerServices.add("Lync Server Audio/Video Authentication");
			EdgeServerServices.add("Lync Server Audio/Video Edge");
			EdgeServerServices.add("Lync Server Web Conferencing Edge");
			serviceNames.put("EdgeServer", EdgeServerServices);
			
			// The Lync mediation list repeats two front-end services, so both roles together yield
			// duplicates. This is harmless because the caller only tests membership with contains.
			MediationServerServices.add("Lync Server Replica Replicator Agent");
			MediationServerServices.add("Lync Server Mediation");
			serviceNames.put("MediationServer", MediationServerServices);
		}
		// A role with no list, or a version other than the two handled, adds no service names.
		String[] roles= allRoles.split(",");
		for(int i = 0 ; i< roles.length;i++) {
			// Roles are trimmed, so "FrontEndServer, EdgeServer" works. Lookup here is an exact,
			// case-sensitive key match, unlike the substring test in wmiCustomDataUtil.
			toReturn.addAll(serviceNames.getOrDefault(roles[i].trim(), new ArrayList<String>()));
		}
		return toReturn;
		
	}
	
}
