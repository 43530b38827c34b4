/*
 * Checks the Office 365 sign-in test and the service health of the MicrosoftTeams type. auth
 * builds sign-in properties with a chosen password and timeout. health builds app credentials with
 * a chosen ServiceHealth flag and client secret, for resource 2001 with a 300-second timeout.
 */
package com.me.apm.office365.util;

import static com.me.apm.server.Main.props;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class Office365UtilTest {
	final Office365Util office365 = Office365Util.getInstance();

	Properties auth(String password, String timeout) {
		return office365.authCheck(props("Office365TenantName=contoso.onmicrosoft.com",
				"Office365Useremail=admin@contoso.onmicrosoft.com", "Office365Password=" + password, "Timeout=" + timeout),
				"MicrosoftTeams");
	}

	HashMap<String, String> health(String serviceHealth, String clientSecret) {
		return office365.getServiceHealthData(props("ServiceHealth=" + serviceHealth, "TenantID=contoso.onmicrosoft.com",
				"ClientID=3f2a9c1e-app", "ClientSecret=" + clientSecret), "MicrosoftTeams", "contoso.onmicrosoft.com",
				"2001", 300);
	}

	@Test
	void checksCredentials() {
		assertEquals("passed", auth("Secret1", "300").getProperty("authentication"));
		Properties refused = auth("wrong", "300");
		assertEquals("failed", refused.getProperty("authentication"));
		// The error is trimmed, so only the reported text is compared, not whitespace around it.
		assertEquals("AADSTS50126: Invalid username or password.", refused.getProperty("error").trim());
		// Under 120 seconds no script runs, so the wrong password is not what is reported.
		assertEquals("The timeout must be at least 120 seconds", auth("wrong", "60").getProperty("error"));
	}

	@Test
	void serviceHealthOfTeamsIncludesSkypeForBusiness() {
		HashMap<String, String> result = health("True", "ClientSecret1");
		// Each service appears on a name=status line, the Teams one followed by a second service,
		// and the output ends with an extra newline. Full success leaves errorMsg empty rather
		// than absent.
		assertEquals("Microsoft Teams=serviceOperational\nSkype for Business=serviceDegradation\n\n", result.get("output"));
		assertEquals("", result.get("errorMsg"));
	}

	@Test
	void serviceHealthErrorsAreSplitFromOutput() {
		// Each error checked here ends in <br>. The script's own error is prefixed with "Error :
		// ".
		assertEquals("Error : AADSTS7000215: Invalid client secret provided.<br>", health("True", "wrong").get("errorMsg"));
		// A client secret of only a space counts as missing.
		assertEquals("Service health needs the Tenant ID, Client ID and Client Secret<br>", health("True", " ").get("errorMsg"));
		assertEquals("Service health is not enabled<br>", health("False", "ClientSecret1").get("errorMsg"));
	}
}
