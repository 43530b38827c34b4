-- Stand-in Windows host "localhost" for stubs/wmic and stubs/powershell: BizTalk Server with Skype for Business
-- Server services (and one Lync Server service left behind by an upgrade).
CREATE TABLE stub_account (user TEXT, password TEXT);
INSERT INTO stub_account VALUES ('Administrator', 'Secret1');

CREATE TABLE Win32_ComputerSystem (Name TEXT);
INSERT INTO Win32_ComputerSystem VALUES ('LOCALHOST');
CREATE TABLE Win32_OperatingSystem (Caption TEXT, FreePhysicalMemory INTEGER);
INSERT INTO Win32_OperatingSystem VALUES ('Microsoft Windows Server 2019 Standard', 4194304);
CREATE TABLE Win32_PerfFormattedData_RTCMEDSRV_MediationServer (Name TEXT, ActiveCalls INTEGER);
INSERT INTO Win32_PerfFormattedData_RTCMEDSRV_MediationServer VALUES ('_Total', 3);
CREATE TABLE Win32_Service (DisplayName TEXT, State TEXT);
INSERT INTO Win32_Service VALUES
('Skype for Business Server Front-End', 'Running'),
('Skype for Business Server Call Park', 'Running'),
('Skype for Business Server Access Edge', 'Stopped'),
('Skype for Business Server Mediation', 'Running'),
('World Wide Web Publishing Service', 'Running'),
('Lync Server Front-End', 'Stopped'),
('Print Spooler', 'Running');

CREATE TABLE MSBTS_GroupSetting (Name TEXT, MgmtDbName TEXT, MgmtDbServerName TEXT);
INSERT INTO MSBTS_GroupSetting VALUES ('BizTalk Group', 'BizTalkMgmtDb', 'localhost');
CREATE TABLE MSBTS_HostInstance (HostName TEXT, ServiceState INTEGER);
INSERT INTO MSBTS_HostInstance VALUES ('BizTalkServerApplication', 4), ('BizTalkServerIsolatedHost', 1);

CREATE TABLE ps_output (script TEXT, authenticated INTEGER, args TEXT, output TEXT);
INSERT INTO ps_output VALUES
('CheckPSSession.ps1', 1, NULL, 'passed'),
('CheckPSSession.ps1', 0, NULL, 'Connecting to remote server localhost failed with the following error message : Access is denied.'),
('BiztalkAttributes.ps1', 1, 'BizTalkMgmtDb,localhost,', 'MSBTS_GroupSetting.1.MgmtDbName=BizTalkMgmtDb
MSBTS_GroupSetting.1.MgmtDbServerName=localhost
MSBTS_GroupSetting.1.Name=BizTalk Group
MSBTS_HostInstance.1.HostName=BizTalkServerApplication
MSBTS_HostInstance.1.ServiceState=4
MSBTS_HostInstance.2.HostName=BizTalkServerIsolatedHost
MSBTS_HostInstance.2.ServiceState=1');
