package com.me.apm.office365.constants;

import java.util.Map;

public class Office365Constants {
	/** monitor type -> the name of its service in Office 365 service health */
	public static final Map<String, String> servicesDisplayName = Map.of("MicrosoftTeams", "Microsoft Teams",
			"SkypeForBusinessOnline", "Skype for Business", "ExchangeOnline", "Exchange Online", "SharePointOnline",
			"SharePoint Online");
}
