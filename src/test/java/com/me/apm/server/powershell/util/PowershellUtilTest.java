/*
 * Checks that getPSOutputWithPb returns null both for a script that cannot run and for one that
 * runs past its timeout.
 */
package com.me.apm.server.powershell.util;

import static com.me.apm.server.Main.props;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PowershellUtilTest {
	final Properties host = props("HostName=localhost", "UserName=Administrator", "Password=Secret1");

	@Test
	void missingScriptGivesNull() {
		assertNull(PowershellUtil.getPSOutputWithPb(host, "Missing.ps1", false, new ArrayList<>(), "", 30));
	}

	@Test
	void scriptPastItsTimeoutGivesNull() throws Exception {
		File hanging = File.createTempFile("powershell", ".sh");
		Files.writeString(hanging.toPath(), "#!/bin/sh\nsleep 30\n");
		hanging.setExecutable(true);
		// The system property overrides the powershell.command setting, so the sleeping shell
		// script runs in place of PowerShell. The finally block clears the property again.
		System.setProperty("powershell.command", hanging.getPath());
		try {
			long start = System.nanoTime();
			assertNull(PowershellUtil.getPSOutputWithPb(host, "CheckPSSession.ps1", false, new ArrayList<>(), "", 1));
			// The script sleeps 30 s against a 1 s timeout, so returning within 10 s shows the
			// process was killed rather than waited for.
			assertTrue(System.nanoTime() - start < 10_000_000_000L);
		} finally {
			System.clearProperty("powershell.command");
			hanging.delete();
		}
	}
}
