/*
 * Runs app-wide startup and background work for the process. onCreate loads launcher settings from
 * a bundled properties asset into Globalvariables, prepares the databases, registers broadcast
 * receivers, connects a Google API client and starts a first data sync. Once that client connects,
 * it caches the last known location, asks for fused location updates every 30 seconds and, after a
 * 3 second delay, registers circular geofences. Returning to the foreground starts another sync,
 * rate-limited to one every 20 seconds. Each sync pass downloads data, registers for push
 * messages, reports a new session, uploads pending tracks and photos and refreshes profile data,
 * but only while the internet is reachable.
 */
package com.syrivan.skitudelibrary;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.syrivan.skitudelibrary.BackgroundTasks.ProfileImageDownloaderService;
import com.syrivan.skitudelibrary.Databases.DataBaseDownloaderService;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Geofencing.CircularGeofenceIntentService;
import com.syrivan.skitudelibrary.Geofencing.GeofenceConstants;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofenceIntentService;
import com.syrivan.skitudelibrary.Helpers.DatabaseInstantiatorHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.NetworkChangeReceiver;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * The single Application object is also the callback target for foreground and background changes,
 * fused location updates, Google API client connection events and geofence add or remove results.
 */
public class BratadexApplication extends Application implements BackgroundManager.Listener,
		LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {


	/**
	 * Preference key holding the versionCode that was current when the push registration ID was
	 * stored; getRegistrationId compares it with the running versionCode.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Preference key for the stored push registration ID; setNewAppSession also sends it as the
	 * device token when it is non-empty.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Set first thing in onCreate, so getInstance returns null only if called before the
	 * Application has been created.
	 */
	private static BratadexApplication mInstance;
	public static final String TAG = BratadexApplication.class
			.getSimpleName();
	/**
	 * Default shared preferences, assigned in onCreate and read later by sync, location sharing
	 * and geofencing.
	 */
	public SharedPreferences configPreferences;

	/**
	 * Created lazily by getTracker and reused by every later analytics call.
	 */
	private Tracker mTracker = null;
	/**
	 * True between onBecameForeground and onBecameBackground.
	 */
	private boolean isAppAlive;
	/**
	 * Built and connected once in onCreate; every location and geofencing call checks isConnected
	 * or runs only after onConnected.
	 */
	private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
	/**
	 * Cached fix, updated by getMyLastLocation, onLocationChanged, setmLastLocation and the
	 * session thread; it may be null until a location is known.
	 */
	private Location mLastLocation;
    /**
     * Geofences read from the dynamic POI database in addGeofences; getGeofencingRequest needs it
     * to be filled in first.
     */
    private ArrayList<Geofence> mGeofenceList;
    /**
     * Cached by getGeofencePendingIntent so that adding and removing geofences use the same
     * PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Local copy of the GEOFENCES_ADDED_KEY preference, which onResult flips and saves back.
     */
    private boolean mGeofencesAdded;
    /**
     * Time in milliseconds of the last sync started from onBecameForeground, seeded in onCreate so
     * that a foreground event right after startup does not repeat the startup sync.
     */
    long lastForegroundCall;

    //PushAndroid
    private GoogleCloudMessaging gcm;
    /**
     * Registration ID loaded from preferences or returned by a new registration in
     * registerInBackground.
     */
    private String regid;


    /**
     * Registered with LocalBroadcastManager in onCreate and removed in onTerminate.
     */
    DownloadStateReceiver mDownloadStateReceiver;
    /**
     * Receives the system connectivity broadcasts; registered in onCreate and removed in
     * onTerminate.
     */
    NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * A single listener: each call to the setter replaces the previous one, and null turns the
     * notification off because DownloadStateReceiver checks for null.
     */
    ApplicationLifecycleCallbacks applicationLifecycleCallbacks;
    public void setApplicationCallbacks(ApplicationLifecycleCallbacks mApplicationCallbacks) {
        applicationLifecycleCallbacks = mApplicationCallbacks;
    }

	public BratadexApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Publish the instance before any other step, since the helpers and callbacks that follow
		// may call getInstance.
		mInstance = this;
		// configPreferences must be set before the location and geofencing callbacks run, because
		// they read it without a null check.
		configPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Seeding with the current time means a foreground event within 20 seconds of startup does
        // not start a second sync.
        lastForegroundCall = System.currentTimeMillis();

		// Globalvariables is filled in before the sync below, which reads values such as
		// getidLauncher when it reports the session.
		setGlobalVariables();

		FacebookSdk.sdkInitialize(getApplicationContext());

		ProfileHelper.setupVolley(getApplicationContext());
		AppEventsLogger.activateApp(this);

        // connect is asynchronous; location and geofence setup go on in onConnected.
        buildGoogleApiClient();

		// Database instances are created before getMetadataInfo and before any download broadcast
		// can reach DownloadStateReceiver.
		DatabaseInstantiatorHelper.createDatabaseInstances(this);
		DataBaseHelperAppData.getInstance(BratadexApplication.this).getMetadataInfo(BratadexApplication.this);

        // The download receiver is registered with LocalBroadcastManager, so it only gets
        // broadcasts sent inside this process with this exact action string; the network one
        // gets the system's connectivity broadcasts.
        IntentFilter statusIntentFilterApp = new IntentFilter("com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier");
        mDownloadStateReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadStateReceiver, statusIntentFilterApp);

        IntentFilter connectivityIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetworkChangeReceiver, connectivityIntentFilter);


		// At startup the current track id is reset to 0 when neither TrackingService nor
		// RouteTrackingService is running.
		if(!Utils.isMyServiceRunning(TrackingService.class,this)
			&& !Utils.isMyServiceRunning(RouteTrackingService.class,this)) {
			// Written through an editor and commit, so the reset is on disk before the upload step
			// in startSynchroTaskwithCode reads currentTrackId.
			SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(this).getSP().edit();
            editor.putLong("currentTrackId", 0l);
            editor.commit();
        }

		// Code 0 marks the startup sync; onBecameForeground uses 1.
		startSynchroTaskwithCode(0);

		// Registered last, so foreground and background callbacks only arrive once the state above
		// is set up.
		BackgroundManager.get().registerListener(this);
	}

	@Override
	public void onBecameForeground() {

        // Set before the rate check, so the flag is true on every foreground event, whether or not
        // a sync starts.
        isAppAlive = true;
        /**
		 * Avoid several calls to the onBecameForeground method
		 */
		if (Math.abs(lastForegroundCall - System.currentTimeMillis()) > 20000) {
            lastForegroundCall = System.currentTimeMillis();
            startSynchroTaskwithCode(1);
        }
	}

	@Override
	public void onBecameBackground() {
        // Only the flag changes: location updates and the API client keep running in the
        // background.
        isAppAlive = false;
	}

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Each receiver is unregistered through the same manager it was registered with, and the
        // field is then nulled so the release happens only once.
        if (mDownloadStateReceiver!= null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadStateReceiver);
            mDownloadStateReceiver = null;
        }
        if (mNetworkChangeReceiver!= null) {
            unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
        if ((mGoogleApiClient!= null) && (mGoogleApiClient.isConnected())) {
            mGoogleApiClient.disconnect();
        }

        // The polygon geofence service is stopped only while the pref_geofencing preference, which
        // defaults to true, is on and the service is found running.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                "pref_geofencing", true)) {
            if ((Utils.isMyServiceRunning(PoligonGeofenceIntentService.class,this))) {
                Intent svc = new Intent(getApplicationContext(), PoligonGeofenceIntentService.class);
                stopService(svc);
            }
        }
    }

	/**
	 * Returns the instance saved in onCreate; synchronized serialises the callers but does not
	 * create the instance.
	 */
	public static synchronized BratadexApplication getInstance() {
		return mInstance;
	}


    /**
     * The whole sync is skipped when there is no internet; otherwise the code is passed on as the
     * orderId extra to the database download service (0 from onCreate, 1 from onBecameForeground).
     */
    public void startSynchroTaskwithCode(int code) {
        if (Utils.isInternetActive(getApplicationContext())) {
			Intent dataBaseIntent = new Intent(this, DataBaseDownloaderService.class);
			dataBaseIntent.putExtra("orderId",code);
			startService(dataBaseIntent);
			// Push registration, session reporting and uploads run on each sync pass, not only at
			// first launch.
			registerIdPush();
			setNewAppSession();

            startUploadQueueIfNeeded();

            Intent intent =  new Intent(this, ProfileImageDownloaderService.class);
            startService(intent);

            // Profile settings are synchronised only when a username and a password are both
            // stored; only the username is passed on, with the default preferences.
            if(!SharedPreferencesHelper.getInstance(this).getString("username", "").isEmpty()
                     &&
                    !SharedPreferencesHelper.getInstance(this).getString("pass", "").isEmpty()) {
                String username =  SharedPreferencesHelper.getInstance(this).getString("username", "");
                ProfileHelper.syncronizeProfileSettings(username,configPreferences);
            }
		}
    }

    /**
     * Pending tracks and geophotos are uploaded only while neither tracking service is running,
     * the same check onCreate uses before it resets the current track id.
     */
    public void startUploadQueueIfNeeded() {
        Log.i("Upload","Start analizeLocalTracksAndUpdateIfNeeded : ");
        Log.i("Upload","CurrentTrackID: " + SharedPreferencesHelper.getInstance(this).getLong("currentTrackId", 0l));
        if((!Utils.isMyServiceRunning(TrackingService.class, this))
                && (!Utils.isMyServiceRunning(RouteTrackingService.class, this))) {
            // The current track id (0 when none, or after the startup reset) is passed so the
            // database helper can tell which local track is the active one.
            DataBaseHelperBratadexTracking.getInstance(this).analizeLocalTracksAndUpdateIfNeeded(
                    SharedPreferencesHelper.getInstance(this).getLong("currentTrackId", 0l));
            // The SQL fragment picks tracks with status 'saved' whose url column is null or blank.
            DataBaseHelperBratadexTracking.getInstance(this).uploadTracks(this,"WHERE status = 'saved' " +
                    "AND (url is NULL or trim(url) = '')");
            DataBaseHelperBratadexGeophotos.getInstance(this).uploadGeophotosInCue(this);
        }
    }

	/**
	 * Reads the launcher_config properties asset and copies each value into Globalvariables.
	 * Optional keys fall back to 0, "" or false: Properties.getProperty returns null for a missing
	 * key, so trim throws and the catch supplies the default. The shared preference is written
	 * before the Globalvariables setters, and the stored launcher id fallback runs last.
	 */
	public void setGlobalVariables() {

        Properties prop;

		try {
			int idLauncher;
			String first_screen;
			String folderName;
			String classopenpush;
			int navigator;

			int gallery_accept_videos;
			double exampleSourceLat,exampleSourceLon,exampleDestLat,exampleDestLon;
            String exampleSourceName,exampleDestName;
			boolean resetActionBarIcon;

			String idRTDATA;
			String mainActivityName;
			int checkSeason;

			String idResortsArray = "";

			// Starts out empty, so if loadPropties throws an IOException the lookups below find no
			// keys.
			prop = new Properties();
			try {
				prop = loadPropties();
			} catch (IOException e) {
            }

			// id_launcher, first_screen, folder_name and classopenpush have no per-key fallback,
			// unlike the keys read after them.
			idLauncher = Integer.parseInt(prop.getProperty("id_launcher").trim());
			first_screen = prop.getProperty("first_screen").trim();
			folderName = prop.getProperty("folder_name").trim();
			classopenpush = prop.getProperty("classopenpush").trim();
			try {
				// For example, navigator=2 gives 2, while a missing key or navigator=abc both give
				// 0.
				navigator = Integer.parseInt(prop.getProperty("navigator").trim());
			} catch (Exception e) {
				navigator = 0;
			}
			try {
				exampleSourceLat = Double.parseDouble(prop.getProperty("exampleSourceLat").trim());
			} catch (Exception e) {
				exampleSourceLat = 0;
			}
			try {
				exampleSourceLon = Double.parseDouble(prop.getProperty("exampleSourceLon").trim());
			} catch (Exception e) {
				exampleSourceLon = 0;
			}
			try {
				exampleDestLat = Double.parseDouble(prop.getProperty("exampleDestLat").trim());
			} catch (Exception e) {
				exampleDestLat = 0;
			}
			try {
				exampleDestLon = Double.parseDouble(prop.getProperty("exampleDestLon").trim());
			} catch (Exception e) {
				exampleDestLon = 0;
			}
			try {
				exampleSourceName = prop.getProperty("exampleSourceName").trim();
			} catch (Exception e) {
				exampleSourceName = "";
			}
			try {
				exampleDestName = prop.getProperty("exampleDestName").trim();
			} catch (Exception e) {
				exampleDestName = "";
			}
			try {
				gallery_accept_videos = Integer.parseInt(prop.getProperty("gallery_accept_videos").trim());
			} catch (Exception e) {
				gallery_accept_videos = 0;
			}
			try {
				resetActionBarIcon = Boolean.parseBoolean(prop.getProperty("reset_action_bar_icon").trim());
			} catch (Exception e) {
				resetActionBarIcon = false;
			}
            try {
                idRTDATA = prop.getProperty("idRTDATA").trim();
            } catch (Exception e) {
                idRTDATA = "";
            }
            try {
                mainActivityName = prop.getProperty("mainActivityName").trim();
            } catch (Exception e) {
                mainActivityName = "";
            }
			try {
				idResortsArray = prop.getProperty("id_resorts_array").trim();
                if (idResortsArray==null) {
                    idResortsArray = "";
                }
			} catch (Exception e) {
                Log.i("launcher_config", "No idResortsArray --> " + e);
				idResortsArray = "";
			}
			try {
				checkSeason = Integer.parseInt(prop.getProperty("checkSeason").trim());
			} catch (Exception e) {
                Log.i("launcher_config", "No checkSeason --> " + e);
			    checkSeason = 0;
			}
            // The legal name comes from a string resource, not from the properties asset.
            String legalName = getString(R.string.legal_name);
            boolean showShopsOnPromosDetail;
            try {
                showShopsOnPromosDetail = Boolean.parseBoolean(prop.getProperty("showShopsOnPromosDetail").trim());
            } catch (Exception e) {
				Log.i("launcher_config", "No showShopsOnPromosDetail --> " + e);
                showShopsOnPromosDetail = false;
            }


            // classopenpush is also stored in shared preferences, committed synchronously, so code
            // reading preferences rather than Globalvariables can find it.
            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(this).getEditor();
            editor.putString("classopenpush", classopenpush);
            editor.commit();

            Globalvariables.setIdRTDATA(idRTDATA);
            Globalvariables.setGallery_accept_videos(gallery_accept_videos);
			Globalvariables.setexampleSourceLat(exampleSourceLat);
			Globalvariables.setexampleSourceLon(exampleSourceLon);
            Globalvariables.setexampleSourceName(exampleSourceName);
            Globalvariables.setexampleDestLat(exampleDestLat);
			Globalvariables.setexampleDestLon(exampleDestLon);
            Globalvariables.setexampleDestName(exampleDestName);
			Globalvariables.setidLauncher(idLauncher);
			Globalvariables.setFirst_screen(first_screen);
			Globalvariables.setFolderName(folderName);
			// The navigation state and the navigator disclaimer flag are reset on every process
			// start instead of being read from the config.
			Globalvariables.setEstatNavegacio(0);
			Globalvariables.setNavigator(navigator);
            Globalvariables.setResetActionBarIcon(resetActionBarIcon);
            Globalvariables.setIdResortsArray(idResortsArray);
            Globalvariables.setMainActivityName(mainActivityName);
            Globalvariables.setLegalName(legalName);
            Globalvariables.setNavigatorDisclamerSeen(false);
            Globalvariables.setShowShopsOnPromosDetail(showShopsOnPromosDetail);
			Globalvariables.setCheckSeason(checkSeason);
			Log.i("season", "Config app acabada");

			// When the config gives launcher id 0 and the package is not com.syrivan.NPY, the id
			// stored under idLauncher is used instead, with 0 as its default; for example a stored
			// 42 gives 42. The resort avatar URL is restored from preferences in the same case.
			if (Globalvariables.getidLauncher()==0 && !getPackageName().equals("com.syrivan.NPY")) {

				Globalvariables.setidLauncher(SharedPreferencesHelper.getInstance(this).getInt("idLauncher",Globalvariables.getidLauncher()));
				Globalvariables.setAvatarResort_url(SharedPreferencesHelper.getInstance(this).getString("resortAvatarUrl",""));}

		} catch (Resources.NotFoundException e) {
			// Only Resources.NotFoundException is caught here, for example from the getString call
			// above; the method then ends before the remaining Globalvariables setters run.
			Log.i("launcher_config", "Did not find raw resource: " + e);
		}
	}
	/**
	 * Loads each named asset into one Properties object. Files are read from the end of the array
	 * to the start, so when two files share a key the earlier array entry wins, because
	 * Properties.load overwrites existing keys. A missing file is skipped, leaving whatever the
	 * other files set.
	 */
	private Properties loadPropties() throws IOException {
		String[] fileList = {"launcher_config.properties"};
		Properties prop = new Properties();
		for ( int i=fileList.length-1; i>=0; i--) {
			String file = fileList[i];
			try {
				InputStream fileStream = getAssets().open(file);
				prop.load(fileStream);
				fileStream.close();
			}catch(FileNotFoundException e) {
			}
		}
		return prop;
	}


	/**
	 * @return the Google Analytics tracker, created on first use
	 */
	synchronized public Tracker getTracker() {
		// Synchronized lazy creation, so concurrent callers share one tracker whose ID comes from
		// the id_google_analytics preference, with "" as the default.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(SharedPreferencesHelper
					.getInstance(this).getString(
							"id_google_analytics", ""));
			mTracker.enableExceptionReporting(true);
			mTracker.enableAutoActivityTracking(true);
		}

		return mTracker;
	}


	/**
	 * Adds only the LocationServices API and registers this object for connection and failure
	 * callbacks; connect returns at once and onConnected does the follow-up work.
	 */
	synchronized protected void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// The cache is filled first, then periodic updates start, then geofences are scheduled;
		// the geofence work itself runs after a further 3 second delay.
		getMyLastLocation();
		startSharingLocation();
        addGeofences();
	}

	@Override
	public void onConnectionSuspended(int cause) {

    }

	/**
	 * This queries the fused provider once connected and refreshes the cache; it may return null.
	 */
	public Location getMyLastLocation(){

		// When the client is not connected the cache is returned unchanged, which may be null
		// before any location has been received.
		if (mGoogleApiClient.isConnected())
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
				mGoogleApiClient);

		return mLastLocation;
	}

	/**
	 * Unlike getMyLastLocation, this never queries the fused provider; it returns whatever
	 * onLocationChanged or setmLastLocation stored last.
	 */
	public Location getMyCurrentLocation(){

		return mLastLocation;
	}

	public void setmLastLocation(Location mLastLocation) {
		this.mLastLocation = mLastLocation;
	}

	public GoogleApiClient getGoogleApiClient(){
		return mGoogleApiClient;
	}


	/**
	 * The request is rebuilt each time, and updates start only if the client is connected at that
	 * point.
	 */
	public void startSharingLocation(){
		createLocationRequest();
		startLocationUpdates();
	}

	public void stopSharingLocation(){

		// Removes the updates registered with this object as listener; when disconnected it does
		// nothing.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}


	protected void startLocationUpdates() {
		if (mGoogleApiClient.isConnected()) {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);}
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Interval and fastest interval are both 30 * 1000 = 30000 ms, so updates from other apps'
		// requests cannot arrive more often than every 30 seconds.
		mLocationRequest.setInterval(30 * 1000);
		mLocationRequest.setFastestInterval(30 * 1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	@Override
	public void onLocationChanged(Location location) {


		// Null fixes are ignored, so the cached location is never overwritten with null here.
		if (location != null) {

			mLastLocation = location;
			// The location is sent to the server only when a user is logged in, the profile
			// privacy setting allows sharing (default true) and the internet is reachable.
			if (!SharedPreferencesHelper.getInstance(this).getString("username", "").isEmpty()
					&&
					configPreferences.getBoolean("profile_settings_privacy_share_position", true)
					&&
					Utils.isInternetActive(getApplicationContext())) {


						// The network call runs off the main thread; it reads mLastLocation when
						// it runs, which may be a newer fix than the one that started the task.
						new AsyncTask<Integer,Integer,Boolean>() {
							protected Boolean doInBackground(Integer... params) {
								try {
									String username =  SharedPreferencesHelper.getInstance(BratadexApplication.this).getString("username", "");
									// Exceptions are printed and the task still returns true, so a
									// failed update is not retried.
									UtilsFandF.updateLocation(username, SharedPreferencesHelper.getInstance(BratadexApplication.this).getString("sessionid", ""), mLastLocation.getLatitude(), mLastLocation.getLongitude(), getApplicationContext());

								} catch (Exception e) {
									e.printStackTrace();
								}
								return true;
							}

						}.execute();

			}
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the geofence work runs on that thread
     * 3000 ms later.
     */
    public void addGeofences(){
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                // Two switches must both be on: the geofencing value in the helper's preferences
                // (default false) and the user's pref_geofencing setting (default true).
                if (SharedPreferencesHelper.getInstance(mInstance).getBoolean("geofencing", false)) {
                    Log.i("Geofencing", "Geofencing activated");

                    if (configPreferences.getBoolean("pref_geofencing", true)) {
                        try {
                            // If the query throws, mGeofenceList keeps its earlier value, so a
                            // list loaded by an earlier call may still be registered below.
                            mGeofenceList = DataBaseHelperBratadexPois_Dynamic.getInstance(getApplicationContext()).addResortCircularGeofences();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mGeofenceList != null && !mGeofenceList.isEmpty()) {
                            // Clearing the cached PendingIntent makes getGeofencePendingIntent
                            // build it again for this registration.
                            mGeofencePendingIntent = null;
                            mGeofencesAdded = SharedPreferencesHelper.getInstance(mInstance).getBoolean(
                                    GeofenceConstants.GEOFENCES_ADDED_KEY, false);
                            Log.i("Geofencing", "Geofencelist count: " + mGeofenceList.size());
                            // The add result is delivered to onResult, which flips
                            // mGeofencesAdded, so the flag is loaded from preferences just before
                            // this call.
                            LocationServices.GeofencingApi.addGeofences(
                                    mGoogleApiClient,
                                    getGeofencingRequest(),
                                    getGeofencePendingIntent()
                            ).setResultCallback(BratadexApplication.this);
                        }
                        // The polygon service starts whenever both switches are on, even when the
                        // circular list is empty or null.
                        Intent svc = new Intent(getApplicationContext(), PoligonGeofenceIntentService.class);
                        startService(svc);
                    }
                }
            }
        }, 3000);
    }

    /**
     * Removes geofences, which stops further notifications when the device enters or exits
     * previously registered geofences.
     */
    public void removeGeofences() {
        // When disconnected, a short toast with the literal text not_connected is shown and
        // nothing is removed.
        if (!mGoogleApiClient.isConnected()) {
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same PendingIntent as addGeofences, so it removes the geofences registered with
        // it; the result also goes to onResult.
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent()).setResultCallback(this);
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // Geofence transitions are delivered to CircularGeofenceIntentService, which is separate
        // from the polygon service started in addGeofences.
        Intent intent = new Intent(this, CircularGeofenceIntentService.class);

        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handles the results of both addGeofences and removeGeofences, so each success flips the
     * saved flag whatever the request was; a failed status leaves it unchanged.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            // Update state and save in shared preferences.
            mGeofencesAdded = !mGeofencesAdded;
            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(this).getSP().edit();
            editor.putBoolean(GeofenceConstants.GEOFENCES_ADDED_KEY, mGeofencesAdded);
            editor.commit();
        }
    }

	/**
	 * Sends a screen view with custom dimension 1 set to the resort name from preferences ("-" if
	 * none) and dimension 2 set to the app language.
	 */
	public void sendScreenNameToAnalytics(String screenName) {

		Tracker t = getTracker();

		// Set screen name.
		t.setScreenName(screenName);
		String dimensionValue1 = SharedPreferencesHelper.getInstance(this).getString("nameResort", "-");
		String dimensionValue2 = Utils.getLang(getApplicationContext());
		t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, dimensionValue1).setCustomDimension(2,dimensionValue2).build());
	}

	/**
	 * Same as the one-argument version, plus the caller's value as custom dimension 3.
	 */
	public void sendScreenNameToAnalytics(String screenName,String thirdDimension) {

		Tracker t = getTracker();

		// Set screen name.
		t.setScreenName(screenName);
		String dimensionValue1 = SharedPreferencesHelper.getInstance(this).getString("nameResort", "-");
		String dimensionValue2 = Utils.getLang(getApplicationContext());
		t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, dimensionValue1).setCustomDimension(2,dimensionValue2).setCustomDimension(3,thirdDimension).build());
	}


	/***** SEND NEW APP SESSION *********************
     * Sends the data of this new session to the server.
     */

    public void setNewAppSession() {

        // The context is captured as final so the background thread can use it.
        final Context context = getApplicationContext();
        SharedPreferencesHelper.getInstance(context);

        // Builds and posts the session report on a new thread, since it makes a network request;
        // each sync pass starts one.
        final Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                ContentValues params = new ContentValues();
                params.put("app_id",getPackageName());
                try {
                    // The versionName is sent; a lookup failure sends "-" instead.
                    params.put("app_version",getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    params.put("app_version","-");
                }

                // username, both usage-condition ids and the device token are sent only when they
                // are stored and non-empty.
                if (!SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString("username", "").isEmpty()) {
                    params.put("username",SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString("username", ""));
                }
                if (!SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString("usageConditionsAppId", "").isEmpty()) {
                    params.put("usage_conditions_app_id",SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString("usageConditionsAppId", ""));
                }
                if (!SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString("usageConditionsBratadexId", "").isEmpty()) {
                    params.put("usage_conditions_bratadex_id",SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString("usageConditionsBratadexId", ""));
                }

                params.put("device_platform","Android");
                params.put("device_model",Build.MANUFACTURER+", "+Build.MODEL+", "+Build.PRODUCT);
                params.put("os_version","Android "+ Build.VERSION.RELEASE);


                if (!SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString(PROPERTY_REG_ID, "").isEmpty()) {
                    params.put("device_token",SharedPreferencesHelper.getInstance(BratadexApplication.this.getApplicationContext()).getString(PROPERTY_REG_ID, ""));
                }

                // Two language fields are sent: lang from Utils.getLang and user_lang from the
                // device's default Locale.
                params.put("lang",Utils.getLang(getApplicationContext()));

                params.put("user_lang", Locale.getDefault().getLanguage());

                // This runs on the background thread and also refreshes the shared cache that
                // onLocationChanged writes; coordinates are sent only when a fix exists.
                mLastLocation= BratadexApplication.getInstance().getMyLastLocation();
                if (mLastLocation != null) {
                    params.put("lat", String.valueOf(mLastLocation.getLatitude()));
                    params.put("lon",  String.valueOf(mLastLocation.getLongitude()));
                }
                // A launcher id of 0 means no resort is configured, so id_resort is left out.
                if (Globalvariables.getidLauncher()!=0) {
                    params.put("id_resort", Globalvariables.getidLauncher());
                }

                // Failures are printed and not retried; the next sync pass sends a new session
                // report.
                try {
                    HTTPFunctions.makePostUrlRequestJsonObject(
                            "https://data.example/setNewAppSession.php?",
                            params,
                            getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		thread.start();
    }

    /**
     * Starts the registration process
     */
    public void registerIdPush() {

        Log.i("PushAndroid","registerIdPush() ");

        // Registration is tried only when Play Services reports SUCCESS; otherwise it is just
        // logged.
        if (checkPlayServices()) {

            Log.i("PushAndroid","checkPlayServices() = true");

            gcm = GoogleCloudMessaging.getInstance(this);
            // An empty result means there is no ID or it was stored under another versionCode; in
            // both cases a new registration starts in the background.
            regid = getRegistrationId(getApplicationContext());

            Log.i("PushAndroid", "regId = " + regid);

            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i("PushAndroid", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Checks whether the device has a usable Google Play Services APK.
     */
    private boolean checkPlayServices() {

        // Any result other than SUCCESS counts as unavailable, including states the user could
        // fix.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" when no ID is stored or when the stored versionCode differs from the running one;
     * for example an ID saved under version 12 returns "" once version 13 runs. A missing version
     * reads as Integer.MIN_VALUE, which never matches a real versionCode.
     */
    public String getRegistrationId(Context context) {

        String registrationId = SharedPreferencesHelper.getInstance(getApplicationContext()).getString(PROPERTY_REG_ID, "");
        Log.i("PushAndroid","registrationId: "+registrationId );
        if (registrationId.isEmpty()) {

            Log.i("PushAndroid", "Registration not found.");

            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = SharedPreferencesHelper.getInstance(getApplicationContext()).getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("PushAndroid", "App version changed.");
            return "";
        }

        return registrationId;
    }


    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the
     * application's shared preferences.
     */
    private void registerInBackground() {

        // The sender ID comes from the id_push_android preference; the ID is sent to the server
        // and then stored, all on the task's background thread.
        new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {

                String msg = "";
                Context context = getApplicationContext();
                if (context != null) {
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }
                        // If register throws an IOException, nothing is sent or stored, so the
                        // next registerIdPush sees an empty ID and tries again.
                        regid = gcm.register(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("id_push_android",""));
                        msg = "Device registered, registration ID=" + regid;
                        Log.i("PushAndroid", "RegisterInBackground regId: " + regid);
                        sendRegistrationIdToBackend(regid);

                        // Persist the regID - no need to register again.
                        storeRegistrationId(context, regid);

                    } catch (IOException ex) {
                        msg = "Error :" + ex.getMessage();
                    }
                }
                return msg;
            }

        }.execute();


    }


    /**
     * Sends the registration ID and device data to the server over HTTP.
     */
    public void sendRegistrationIdToBackend(String regId) {

        String packagename = getPackageName();
        String username =  SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");

        ContentValues params = new ContentValues();

        params.put("device_token",regId);
        params.put("device_platform","Android");
        // resort_id is always sent, even as "0" when no launcher id is set, unlike id_resort in
        // setNewAppSession.
        params.put("resort_id",String.valueOf(Globalvariables.getidLauncher()));
        params.put("username",username);
        params.put("app_id",packagename);

        try {
            params.put("app_version",getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("app_version","-");
        }
        params.put("device_model",Build.MANUFACTURER+", "+Build.MODEL+", "+Build.PRODUCT);
        params.put("os_version","Android "+ Build.VERSION.RELEASE);
        params.put("user_lang", Locale.getDefault().getLanguage());
        // This local variable hides the field, although getMyLastLocation still refreshes the
        // field's cache.
        Location mLastLocation= BratadexApplication.getInstance().getMyLastLocation();
        if (mLastLocation != null) {
            params.put("lat", String.valueOf(mLastLocation.getLatitude()));
            params.put("lon",  String.valueOf(mLastLocation.getLongitude()));
        }

        params.put("lang",Utils.getLang(getApplicationContext()));

        // Looks up the versionName a second time, falling back to "unknown"; it is only used in
        // the descriptive string built below.
        String versionName = "unknown";
        PackageInfo pinfo;
        try {
            pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put(System.getProperty("http.agent"), "Name App: " +  Globalvariables.getLegalName() + ". Android Version: " + Build.VERSION.SDK_INT + ", " + Build.VERSION.CODENAME + ", " + versionName + ". Phone Model: " + Build.MANUFACTURER +", "+ Build.PRODUCT);

        try {
            // Errors are logged and not retried here; the ID has still been stored, so
            // getRegistrationId will return it on later passes.
            HTTPFunctions.makePostUrlRequest(
                    "https://data.example/users/setDeviceToken.php?",
                    params,
                    getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PushAndroid","Exception setDeviceToken: "+ e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {

        int appVersion = getAppVersion(context);
        Log.i("PushAndroid", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getSP().edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Looking up one's own package should not fail, so a failure becomes an unchecked
            // RuntimeException.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reacts to local broadcasts naming the database that has just been downloaded, reloading the
     * cached data that depends on it.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

            switch (intent.getStringExtra("dataBaseName")) {
                // App metadata is reloaded before the listener is told, so onAppDBDownloaded sees
                // the new data.
                case "AppData":
                    DataBaseHelperAppData.getInstance(BratadexApplication.this.getApplicationContext()).getMetadataInfo(getApplicationContext());
                    if (applicationLifecycleCallbacks!= null) {
                        applicationLifecycleCallbacks.onAppDBDownloaded();
                    }
                    break;
                // RTData downloads need no follow-up here; unknown names are ignored as well.
                case "RTData":
                    break;
                case "BratadexData":
                    DataBaseHelperBratadexData.getInstance(BratadexApplication.this.getApplicationContext()).getResortCoordinates(getApplicationContext());
                    break;
            }
		}
	}


    /**
     * Set through setApplicationCallbacks; onAppDBDownloaded runs after the AppData database has
     * been downloaded and its metadata reloaded.
     */
    public interface  ApplicationLifecycleCallbacks {
        void onAppDBDownloaded();
    }
}
