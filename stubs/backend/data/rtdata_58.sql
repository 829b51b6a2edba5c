-- Real-time data of the sample resort (id 58): the RTDATA_58 database the app downloads.
CREATE TABLE Metadata(key TEXT, value TEXT);
INSERT INTO Metadata VALUES
 ('timestamp', strftime('%s','now')),
 ('snow_conditions_updated', strftime('%s','now','-2 hours')),
 ('weather_updated', strftime('%s','now','-1 hours')),
 ('show_forfaits','true'), ('show_snow_report','true'), ('show_facilities','true'), ('show_meteo','true'),
 ('show_webcams','true'), ('show_social_feeds','true'), ('show_events','true'), ('show_external_events','false'),
 ('show_slope_map','true'), ('show_interactive_map','true'), ('show_promos','false'), ('show_shop','false'),
 ('show_services','false'), ('show_routes','true'), ('show_virtual_races','true'), ('show_timeline','true'),
 ('show_rankings','true'), ('show_3D_map','true'), ('show_how_to_get','true'), ('show_videos','true'),
 ('show_web','true'), ('show_description','true');

CREATE TABLE urls(key TEXT, value TEXT, language TEXT);
INSERT INTO urls VALUES
 ('forfait_link','https://www.resortapp.example/porte-puymorens/skipass','en'),
 ('web_link','https://www.resortapp.example/porte-puymorens','en'),
 ('3dmap_link','https://www.resortapp.example/porte-puymorens/3d','en'),
 ('agenda_link','https://www.resortapp.example/porte-puymorens/events','en'),
 ('description_link','https://www.resortapp.example/porte-puymorens/about','en'),
 ('social_link','https://www.resortapp.example/porte-puymorens/social','en');

CREATE TABLE Weather(Resort_idResort INTEGER, date INTEGER, tod TEXT, minTemp TEXT, maxTemp TEXT, windChill TEXT,
  windSpeed TEXT, freezingLevel TEXT, weatherSymbol TEXT, windDirection TEXT, provider_url TEXT, provider_image_2 TEXT);
INSERT INTO Weather VALUES
 (58, strftime('%s','now','start of day','+9 hours'), 'morn', '-6', '-1', '-9', '15', '1200', 'weather_snow.png', 'wind_n', 'https://www.resortapp.example/weather', 'https://data.resortapp.example/images/weather_provider.png'),
 (58, strftime('%s','now','start of day','+15 hours'), 'after', '-3', '2', '-5', '10', '1500', 'weather_cloudy.png', 'wind_nw', 'https://www.resortapp.example/weather', 'https://data.resortapp.example/images/weather_provider.png'),
 (58, strftime('%s','now','start of day','+1 day','+9 hours'), 'morn', '-8', '0', '-12', '25', '1100', 'weather_sunny.png', 'wind_w', 'https://www.resortapp.example/weather', 'https://data.resortapp.example/images/weather_provider.png'),
 (58, strftime('%s','now','start of day','+2 days','+9 hours'), 'morn', '-5', '1', '-8', '20', '1300', 'weather_cloudy.png', 'wind_se', 'https://www.resortapp.example/weather', 'https://data.resortapp.example/images/weather_provider.png'),
 (58, strftime('%s','now','start of day','+3 days','+9 hours'), 'morn', '-4', '3', '-6', '10', '1600', 'weather_sunny.png', 'wind_s', 'https://www.resortapp.example/weather', 'https://data.resortapp.example/images/weather_provider.png');

CREATE TABLE webcams(name TEXT, url TEXT, image_url_clear TEXT, updated INTEGER, type TEXT, timeofyear TEXT, resort_id INTEGER);
INSERT INTO webcams VALUES
 ('Col de Puymorens', 'https://www.resortapp.example/porte-puymorens/webcams/col', 'https://data.resortapp.example/images/webcam_col.png', strftime('%s','now','-10 minutes'), 'static', 'always', 58),
 ('Front de neige', 'https://www.resortapp.example/porte-puymorens/webcams/front', 'https://data.resortapp.example/images/webcam_front.png', strftime('%s','now','-25 minutes'), 'static', 'winter', 58),
 ('Summer panorama', 'https://www.resortapp.example/porte-puymorens/webcams/summer', 'https://data.resortapp.example/images/webcam_summer.png', 0, 'static', 'summer', 58);

CREATE TABLE ResortSlopes(reference INTEGER, name TEXT, state INTEGER, type TEXT, difficulty TEXT, lift_type TEXT, zonas_pistas TEXT, timeofyear TEXT);
INSERT INTO ResortSlopes VALUES
 (101, 'Les Airelles', 1, 'slope', 'novice', '', 'Col', 'winter'),
 (102, 'Les Bouleaux', 1, 'slope', 'easy', '', 'Col', 'winter'),
 (103, 'Le Puymorens', 2, 'slope', 'intermediate', '', 'Pic', 'winter'),
 (104, 'La Forêt', 0, 'slope', 'advanced', '', 'Pic', 'winter'),
 (201, 'Télésiège du Col', 1, 'lift', '', 'chair_lift', 'Col', 'winter'),
 (202, 'Téléski des Bouleaux', 0, 'lift', '', 't-bar', 'Col', 'winter'),
 (203, 'Tapis des Lutins', 3, 'lift', '', 'magic_carpet', 'Col', 'winter');
CREATE TABLE ResortSlopesMetadata(key TEXT, value TEXT);
INSERT INTO ResortSlopesMetadata VALUES ('show_partial','true'), ('show_expected','true');

CREATE TABLE SnowReportDyn(key TEXT, value TEXT, layout TEXT, layout_order TEXT, icon_url_base TEXT, icon_url_file TEXT);
INSERT INTO SnowReportDyn VALUES
 ('snow_title', 'snow_title', 'separator', '1', '', ''),
 ('snow_depth_base', '80', 'single', '2', 'https://data.resortapp.example/icons/', 'snow_base.png'),
 ('snow_depth_top', '140', 'single', '3', 'https://data.resortapp.example/icons/', 'snow_top.png'),
 ('snow_quality', 'powder', 'double', '4', 'https://data.resortapp.example/icons/', 'snow_quality.png'),
 ('last_snowfall', '14/12/2026', 'single', '5', 'https://data.resortapp.example/icons/', 'snowfall.png'),
 ('slopes_open', '3/4', 'single', '6', 'https://data.resortapp.example/icons/', 'slopes.png'),
 ('season_closing_date', '05/04/2027', 'multiple', '7', 'https://data.resortapp.example/icons/', 'calendar.png'),
 ('lifts_open', '2/3', 'single', '8', 'https://data.resortapp.example/icons/', 'lifts.png');

CREATE TABLE shops(_id INTEGER, nombre TEXT, tipo TEXT, lat REAL, lon REAL, avatar TEXT, thumb TEXT, telefono TEXT,
  direccion TEXT, email TEXT, web TEXT, descripcion TEXT, destacado INTEGER, timeofyear TEXT);
INSERT INTO shops VALUES
 (1, 'Le Refuge', 'restaurant', 42.5580, 1.8200, '', 'https://data.resortapp.example/images/shop_refuge.png', '+33 468 000 001',
  'Col de Puymorens', 'refuge@resortapp.example', 'https://www.resortapp.example/refuge', 'Mountain restaurant at the top of the chair lift.', 1, 'always'),
 (2, 'Ski Loc Puymorens', 'rental', 42.5525, 1.8335, '', 'https://data.resortapp.example/images/shop_skiloc.png', '+33 468 000 002',
  'Front de neige', 'skiloc@resortapp.example', '', 'Ski and snowboard rental.', 0, 'winter');

CREATE TABLE promos(_id TEXT, id_shop TEXT, titulo TEXT, slogan TEXT, descripcion TEXT, condiciones TEXT, fechainicio TEXT,
  fechafinal TEXT, foto TEXT, foto2 TEXT, url TEXT, precio TEXT, precio_descuento TEXT, tipo TEXT, status TEXT, url_coupon TEXT, language TEXT);
INSERT INTO promos VALUES
 ('1', '1', 'Lunch menu', 'Warm up at Le Refuge', 'Starter, main course and dessert.', 'Weekdays only.', '01/12/2026', '31/03/2027',
  'https://data.resortapp.example/images/promo_lunch.png', '', 'https://www.resortapp.example/refuge/menu', '22', '18', 'discount', 'active', '', 'en'),
 ('2', '2', 'Family rental', 'Four pairs of skis, one price', 'Skis, boots and poles for a family of four.', 'Two days minimum.', '01/12/2026', '31/03/2027',
  'https://data.resortapp.example/images/promo_rental.png', '', '', '120', '95', 'discount', 'active', '', 'en');

CREATE TABLE pages(referencia TEXT, idioma TEXT, titol TEXT, descripcio TEXT);
INSERT INTO pages VALUES
 ('route_lac', 'en', 'Lake loop', '<p>An easy snowshoe loop to the frozen lake and back through the pine forest.</p>'),
 ('route_cretes', 'en', 'Ridge walk', '<p>A walk along the ridge with views over the Carol valley.</p>');

CREATE TABLE slope_plans(url TEXT, nom_fitxer TEXT);
INSERT INTO slope_plans VALUES ('https://data.resortapp.example/images/slope_plan_58.png', 'slope_plan_58.png');

CREATE TABLE videos(_id INTEGER, name TEXT, resource_type TEXT, url TEXT, image_url TEXT, image_url_clear TEXT, timeofyear TEXT, lang TEXT);
INSERT INTO videos VALUES
 (1, 'First tracks on Le Puymorens', 'video', 'https://www.resortapp.example/videos/first-tracks', 'https://data.resortapp.example/images/video1.png', 'https://data.resortapp.example/images/video1.png', 'winter', 'en'),
 (2, 'Sunrise over the Col', 'photo', 'https://www.resortapp.example/photos/sunrise', 'https://data.resortapp.example/images/photo1.png', 'https://data.resortapp.example/images/photo1.png', 'winter', '');
