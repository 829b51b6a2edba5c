-- Map of the sample resort (id 58): the POIS_58 database the app downloads.
CREATE TABLE resort_metadata(_resort_id INTEGER, _value TEXT);
INSERT INTO resort_metadata VALUES (58, '3');

CREATE TABLE POI(_id INTEGER, name TEXT, type TEXT, subtype TEXT, lat REAL, lon REAL, url_image TEXT, url_info TEXT, timeofyear TEXT);
INSERT INTO POI VALUES
 (1, 'Ski school', 'school', '', 42.5523, 1.8338, '', 'https://www.resortapp.example/porte-puymorens/school', 'winter'),
 (2, 'First aid', 'first_aid', '', 42.5519, 1.8331, '', '', 'always'),
 (3, 'Car park', 'parking', '', 42.5512, 1.8345, '', '', 'always'),
 (4, 'Information', 'info', '', 42.5521, 1.8328, '', 'https://www.resortapp.example/porte-puymorens/info', 'always'),
 (5, 'Sledge area', 'activity', 'activity', 42.5531, 1.8322, '', '', 'winter');

CREATE TABLE Piste(_id INTEGER, name TEXT, difficulty TEXT, reference INTEGER, timeofyear TEXT);
INSERT INTO Piste VALUES
 (11, 'Les Airelles', 'novice', 101, 'winter'),
 (12, 'Les Bouleaux', 'easy', 102, 'winter'),
 (13, 'Le Puymorens', 'intermediate', 103, 'winter'),
 (14, 'La Forêt', 'advanced', 104, 'winter');
CREATE TABLE PisteNode(piste_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO PisteNode VALUES
 (11, 42.5540, 1.8300, 1), (11, 42.5530, 1.8315, 2), (11, 42.5520, 1.8330, 3),
 (12, 42.5560, 1.8260, 1), (12, 42.5545, 1.8290, 2), (12, 42.5520, 1.8330, 3),
 (13, 42.5580, 1.8200, 1), (13, 42.5560, 1.8260, 2), (13, 42.5540, 1.8300, 3),
 (14, 42.5580, 1.8200, 1), (14, 42.5550, 1.8230, 2), (14, 42.5525, 1.8310, 3);

CREATE TABLE AerialWay(_id INTEGER, name TEXT, reference INTEGER);
INSERT INTO AerialWay VALUES (21, 'Télésiège du Col', 201), (22, 'Téléski des Bouleaux', 202), (23, 'Tapis des Lutins', 203);
CREATE TABLE AerialWayNode(aerialway_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER, timeofyear TEXT);
INSERT INTO AerialWayNode VALUES
 (21, 42.5520, 1.8330, 1, 'winter'), (21, 42.5580, 1.8200, 2, 'winter'),
 (22, 42.5520, 1.8330, 1, 'winter'), (22, 42.5560, 1.8260, 2, 'winter'),
 (23, 42.5522, 1.8334, 1, 'winter'), (23, 42.5527, 1.8326, 2, 'winter');

-- a timed route has no page (so it is not in the routes list) and has the QR codes of its start and end
CREATE TABLE Route(_id INTEGER, name TEXT, page_id TEXT, resort_id INTEGER, type TEXT, difficulty TEXT, length TEXT, time TEXT, timeofyear TEXT,
  start_qr TEXT, end_qr TEXT);
INSERT INTO Route VALUES
 (31, 'Lake loop', 'route_lac', 58, 'walking', 'low', '4200', '90', 'always', NULL, NULL),
 (32, 'Ridge walk', 'route_cretes', 58, 'walking', 'hard', '9800', '300', 'always', NULL, NULL),
 (33, 'Carol valley ride', 'route_lac', 58, 'btt', 'medium', '15500', '150', 'always', NULL, NULL),
 (34, 'Forest trail run', 'route_cretes', 58, 'running', NULL, '6000', NULL, 'always', NULL, NULL),
 (35, 'Col timed route', NULL, 58, 'skimo', 'medium', '1300', '40', 'winter', 'QR-ROUTE-35-START', 'QR-ROUTE-35-END');
CREATE TABLE RouteNode(route_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO RouteNode VALUES
 (31, 42.5512, 1.8345, 1), (31, 42.5490, 1.8380, 2), (31, 42.5470, 1.8350, 3), (31, 42.5512, 1.8345, 4),
 (32, 42.5580, 1.8200, 1), (32, 42.5610, 1.8150, 2), (32, 42.5640, 1.8100, 3),
 (33, 42.5512, 1.8345, 1), (33, 42.5450, 1.8450, 2), (33, 42.5400, 1.8550, 3),
 (34, 42.5512, 1.8345, 1), (34, 42.5495, 1.8300, 2), (34, 42.5512, 1.8345, 3),
 (35, 42.5520, 1.8330, 1), (35, 42.5550, 1.8265, 2), (35, 42.5580, 1.8200, 3);

-- navigator graph: lift stations and slope junctions, joined by lifts and slopes
CREATE TABLE Vertex(_id INTEGER, lat REAL, lon REAL, type TEXT, ref_id INTEGER);
INSERT INTO Vertex VALUES
 (1, 42.5520, 1.8330, 'station', 0),
 (2, 42.5580, 1.8200, 'station', 0),
 (3, 42.5560, 1.8260, 'station', 0),
 (4, 42.5540, 1.8300, 'junction', 0);
CREATE TABLE Edge(_id INTEGER, type TEXT, subtype TEXT, name TEXT, n1_id INTEGER, n2_id INTEGER, duration TEXT,
  durationsec INTEGER, ref_id INTEGER, distance REAL, resort_id INTEGER);
INSERT INTO Edge VALUES
 (1, 'lift', 'chair_lift', 'Télésiège du Col', 1, 2, '8 min', 480, 201, 1300, 58),
 (2, 'lift', 't-bar', 'Téléski des Bouleaux', 1, 3, '5 min', 300, 202, 800, 58),
 (3, 'piste', 'intermediate', 'Le Puymorens', 2, 3, '3 min', 180, 103, 600, 58),
 (4, 'piste', 'intermediate', 'Le Puymorens', 3, 4, '2 min', 120, 103, 450, 58),
 (5, 'piste', 'easy', 'Les Bouleaux', 3, 1, '4 min', 240, 102, 700, 58),
 (6, 'piste', 'novice', 'Les Airelles', 4, 1, '3 min', 180, 101, 400, 58),
 (7, 'piste', 'advanced', 'La Forêt', 2, 1, '4 min', 240, 104, 1200, 58);

-- areas where a POI notification is posted on entering (geofencing)
CREATE TABLE poi_geofences(_id INTEGER, idPoi INTEGER, lat REAL, lon REAL, radius REAL, message TEXT, message_group TEXT);
INSERT INTO poi_geofences VALUES
 (1, 2, 42.5519, 1.8331, 80, 'First aid post: the ski patrol is here from 9:00 to 17:00.', 'safety'),
 (2, 1, 42.5523, 1.8338, 60, 'Ski school meeting point. Lessons start at 10:00.', 'school');

-- areas of the map: the resort's own outline, POI areas with a message for whoever enters them,
-- and the areas of a timed route (idPoi is the route; the group 'end' marks the finish area)
CREATE TABLE Area(_id INTEGER, type TEXT, idPoi INTEGER, message TEXT, message_group TEXT);
INSERT INTO Area VALUES
 (1, 'stationarea', 0, '', ''),
 (2, 'poiarea', 5, 'Sledge area: sledges only, no skis please.', 'activity'),
 (3, 'racearea', 35, 'Halfway: the steep part starts here. Keep your pace.', 'checkpoint'),
 (4, 'racearea', 35, '', 'end');
CREATE TABLE AreaNode(area_id INTEGER, lat REAL, lon REAL, nodeOrder INTEGER);
INSERT INTO AreaNode VALUES
 (1, 42.5500, 1.8150, 1), (1, 42.5600, 1.8150, 2), (1, 42.5600, 1.8400, 3), (1, 42.5500, 1.8400, 4),
 (2, 42.5528, 1.8318, 1), (2, 42.5534, 1.8318, 2), (2, 42.5534, 1.8326, 3), (2, 42.5528, 1.8326, 4),
 (3, 42.5545, 1.8255, 1), (3, 42.5555, 1.8255, 2), (3, 42.5555, 1.8275, 3), (3, 42.5545, 1.8275, 4),
 (4, 42.5575, 1.8190, 1), (4, 42.5585, 1.8190, 2), (4, 42.5585, 1.8210, 3), (4, 42.5575, 1.8210, 4);
