package com.syrivan.skitudelibrary.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Utilitat: moltes funcions útils
 */
public class Utils{
    /**
     * True only when external storage is mounted read-write. A read-only mount returns false, so
     * callers fall back to internal storage.
     */
    public static boolean isSdPresent(){
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /**
     * Obtenir un id random
     */
    public static long generateSecureRandom() {
        final SecureRandom secureRandom = new SecureRandom();
        // Takes 130 random bits as a base-32 string and reduces them to their String.hashCode. The
        // int is widened to long, so the result always lies between -2^31 and 2^31-1, and values
        // can repeat.
        return new BigInteger(130, secureRandom).toString(32).hashCode();
    }

    /**
     * Obtenir la distància entre dos punts de lat i long en metres
     **/
    public static double distanceBetween(double lat1, double long1, double lat2,
                                         double long2) {
        double distance;
        // A coordinate exactly equal to 0 counts as missing. In that case the result is
        // Double.MAX_VALUE, which is larger than any real distance.
        if (lat1 != 0 && long1 != 0 && lat2 != 0 && long2 != 0) {
            double r = 6370693.48565;               // radius of the Earth in meters
            // Spherical law of cosines with degrees converted to radians; the result is in meters.
            // One degree of latitude along a meridian gives about 6370693.49 × π/180 ≈ 111,190 m.
            distance = Math.acos(Math.sin(lat2 * Math.PI / 180)
                    * Math.sin(lat1 * Math.PI / 180)
                    + Math.cos(lat2 * Math.PI / 180)
                    * Math.cos(lat1 * Math.PI / 180)
                    * Math.cos((long2 - long1) * Math.PI / 180))
                    * r;
        } else {
            distance = Double.MAX_VALUE;
        }
        return distance;
    }


    /**
     * Obtenim si l'app está en mode imperial o no
     * @param context Activitat que demana la resposta
     * @return True si està en mode imperial. False en cas contrari
     */
    public static boolean isModeImperial(Context context){
        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the exact value "imperial" selects imperial. A missing key or any other value is
        // treated as metric.
        String units = sharedPreferences.getString("UnitatsMesura", "metric");
        boolean resposta ;
        if (units.equals("imperial")){
            resposta = true;
        }
        else if (units.equals("metric")){
            resposta = false;
        }
        else{
            resposta = false;
        }
        return resposta;
    }


    /**
     * Obtenim la traducció del tipus de pista introduit per paràmetre
     */
    public static String getTrackTypeTranslated(String tipusPista, Resources resources, String packageName){
        String resultat;
        // Null, empty, the literal text "null" and "untagged" all map to the generic others label.
        if(tipusPista==null || tipusPista.equals("null") || tipusPista.isEmpty()){
            resultat =resources.getString(R.string.LAB_OTHERS);
        }
        else if (tipusPista.equals("all")){
            // The resource is looked up by name, so "all" resolves to the string resource LAB_ALL.
            resultat = resources.getString(resources.getIdentifier("LAB_"+ tipusPista.toUpperCase(Locale.getDefault()), "string", packageName));
        }
        else if (tipusPista.equals("untagged")){
            resultat =resources.getString(R.string.LAB_OTHERS);
        }
        else{
            // This is the fallback when no TRACK_TYPE_<TYPE> string exists. getIdentifier returns
            // 0 and getString(0) throws NotFoundException, which leaves "-". For example "red"
            // looks for TRACK_TYPE_RED.
            resultat = "-";
            try{
                int idString = resources.getIdentifier("TRACK_TYPE_"+ tipusPista.toUpperCase(Locale.getDefault()), "string", packageName);
                resultat = resources.getString(idString);
            } catch(Resources.NotFoundException nfe){
                //do nothing
            }
        }
        return resultat;
    }

    /**
     * Obtenim el icona de tipus de pista introduit per paràmetre
     */
    public static int getTrackTypeIcon(String tipusPista, Resources resources, String packageName){
        // Returns 0 when no drawable named icon_bar_<type> exists. The type is used as given,
        // without changing case.
        return resources.getIdentifier("icon_bar_" + tipusPista, "drawable", packageName);
    }


    /**
     * PASSAR ELS SIMAPS A STRING, CADA UN SEGUIT D'UNA COMA
     */
    public static String stringArrayToString(String[] simaps){
        // Every element, including the last, is followed by a comma: {"a","b"} gives "a,b,". An
        // empty array gives "".
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < simaps.length; i++){
            buf.append(simaps[i]);
            buf.append(",");
        }
        return buf.toString();
    }

    /**
     * Funció per obtenir si un servei está en funcionament
     * @param serviceClass Servei a consultar
     * @param context Context on es fa la consulta
     * @return True si está en funcionament
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name only, across all running services visible to
        // the app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Funció que retorna true si hi ha connexió a internet o false en el,contrari.
     **/
    public static boolean isInternetActive(Context ctx) {
        try {
            // Only an active Wi-Fi or mobile network counts; other network types return false.
            // This checks the reported connection, not whether the internet is reachable. A
            // missing connectivity service ends in the NullPointerException catch and returns
            // false.
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                boolean connection = false;

                if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                    connection = true;
                }
                if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connection = true;
                }
                return connection;
            }
            return false;
        } catch(NullPointerException npe) {
            npe.printStackTrace();
        }
        return false; }

    /**
     * Funció que determina la orientació d'una foto: verticlaa o horizontal
     **/
    public static String getExifOrientation(String uriImg){
        String return_value;
        ExifInterface exif = null;
        try {
            // An unreadable file is reported as horizontal.
            exif = new ExifInterface(uriImg);
        } catch (IOException e) {
            e.printStackTrace();
            return "horizontal";
        }

        // Based only on the EXIF rotation tag: 90 and 270 mean vertical. No tag, 180, mirrored
        // values and every other value mean horizontal. Pixel width and height are not read.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return_value = "vertical";
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return_value = "horizontal";
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return_value = "vertical";
                break;

            default:
                return_value = "horizontal";
        }       return return_value;
    }


    /**
     * Obtenir la versió de l'idioma de l'app.
     */
    public static String getLang(Context context){
        // Comes from a string resource, so it follows the resource set Android picks for the
        // device locale.
        return context.getResources().getString(R.string.locale);
    }

    /**
     * Retorna la ubicació de la carpeta de l'App, o bé a la targeta SD
     * o bé a la memòria interna en cas que la targeta SD no estigui disponible
     */
    public static String makeAppFolder(Context context){
        String ubicacio ;
        if(isSdPresent()){
            // Same path as getUbicacio, but this version also creates the folder. The path is
            // returned even if mkdirs fails.
            ubicacio = Environment.getExternalStorageDirectory() + "/" + Globalvariables.getFolderName();
        }
        else {
            ubicacio = context.getFilesDir() + "/" + Globalvariables.getFolderName();
        }
        File SDCardRoot = new File(ubicacio);
        if(!SDCardRoot.exists()){
            SDCardRoot.mkdirs();
        }
        return ubicacio;
    }


    /**
     * Retorna la ubicació de la carpeta de l'App, o bé a la targeta SD
     * o bé a la memòria interna en cas que la targeta SD no estigui disponible
     */
    public static String getUbicacio(Context context){
        String ubicacio ;
        if(isSdPresent()){
            // Same path as makeAppFolder, but nothing is created on disk.
            ubicacio = Environment.getExternalStorageDirectory() + "/" + Globalvariables.getFolderName();
        }
        else {
            ubicacio = context.getFilesDir() + "/" + Globalvariables.getFolderName();
        }
        return ubicacio;
    }

    /**
     * Obtenir la ruta de la caché
     * @param context Activitat que demana la ruta de caché
     * @return Ruta de caché
     */
    public static File getCachePathFile(Context context){
        String sCachePath;
        if(isSdPresent()){
            // Subfolder cache inside the app folder. mkdirs also creates the app folder if it is
            // absent.
            sCachePath = Environment.getExternalStorageDirectory() + "/" + Globalvariables.getFolderName() + "/cache";
        }
        else {
            sCachePath = context.getFilesDir() + "/" + Globalvariables.getFolderName() + "/cache";
        }
        //Si no existeix la ruta, la creem
        File pathCache = new File(sCachePath);
        if(!pathCache.exists()){
            pathCache.mkdirs();
        }
        return pathCache;
    }

    /**
     * Obtenir la ruta dels arxius de logs
     * @param context Activitat que demana la ruta de logs
     * @return Ruta de logs
     */
    public static File getLogsPathFile(Context context){
        String logsCachePath;
        if(isSdPresent()){
            // Subfolder logs inside the app folder. mkdirs also creates missing parents.
            logsCachePath = Environment.getExternalStorageDirectory() + "/" + Globalvariables.getFolderName() + "/logs";
        }
        else {
            logsCachePath = context.getFilesDir() + "/" + Globalvariables.getFolderName() + "/logs";
        }
        //Si no existeix la ruta, la creem
        File pathLogs = new File(logsCachePath);
        if(!pathLogs.exists()){
            pathLogs.mkdirs();
        }
        return pathLogs;
    }


    /**
     * Obtenim el text de l'email segons la plataforma
     * @param context Activitat que envia l'email
     * @param reportedEmailAddress Nom de l'usuari
     * @return String amb el text a imprimir
     */
    public static String getEmailBody(Context context, String reportedEmailAddress, String refreshedToken){
        // Footer lines, in order: legal name with version, Android release,
        // manufacturer/model/product, language, user and token. The version line is omitted if the
        // package info is not found. reportedEmailAddress and refreshedToken must be non-null.
        String message = " \n-----------\n";
        //Obtenim la versió
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String versionName = pInfo.versionName;
            message = message + Globalvariables.getLegalName() + " " + versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {

        }
        //Obtenim la plataforma
        message = message + "Android " + android.os.Build.VERSION.RELEASE + "\n";
        //Obtenim la marca i el model
        message = message +android.os.Build.MANUFACTURER+ ", " + android.os.Build.MODEL + ", " + android.os.Build.PRODUCT + "\n";
        //Obtenim idioma
        message = message + Locale.getDefault().getLanguage() + "\n";
        //Obtenim l'usuari
        if(!reportedEmailAddress.isEmpty()) {
            message = message + reportedEmailAddress+ "\n";
        }
        //Obtenim el reg ID
        if(!refreshedToken.isEmpty()) {
            // Only the first 20 characters are kept. A non-empty token shorter than 20 makes
            // subSequence throw.
            message = message + refreshedToken.subSequence(0, 20) + "...\n";
        }

        return message;
    }


    /**
     * Obre una intent de navegació Google Maps
     * @param context Conntext de l'app
     * @param destination Coordenades destí
     */
    public static void openGoogleNavigator(Context context, String destination){
        if(isGoogleMapsInstalled(context)) {
            // destination is appended unencoded, e.g. "41.38,2.17" or an address.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destination));
            // NEW_TASK allows starting the activity from a non-Activity context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else{
            //Redireccionem a la pantalla per descarregar google maps
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Retorna si està instal·lat o no l'app de google maps
     */
    public static boolean isGoogleMapsInstalled(Context context) {
        boolean isGoogleMapsInstalled;
        try {
            // Throws NameNotFoundException when the Maps package is absent; that is the false
            // path.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            isGoogleMapsInstalled = true;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isGoogleMapsInstalled = false;
        }
        return isGoogleMapsInstalled;
    }

    /**
     * Obtenim el nom del package de l'app
     * @param context Conntext de l'app
     * @return String package name
     */
    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * Etleiminar els caràcters especials de les paraules.
     */
    public static String removeDiacriticalMarks(String string) {
        // NFD splits accented letters into a base letter plus a combining mark, and the regex
        // drops the marks: "Pistà Ñ" becomes "Pista N". Letters with no decomposition, such as
        // "ø", stay as they are.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }


    public static String urlEncode(String s) {
        try {
            // Form encoding: a space becomes "+" and "é" becomes "%C3%A9". Java requires every
            // platform to support UTF-8, so the catch is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }


    public static void startChromeActivity(String url ,Context context){
        try {
            // Creem el builder necessari per crear una custom tab
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // Personalizem el color de la barra d'adreça
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary_color));
            // Possibilitem l'acció de compartir el link a l'amic
            builder.addDefaultShareMenuItem();
            //Posem una animació de transició
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
            // Construïm a partir del builder el custom tab intent
            CustomTabsIntent customTabsIntent = builder.build();
            // Llancem la custom intent
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (SecurityException e) {
            // Only a SecurityException whose message names one of these two packages shows a
            // dialog. Any other SecurityException is dropped silently, and other exceptions
            // propagate. The dialog needs an Activity context.
            if(!TextUtils.isEmpty(e.getMessage()) && (e.getMessage().contains("com.alibaba.intl.android.apps.poseidon") || e.getMessage().contains("com.alibaba.aliexpresshd"))){
                new AlertDialog.Builder(context)
                        .setTitle("Error opening link")
                        .setMessage("The Alibaba / Aliexpress app installed on your device is stopping links from being opened")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

}
