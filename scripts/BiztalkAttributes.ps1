# Prints BizTalk's WMI classes as Class.row.Property=value lines (rows from 1, properties sorted), or SessionFailed.
# The group setting is the one of the management database DBName on DBServer, when they are given.
param($HostName, $UserName, $Password, $DBName, $DBServer, $Authentication)
$credential = New-Object System.Management.Automation.PSCredential($UserName, (ConvertTo-SecureString $Password -AsPlainText -Force))
$options = @{ ComputerName = $HostName; Credential = $credential; ErrorAction = 'Stop' }
if ($Authentication) { $options.Authentication = $Authentication }
try { $session = New-PSSession @options } catch { 'SessionFailed'; exit }
Invoke-Command -Session $session -ArgumentList $DBName, $DBServer -ScriptBlock {
    param($DBName, $DBServer)
    $filter = if ($DBName) { "MgmtDbName='$DBName' AND MgmtDbServerName='$DBServer'" }
    $classes = [ordered]@{
        MSBTS_GroupSetting = @{ Properties = 'MgmtDbName', 'MgmtDbServerName', 'Name'; Filter = $filter }
        MSBTS_HostInstance = @{ Properties = 'HostName', 'ServiceState' }
    }
    foreach ($class in $classes.Keys) {
        $row = 0
        foreach ($item in Get-WmiObject -Namespace 'root\MicrosoftBizTalkServer' -Class $class -Filter $classes[$class].Filter) {
            $row++
            foreach ($property in $classes[$class].Properties) { "$class.$row.$property=$($item.$property)" }
        }
    }
}
Remove-PSSession $session
