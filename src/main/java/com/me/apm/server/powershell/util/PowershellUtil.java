package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Runs the scripts of the scripts folder with the PowerShell command of the settings.
 */
public class PowershellUtil {
	/**
	 * Opens a PowerShell session on HostName as UserName/Password.
	 * @return "authentication" passed or failed, and "error"
	 */
	public Properties checkAuthenticationPowershell(Properties props) {
		String output = getPSOutputWithPb(props, "CheckPSSession.ps1", false, new ArrayList<>(), "", 60);
		boolean passed = output != null && "passed".equals(output.trim());
		Properties result = new Properties();
		result.setProperty("authentication", passed ? "passed" : "failed");
		result.setProperty("error", passed ? "" : output != null && !output.isBlank() ? output.trim()
				: FormatUtil.getString("am.powershell.sessionfailed", new String[] { props.getProperty("HostName") }));
		return result;
	}

	/**
	 * Runs the script with monitorType as its one argument.
	 */
	public static String getPSOutputWithPb(Properties props, String script, boolean flag, String monitorType,
			boolean flag2, String option, int timeout) {
		return getPSOutputWithPb(props, script, flag, new ArrayList<>(Arrays.asList(monitorType)), option, timeout);
	}

	/**
	 * Runs the script with HostName, UserName, Password, then args.
	 * @return its standard output, or null when it fails or runs past timeout seconds
	 */
	public static String getPSOutputWithPb(Properties props, String script, boolean flag, ArrayList<String> args,
			String option, int timeout) {
		List<String> command = new ArrayList<>(Arrays.asList(DBUtil.getSetting("powershell.command"), "-NoProfile",
				"-NonInteractive", "-File", new File(DBUtil.getSetting("powershell.scripts"), script).getPath(),
				props.getProperty("HostName"), props.getProperty("UserName"), props.getProperty("Password")));
		command.addAll(args);
		File output = null;
		try {
			output = File.createTempFile("powershell", ".out");
			Process process = new ProcessBuilder(command).redirectOutput(output)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				AMLog.info("PowershellUtil :: " + script + " on " + props.getProperty("HostName") + " timed out after "
						+ timeout + " seconds");
				return null;
			}
			return process.exitValue() == 0 ? Files.readString(output.toPath()) : null;
		} catch (Exception e) {
			AMLog.info("PowershellUtil :: " + script + " on " + props.getProperty("HostName") + " failed :: " + e);
			return null;
		} finally {
			if (output != null) {
				output.delete();
			}
		}
	}
}
