-- The server's own state at start: its settings, the app sessions and device tokens it receives.
CREATE TABLE config(key TEXT PRIMARY KEY, value TEXT);
INSERT INTO config VALUES ('bratadexdata_version', '3.1');
CREATE TABLE sessions(app_id TEXT, app_version TEXT, username TEXT, device_token TEXT, id_resort TEXT, lang TEXT, lat TEXT, lon TEXT, time INTEGER);
CREATE TABLE device_tokens(device_token TEXT PRIMARY KEY, username TEXT, resort_id TEXT, app_id TEXT, app_version TEXT, time INTEGER);
-- push messages of the resorts, and which device has read which
CREATE TABLE pushes(id INTEGER PRIMARY KEY, resort_id TEXT, option TEXT, element_id INTEGER, title TEXT, body TEXT, url TEXT);
INSERT INTO pushes VALUES
 (1, '58', 'challenge', 502, 'New timed route', 'The Col timed route is open: scan the start QR code at the car park.', ''),
 (2, '58', 'promo', NULL, 'Lunch offer', 'A warm lunch menu at Le Refuge, this week only.', '');
CREATE TABLE push_reads(device_token TEXT, push_id INTEGER, PRIMARY KEY(device_token, push_id));
-- what the users upload: avatars, photos and tracks (the file and the data sent with it)
CREATE TABLE uploads(id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, username TEXT, timestamp TEXT, data TEXT, file BLOB);
-- the users' favourite resorts
CREATE TABLE favorites(username TEXT, resort_id INTEGER, PRIMARY KEY(username, resort_id));
INSERT INTO favorites VALUES ('marta', 58), ('marta', 60);
