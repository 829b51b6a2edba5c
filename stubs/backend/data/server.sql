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
-- the users (password as sent by the app), the challenges they take part in and their results
CREATE TABLE users(username TEXT PRIMARY KEY, password TEXT, fullname TEXT, email TEXT, avatar TEXT, sessionid TEXT);
INSERT INTO users VALUES
 ('marta', 'neu2027', 'Marta Puig', 'marta@resortapp.example', 'https://data.resortapp.example/images/resort_58.png', ''),
 ('jordi', 'pista123', 'Jordi Vila', 'jordi@resortapp.example', 'https://data.resortapp.example/images/resort_59.png', ''),
 ('anna', 'forfait', 'Anna Soler', 'anna@resortapp.example', '', '');
CREATE TABLE participants(challenge_id INTEGER, username TEXT, PRIMARY KEY(challenge_id, username));
INSERT INTO participants VALUES (501, 'jordi'), (501, 'anna'), (502, 'jordi');
-- how a challenge ranks: by value1 (distance, time, drop...), highest first (showorder 1) or lowest
CREATE TABLE challenge_rankings(challenge_id INTEGER PRIMARY KEY, type TEXT, value1_type TEXT, value2_type TEXT, showorder INTEGER, categories TEXT);
INSERT INTO challenge_rankings VALUES
 (501, 'vertical', 'drop', 'days', 1, ''),
 (502, 'skimo', 'time', '', 0, 'cat_women,cat_men'),
 (504, 'distance', 'distance', '', 1, '');
CREATE TABLE results(challenge_id INTEGER, username TEXT, category TEXT, value REAL, value2 TEXT);
INSERT INTO results VALUES
 (501, 'jordi', '', 8200, '12'), (501, 'anna', '', 9100, '15'), (501, 'marta', '', 4300, '6'),
 (502, 'jordi', 'cat_men', 2710000, ''), (502, 'anna', 'cat_women', 2950000, ''), (502, 'marta', 'cat_women', 2600000, ''),
 (504, 'anna', '', 52000, '');
-- contacts between users: a request waits until the other user confirms it; and their last positions
CREATE TABLE contacts(username TEXT, contact TEXT, status TEXT, PRIMARY KEY(username, contact));
CREATE TABLE positions(username TEXT PRIMARY KEY, lat REAL, lon REAL, timestamp TEXT);
-- accepted usage conditions, and the users' own statistics and profile settings
CREATE TABLE accepted_conditions(username TEXT, id_conditions TEXT, PRIMARY KEY(username, id_conditions));
CREATE TABLE profile_settings(username TEXT, key TEXT, value INTEGER, PRIMARY KEY(username, key));
INSERT INTO profile_settings VALUES ('marta', 'profile_settings_privacy_share_position', 1);
-- marta's earlier days: two tracks she uploaded (their points as KML) and a photo
INSERT INTO uploads(kind, username, timestamp, data, file) VALUES
 ('uploadTrack', 'marta', strftime('%s','now','-2 days'),
  '{"name":"Morning runs","type":"ski","distance":"5400","duration":"3600000","id_resort":"58","date":"15/12/2026"}',
  CAST('<kml><Document><Folder><Placemark><when>1</when><coordinates>1.82,42.558,2400</coordinates><speed>0</speed><pause>0</pause></Placemark><Placemark><when>2</when><coordinates>1.833,42.552,2000</coordinates><speed>8</speed><pause>0</pause></Placemark></Folder></Document></kml>' AS BLOB)),
 ('uploadTrack', 'marta', strftime('%s','now','-1 days'),
  '{"name":"Afternoon","type":"snowboard","distance":"3100","duration":"1800000","id_resort":"58","date":"16/12/2026"}',
  CAST('<kml><Document><Folder><Placemark><when>1</when><coordinates>1.826,42.556,2300</coordinates><speed>0</speed><pause>0</pause></Placemark></Folder></Document></kml>' AS BLOB)),
 ('uploadGeophoto', 'jordi', strftime('%s','now','-3 hours'), '{"name":"IMG_1.jpg","lat":"42.556","long":"1.826","id_resort":"58"}', X'FFD8FFD9');
