/*
 * Runs BizTalkDataCollector end to end against the local host with fixed credentials. It collects
 * over WMI by default and over PowerShell when PowerShell=True. The tests check authentication,
 * the sorted Class.row.Property=value output and the lines each failure gives.
 */
package com.me.apm.server.biztalk.datacollection;

import static com.me.apm.server.Main.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.DBUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class BizTalkDataCollectorTest {
	static final String[] WMI = { "monitorType=BizTalkServer", "resourceid=1001", "HostName=localhost",
			"UserName=Administrator", "Password=Secret1" };
	final BizTalkDataCollector collector = new BizTalkDataCollector();

	static Properties with(String... entries) {
		Properties props = props(WMI);
		// putAll after the defaults lets the given entries replace defaults with the same key, so
		// with("Password=wrong") changes only the password.
		props.putAll(props(entries));
		return props;
	}

	@Test
	void checksCredentialsOverWmiAndPowerShell() {
		assertEquals("passed", collector.CheckAuthentication(with()).getProperty("authentication"));
		assertEquals("passed", collector.CheckAuthentication(with("PowerShell=True")).getProperty("authentication"));
		Properties wmi = collector.CheckAuthentication(with("Password=wrong"));
		assertEquals("failed", wmi.getProperty("authentication"));
		// Over WMI the login failure text is passed through, so it holds the NT status name.
		assertTrue(wmi.getProperty("error").contains("NT_STATUS_LOGON_FAILURE"));
		Properties powerShell = collector.CheckAuthentication(with("Password=wrong", "PowerShell=True"));
		assertEquals("failed", powerShell.getProperty("authentication"));
		assertTrue(powerShell.getProperty("error").endsWith("Access is denied."));
	}

	@Test
	void collectsOverWmi() {
		String output = collector.callMain(with());
		// Output keys and properties are sorted, so MSBTS_GroupSetting comes first and the last
		// property of the second MSBTS_HostInstance row comes last.
		assertTrue(output.startsWith("MSBTS_GroupSetting.1.MgmtDbName=BizTalkMgmtDb\n"), output);
		assertTrue(output.endsWith("MSBTS_HostInstance.2.ServiceState=1\n"), output);
	}

	@Test
	void wmiFailuresGiveErrorLines() throws Exception {
		assertTrue(collector.callMain(with("Password=wrong")).startsWith(
				"script_availability=0\nscript_message=ERROR: Login to remote object. NTSTATUS: NT_STATUS_LOGON_FAILURE"));
		// A host that takes the login but has no BizTalk classes.
		Path host = Path.of("stubs/hosts/nobiztalk.sql");
		// The file holds an account row and only Win32_ComputerSystem. The finally block deletes
		// it even when an assertion fails.
		Files.writeString(host, "CREATE TABLE stub_account (user TEXT, password TEXT);"
				+ "INSERT INTO stub_account VALUES ('Administrator', 'Secret1'); CREATE TABLE Win32_ComputerSystem (Name TEXT);");
		try {
			String output = collector.callMain(with("HostName=nobiztalk"));
			// Sorted keys put custom_dc_error_message first and script_availability after it.
			// Availability is 0 because the host still answers a ping.
			assertTrue(output.startsWith("custom_dc_error_message=ERROR: Retrieve result data."), output);
			assertTrue(output.contains("script_availability=0\n"), output);
		} finally {
			Files.delete(host);
		}
	}

	@Test
	void collectsOverPowerShell() {
		String output = collector.callMain(with("PowerShell=True", "DBName=BizTalkMgmtDb", "DBServer=localhost"));
		assertTrue(output.startsWith("MSBTS_GroupSetting.1.MgmtDbName=BizTalkMgmtDb\n"), output);
		assertTrue(output.contains("MSBTS_HostInstance.2.ServiceState=1\nscript_availability=0\nscript_code=information\n"));
	}

	@Test
	void powerShellFailuresGiveErrorLines() {
		String noOutput = collector.callMain(with("PowerShell=True", "DBName=OtherDb", "DBServer=localhost"));
		// DBName=OtherDb yields no data, which is reported as a generic failure carrying the help
		// link.
		assertTrue(noOutput.startsWith("script_availability=0\nscript_message=Data collection failed\n"), noOutput);
		assertTrue(noOutput.contains(DBUtil.getHelpLink()), noOutput);
		String refused = collector.callMain(with("PowerShell=True", "Password=wrong"));
		assertTrue(refused.startsWith("script_availability=0\nscript_message=Connecting to remote server localhost"), refused);
		String unknown = collector.callMain(with("PowerShell=True", "HostName=nohost.invalid"));
		// An unresolvable host gives availability 1, unlike the refused password, where the host
		// answers and availability stays 0.
		assertTrue(unknown.startsWith("script_availability=1\nscript_message=Could not open a PowerShell session"), unknown);
	}
}
