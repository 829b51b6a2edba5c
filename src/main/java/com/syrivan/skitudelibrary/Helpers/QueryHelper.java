/*
 * Builds SQL statement text in SQLite syntax (INSERT OR IGNORE, COLLATE NOCASE, substr) for the
 * app's local tables, and returns it for callers to run; no method here executes anything.
 * Arguments are joined straight into the text: some text values are wrapped in single quotes, some
 * also have every single quote doubled through quoteLiteral or replace, and numbers or
 * caller-built fragments go in as given. Several queries read Globalvariables.getidLauncher() each
 * time they are built, so the launcher resort id must be set first. A recurring season filter
 * keeps rows whose timeofyear is 'always', the given season, or NULL.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.util.Log;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Utils.Utils;

public class QueryHelper {

    // SYNCHRO RESORT
    public static String getPoisDBVersionQuery(){
        // The resort id is read on every call, not cached, so a changed launcher resort shows up
        // in the next query built.
        return "SELECT _value FROM resort_metadata WHERE _resort_id = " + Globalvariables.getidLauncher();
    }

    public static String getInsertFavouriteResortQuery(long idResort, String uid){
        // INSERT OR IGNORE makes SQLite skip a row that would break a table constraint instead of
        // failing the statement.
        return "INSERT OR IGNORE INTO favorites (_id, idUser) VALUES ('" + idResort + "', '"+ uid +"')";
    }

    public static String getDeleteFavouriteResortQuery(long idResort, String uid){
        return "DELETE FROM favorites WHERE _id = " + idResort + " AND idUser = '" + uid +"'";
    }

    public static String getIsFavouriteResortQuery(long idResort, String uid) {
        return "SELECT _id from favorites where _id = " + idResort + " AND idUser = '" + uid +"'";
    }

    public static String getFavouritesIdQuery(String uid) {
        // Rows with a NULL idUser are returned for every uid; distinct collapses an id stored both
        // for this user and with no user into one row.
        return "SELECT distinct(_id) FROM favorites WHERE idUser = '" + uid + "' OR idUser IS NULL";
    }

    public static String getCountActiveChallengesQuery(){
        // Counts rows, not distinct ids; getChallengeDataQuery selects by language and id
        // together, so one id can occupy several rows.
        return "SELECT COUNT(*) FROM bratadex_challenges WHERE status != 'closed'";
    }

    public static String getChallengeDataQuery(String lang, int id){
        return "SELECT * FROM bratadex_challenges WHERE language = '" + lang + "' AND id = "+ id;
    }
    //Languages
    public static String getChallengesLangQuery() {
        return "SELECT DISTINCT (language) FROM bratadex_challenges";
    }
    public static String getChallengesNotClosedQuery(){
        // Global challenges are kept for any resort and local ones only for the launcher resort.
        // LIKE without wildcards matches whole values but ignores ASCII case in SQLite, so
        // 'Closed' is excluded as well as 'closed'.
        return "SELECT DISTINCT(id) 'id_challenge' FROM bratadex_challenges WHERE status" +
                " NOT LIKE 'closed' AND (scope LIKE 'global' OR (scope LIKE 'local' AND id_resort = " +
                Globalvariables.getidLauncher() + "))";
    }

    public static String getBratadexPagesLangQuery() {
        return "SELECT DISTINCT (idioma) FROM pages";
    }

    public static String getRealTimeResortQuery () {
        // CURRENT_TIME is 'HH:MM:SS' in UTC. ismorning is 1 up to and including 12:00:00 and 0
        // after it, and the WHERE clause matches that alias against the morning column: at 09:30
        // only rows with morning = 1 are returned.
        return "select symbol, case when CURRENT_TIME > time('12:00:00') then 0 else 1 end as ismorning from npy_weather where " +
                "forecast = 0 and widget_rt = 1 and ismorning = morning";
    }

    public static String getBratadexPagesDataWithLangQuery(String reference, String lang) {
        // With LIKE, any % or _ inside reference or lang acts as a wildcard, and matching ignores
        // ASCII case.
        return "SELECT titol, descripcio FROM pages WHERE referencia" +
                " LIKE '" + reference + "' AND idioma LIKE '" + lang + "'";
    }

    public static String getBratadexPagesDataQuery(String reference) {
        return "SELECT titol, descripcio FROM pages WHERE referencia" +
                " LIKE  '" + reference + "'";
    }

    public static String getPagesLangQuery() {
        return "SELECT DISTINCT (idioma) FROM pages";
    }

    public static String getPagesDataWithLangQuery(String reference, String lang) {
        return "SELECT titol, descripcio FROM pages WHERE referencia" +
                " LIKE '" + reference + "' AND idioma LIKE '" + lang + "'";
    }

    public static String getUrlsDataWithLangQuery(String reference, String tableName, String columnName, String referenceName, String language, String lang) {
        // Every identifier is spliced in as given. For example ("r1", "urls", "value", "key",
        // "language", "en") yields SELECT value FROM urls WHERE key = 'r1' AND language LIKE 'en'.
        return "SELECT " + columnName + " FROM " + tableName + " WHERE " + referenceName + " = '" + reference +
                "' AND " + language + " LIKE '" + lang + "'";
    }

    public static String getPagesDataQuery(String reference) {
        return "SELECT titol, descripcio FROM pages WHERE referencia" +
                " LIKE  '" + reference + "'";
    }

    public static String getResortConditionsDynamicQuery(){
        // The CAST makes "10" sort after "9" instead of between "1" and "2".
        return "SELECT * from SnowReportDyn ORDER BY CAST (layout_order AS INTEGER) ";
    }

    public static String getSlopesQuery(String appSeason) {
        // With appSeason "summer", slopes tagged 'always', 'summer' or NULL are kept. They are
        // sorted by difficulty, then state descending, then name.
        return "SELECT * FROM ResortSlopes WHERE (timeofyear = 'always' OR timeofyear = '" + appSeason + "' " +
                "OR timeofyear IS NULL) AND type = 'slope' order by  difficulty asc, state desc, name asc";
    }
    public static String getLiftsQuery(String appSeason ) {
        return "SELECT * FROM ResortSlopes WHERE (timeofyear = 'always' OR timeofyear" +
                " = '" + appSeason + "' OR timeofyear IS NULL) AND type" +
                " = 'lift' order by state desc, name asc";
    }

    public static String getPromotedShopsQuery(String orderBy, String appSeason){
        // orderBy is inserted raw after ORDER BY, so it must be a non-empty sort expression such
        // as "name asc".
        return "SELECT * from shops" +
                " WHERE (timeofyear = 'always' OR timeofyear = '" + appSeason + "' " +
                "OR timeofyear IS NULL) AND destacado = 1 ORDER BY " + orderBy;
    }

    public static String getNotPromotedShopsQuery(String  appSeason){
        return "SELECT * FROM shops where (timeofyear = 'always' OR timeofyear = '" + appSeason + "' " +
                "OR timeofyear IS NULL) AND destacado = 0";

    }

    public static String getPromosFromShopQuery(String idshop){
        // idshop is inserted unquoted here and read as a number or expression, whereas
        // getShopsFromPromoQuery wraps it in quotes.
        return "SELECT * FROM promos where id_shop =" + idshop;
    }

    public static String getPromosQuery() {
        return "SELECT * FROM promos";
    }

    public static String getShopsFromPromoQuery(String idshop){
        return "select * from shops where _id ='" + idshop +"'";
    }

    public static String getPOIsQuery(){
        // The season is fixed to winter here whatever the app season is.
        return "SELECT * FROM POI WHERE (timeofyear IN ('winter','always') OR timeofyear is null) ORDER BY name asc, type asc";
    }

    // Get the total Pistes
    public static String getPistesQuery(String appSeason){
        return "select * from Piste" +
                " where (timeofyear = 'always' OR timeofyear = '" + appSeason + "' OR timeofyear IS NULL) " +
                "ORDER BY name";
    }

    // Get the total Pistes Nodes
    public static String getPistesNodesQuery(){
        // Sorts by numeric piste_id, then numeric nodeOrder, so each piste's nodes come out
        // contiguous and in sequence.
        return "SELECT * from PisteNode ORDER BY CAST( piste_id as INTEGER), CAST(nodeOrder as INTEGER)";
    }

    // Get the total Aerial ways
    public static String getAerialWayQuery(String appSeason){
        // The season filter is applied to AerialWayNode rows. An aerial way is listed if at least
        // one of its nodes matches.
        return "select * from AerialWay" +
                " as a where a._id in (select aerialway_id from AerialWayNode" +
                " where (timeofyear = 'always' OR timeofyear = '" + appSeason + "' OR timeofyear IS NULL)) " +
                "ORDER BY name";
    }

    // Get the total Aerial ways Nodes
    public static String getAerialWayNodesQuery(){
        // Same grouping as the piste nodes: contiguous per aerial way and ordered by numeric
        // nodeOrder.
        return "SELECT * from AerialWayNode ORDER BY CAST( aerialway_id as INTEGER), CAST(nodeOrder as INTEGER)";
    }

    // Get the total resort area
    public static String getResortAreaQuery(){
        return "SELECT _id FROM Area WHERE type = 'stationarea'";
    }

    // Get the total resort area nodes
    public static String getResortAreaNodesQuery(int resortAreaId){
        // resortAreaId is expected to be one of the ids from getResortAreaQuery. Unlike the other
        // node queries, nodeOrder is not cast, so it sorts by its stored type.
        return "SELECT * FROM AreaNode WHERE area_id = " + resortAreaId + " ORDER BY nodeOrder";
    }
    // Get the total Routes Nodes
    public static String getRoutesNodesQuery(){
        return "SELECT * from RouteNode ORDER BY CAST( route_id as INTEGER), CAST(nodeOrder as INTEGER)";
    }

    public static String getZonesPistesQuery(String type, String appSeason){
        // GROUP BY returns one row per distinct zone value, in sorted order.
        return "SELECT zonas_pistas FROM ResortSlopes WHERE type = '" + type + "'" +
                " AND (timeofyear = 'always' OR timeofyear = '" + appSeason + "' OR timeofyear IS NULL)" +
                " GROUP BY zonas_pistas ORDER BY zonas_pistas";
    }

    public static String getBikeParkTrailQuery(){
        return "SELECT * FROM ResortSlopes where type = 'bikepark-trail' order by state desc, name asc";
    }
    public static String getActivitiesQuery() {
        return "SELECT * FROM ResortSlopes where type = 'activity' order by state desc, name asc";
    }
    public static String getPOIActivitiesQuery(String seasonMode){
        // For the "Sierra Nevada" legal name, only subtype is matched and the season filter
        // applies. Otherwise type or subtype may match, with no season filter.
        if (Globalvariables.getLegalName().equals("Sierra Nevada")){
            return "SELECT * FROM POI WHERE subtype like 'activity' and (timeofyear = 'always' OR timeofyear = '" + seasonMode + "' OR timeofyear IS NULL)";
        }else
            return "SELECT * FROM POI WHERE type like 'activity' or subtype like 'activity'";
    }
    public static String getVertexDataQuery(){
        return "SELECT * FROM Vertex";
    }

    public static String getEdgesDataQuery() {
        // The IS NOT NULL checks turn both LEFT JOINs into inner-join behaviour, dropping any edge
        // whose endpoint vertex is missing or lacks coordinates. The n1/n2 lat-lon columns are
        // appended after all Edge columns.
        return "SELECT Edge.*, v1.lat AS n1lat, v1.lon AS n1lon," +
                " v2.lat AS n2lat, v2.lon AS n2lon FROM Edge" +
                " LEFT JOIN Vertex AS v1 ON Edge.n1_id = v1._id" +
                " LEFT JOIN Vertex AS v2 ON Edge.n2_id = v2._id" +
                " WHERE v1.lat IS NOT NULL AND v1.lon IS NOT NULL AND v2.lat IS NOT NULL AND v2.lon IS NOT NULL" +
                " AND Edge.resort_id =" + Globalvariables.getidLauncher();
    }

    public static String getEventsDataQuery() {
        // Assumes start is fixed-width like dd/mm/yyyy: characters 1–2 give day, 4–5 give month,
        // 7–10 give year. Ordering by year, month, day as text is then chronological.
        return "select *, " +
                "substr(start,1,2) as 'day', " +
                "substr(start,4,2) as 'month', " +
                "substr(start,7,4) as 'year' " +
                "from activities where visible = 1 order by year, month, day;";
    }

    public static String getOpenInstallations() {
        return "SELECT * from ResortSlopes";

    }

    public static String getUserContactsQuery(String skitudeuser) {
        // Each single quote in skitudeuser is doubled, so ab'c becomes ab''c. COLLATE NOCASE sorts
        // contacts without regard to ASCII case.
        return "SELECT * FROM contacts WHERE username = '" + skitudeuser.replace("'", "''") + "' ORDER BY " +
                "contactusername COLLATE NOCASE ASC";
    }
    public static String getPendingUsersQuery(String skitudeuser, String authid) {
        return "SELECT * FROM contacts WHERE " +
                "username = '" + skitudeuser.replace("'", "''") + "' AND " +
                "contactusername = '" + authid.replace("'", "''") + "'";
    }
    public static String InsertContactToDBQuery(String contactimage, String authid,
                                         String skitudeuser,  String authimage, String statusText, int status, double locationLat, double locationLon, double timestampStatus){
        // Text values get their quotes doubled. Doubles use Java's decimal form, so a
        // timestampStatus of 12345678.0 is written as 1.2345678E7, which SQLite reads as the same
        // real number.
        String pendingUserSqlReady = skitudeuser.replace("'", "''");
        return "INSERT INTO contacts(currentimage, contactusername , username" +
                ", profileimage, personalmessage, status, " +
                "lat, lon, location_timestamp" +
                ") VALUES ('" + quoteLiteral(contactimage) + "','" + authid.replace("'", "''") + "','" + pendingUserSqlReady + "','" + quoteLiteral(authimage) + "','" + quoteLiteral(statusText) + "', " + status + ", " +
                locationLat + ", " + locationLon + ", "  + timestampStatus + " )";
    }
    public static String UpdateContactsQuery(String contactImage, String authid, String pendingUser, String authimage,
                                             String statusText, int status, double locationLat, double locationLon, double timestampStatus ) {
        // Changes only the row(s) matching the (username, contactusername) pair, escaping values
        // the same way as the insert.
        return "UPDATE contacts" +
                " SET currentimage = '" +  quoteLiteral(contactImage) + "' , profileimage" +
                " = '" + quoteLiteral(authimage) + "', personalmessage = '" + quoteLiteral(statusText) + "', status =" + status + ", " +
                "lat =" + locationLat + ", lon =" + locationLon + ", "  +
                "location_timestamp =" + timestampStatus +
                "  WHERE  username = '" + pendingUser.replace("'", "''") + "' AND  " +
                "contactusername = '" + authid.replace("'", "''") + "' ";
    }
    public static String DeleteAllContactsQuery(){
        // No WHERE clause: removes the contacts of every user.
        return "DELETE from contacts";
    }
    public static String DeleteContactFromDBQuery(String authid, String skitudeuser){
        return "DELETE from contacts where (contactusername" +
                " = '" + quoteLiteral(authid) + "') AND (username = '" + quoteLiteral(skitudeuser) +"')";
    }
    public static String getAvatarFromDBQuery(String skitudeuser){
        return "SELECT currentimage FROM contacts WHERE " +
                "username = '" + quoteLiteral(skitudeuser) +"'";
    }
    private static String quoteLiteral(String value) {
        // String.valueOf turns null into the text "null", so a null argument becomes the string
        // 'null' rather than SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }
    public static String getBratadexStringsQuery() {
        return "SELECT * from bratadex_strings";
    }
    public static String InsertImageIntoGeophotosDB(long idPhoto, String photoName, String photoDate, String photoTime,
                                                    long photoTimestamp, int idTrack, double imgLat, double imgLong,
                                                    String photoPath, String thumbnailPath){
        // Text values are wrapped in quotes as given. Numeric fields go in unquoted.
        return "INSERT INTO geophotos" +
                "(_id, name, date,time" +
                ",timestamp, id_track, lat, long" +
                ", path, thumbnail" +
                ") VALUES (" + idPhoto + ",'" + photoName + "','" + photoDate + "','" + photoTime + "'," +
                photoTimestamp + "," + idTrack + "," + imgLat + "," + imgLong +  ",'" +  photoPath + "','" + thumbnailPath + "')";

    }
    public static String InsertVideoIntoGeophotosDB(long idVideo, String videoName, String videoDate, String videoTime,
                                                    long videoTimestamp, double imgLat, double imgLong, String videoPath) {
        // isVideo is written as the text literal '1'. id_track is omitted, so it takes its column
        // default or NULL.
        return "INSERT INTO geophotos" +
                "(_id, name, date, time" +
                ", timestamp, lat, long, path, isVideo" +
                ") VALUES (" + idVideo + ",'" + videoName + "','" + videoDate + "','" + videoTime + "'," +
                videoTimestamp + "," + imgLat + "," + imgLong +  ",'" +  videoPath + "','1')";
    }
    public static String DeleteImageFromPathQuery(String imagePath){
        // LIKE treats % and _ in imagePath as wildcards.
        return "DELETE FROM geophotos WHERE path LIKE '" +imagePath + "'";
    }
    public static String getGeophotos(){
        return "SELECT * FROM geophotos";
    }
    public static String getGeophotosFromPathQuery(String path){
        // path must already be a parenthesised list, for example ('a.jpg','b.jpg').
        return "SELECT * FROM geophotos where path IN " + path;
    }
    public static String getNullUrlGeophotosQuery(){
        // trim also catches URLs holding only spaces. Newest ids come first.
        return "SELECT * FROM geophotos WHERE (url is NULL or trim(url" +
                ") = '') " + "ORDER BY _id DESC";
    }

    public static String UpdateUrlGeophotoWithId(String url, String photoId){
        return "UPDATE geophotos SET url = '" + url + "' WHERE _id =" + photoId;
    }
    public static String UpdateUrlGeophotoWithPath(String url, String path){
        return "UPDATE geophotos SET url = '" + url + "' WHERE " +
                "path = '" + path + "'";
    }
    public static String UpdateUrlTrackWithId(String url, int trackId){
        // Logs the same statement under the tag "Track" before returning it. The String overload
        // further down does not log.
        Log.i("Track", "UPDATE tracks SET url = '" + url + "' WHERE _id = " + trackId);
        return "UPDATE tracks SET url = '" + url + "' WHERE _id = " + trackId;
    }
    public static String getCountFavouriteResortsQuery(){
        // The quoted aliases name the result columns so readers can fetch them by name.
        return "SELECT COUNT(*) 'favCount' FROM favorites";
    }
    public static String getCountContactsQuery(String skitudeuser){
        return "SELECT COUNT(*) 'contactCount' FROM contacts WHERE username = '" + quoteLiteral(skitudeuser) + "'";
    }
    public static String getCountTracksQuery(){
        return "SELECT COUNT(*)'trackCount' FROM tracks";
    }
    public static String getCountGeophotosQuery(){
        return "SELECT COUNT(*)'geophotosCount' FROM geophotos";
    }
    public static String getAllUserStatsQuery(){
        // Covers one type only: the alphabetically first type among tracks with positive distance.
        // If there is none, the subquery gives NULL, type = NULL matches nothing, num_tracks is 0
        // and the other aggregates are NULL.
        return "SELECT " +
                "COUNT(*)'num_tracks'," +
                "COUNT(DISTINCT(date))'num_days', " +
                "AVG(duration)'avg_duration', " +
                "SUM(duration)'sum_duration', " +
                "SUM(distance)'sum_distance', " +
                "MAX(max_speed)'top_speed', " +
                "SUM(height_diff)'sum_desnivel', " +
                "AVG(height_diff)'avg_desnivel', " +
                "AVG(distance)'avg_distance', " +
                "AVG(mean_speed)'avg_speed', " +
                "SUM(height_diff_pos)'sum_ascent', " +
                "SUM(height_diff_neg)'sum_descent', type" +
                " FROM tracks WHERE type = (SELECT type FROM tracks WHERE distance > 0 "
                + " ORDER BY type LIMIT 1)";
    }

    public static String getAllUserStatsQuerygroupByType(){
        // Returns one aggregate row per track type, with the type under the alias track_type.
        return "SELECT COUNT(*)'tracks', COUNT(DISTINCT(date))'skied_days', AVG(duration)'skied_mean', SUM(duration)'skied_time', SUM(distance)'distance_total', MAX(max_speed)'top_speed', " +
                "SUM(height_diff)'height_difference', AVG(height_diff)'height_mean', AVG(distance)'distance_mean', AVG(mean_speed)'mean_speed', type 'track_type'" +
                " FROM tracks GROUP BY type";
    }
    public static String getUserStatsWithTypeQuery(String type){
        // LIKE makes the type match case-insensitive and lets % or _ in type act as wildcards.
        return "SELECT " +
                "COUNT(*)'num_tracks'," +
                "COUNT(DISTINCT(date))'num_days', " +
                "AVG(duration)'avg_duration', " +
                "SUM(duration)'sum_duration', " +
                "SUM(distance)'sum_distance', " +
                "MAX(max_speed)'top_speed', " +
                "SUM(height_diff)'sum_desnivel', " +
                "AVG(height_diff)'avg_desnivel', " +
                "AVG(distance)'avg_distance', " +
                "AVG(mean_speed)'avg_speed', " +
                "SUM(height_diff_pos)'sum_ascent', " +
                "SUM(height_diff_neg)'sum_descent', type" +
                " FROM tracks WHERE type LIKE '" + type + "'";
    }

    //SubTrack
    public static String MakeSubtrackAscendQuery (int isAscend, long id_subtrack) {
        return "UPDATE subtracks SET isAscend = " + isAscend + " WHERE _id = " + id_subtrack;
    }
    public static String SubtrackAscendQuery(int currentSubTrackId) {
        return "SELECT isAscend FROM  subtracks where _id = " + currentSubTrackId;
    }
    //Get TrackTypes Query
    public static String getTrackTypesQuery() {
        return "SELECT * FROM track_types";
    }
    //Delete TrackTypes Query
    public static String DeleteFromTrackTypesQuery (){
        return "delete from track_types";
    }
    public static String getTrackTypesQueryOrderBySortorder() {
        // Numeric CAST so sortorder "10" follows "9".
        return "SELECT * FROM track_types ORDER BY CAST(sortorder AS INTEGER) ASC";
    }
    //Delete track query
    public static String DeleteTrackwithId(String trackId){
        return "DELETE FROM tracks WHERE _id=" + trackId;
    }
    public static String getAllTracksQuery(){
        return "SELECT * FROM tracks ORDER BY date DESC, time DESC";
    }
    public static String getNotSynchroTracks() {
        // Rows whose url is NULL or the empty string, newest first.
        return "SELECT * FROM tracks WHERE url IS NULL or url = '' ORDER BY date DESC, " +
                "time DESC";
    }
    public static String getTrackWithTypeQuery(String trackType) {
        return "SELECT * FROM tracks WHERE type LIKE '" + trackType +"'" +
                "ORDER BY date DESC, time DESC";
    }
    public static String UpdateUrlTrackWithId(String url, String trackId){
        return "UPDATE tracks SET url = '" + url + "' WHERE _id =" + trackId;
    }
    public static String getCoordinatesFromPointQuery(String trackID){
        return "SELECT * FROM points WHERE track=" + trackID;
    }


    /* VIDEOS */
    public static String getIdfromVideosWithSeasonQuery(String appSeason){
        // Only an exact season or 'always' matches; a NULL timeofyear is not included here.
        return "SELECT _id FROM videos WHERE timeofyear IN ('" + appSeason + "','always')";
    }

    public static String getVideosAndPhotosQuery(String appSeason, String lang){
        // An empty timeofyear or lang counts as matching any value. Videos sort before photos; any
        // other resource_type gets NULL from the CASE, and NULL sorts first in ascending order.
        return "SELECT * FROM videos WHERE (timeofyear='" + appSeason + "' OR timeofyear='') AND (lang = '" + lang + "'" +
                " OR lang = '') ORDER BY CASE " +
                "WHEN resource_type = 'video' THEN 0 " +
                "WHEN resource_type = 'photo' THEN 1 END";
    }
    public static String getAllFromResortResourcesQuery(){
        return "SELECT * FROM resort_resources";
    }
    public static String getAllFromSlopePlansQuery(){
        return "SELECT * FROM slope_plans";
    }
    public static String getRoutesQuery(String appSeason){
        return "SELECT * FROM Route WHERE (timeofyear = 'always' OR "
                + "timeofyear = '" + appSeason + "' OR timeofyear IS NULL)";
    }
    public static String getStaticWebcamsQuery(){
        return "SELECT * FROM webcams where type = 'static'" ;
    }
    public static String getWebcamsWithTypeQuery(String type, String appSeason){
        // type must be a parenthesised list such as ('static','live').
        return "SELECT * FROM webcams WHERE (timeofyear = 'always' OR "
                + "timeofyear = '" + appSeason + "' OR timeofyear IS NULL) AND " +
                "resort_id = " + Globalvariables.getidLauncher() + " AND type IN " + type;
    }
    public static String getListWebcams(String appSeason){
        return "SELECT * FROM webcams WHERE (timeofyear = 'always' OR "
                + "timeofyear = '" + appSeason + "' OR timeofyear IS NULL) AND " +
                "resort_id = " + Globalvariables.getidLauncher();
    }
    public static String getGeofencesQuery(){
        // Returns all webcams rows for the launcher resort.
        return "SELECT * FROM webcams WHERE " +
                "resort_id = " + Globalvariables.getidLauncher();
    }
    public static String getUrlwithKey(String key, Context context){
        // Utils.getLang(context) is evaluated each time, so the current language is used.
        return "SELECT * FROM urls WHERE " +
                "key = '" + key + "' and language = '" + Utils.getLang(context) + "'";
    }
    public static String getAppUrls(Context context){
        // NOT null is SQLite's postfix form of IS NOT NULL.
        return "SELECT * FROM urls WHERE " +
                "value NOT null AND language = '" + Utils.getLang(context) + "'";
    }
    public static String getAppMetadata(){
        return "SELECT * FROM Metadata WHERE " +
                "value NOT null";
    }

}
