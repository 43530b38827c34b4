-- Stand-in Office 365 tenant "contoso.onmicrosoft.com" for stubs/powershell: an administrator, and an app
-- registration (client id and secret) for service health.
CREATE TABLE stub_account (user TEXT, password TEXT);
INSERT INTO stub_account VALUES ('admin@contoso.onmicrosoft.com', 'Secret1'), ('3f2a9c1e-app', 'ClientSecret1');

CREATE TABLE ps_output (script TEXT, authenticated INTEGER, args TEXT, output TEXT);
INSERT INTO ps_output VALUES
('Office365CheckConnectivity.ps1', 1, NULL, 'Connected'),
('Office365CheckConnectivity.ps1', 0, NULL, '<--ErrorStarts-->Error : AADSTS50126: Invalid username or password.<--ErrorEnds-->'),
('Office365ServiceHealth.ps1', 1, 'Microsoft Teams,Skype for Business', 'Microsoft Teams=serviceOperational
Skype for Business=serviceDegradation'),
('Office365ServiceHealth.ps1', 1, 'Exchange Online', 'Exchange Online=serviceOperational'),
('Office365ServiceHealth.ps1', 0, NULL, '<--ErrorStarts-->Error : AADSTS7000215: Invalid client secret provided.<--ErrorEnds-->');
