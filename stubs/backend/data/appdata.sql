-- Data of the app shared by every resort: the AppData database the app downloads.
CREATE TABLE metadata(key TEXT, value TEXT);
INSERT INTO metadata VALUES
 ('usage_conditions_app_id', '3'),
 ('usage_conditions_app_url', 'https://www.resortapp.example/conditions/app_%s.html'),
 ('usage_conditions_bratadex_id', '2'),
 ('usage_conditions_bratadex_url', 'https://www.resortapp.example/conditions/account_%s.html'),
 ('minVersion_android', '5.0.0'),
 ('currentVersion_android', '5.4.0'),
 ('linkGooglePlay', 'market://details?id=com.bratadex.PortePuymorens'),
 ('id_google_analytics', 'UA-000000-1'),
 ('id_push_android', '1000000001'),
 ('has_virtual_races', 'true'),
 ('open_promos_on_login', 'false');

CREATE TABLE bratadex_challenges(id INTEGER, id_resort TEXT, language TEXT, title TEXT, startdate TEXT, enddate TEXT, type TEXT,
  photo TEXT, thumbnail TEXT, status TEXT, shortdescription TEXT, sponsor TEXT, prize TEXT, place TEXT, description TEXT,
  participants TEXT, activity TEXT, sponsored TEXT NOT NULL DEFAULT '0', sponsor_link TEXT, publish_result INTEGER, scope TEXT,
  timeofyear TEXT, qr_code TEXT, internal_order INTEGER);
INSERT INTO bratadex_challenges VALUES
 (501, '58', 'en', 'Puymorens vertical', '01/12/2026', '31/03/2027', 'vertical', 'https://data.resortapp.example/images/challenge_vertical.png',
  'https://data.resortapp.example/images/challenge_vertical.png', 'open', 'Ski 10,000 m of descent this season.', 'Porté-Puymorens',
  'A season pass', 'Porté-Puymorens', 'Every metre you ski down counts. The best skiers of the season win a pass.', '0', 'ski', '0', '', 1, 'local', 'winter', 'QR-CHALLENGE-501', 1),
 (502, '58', 'en', 'Col timed route', '01/12/2026', '31/03/2027', 'skimo', 'https://data.resortapp.example/images/challenge_skimo.png',
  'https://data.resortapp.example/images/challenge_skimo.png', 'open', 'Climb from the car park to the Col as fast as you can.', 'Ski Loc Puymorens',
  'Ski touring skins', 'Col de Puymorens', 'Scan the start QR code at the car park and the end QR code at the Col.', '0', 'skimo', '1',
  'https://www.resortapp.example/skiloc', 1, 'local', 'winter', 'QR-ROUTE-502', 2),
 (503, '58', 'en', 'Spring session', '01/03/2027', '15/04/2027', 'days', 'https://data.resortapp.example/images/challenge_spring.png',
  'https://data.resortapp.example/images/challenge_spring.png', 'notstarted', 'Ski 5 days in spring.', '', 'A lunch at Le Refuge', 'Porté-Puymorens',
  'Ski five different days between March and mid April.', '0', 'ski', '0', '', 0, 'global', 'winter', '', 3),
 (504, '58', 'en', 'Autumn warm-up', '01/10/2026', '30/11/2026', 'distance', 'https://data.resortapp.example/images/challenge_autumn.png',
  'https://data.resortapp.example/images/challenge_autumn.png', 'closed', 'Walk 50 km before the season.', '', 'A T-shirt', 'Carol valley',
  'Walk or run 50 km before the lifts open.', '0', 'walking', '0', '', 1, 'global', 'always', '', 4);

CREATE TABLE pages(referencia TEXT, idioma TEXT, titol TEXT, descripcio TEXT);
INSERT INTO pages VALUES
 ('timed_routes_tutorial', 'en', 'Timed routes', '<h3>How timed routes work</h3><p>Scan the QR code at the start of the route, climb, and scan the QR code at the end. Your time goes to the rankings.</p>');

CREATE TABLE urls(key TEXT, value TEXT, language TEXT);
INSERT INTO urls VALUES ('help', 'https://www.resortapp.example/help', 'en');

CREATE TABLE banners(position INTEGER, image TEXT, url TEXT, show_in_app INTEGER, language TEXT, profile TEXT);
INSERT INTO banners VALUES
 (1, 'https://data.resortapp.example/images/banner_season.png', 'https://www.resortapp.example/porte-puymorens/season', 1, 'en', 'profile_58'),
 (2, 'https://data.resortapp.example/images/banner_rental.png', 'https://www.resortapp.example/skiloc', 0, 'en', '');
