-- Texts that come with the data, per language: the Strings database the app downloads.
CREATE TABLE bratadex_strings(key TEXT, lang TEXT, value TEXT);
INSERT INTO bratadex_strings VALUES
 ('snow_title', 'en', 'Snow report'),
 ('snow_depth_base', 'en', 'Base depth (cm)'),
 ('snow_depth_top', 'en', 'Top depth (cm)'),
 ('snow_quality', 'en', 'Snow quality'),
 ('powder', 'en', 'Powder'),
 ('last_snowfall', 'en', 'Last snowfall'),
 ('slopes_open', 'en', 'Slopes open'),
 ('lifts_open', 'en', 'Lifts open'),
 ('season_closing_date', 'en', 'Season closes'),
 ('cat_all', 'en', 'All'),
 ('cat_women', 'en', 'Women'),
 ('cat_men', 'en', 'Men');
