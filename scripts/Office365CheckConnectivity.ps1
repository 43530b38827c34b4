# Signs in to the Office 365 tenant: prints Connected, or the error between <--ErrorStarts-->Error : and <--ErrorEnds-->.
param($TenantName, $UserName, $Password, $MonitorType)
try {
    $credential = New-Object System.Management.Automation.PSCredential($UserName, (ConvertTo-SecureString $Password -AsPlainText -Force))
    if ($MonitorType -eq 'ExchangeOnline') {
        Connect-ExchangeOnline -Credential $credential -ShowBanner:$false -ErrorAction Stop
    } else {
        Connect-MsolService -Credential $credential -ErrorAction Stop
    }
    'Connected'
} catch {
    "<--ErrorStarts-->Error : $($_.Exception.Message)<--ErrorEnds-->"
}
