/*
 * Runs LyncServerDataCollector against the local host with the FrontEndServer and EdgeServer
 * roles. It checks that the collected services follow the roles, and that the detected version is
 * stored in AM_ARGS_10 and flagged as a changed ARGUMENT element. It also checks the lines that an
 * unreachable host or a refused login gives.
 */
package com.me.apm.server.lync.datacollection;

import static com.me.apm.server.Main.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LyncServerDataCollectorTest {
	final LyncServerDataCollector collector = new LyncServerDataCollector();

	static Properties with(String... entries) {
		Properties props = props("monitorType=LyncServer", "resourceid=1002", "HostName=localhost",
				"UserName=Administrator", "Password=Secret1", "Roles=FrontEndServer,EdgeServer");
		props.putAll(props(entries));
		return props;
	}

	static String query(String sql) throws Exception {
		// Returns the first column of the first row, or null when there are no rows. The statement
		// runs on the shared connection.
		try (ResultSet rs = AMConnectionPool.prepare(sql).executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@BeforeEach
	void forgetVersion() throws Exception {
		// Clearing the stored version and the change record before each test makes every test
		// detect and record the version afresh.
		AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_10 SET \"Version\" = NULL WHERE RESOURCEID = 1002");
		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UI_ELEMENTS_STATUS WHERE RESOURCEID = 1002");
	}

	@Test
	void collectsWhatTheRolesServe() {
		// With Version empty, the collector writes the detected sfb2015 back into props.
		Properties props = with("Version=");
		String output = collector.callMain(props);
		assertEquals("sfb2015", props.getProperty("Version"));
		assertTrue(output.startsWith("Win32_OperatingSystem.1.Caption="), output);
		assertTrue(output.contains("=Skype for Business Server Access Edge\n"), output);
		assertTrue(output.contains("=World Wide Web Publishing Service\n"), output);
		assertFalse(output.contains("MediationServer"), output);
		assertFalse(output.contains("Lync Server Front-End"), output);
		assertFalse(output.contains("Print Spooler"), output);
		// A role without a service list, and a space after the comma, lose none of the other role's data.
		output = collector.callMain(with("Roles=Director, EdgeServer"));
		assertTrue(output.startsWith("Win32_OperatingSystem.1.Caption="), output);
		assertTrue(output.contains("=Skype for Business Server Access Edge\n"), output);
	}

	@Test
	void detectsVersionAndRecordsTheChange() throws Exception {
		// checkVersion returns the version and also stores it for resource 1002, recording an
		// ARGUMENT change for it.
		assertEquals("sfb2015", collector.checkVersion(with()));
		assertEquals("sfb2015", query("SELECT \"Version\" FROM AM_ARGS_10 WHERE RESOURCEID = 1002"));
		assertEquals("ARGUMENT", query("SELECT ELEMENTTYPE FROM AM_UI_ELEMENTS_STATUS WHERE RESOURCEID = 1002"));
	}

	@Test
	void unreachableHostGivesUnreachableLines() {
		// An unreachable host gives exactly these four lines: availability 1, and the same text as
		// both error and message.
		assertEquals("custom_dc_error_message=Host nohost.invalid is not reachable\ncustom_dc_error_code=error\n"
				+ "script_availability=1\nscript_message=Host nohost.invalid is not reachable\n",
				collector.callMain(with("HostName=nohost.invalid")));
	}

	@Test
	void wmiFailureGivesHealthLinesAndNoVersion() throws Exception {
		Properties props = with("Password=wrong");
		String output = collector.callMain(props);
		assertTrue(output.startsWith("custom_dc_error_message=ERROR: Login to remote object."), output);
		assertTrue(output.contains("script_availability=0\nscript_health=1\n"), output);
		// After a WMI failure the Version property holds the text "null". Nothing is stored, so
		// the column cleared before the test stays NULL.
		assertEquals("null", props.getProperty("Version"));
		assertNull(query("SELECT \"Version\" FROM AM_ARGS_10 WHERE RESOURCEID = 1002"));
	}
}
