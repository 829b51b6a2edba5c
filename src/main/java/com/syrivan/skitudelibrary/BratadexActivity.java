/*
 * Base activity that other screens build on: it records screen size and the app storage folder at
 * creation, launches camera, gallery and video capture, and turns their results into saved files
 * and queued avatar uploads. Request codes link each launch to a branch of onActivityResult, and
 * the target file URIs are kept in fields and saved state so that they are still there when the
 * result arrives. It also loads a chosen resort on a background task and then opens its menu
 * fragment, restoring the previous resort if the load is cancelled. It further shows location, GPS
 * and store-update dialogs by comparing the installed version against versions stored in shared
 * preferences.
 */
package com.syrivan.skitudelibrary;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.PhotoHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Picker.MenuEstacio;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.UploadQueue;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds shared lifecycle state and helpers that subclasses reach through protected and public
 * members; isActivityAlive is the flag background callbacks check before touching fragments.
 */
public class BratadexActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; they must stay distinct, because onActivityResult
     * picks its branch by comparing against them.
     */
    private int GUARDAR_FOTO=1;
    private int FOTO_PERFIL_CAMERA = 2;
    private int FOTO_PERFIL_GALLERY = 3;
    /**
     * Absolute path of the app folder, set in onCreate; avatar and video file paths are built by
     * appending a name that starts with a slash.
     */
    protected String ubicacio;
    /**
     * Camera output targets, set just before launching the capture and read again in
     * onActivityResult; they are also saved and restored with instance state.
     */
    private Uri mImageUri, mVideoUri;
    /**
     * Name of the last video file, in the form seconds plus ".mp4"; it travels with mVideoUri
     * through saved state.
     */
    private String videoFileName = "";
    private static final int VIDEO_CAPTURE = 101;//request code of the video capture

    /**
     * True from onStart until onStop, so it is false whenever fragment transactions could fail
     * after state has been saved.
     */
    protected boolean isActivityAlive=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Folder of the app where photos and videos are stored
        ubicacio= Utils.makeAppFolder(getApplicationContext());

        //S'obté l'alçada i ample de pantalla
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The sizes are raw pixels of the default display and are taken only once, at creation.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Globalvariables.setScreenHeight(displaymetrics.heightPixels);
        Globalvariables.setScreenWidth(displaymetrics.widthPixels);

    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityAlive=false;

    }
    @Override
    protected void onStart() {
        super.onStart();
        isActivityAlive=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


	/**
	 * Resolves a theme attribute and returns its color value, or 0 when the resolved value is not
	 * a literal color, for example a non-color value.
	 */
	protected int getAttributeColor(int attr) {

		TypedValue typedValue = new TypedValue();
		// Passing true follows references, so an attribute that points to a color resource
		// resolves to the final color data.
		getTheme().resolveAttribute(attr, typedValue, true);

		int colorResId = 0;

		// only color values carry the color in data
		if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			colorResId = typedValue.data;
		}

		return colorResId;

	}
    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     * **/
    protected void showLocationDialog() {
        AlertDialog.Builder builderConfirm = new AlertDialog.Builder(this);

        builderConfirm.setTitle(R.string.AlertGPS_NETWORKTitle);

        builderConfirm.setMessage(R.string.LAB_LOCATION_REQUEST);

        builderConfirm.setCancelable(false);

        builderConfirm.setPositiveButton(R.string.LAB_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                        startActivity(intent);

                        dialog.cancel();
                    }
                });

        builderConfirm.setNegativeButton(R.string.LAB_CANCEL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builderConfirm.show();
    }
    /**
     * Function to show settings alert dialog On pressing Settings button will
     * launch GPS Settings Options
     * **/
    protected void showGpsDialog() {
        AlertDialog.Builder builderConfirm = new AlertDialog.Builder(this);
        builderConfirm.setTitle(R.string.AlertGPSTitle);

        builderConfirm.setMessage(R.string.LAB_ALERT_GPS_ANDROID);

        builderConfirm.setCancelable(false);

        builderConfirm.setPositiveButton(R.string.LAB_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                        startActivity(intent);

                        dialog.cancel();
                    }
                });

        builderConfirm.setNegativeButton(R.string.LAB_CANCEL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builderConfirm.show();
    }

    /**
     * Builds a "lat,long" string, for example 41.5 and 1.25 give "41.5,1.25", and hands it to the
     * navigator helper.
     */
    public void startHowToGet(double Lat, double Long){
        String coordenates=Double.toString(Lat)+','+Double.toString(Long);
        Utils.openGoogleNavigator(getApplicationContext(),coordenates);
    }

    /**
     * Elimina tota la pila de fragments
     */
    public void clearBackStack(){
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * Pops only the top entry, and does so asynchronously, like every popBackStack call.
     */
    public void popBackStack(){
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    /**
     * Comprueba si el numero que está siendo leido contiene un punto u otros
     * @param number
     * @return Devuelve el punto corregido
     */
    public  String tranformNumber(String number){


        String valorAbansDelPrimerPunt = "";
        String valorDespresDelPrimerPunt = ".";

        // The dot is escaped because split takes a regular expression, in which a bare dot matches
        // any character.
        String[] separated = number.split("\\.");


        for (int i = 0; i < separated.length; i++) {
            if (i == 0)
                valorAbansDelPrimerPunt = separated[i];
            else
                valorDespresDelPrimerPunt = valorDespresDelPrimerPunt + separated[i];
        }
        //juntamos los dos resultados, el valor total del numero sera todo el valor anterior al primer punto, mas parte del valor del numero si hubiera mas puntos
        return valorAbansDelPrimerPunt + valorDespresDelPrimerPunt;
    }

    /*
       Obre el gallery
   */
    public void obrirGallery(){
        // The pick result returns under FOTO_PERFIL_GALLERY and is handled by the gallery branch
        // of onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(i, FOTO_PERFIL_GALLERY);
    }

    /*
        Obre la cámara per a fer una foto
    */

    public void obrirCamara() {

        // Skips the launch while the activity is finishing, because a result could no longer be
        // delivered to it.
        if (!this.isFinishing()) {
            final int chooserType = GUARDAR_FOTO;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera writes the full-size image to the helper's temp file instead of returning
            // a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PhotoHelper.getTempFile(this)));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);


            // When no app can handle the capture intent, nothing happens and no error is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, chooserType);
            }
        }
    }


    /**
     * Metode encarregat d'obrir la camara per a la foto de perfil
     */
    public void changeProfilePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is created only to obtain a unique path and is then deleted, so the camera app
        // creates the file itself at that URI.
        File file = PhotoHelper.createTemporaryFile("picture", ".jpg", this);

        if (file!=null) {
            file.delete();
            // Kept in a field because the FOTO_PERFIL_CAMERA result does not carry the path;
            // onActivityResult reads mImageUri instead.
            mImageUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, FOTO_PERFIL_CAMERA);
        }
    }

    /**
     * Persiste la Uri del archivo de la imagen seleccionada
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app can push this activity out of memory, so the pending output URIs are
        // stored here to survive until the result comes back.
        super.onSaveInstanceState(outState);
        if (mImageUri != null) {
            outState.putString("Uri", mImageUri.toString());
        }

       // If a video has been recorded too, we want to keep track of it, as well as its name for upload later
        if (mVideoUri != null) {
            outState.putString("videoUri", mVideoUri.toString());
            outState.putString("videoFileName", videoFileName);
        }
    }

    /**
     * Recupera la Uri persistida
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Each key is checked first because the values are written only when a capture is pending.
        if (savedInstanceState.containsKey("Uri")) {

            mImageUri = Uri.parse(savedInstanceState.getString("Uri"));
        }

        if (savedInstanceState.containsKey("videoUri")) {
            mVideoUri = Uri.parse(savedInstanceState.getString("videoUri"));
            videoFileName = savedInstanceState.getString("videoFileName");
        }

    }


    /**
     * Función encargada de capturar el vídeo
     */
    public void captureVideo(){
        // Dividing and then multiplying by 1000 drops the milliseconds; for example 1700000000123
        // ms gives 1700000000 seconds and the file "1700000000.mp4".
        long milis  = System.currentTimeMillis();
        long segons = milis/1000;
        long secondsToTimestamp = segons*1000;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date netDate = new Date(secondsToTimestamp);
        sdf.format(netDate);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoFileName = segons + ".mp4";

        // The video is written straight into the app folder, and both the URI and the name are
        // kept for the save and upload step after the result.
        File f = new File(ubicacio + "/" + videoFileName);
        mVideoUri = Uri.fromFile(f);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);

        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    /**
     * Función que se ejecuta después de tomar una foto con la cámara o de recoger una foto de la galería
     * @param requestCode : identifica la intent
     * @param resultCode :  result code returned by the child activity
     * @param data : an intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // All branches run only on RESULT_OK; a canceled or failed capture leaves every file and
        // queue untouched.
        if (resultCode == RESULT_OK) {


            if (requestCode == FOTO_PERFIL_GALLERY) {

                // Obtenim el nom d'usuari capturat al Sharedpreferences i li posem el nom del fitxer en funció d'ell

                final String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                // The avatar file name depends on the stored username, so the same user always
                // overwrites one file; with no stored username the default value is used in the
                // name.
                final String filename = "/avatar_" + username + ".jpg";

                try {



                    Log.i("Foto", "Data: " + data.toString());

                    // Any exception while saving is caught and shown as a generic toast, but the
                    // upload below is queued either way.
                    PhotoHelper.guardarImatgePerfilGallery(data,getApplicationContext(),ubicacio,filename);


                    // Actualitzem l'avatar mostrat
                    updateProfilePicture();
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), getString(R.string.MSG_ALERT_UNEXPECTED),
                            Toast.LENGTH_SHORT).show();
                }

                HashMap<String, String> photoData = new HashMap();
                photoData.put("path", ubicacio + filename);
                // The timestamp passed to the queue is in whole seconds, built as a string.
                UploadQueue.getInstance().addOperation(getApplicationContext(), "avatar", photoData, "" + System.currentTimeMillis() / 1000);

            } else if (requestCode == FOTO_PERFIL_CAMERA) {


                // Obtenim el nom d'usuari capturat al Sharedpreferences i li posem el nom del fitxer en funció d'ell

                final String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                final String filename = "/avatar_" + username + ".jpg";

                try {



                    // Depends on mImageUri set by changeProfilePicture or restored from saved
                    // state; the save uses that URI rather than the result intent.
                    Log.i("Foto", "mImageUri: " + mImageUri.toString());

                    PhotoHelper.guardarImatgePerfil(getApplicationContext(), ubicacio, filename, mImageUri);

                    // Actualitzem l'avatar mostrat
                    updateProfilePicture();
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), getString(R.string.MSG_ALERT_UNEXPECTED),
                            Toast.LENGTH_SHORT).show();
                }

                HashMap<String, String> photoData = new HashMap();
                photoData.put("path", ubicacio + filename);
                UploadQueue.getInstance().addOperation(getApplicationContext(), "avatar", photoData, "" + System.currentTimeMillis() / 1000);

            } else if (requestCode == GUARDAR_FOTO) {
                Log.i("Photos", "crida guardar foto");
                // The handler is tied to the main thread's looper, and the photo is saved one
                // second after the result with the last known location.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhotoHelper.guardarFoto(BratadexApplication.getInstance().getMyLastLocation(), getApplicationContext(), Utils.makeAppFolder(getApplicationContext()));
                    }
                }, 1000);
            }else if (requestCode == VIDEO_CAPTURE) {
                if (resultCode == RESULT_OK) {
                    // Uses the current location, unlike the photo branch, and the path and name
                    // set in captureVideo or restored from saved state.
                    PhotoHelper.guardarVideo(BratadexApplication.getInstance().getMyCurrentLocation(), getApplicationContext(), mVideoUri.getPath(), videoFileName);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Video recording cancelled.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Failed to record video", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Refreshes the avatar only if a Timeline fragment is attached under that tag; a missing
     * fragment or one of another type leaves the screen as it is.
     */
    public void updateProfilePicture(){
        try{
            Timeline fragmentTimeLine = (Timeline) getFragmentManager().findFragmentByTag("fragmentTimelineProfile");
            if(fragmentTimeLine != null) fragmentTimeLine.actualitzarAvatar();
        } catch (ClassCastException e) {}
    }

    public void loadResort(){}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Webcams can rotate freely, the rest stays in portrait
        if(getFragmentManager().findFragmentByTag("fragmentWebcams") != null) setRequestedOrientation(10);
        else setRequestedOrientation(1);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the resort with the given id in the background, shows a cancelable progress dialog,
     * and opens the resort menu once loading is done.
     */
    public void loadResortAndOpenMenuResort(final int idResort){

        final AsyncTask contaSerVeuAsyncTask= new AsyncTask<Integer, Integer, JSONObject>() {

            ProgressDialog progressDialog;
            AsyncTask asyncTask=this;

            // These fields are read when the task object is built, before any loading, so they
            // hold the resort that was active beforehand.
            String currentNameResort = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", "-");
            int currentIdResort=Globalvariables.getidLauncher();
            String currentResortAvatarUrl=Globalvariables.getAvatarResort_url();

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(BratadexActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.LAB_LOADING_RESORT));
                progressDialog.show();
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the task so that onPostExecute does not run, then puts
                        // back the previous resort id, name and avatar in the globals and in
                        // preferences.
                        asyncTask.cancel(true);
                        //restablim les dades de l'esquí que hi havia abans de la carrega
                        Globalvariables.setidLauncher    (currentIdResort);
                        Globalvariables.setAvatarResort_url(currentResortAvatarUrl);
                        //guardem en el sharepreferences
                        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                        editor.putInt("idLauncher", Globalvariables.getidLauncher());
                        editor.putString("nameResort", currentNameResort);
                        editor.putString("resortAvatarUrl", Globalvariables.getAvatarResort_url());
                        // commit writes synchronously, so the restored values are on disk before
                        // the dialog closes.
                        editor.commit();

                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            protected JSONObject doInBackground(Integer... params) {

                Context context=getApplicationContext();
                // Loads the resort data first and then unpacks the two other databases in this
                // order; the JSON result is always null and is not used.
                DataBaseHelperBratadexData.getInstance(context).getResortwithId(idResort,context);
                DataBaseHelperBratadexRTDATA.getInstance(context).unzipDB(context);
                DataBaseHelperBratadexPois_Dynamic.getInstance(context).unzipDB(context);
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {

                // Fragment transactions committed after onStop can throw once state has been
                // saved, so the menu is opened only while the activity is started. The dialog is
                // closed in any case while the activity has its window.
                if (!BratadexActivity.this.isDestroyed()) progressDialog.dismiss();
                // When the activity is stopped at completion, the menu is not opened and the
                // loaded resort stays active without any screen change.
                if (BratadexActivity.this.isActivityAlive) {

                    MenuEstacio fragmentMenuEstacio = new MenuEstacio();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.main_container, fragmentMenuEstacio, "fragmentMenuEstacio");
                    // Added to the back stack so that Back returns to the screen the resort was
                    // chosen from.
                    ft.addToBackStack(null);
                    ft.commit();

                }

            }
        };

        // The id comes from the captured final parameter, so an empty parameter array is enough.
        contaSerVeuAsyncTask.execute(new Integer[0]);
    }


    /**
     * Sends a screen-view hit with the given name, with custom dimension 1 set to the stored
     * resort name ("-" when none) and dimension 2 set to the app language.
     */
    protected void sendScreenNameToAnalytics(final String name){

        // Get tracker.
        Tracker t = ((BratadexApplication) getApplication()).getTracker();
        // Set screen name.
        t.setScreenName(name);
        String dimension1 = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("nameResort", "-");
        String dimension2 = Utils.getLang(this);

        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1,dimension1)
                .setCustomDimension(2,dimension2)
                .build()
        );

    }


    /**
     * Reads the minimum and latest versions from preferences, with "5.0.0" when a key is missing,
     * and compares them with the installed versionName.
     */
    public void checkAppVersion(){
        Semver versiominima = new Semver(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("minVersion_android","5.0.0"));
        Semver versioactual = new Semver(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("currentVersion_android","5.0.0"));
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Semver versioApp = new Semver(pInfo.versionName);

        // Below the minimum, the dialog cannot be dismissed and offers only the store button; for
        // example app 5.1.0 with minimum 5.2.0 is forced.
        if(versioApp.isLowerThan(versiominima)) {
            new AlertDialog.Builder(BratadexActivity.this)
                    .setTitle(getString(R.string.force_update2))
                    .setMessage(getString(R.string.FORCE_UPDATE_ANDROID))
                    .setPositiveButton(R.string.SN_VERSION_OLD_MSG1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String appPackageName = Utils.getPackageName(getApplicationContext());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("linkGooglePlay", "market://details?id=" + appPackageName)));
                            // NO_HISTORY keeps the store screen out of the back stack once the
                            // user leaves it.
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                            startActivity(marketIntent);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else if(versioApp.isLowerThan(versioactual)){
            new AlertDialog.Builder(BratadexActivity.this)
                    .setTitle(getString(R.string.force_update2))
                    .setMessage(getString(R.string.newversion))
                    .setPositiveButton(R.string.SN_VERSION_OLD_MSG1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String appPackageName = Utils.getPackageName(getApplicationContext());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("linkGooglePlay","market://details?id="+appPackageName)));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(marketIntent);
                        }
                    })
                    .setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Runs only the forced branch of checkAppVersion: nothing is shown unless the installed
     * version is below the stored minimum.
     */
    public void checkForceUpdate(){
        Semver versiominima = new Semver(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("minVersion_android","5.0.0"));
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Semver versioApp = new Semver(pInfo.versionName);

        if(versioApp.isLowerThan(versiominima)) {
            new AlertDialog.Builder(BratadexActivity.this)
                    .setTitle(getString(R.string.force_update2))
                    .setMessage(getString(R.string.FORCE_UPDATE_ANDROID))
                    .setPositiveButton(R.string.SN_VERSION_OLD_MSG1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String appPackageName = Utils.getPackageName(getApplicationContext());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("linkGooglePlay","market://details?id="+appPackageName)));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                            startActivity(marketIntent);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
