-- Real-time data of a second resort (id 59), for the resort picker: the RTDATA_59 database.
CREATE TABLE Metadata(key TEXT, value TEXT);
INSERT INTO Metadata VALUES
 ('timestamp', strftime('%s','now')), ('weather_updated', strftime('%s','now','-1 hours')),
 ('show_meteo','true'), ('show_webcams','true'), ('show_forfaits','false');
CREATE TABLE urls(key TEXT, value TEXT, language TEXT);
INSERT INTO urls VALUES ('web_link','https://www.resortapp.example/formigueres','en');
CREATE TABLE Weather(Resort_idResort INTEGER, date INTEGER, tod TEXT, minTemp TEXT, maxTemp TEXT, windChill TEXT,
  windSpeed TEXT, freezingLevel TEXT, weatherSymbol TEXT, windDirection TEXT, provider_url TEXT, provider_image_2 TEXT);
INSERT INTO Weather VALUES
 (59, strftime('%s','now','start of day','+9 hours'), 'morn', '-9', '-3', '-12', '20', '1300', 'weather_sunny.png', 'wind_n', 'https://www.resortapp.example/weather', '');
CREATE TABLE webcams(name TEXT, url TEXT, image_url_clear TEXT, updated INTEGER, type TEXT, timeofyear TEXT, resort_id INTEGER);
INSERT INTO webcams VALUES ('Formiguères village', 'https://www.resortapp.example/formigueres/webcam', 'https://data.resortapp.example/images/webcam_front.png', strftime('%s','now'), 'static', 'always', 59);
