-- The resorts and their countries: the BratadexData database the app downloads.
CREATE TABLE countries(_id INTEGER, name TEXT, flag TEXT);
INSERT INTO countries VALUES (1, 'France', 'flag_fr'), (2, 'Andorra', 'flag_ad'), (3, 'Spain', 'flag_es');
CREATE TABLE Resorts_data(_id INTEGER, name TEXT, lat REAL, lng REAL, avatar TEXT, country TEXT, country_id INTEGER, timeofyear TEXT);
INSERT INTO Resorts_data VALUES
 (58, 'Porté-Puymorens', 42.5520, 1.8330, 'https://data.resortapp.example/images/resort_58.png', 'France', 1, 'always'),
 (59, 'Formiguères', 42.6170, 2.0940, 'https://data.resortapp.example/images/resort_59.png', 'France', 1, 'winter'),
 (60, 'Grau Roig', 42.5330, 1.7000, 'https://data.resortapp.example/images/resort_60.png', 'Andorra', 2, 'winter'),
 (61, 'La Molina', 42.3370, 1.9500, 'https://data.resortapp.example/images/resort_61.png', 'Spain', 3, 'winter');
