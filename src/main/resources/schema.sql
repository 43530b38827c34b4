-- Schema and seed rows of the data collection (PostgreSQL). Loading it again starts afresh.
DROP TABLE IF EXISTS AM_ManagedObject, AM_MONITOR_TYPES, AM_WMI_CLASSES, AM_ARGS_10, AM_UI_ELEMENTS_STATUS;
CREATE TABLE AM_ManagedObject (RESOURCEID BIGINT PRIMARY KEY, RESOURCENAME VARCHAR(100), TYPE VARCHAR(50));
CREATE TABLE AM_MONITOR_TYPES (TYPE VARCHAR(50) PRIMARY KEY, BASEID INT);
-- The WMI classes of each monitor type; for LyncServer, VERSION holds the roles a class serves.
CREATE TABLE AM_WMI_CLASSES (TYPE VARCHAR(50), CLASSNAME VARCHAR(100), PROPERTIES VARCHAR(500), NAMESPACE VARCHAR(100), VERSION VARCHAR(200));
-- The arguments of LyncServer monitors (base id 10).
CREATE TABLE AM_ARGS_10 (RESOURCEID BIGINT PRIMARY KEY, "Version" VARCHAR(20));
-- Which elements of a resource changed, for a UI that polls for differences.
CREATE TABLE AM_UI_ELEMENTS_STATUS (RESOURCEID BIGINT, TYPE VARCHAR(50), ELEMENTTYPE VARCHAR(50), CHANGEDTIME BIGINT, PRIMARY KEY (RESOURCEID, ELEMENTTYPE));

INSERT INTO AM_MONITOR_TYPES VALUES ('BizTalkServer', 9), ('LyncServer', 10);
INSERT INTO AM_ManagedObject VALUES (1001, 'biztalk', 'BizTalkServer'), (1002, 'lync', 'LyncServer');
INSERT INTO AM_ARGS_10 VALUES (1002, NULL);
INSERT INTO AM_WMI_CLASSES VALUES
('BizTalkServer', 'MSBTS_GroupSetting', 'Name,MgmtDbName,MgmtDbServerName', 'root\MicrosoftBizTalkServer', NULL),
('BizTalkServer', 'MSBTS_HostInstance', 'HostName,ServiceState', 'root\MicrosoftBizTalkServer', NULL),
('LyncServer', 'Win32_Service', 'DisplayName,State', 'root\cimv2', 'FrontEndServer,A/V Conferencing Server,MediationServer,EdgeServer'),
('LyncServer', 'Win32_OperatingSystem', 'Caption,FreePhysicalMemory', 'root\cimv2', 'FrontEndServer,EdgeServer'),
('LyncServer', 'Win32_PerfFormattedData_RTCMEDSRV_MediationServer', 'Name,ActiveCalls', 'root\cimv2', 'MediationServer');
