# Prints Service=status for each service named after the app's credentials, from Microsoft Graph's service health;
# an error goes between <--ErrorStarts-->Error : and <--ErrorEnds-->.
param($TenantID, $ClientID, $ClientSecret)
$services = $args
try {
    $token = Invoke-RestMethod -Method Post -Uri "https://login.microsoftonline.com/$TenantID/oauth2/v2.0/token" -Body @{
        client_id = $ClientID; client_secret = $ClientSecret; grant_type = 'client_credentials'; scope = 'https://graph.microsoft.com/.default'
    }
    $health = Invoke-RestMethod -Uri 'https://graph.microsoft.com/v1.0/admin/serviceAnnouncement/healthOverviews' -Headers @{ Authorization = "Bearer $($token.access_token)" }
    foreach ($service in $health.value | Where-Object { $services -contains $_.service }) { "$($service.service)=$($service.status)" }
} catch {
    "<--ErrorStarts-->Error : $($_.Exception.Message)<--ErrorEnds-->"
}
