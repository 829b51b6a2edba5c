-- The server's own state at start: its settings, the app sessions and device tokens it receives.
CREATE TABLE config(key TEXT PRIMARY KEY, value TEXT);
INSERT INTO config VALUES ('bratadexdata_version', '3.1');
CREATE TABLE sessions(app_id TEXT, app_version TEXT, username TEXT, device_token TEXT, id_resort TEXT, lang TEXT, lat TEXT, lon TEXT, time INTEGER);
CREATE TABLE device_tokens(device_token TEXT PRIMARY KEY, username TEXT, resort_id TEXT, app_id TEXT, app_version TEXT, time INTEGER);
