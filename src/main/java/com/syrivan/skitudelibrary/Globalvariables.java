/*
 * Holds app-wide settings and state in static fields, so every caller in the process reads and
 * writes the same single copy through paired static getters and setters. None of the accessors
 * validate, copy or derive anything: a setter stores the argument as given, and the matching
 * getter hands back exactly that value or reference. Fields with an initializer start from that
 * default; the others start as null for objects and 0 for ints until some caller sets them. Beyond
 * plain access, the only behaviour is onCreate, which puts two fields back to their starting
 * values.
 */
package com.syrivan.skitudelibrary;

import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Instances carry no state of their own. An instance is needed only to call onCreate, since every
 * other accessor is static and works on the class-level fields.
 */
public class Globalvariables {

    //A @{code ConnectionQuality} s'emmagatzema la qualitat de la connexió feta en cada moment: NOCONNECTION, BAD i GOOD.
    public enum ConnectionQuality {
        /**
         * Each constant passes its position as its value, so NOCONNECTION, BAD and GOOD carry 0, 1
         * and 2, the same numbers as their ordinal(). Reordering the constants without changing
         * the arguments would make the two numbers diverge.
         */
        NOCONNECTION(0),BAD(1),GOOD(2);
        /**
         * Set once by the constructor and not reassigned anywhere in this class. Because the enum
         * is nested, code inside Globalvariables can still read it despite the private modifier.
         */
        private int value; // in case you need a number too
        /**
         * Enum constructors can only be invoked by the constant declarations above, so the three
         * values listed there are the only instances that exist.
         */
        private ConnectionQuality(int value) { this.value = value; }
    }
    /**
     * Has no initializer, so getMainActivityName returns null until setMainActivityName has run.
     */
    private static String mainActivityName;
    //Emmagatzematge de la qualitat de la velocitat de connexió.
    private static ConnectionQuality connectionQuality;
    private static int navigator;
    /**
     * Starts at 0 and is put back to 0 by onCreate. Any other value comes only from
     * setEstatNavegacio, which accepts any int.
     */
    private static int estatNavegacio = 0;
    private static int checkSeason = 0;
    /**
     * Like screenHeight on the next line, this reads 0 until its setter runs, so anything scaled
     * by either before then comes out as zero.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int progressBarMax = 0;
    private static String folderName = "";
    private static String first_screen = "";
    private static String facebookAvatarUrl = "";
    private static String webUrl = "";
    private static String roadsStateUrl = "";
    /**
     * The four route coordinates default to 0.0, which is itself a valid latitude and longitude. A
     * caller therefore can't tell an unset origin or destination from one really at 0.0, 0.0 by
     * the value alone.
     */
    private static double latdesti = 0.0;
    private static double londesti = 0.0;
    private static double latorigen = 0.0;
    private static double lonorigen = 0.0;
    private static String namedesti = "";
    private static String nameorigen = "";
    /**
     * getRoutepriority returns this "distance" default until setRoutepriority replaces it. The
     * setter takes any string, including null.
     */
    private static String routepriority = "distance";	//preferència de ruta
    private static String spotifyPlaylist = "";
    private static String youtubePlaylist = "";
    private static String shopUrl = "";
    private static String horarisCremalleraUrl = "";
    private static String snowConditionsUpdated = "";
    private static String weatherDateUpdated = "";
    private static String forfaitsUrl = "";
    private static boolean from_menu_geophoto = true;	//si true indica que s'obre la galeria de geophoto des del menú
    private static boolean navigatorDemo = false;
    private static boolean bratadexDinsCorpos = false;
    /**
     * Like exampleSourceName and exampleDestName, this has no initializer and reads as null until
     * set. Most other string fields here start as "" instead.
     */
    private static String idRTDATA;
    /**
     * The four example coordinates share the 0.0 default of the route coordinates above, with the
     * same inability to tell unset from a real position at 0.0.
     */
    private static double exampleSourceLat = 0.0;
    private static double exampleSourceLon = 0.0;
    private static double exampleDestLat = 0.0;
    private static double exampleDestLon = 0.0;
    private static String exampleSourceName;
    private static String exampleDestName;
    /**
     * Starts true, and only setConsiderOpeningState changes it.
     */
    private static boolean considerOpeningState = true;
    private static boolean resetActionBarIcon = false;
    /**
     * Together with deviceDensity below, this starts as null rather than "", so string methods
     * called on the getter's result before a set throw NullPointerException.
     */
    private static String classopenpush;
    private static String idResortsArray = "";
    private static String deviceDensity;
    private static String descriptionUrl = "";
    private static String bookingLink = "";
    /**
     * Reads 0 until setidLauncher stores a value.
     */
    private static int idLauncher;
    private static boolean openfromonpause = false;
    private static String welcome_video = "";
    private static String avatarResort_url = "";
    private static String mapa3DUrl = "";
    private static boolean hasVirtualRaces = false;
    private static boolean showShopsOnPromosDetail = false;
    private static String agendaLink = "";
    private static boolean existActiveChallenges = false;
    private static String eventsUrl = "";
    private static String worldCupUrl = "";
    private static String fanaticsUrl = "";
    private static String fanaticsPdfUrl = "";
    private static String slalomHomeUrl = "";
    private static String slalomAccesUrl = "";
    /**
     * Has no initializer, as does welcomeSlides on the next line, so both getters return null
     * until a setter stores a map or list. Iterating a LinkedHashMap follows the order in which
     * keys were first inserted.
     */
    private static LinkedHashMap<String, Boolean> poiFilter;
    private static ArrayList<CoorpWelcomeItem> welcomeSlides;
    /**
     * Unlike poiFilter, this starts as an empty list, so getGeofenceList is non-null unless
     * setGeofenceList has stored null.
     */
    private static ArrayList<JSONObject> GeofenceList = new ArrayList<JSONObject>();
    private static int gallery_accept_videos = 0;
    private static boolean openPromosOnLogin = false;
    /**
     * Starts as an empty map. The getter returns this same map object, so any caller's put or
     * remove changes the queue that every other caller sees.
     */
    private static HashMap<String, Long> alertMessageQueue = new HashMap<String, Long>();

    private static boolean mustShowAppUsageConditions = false;
    private static boolean mustShowBratadexUsageConditions = false;
    private static String appUsageConditionsId = "";
    private static String bratadexUsageConditionsId = "";

    /**
     * Stays 0 until setLastRtdataUpdate stores a value. Nothing in this class reads the clock or
     * updates it on its own.
     */
    private static long lastRtdataUpdate = 0;
    private static boolean navigatorDisclamerSeen = false;
    private static String legalName = "";


    /**
     * This is an instance method, not static, yet it writes static fields. It resets
     * openfromonpause to false and estatNavegacio to 0 for every caller in the process and leaves
     * all other fields as they are.
     */
    public void onCreate() {
        openfromonpause = false;
        estatNavegacio = 0;
    }

    public static String getRoadsStateUrl() {
        return roadsStateUrl;
    }

    public static void setRoadsStateUrl(String roadsStateUrl) {
        Globalvariables.roadsStateUrl = roadsStateUrl;
    }

    /**
     * Returns "" until set, never null unless null was passed to setDescriptionUrl.
     */
    public static String getDescriptionUrl() {return descriptionUrl;}

    public static void setDescriptionUrl(String descriptionUrl) {Globalvariables.descriptionUrl = descriptionUrl;}

    public static String getWeatherDateUpdated() {
        return weatherDateUpdated;
    }

    public static void setWeatherDateUpdated(String weatherDateUpdated) {
        Globalvariables.weatherDateUpdated = weatherDateUpdated;
    }

    public static boolean isMustShowAppUsageConditions() {
        return mustShowAppUsageConditions;
    }

    public static void setMustShowAppUsageConditions(boolean mustShowAppUsageConditions) {
        Globalvariables.mustShowAppUsageConditions = mustShowAppUsageConditions;
    }

    public static boolean isMustShowBratadexUsageConditions() {
        return mustShowBratadexUsageConditions;
    }

    public static void setMustShowBratadexUsageConditions(boolean mustShowBratadexUsageConditions) {
        Globalvariables.mustShowBratadexUsageConditions = mustShowBratadexUsageConditions;
    }

    public static String getAppUsageConditionsId() {
        return appUsageConditionsId;
    }

    public static void setAppUsageConditionsId(String appUsageConditionsId) {
        Globalvariables.appUsageConditionsId = appUsageConditionsId;
    }

    public static String getBratadexUsageConditionsId() {
        return bratadexUsageConditionsId;
    }

    public static void setBratadexUsageConditionsId(String bratadexUsageConditionsId) {
        Globalvariables.bratadexUsageConditionsId = bratadexUsageConditionsId;
    }

    public static String getHorarisCremalleraUrl() {
        return horarisCremalleraUrl;
    }

    public static void setHorarisCremalleraUrl(String horarisCremalleraUrl) {
        Globalvariables.horarisCremalleraUrl = horarisCremalleraUrl;
    }

    public static String getAgendaLink() {
        return agendaLink;
    }

    public static void setAgendaLink(String agendaLink) {
        Globalvariables.agendaLink = agendaLink;
    }

    public static String getForfaitsUrl() {
        return forfaitsUrl;
    }
    public static void setForfaitsUrl(String forfaitsUrl) {
        Globalvariables.forfaitsUrl = forfaitsUrl;
    }

    public static String getSnowConditionsUpdated() {
        return snowConditionsUpdated;
    }

    public static void setSnowConditionsUpdated(String snowConditionsUpdated) {
        Globalvariables.snowConditionsUpdated = snowConditionsUpdated;
    }

    public static String getSlalomHomeUrl() {
        return slalomHomeUrl;
    }
    public static void setSlalomHomeUrl(String slalomHomeUrl) {
        Globalvariables.slalomHomeUrl = slalomHomeUrl;
    }

    public static String getSlalomAccesUrl() {
        return slalomAccesUrl;
    }
    public static void setSlalomAccesUrl(String slalomAccesUrl) {
        Globalvariables.slalomAccesUrl = slalomAccesUrl;
    }

    public static String getEventsUrl() {
        return eventsUrl;
    }
    public static void setEventsUrl(String eventsUrl) {
        Globalvariables.eventsUrl = eventsUrl;
    }

    public static String getFanaticsPdfUrl() {
        return fanaticsPdfUrl;
    }
    public static void setFanaticsPdfUrl(String fanaticsPdfUrl) {
        Globalvariables.fanaticsPdfUrl = fanaticsPdfUrl;
    }

    public static String getFanaticsUrl() {
        return fanaticsUrl;
    }
    public static void setFanaticsUrl(String fanaticsUrl) {
        Globalvariables.fanaticsUrl = fanaticsUrl;
    }

    public static String getWebUrl() {
        return webUrl;
    }
    public static void setWebUrl(String webUrl) {
        Globalvariables.webUrl = webUrl;
    }

    public static String getWorldCupUrl() {
        return worldCupUrl;
    }
    public static void setWorldCupUrl(String worldCupUrl) {
        Globalvariables.worldCupUrl = worldCupUrl;
    }

    public static String getBookingLink() {
        return bookingLink;
    }
    public static void setBookingLink(String bookingLink) {
        Globalvariables.bookingLink = bookingLink;
    }

    public static String getYoutubePlaylist() {
        return youtubePlaylist;
    }
    public static void setYoutubePlaylist(String youtubePlaylist) {
        Globalvariables.youtubePlaylist = youtubePlaylist;
    }

    public static String getSpotifyPlaylist() {
        return spotifyPlaylist;
    }

    public static void setSpotifyPlaylist(String spotifyPlaylist) {
        Globalvariables.spotifyPlaylist = spotifyPlaylist;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Globalvariables.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        Globalvariables.screenHeight = screenHeight;
    }

    public static String getShopUrl() {
        return shopUrl;
    }
    public static void setShopUrl(String shopUrl) {
        Globalvariables.shopUrl = shopUrl;
    }

    public static String getMapa3DUrl() { return mapa3DUrl; }
    public static void setMapa3DUrl(String mapa3DUrl) { Globalvariables.mapa3DUrl = mapa3DUrl; }

    /**
     * Reads the same field as getopenfromonpause, so both getters always agree.
     */
    public static boolean isOpenfromonpause() {
        return openfromonpause;
    }

    public static void setOpenfromonpause(boolean openfromonpause) {
        Globalvariables.openfromonpause = openfromonpause;
    }

    public static boolean isHasVirtualRaces() {
        return hasVirtualRaces;
    }

    public static void setHasVirtualRaces(boolean hasVirtualRaces) {
        Globalvariables.hasVirtualRaces = hasVirtualRaces;
    }

    public static String getFacebookAvatarUrl() {
        return facebookAvatarUrl;
    }

    public static void setFacebookAvatarUrl(String facebookAvatarUrl) {
        Globalvariables.facebookAvatarUrl = facebookAvatarUrl;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every later
     * caller of this getter.
     */
    public static ArrayList<CoorpWelcomeItem> getWelcomeSlides() {
        return welcomeSlides;
    }

    /**
     * Stores the reference as passed, without a copy. Later changes made through the caller's own
     * reference show up here too, and passing null makes getWelcomeSlides return null.
     */
    public static void setWelcomeSlides(ArrayList<CoorpWelcomeItem> welcomeSlides) {
        Globalvariables.welcomeSlides = welcomeSlides;
    }

    /**
     * Returns the live list, so an add or remove on the result changes the shared geofence
     * entries, not a copy.
     */
    public static ArrayList<JSONObject> getGeofenceList() {
        return GeofenceList;
    }

    /**
     * Replaces the whole list reference. A list a caller took earlier from getGeofenceList still
     * points to the old object and won't see entries added to the new one.
     */
    public static void setGeofenceList(ArrayList<JSONObject> geofenceList) {
        GeofenceList = geofenceList;
    }

    public static boolean isShowShopsOnPromosDetail() {
        return showShopsOnPromosDetail;
    }

    public static void setShowShopsOnPromosDetail(boolean showShopsOnPromosDetail) {
        Globalvariables.showShopsOnPromosDetail = showShopsOnPromosDetail;
    }

    public static boolean isOpenPromosOnLogin() {
        return openPromosOnLogin;
    }

    public static void setOpenPromosOnLogin(boolean openPromosOnLogin) {
        Globalvariables.openPromosOnLogin = openPromosOnLogin;
    }

    public static int getCheckSeason() {
        return checkSeason;
    }

    public static void setCheckSeason(int checkSeason) {
        Globalvariables.checkSeason = checkSeason;
    }

    /**
     * Reads 0 until setProgressBarMax runs. The setter takes any int, negative ones included.
     */
    public static int getProgressBarMax() {
        return progressBarMax;
    }

    public static void setProgressBarMax(int progressBarMax) {
        Globalvariables.progressBarMax = progressBarMax;
    }

    public static String getMainActivityName() {
        return mainActivityName;
    }
    public static void setMainActivityName(String mainActivityName) {Globalvariables.mainActivityName = mainActivityName;}

    public static String getDeviceDensity() {
        return deviceDensity;
    }

    public static void setDeviceDensity(String deviceDensity) {Globalvariables.deviceDensity = deviceDensity;}

    public static boolean isBratadexDinsCorpos() {return bratadexDinsCorpos;}
    public static void setBratadexDinsCorpos(boolean bratadexDinsCorpos) {Globalvariables.bratadexDinsCorpos = bratadexDinsCorpos;}
    public static int getEstatNavegacio() {
        return estatNavegacio;
    }

    /**
     * Accepts any int without a range check. onCreate later overwrites the stored value with 0.
     */
    public static void setEstatNavegacio(int nouEstat) {
        estatNavegacio = nouEstat;
    }

    public static boolean getFromMenuGeophoto(){
        return from_menu_geophoto;
    }
    public static void setFromMenuGeophoto(boolean s){from_menu_geophoto = s;}

    public static int getidLauncher(){
        return idLauncher;
    }
    public static void setidLauncher(int i){idLauncher = i;}

    /**
     * This second getter and setter pair works on openfromonpause, just like isOpenfromonpause and
     * setOpenfromonpause. A write through either pair is seen by both.
     */
    public static boolean getopenfromonpause(){
        return openfromonpause;
    }
    public static void  setopenfromonpause(boolean s){openfromonpause = s;}

    public static String getFolderName(){
        return folderName;
    }
    public static void setFolderName(String s){folderName = s;}

    public static int getNavigator() { return navigator;}
    public static void setNavigator(int i) {navigator = i;}

    /**
     * Returns the stored map, or null if setPoiFilter was never called. Entries toggled on the
     * returned map change the shared filter directly.
     */
    public static LinkedHashMap<String, Boolean> getPoiFilter() {
        return poiFilter;
    }

    public static void setPoiFilter(LinkedHashMap<String, Boolean> poiFilter) {
        Globalvariables.poiFilter = poiFilter;
    }


    public static double getLatdesti() {
        return latdesti;
    }

    public static void setLatdesti(double latdesti) {
        Globalvariables.latdesti = latdesti;
    }

    public static double getLondesti() {
        return londesti;
    }

    public static void setLondesti(double londesti) {
        Globalvariables.londesti = londesti;
    }

    public static double getLatorigen() {
        return latorigen;
    }

    public static void setLatorigen(double latorigen) {
        Globalvariables.latorigen = latorigen;
    }

    public static double getLonorigen() {
        return lonorigen;
    }

    public static void setLonorigen(double lonorigen) {
        Globalvariables.lonorigen = lonorigen;
    }

    public static String getNamedesti() {
        return namedesti;
    }

    /**
     * Writes the field that getNamedesti reads, despite the different capitalisation of the two
     * names. The same holds for setNameOrigen and getNameorigen.
     */
    public static void setNameDesti(String namedesti) {
        Globalvariables.namedesti = namedesti;
    }

    public static String getNameorigen() {
        return nameorigen;
    }

    public static void setNameOrigen(String nameorigen) {
        Globalvariables.nameorigen = nameorigen;
    }

    public static String getRoutepriority() {
        return routepriority;
    }

    public static void setRoutepriority(String routepriority) {
        Globalvariables.routepriority = routepriority;
    }


    public static String getWelcome_video() {
        return welcome_video;
    }
    public static void setWelcome_video(String welcome_video) {
        Globalvariables.welcome_video = welcome_video;
    }


    public static String getAvatarResort_url(){
        return avatarResort_url;
    }
    public static void setAvatarResort_url(String a){avatarResort_url = a;}

    public static String getFirst_screen() {
        return first_screen;
    }

    public static void setFirst_screen(String first_screen) {
        Globalvariables.first_screen = first_screen;
    }

    public static boolean isExistActiveChallenges() {
        return existActiveChallenges;
    }

    public static void setExistActiveChallenges(boolean existActiveChallenges) {
        Globalvariables.existActiveChallenges = existActiveChallenges;
    }

    /**
     * Returns null until setIdRTDATA has run, because the field has no initializer.
     */
    public static String getIdRTDATA() {
        return idRTDATA;
    }
    public static void setIdRTDATA(String idRTDATA) {
        Globalvariables.idRTDATA = idRTDATA;
    }
    public static double getexampleSourceLat(){
        return exampleSourceLat;
    }
    public static void setexampleSourceLat(double exampleSourceLat){
        Globalvariables.exampleSourceLat = exampleSourceLat;
    }

    public static double getexampleDestLat(){
        return exampleDestLat;
    }
    public static void setexampleDestLat(double exampleDestLat){
        Globalvariables.exampleDestLat = exampleDestLat;
    }

    public static double getexampleSourceLon(){
        return exampleSourceLon;
    }
    public static void setexampleSourceLon(double exampleSourceLon){
        Globalvariables.exampleSourceLon = exampleSourceLon;
    }

    public static double getexampleDestLon(){
        return exampleDestLon;
    }
    public static void setexampleDestLon(double exampleDestLon){
        Globalvariables.exampleDestLon = exampleDestLon;
    }

    public static String getexampleSourceName(){
        return exampleSourceName;
    }
    public static void setexampleSourceName(String exampleSourceName){Globalvariables.exampleSourceName = exampleSourceName;}

    public static String getexampleDestName(){
        return exampleDestName;
    }
    public static void setexampleDestName(String exampleDestName){Globalvariables.exampleDestName = exampleDestName;}

    public static boolean isConsiderOpeningState() {
        return considerOpeningState;
    }
    /**
     * A false value stays in place until this setter is called again, since nothing else writes
     * the field.
     */
    public static void setConsiderOpeningState(boolean b){ considerOpeningState = b;}

    public static boolean isResetActionBarIcon() {
        return resetActionBarIcon;
    }
    public static void setResetActionBarIcon(boolean resetActionBarIcon) {Globalvariables.resetActionBarIcon = resetActionBarIcon;}

    public static String getClassopenpush() {
        return classopenpush;
    }

    public static void setClassopenpush(String classopenpush) {Globalvariables.classopenpush = classopenpush;}

    /**
     * Starts at 0 and holds whatever int setGallery_accept_videos last stored.
     */
    public static int getGallery_accept_videos(){
        return gallery_accept_videos;
    }

    public static void setGallery_accept_videos(int i){gallery_accept_videos = i;}

    public static String getIdResortsArray(){
        return idResortsArray;
    }

    public static void setIdResortsArray(String idResortsArray) {
        Globalvariables.idResortsArray = idResortsArray;
    }

    public static long getLastRtdataUpdate() {
        return lastRtdataUpdate;
    }
    public static void setLastRtdataUpdate(long lastRtdataUpdate) {Globalvariables.lastRtdataUpdate = lastRtdataUpdate;}

    /**
     * May return null, because the field is never initialized to one of the enum constants.
     */
    public static ConnectionQuality getConnectionQuality(){
        return connectionQuality;
    }
    /**
     * Passing null puts the field back to its unset state.
     */
    public static void setConnectionQuality(ConnectionQuality n){Globalvariables.connectionQuality = n;}


    /**
     * Returns the live map rather than a snapshot, so entries read here reflect every earlier put
     * by any caller.
     */
    public static HashMap<String, Long> getAlertMessageQueue() {
        return alertMessageQueue;
    }

    /**
     * Replaces the whole map. References taken earlier through getAlertMessageQueue keep pointing
     * to the old map, and storing null makes the getter return null.
     */
    public static void setAlertMessageQueue(HashMap<String, Long> alertMessageQueue) {
        Globalvariables.alertMessageQueue = alertMessageQueue;
    }

    public static boolean isNavigatorDisclamerSeen() {
        return navigatorDisclamerSeen;
    }

    public static void setNavigatorDisclamerSeen(boolean navigatorDisclamerSeen) {
        Globalvariables.navigatorDisclamerSeen = navigatorDisclamerSeen;
    }

    public static String getLegalName() {
        return legalName;
    }

    public static void setLegalName(String legalName) {
        Globalvariables.legalName = legalName;
    }
    /**
     * Reads false until setIsNavigatorDemo is called, which is the only method writing
     * navigatorDemo.
     */
    public static boolean isNavigatorDemo() { return navigatorDemo;}
    public static void setIsNavigatorDemo(boolean n){navigatorDemo = n;}
}
