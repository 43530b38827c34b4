# Opens a PowerShell session on the host: prints passed, or why it failed.
param($HostName, $UserName, $Password)
try {
    $credential = New-Object System.Management.Automation.PSCredential($UserName, (ConvertTo-SecureString $Password -AsPlainText -Force))
    Remove-PSSession (New-PSSession -ComputerName $HostName -Credential $credential -ErrorAction Stop)
    'passed'
} catch {
    $_.Exception.Message
}
