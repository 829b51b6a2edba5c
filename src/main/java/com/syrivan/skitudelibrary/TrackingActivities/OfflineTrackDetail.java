/*
 * Shows one recorded track as a map with its path, a statistics panel, an altitude profile chart,
 * and map controls for layers and GPS following. For a local track, onMapReady starts the
 * LOADTRACK loader. Its result fills subTrackIds and starts the POINTS loader, whose rows are
 * filtered by those ids and passed to paintTrack and setGraph. Meanwhile setLayout starts the
 * INFOTRACK_ID loader, which fills the statistic fields through setTrackData. A remote track skips
 * the database and is read as KML from url in the background. The export menu starts the TOKML or
 * TOGPX loader, and the writers embed the name, description and the formatted strings that
 * setTrackData left in fields.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.CustomMarkers.IconGenerator;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTrackTypes;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackKmlparser.KmlTrackHelper;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the callback for every loader id, as the map-ready callback and as the sensor listener
 * for the heading. The id given to initLoader or restartLoader selects both the query in
 * onCreateLoader and the handler in onLoadFinished.
 */
public class OfflineTrackDetail extends LocationFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback, SensorEventListener{
    /**
     * Key under which the MapView's own state bundle is nested in the fragment's saved state.
     * onSaveInstanceState writes it and onCreateView reads it back for mapView.onCreate.
     */
    private static final String BUNDLE_KEY_MAP_STATE = "mapData";
    /**
     * Loader ids shared by onCreateLoader, onLoadFinished and every initLoader or restartLoader
     * call. Each id picks one query and one handler, so a new loader needs its own distinct value
     * here and a case in both switches.
     */
    protected static final int OMPLENARSPINNER_ID = 1;
    protected static final int INFOTRACK_ID = 2;
    protected static final int LOADTRACK = 3;
    protected static final int POINTS = 5;
    protected static final int TOGPX = 6;
    protected static final int TOKML = 7;

    Activity currentActivity;
    Resources res;
    Bundle savedState;

    /**
     * Filled from the fragment arguments in onCreate. setGraph later reuses lat and lon as working
     * variables for each point and overwrites the values read from the arguments.
     */
    String type, difficulty, length;
    double lat, lon;

    /**
     * name through timestamp_start hold the tracks row read when INFOTRACK_ID finishes.
     * setTrackData formats them for display, and the export writers read them directly.
     */
    private String name = "";
    private String description = "";
    private String date;
    private String time;
    private double distance= 0;
    private String KMLPath = "";
    private String GPXPath = "";
    private String activity = "";
    private int duration;
    private double max_speed;
    private double mean_speed;
    private String idTrackValue;
    private double height_diff;
    private double ascent;
    private double descent;
    /**
     * Display strings built by setTrackData, with a km unit above 1000 and m otherwise.
     */
    private String ascent_s;
    private String descent_s;
    private double mean_incline_ascend;
    private double mean_incline_descend;
    /**
     * Track type code from the tracks row. It is matched against the spinner entries to set
     * posiciotracktypedinsspinner, and it picks the translated label and icon in setTrackData.
     */
    private String type_track = "";
    private double distance_pos;
    private double distance_neg;
    /**
     * Start and end of the drawn track. paintTrack puts the start and end markers there, and
     * setTrackPosition centers on the first, falling back to the last.
     */
    private LatLng lastTrackPointGM;
    private LatLng firstTrackPointGM;
    /**
     * Every row of the POINTS query in cursor order, before filtering by subtrack.
     */
    private PointTrack[] totalTrackPoints;


    /**
     * Formatted strings produced by setTrackData and embedded by trackToKML; they are null until
     * setTrackData has run.
     */
    private String duration_s;
    private String distance_s;
    private String maxspeed_s;
    private String avgspeed_s;
    private String heightdiference_s;
    /**
     * Start time in seconds; setTrackData multiplies it by 1000 to build a Date.
     */
    private long timestamp_start;

    /**
     * Export folders, created on demand by trackToKML and trackToGPX; their path is shown in the
     * success toast.
     */
    private File KMLSDCard;
    private File GPXSDCard;


    /* Map object for google services */
    GoogleMap googleMap;
    MapView mapView;
    /* Private layout of main view */
    private View view;

    /**
     * Base zoom used by setMapCenterTo. The follow modes use zoom + 2, which is 16 with this
     * default, and setTrackPosition uses a fixed 12.
     */
    protected int zoom = 14;
    public Location myLocation = null;

    /* Track datas */
    private long idTrack;
    /* Indicate if the track is stored local or not */
    private boolean isTrackLocal = true;

    private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
    /**
     * Subtrack _id values of this track, in the order the LOADTRACK cursor returned them.
     * loadPointsFromDB keeps only points whose subtrack id appears here and orders them by this
     * list.
     */
    private ArrayList<Integer> subTrackIds = new ArrayList<>();

    /**
     * Track types from the track_types table, grouped by type code into the P, H, E and O lists.
     * SpinnerArrayList is rebuilt from those four lists with a header entry before each group.
     */
    private ArrayList<ItemTypeRoute> SpinnerArrayList = new ArrayList<ItemTypeRoute>();
    private ArrayList<ItemTypeRoute> SpinnerArrayListP = new ArrayList<ItemTypeRoute>();
    private ArrayList<ItemTypeRoute> SpinnerArrayListH = new ArrayList<ItemTypeRoute>();
    private ArrayList<ItemTypeRoute> SpinnerArrayListE = new ArrayList<ItemTypeRoute>();
    private ArrayList<ItemTypeRoute> SpinnerArrayListO = new ArrayList<ItemTypeRoute>();

    /**
     * Index in SpinnerArrayList of the entry whose type equals type_track; it stays 0 while no
     * entry matches.
     */
    private int posiciotracktypedinsspinner = 0;
    private String layout_type = "";
    String username = "";
    private String url;

    private PagerTitleStrip indicator;
    private ViewPager pager;

    /**
     * Accelerometer and magnetic sensors feed onSensorChanged, which turns them into the compass
     * heading used by the heading follow mode.
     */
    private SensorManager mSensorManager;
    private Sensor magneticSensor;
    private Sensor accelerometerSensor;


    /* Map modes */
    private static final int MAP_MODE_STATIC = 1;
    private static final int MAP_MODE_FOLLOW_GPS = 2;
    private static final int MAP_MODE_FOLLOW_GPS_HEADING = 3;
    /**
     * Current camera follow mode. Both location callbacks read it to decide whether to move the
     * camera, and changeMapGpsFollowingMode writes it and updates the button image.
     */
    private int mapMode = MAP_MODE_STATIC;
    /**
     * Heading in degrees from onSensorChanged, used as the camera bearing in
     * MAP_MODE_FOLLOW_GPS_HEADING.
     */
    private float currentHeading = 0;
    /**
     * Latest accelerometer and magnetic readings. The heading is computed only after both have
     * arrived at least once.
     */
    private float[] mGravity = null;
    private float[] mGeomagnetic = null;


    /**
     * MapView needs its host's lifecycle forwarded to it. This override and the others that call
     * mapView keep it in step with the fragment.
     */
    @Override
    public final void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.savedState = savedInstanceState;
    }

    /**
     * Reads the track identity and display data from the arguments and looks up the two sensors
     * needed for the heading. idTrackValue is the string form used in the loader queries and the
     * params map. A missing isTrackLocal key makes Bundle.getBoolean return false, so such a track
     * loads as remote; with no arguments at all, the field keeps its default true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);

        currentActivity = getActivity();
        res = getResources();
        Bundle bundle = this.getArguments();

        // We need our own location detection for the map
        myLocation = getMyLastLocation();

        // Both sensors are registered in onResume and unregistered in onPause, so readings arrive
        // only while the fragment is in the foreground.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if(bundle !=null)
        {
            // Bundle.getLong returns 0 when IDTRACK is absent, so the queries would then ask for
            // track 0.
            idTrack = bundle.getLong("IDTRACK");
            idTrackValue = String.valueOf(idTrack);
            lat = bundle.getLong("lat");
            lon = bundle.getLong("lon");
            difficulty = bundle.getString("difficulty");
            type = bundle.getString("type");
            time = bundle.getString("time");
            length = bundle.getString("length");
            isTrackLocal = bundle.getBoolean("isTrackLocal");
            username = bundle.getString("username");
            url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached in a field. When the fragment's view is requested again, the
        // same view is returned, and the map setup, the analytics call and the drawer opening
        // happen only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.track_detail_google, container, false);
            // The subbar is hidden and the options menu is enabled only when app_type is
            // "Bratadex". onCreateOptionsMenu is called only after setHasOptionsMenu(true).
            if(getString(R.string.app_type).equals("Bratadex")) {
                RelativeLayout subbar = (RelativeLayout) view.findViewById(R.id.subbar_bratadex);
                subbar.setVisibility(View.GONE);

                setHasOptionsMenu(true);
            }

            if (savedInstanceState != null){
                this.savedState = savedInstanceState;
            }
            // getMapAsync delivers the map to onMapReady, which starts all data loading.
            // mapView.onCreate receives the nested bundle saved under BUNDLE_KEY_MAP_STATE, or
            // null on a first start.
            mapView = (MapView) view.findViewById(R.id.mapview);
            mapView.getMapAsync(this);

            Bundle mapState = null;
            if (savedInstanceState != null)
                mapState = savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE);
            mapView.onCreate(mapState);
            sendScreenNameToAnalytics("Bratadex Profile - Track Detail");

            WrappingSlidingDrawer slidingDrawer = (WrappingSlidingDrawer) view.findViewById(R.id.sliding_drawer);
            slidingDrawer.animateOpen();
        }

        return view;
    }

    /**
     * Saves the MapView state in its own bundle nested under BUNDLE_KEY_MAP_STATE; onCreateView
     * passes it back to mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapState = new Bundle();
        mapView.onSaveInstanceState(mapState);
        outState.putBundle(BUNDLE_KEY_MAP_STATE, mapState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Of the shared track menu, only export and delete are shown. This runs only after
     * setHasOptionsMenu(true) was called in onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.track_options, menu);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.menuPrivacy).setVisible(false);
        menu.findItem(R.id.menuEdit).setVisible(false);
        menu.findItem(R.id.menuFacebook).setVisible(false);
        menu.findItem(R.id.menuTwitter).setVisible(false);
        menu.findItem(R.id.menuMail).setVisible(false);
        menu.findItem(R.id.menuExport).setVisible(true);
        menu.findItem(R.id.menuDelete).setVisible(true);
    }


    /**
     * Export opens the format dialog. Delete removes the track through the tracking database
     * helper and then pops the back stack, leaving this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuExport){
            exportTrack();
            return true;
        }
        if (item.getItemId() == R.id.menuDelete){
            DataBaseHelperBratadexTracking.getInstance(currentActivity).deleteCurrentTrack(idTrack);
            mainFM.popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The sensors are registered here and released in onPause, which keeps the listener active
     * only while the map is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        mSensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Entry point for loading once the map exists. Remote tracks go straight to the KML download
     * and return, so the local loaders, the location and click listeners, and setLayout are set up
     * only for local tracks. For a local track, a started LOADTRACK loader is restarted so it
     * queries again; otherwise it is initialised. Its result continues the chain in
     * onLoadFinished.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null)
        {
            googleMap = map;

            // Terrain is set only when Play Services report success; otherwise the map keeps its
            // default type.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(currentActivity)== ConnectionResult.SUCCESS) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }

            if (!isTrackLocal) {
                loadKmlTrack();
                return;
            }

            Loader<Object> track = getLoaderManager().getLoader(LOADTRACK);

            if (track != null && track.isStarted()) {
                getLoaderManager().restartLoader( LOADTRACK, null, this);
            } else {
                getLoaderManager().initLoader(LOADTRACK, null, this);
            }

            // Clears the temp subfolder of the export folder each time the map becomes ready for a
            // local track.
            deleteTempFolder ();

            // Updates from the map's own location layer move the camera only in the two follow
            // modes. In static mode the position is just stored in myLocation.
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {
                    Log.i("LOCATION", "onMyLocationChange");
                    myLocation = location;

                    if(googleMap != null && location != null) {
                        if(mapMode == MAP_MODE_FOLLOW_GPS) {
                            activateGpsFollowing(location);
                        } else if(mapMode == MAP_MODE_FOLLOW_GPS_HEADING) {
                            activateGpsFollowingHeading(location);
                        }
                    }
                }
            });

            // Any tap on the map returns to static mode, so the camera stops following until the
            // find-me button is pressed again.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng clickedPoint) {
                    // Disable GPS following mode
                    changeMapGpsFollowingMode(MAP_MODE_STATIC);
                }
            });

            setLayout();
        }
    }

    /**
     * Animates to the location at zoom + 2 without setting a bearing, so the camera ends up facing
     * north.
     */
    private void activateGpsFollowing(final Location location) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(zoom + 2)
                .build();

        final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * This method is used to set the map in GPS follow mode with heading orientation
     * @param location
     */
    private void activateGpsFollowingHeading(final Location location) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(zoom + 2)
                .bearing( currentHeading )
                .build();

        final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Maps each loader id to one SQL query; the cursor comes back to onLoadFinished under the same
     * id. POINTS reads every row of the points table and leaves the filtering to loadPointsFromDB.
     * TOGPX and TOKML select the same three columns of this track's points. An unknown id returns
     * null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SQLiteCursorLoader loader = null;
        DataBaseHelperBratadexTracking bratadexTracking = DataBaseHelperBratadexTracking.getInstance(currentActivity.getApplicationContext());
        DataBaseHelperBratadexPois_Dynamic.getInstance(currentActivity.getApplicationContext());
        switch (id) {
            case POINTS:
                loader = new SQLiteCursorLoader(
                        currentActivity, bratadexTracking,
                        "select * from points", null);
                break;
            case LOADTRACK:
                loader = new SQLiteCursorLoader(
                        currentActivity, bratadexTracking,
                        "select _id from subtracks where track = "+idTrackValue, null);
                break;
            case INFOTRACK_ID:
                loader = new SQLiteCursorLoader(
                        currentActivity, bratadexTracking,
                        "SELECT * FROM tracks WHERE _id=?", new String[] {idTrackValue});
                break;
            case OMPLENARSPINNER_ID:
                DataBaseHelperBratadexTrackTypes bratadexTT=DataBaseHelperBratadexTrackTypes.getInstance(currentActivity.getApplicationContext());
                loader = new SQLiteCursorLoader(
                        currentActivity, bratadexTT,
                        "SELECT * FROM track_types",
                        null);
                break;
            case TOGPX:
                loader = new SQLiteCursorLoader(
                        currentActivity, bratadexTracking,
                        "SELECT lat, lng, altitude FROM points WHERE track =" + idTrackValue, null);
                break;
            case TOKML:
                loader = new SQLiteCursorLoader(
                        currentActivity, bratadexTracking,
                        "SELECT lat, lng, altitude FROM points WHERE track = " + idTrackValue, null);
                break;
            default:
                break;
        }
        return loader;
    }

    /**
     * Dispatches on the loader id. For LOADTRACK it stores the subtrack ids first and only then
     * starts POINTS, because loadPointsFromDB filters against subTrackIds and would keep nothing
     * if they were not loaded yet.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.i("TRACKLAYOUT", "onLoadFinished()   cursor count: " + cursor.getCount());
        Loader<Object> points = null;

        switch (loader.getId()) {
            case OMPLENARSPINNER_ID:
                String name;
                String _id="";
                String type;
                String layout;
                // All lists are cleared first, so a repeated load does not duplicate entries.
                SpinnerArrayList.clear();
                SpinnerArrayListP.clear();
                SpinnerArrayListH.clear();
                SpinnerArrayListE.clear();
                SpinnerArrayListO.clear();
                cursor.moveToFirst();
                do {
                    type = cursor.getString(cursor.getColumnIndex("type"));
                    layout = cursor.getString(cursor.getColumnIndex("layout"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    _id = cursor.getString(cursor.getColumnIndex("_id"));
                    ItemTypeRoute comarca = new ItemTypeRoute(_id, name, type, layout);
                    // Rows whose type is not P, H, E or O are left out of every list.
                    if (type.equals("P")) {
                        SpinnerArrayListP.add(comarca);
                    } else if (type.equals("H")) {
                        SpinnerArrayListH.add(comarca);
                    } else if (type.equals("E")) {
                        SpinnerArrayListE.add(comarca);
                    } else if (type.equals("O")) {
                        SpinnerArrayListO.add(comarca);
                    }
                } while (cursor.moveToNext());
                // Header entries have an empty id, type and layout and carry only a localized
                // label. Each header is followed by its group, giving the order P, H, E, O.
                SpinnerArrayList.add(new ItemTypeRoute("", getString(R.string.LAB_ACTIVITY_WINTER), "", ""));
                SpinnerArrayList.addAll(SpinnerArrayListP);
                SpinnerArrayList.add(new ItemTypeRoute("", getString(R.string.LAB_ACTIVITY_OTHERS_WINTER), "", ""));
                SpinnerArrayList.addAll(SpinnerArrayListH);
                SpinnerArrayList.add(new ItemTypeRoute("", getString(R.string.LAB_ACTIVITY_SUMMER), "", ""));
                SpinnerArrayList.addAll(SpinnerArrayListE);
                SpinnerArrayList.add(new ItemTypeRoute("", getString(R.string.LAB_OTHERS), "", ""));
                SpinnerArrayList.addAll(SpinnerArrayListO);
                // Compares each entry's getType() with type_track, which the INFOTRACK_ID load
                // fills. There is no break, so when several entries match, the last matching index
                // is kept.
                for (int i=0; i<SpinnerArrayList.size();i++){
                    if (SpinnerArrayList.get(i).getType().equals(this.type_track)) {
                        Log.i("TRACKDETAIL", "onLoadFinished()   if(name.equals(type_track) " + SpinnerArrayList.get(i).getType() + "/" + this.type_track);
                        posiciotracktypedinsspinner = i;
                        Log.i("TRACKDETAIL", "onLoadFinished()   posiciotracktypedinsspinner: " + posiciotracktypedinsspinner);
                    }
                }
                break;


            // Reads the single tracks row for idTrackValue into the statistic fields, then fills
            // the panel through setTrackData. An empty cursor leaves everything unchanged. The
            // type column is read into both activity and type_track. Exceptions from missing
            // columns or views are caught and only printed.
            case INFOTRACK_ID:
                try {
                    cursor.moveToFirst();
                    if (cursor.getCount()>0) {
                        this.time = cursor.getString(cursor.getColumnIndex("time"));
                        this.name = cursor.getString(cursor.getColumnIndex("name"));
                        this.date = cursor.getString(cursor.getColumnIndex("date"));
                        this.duration =  cursor.getInt(cursor.getColumnIndex("duration"));
                        this.distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                        this.max_speed = cursor.getDouble(cursor.getColumnIndex("max_speed"));
                        this.mean_speed = cursor.getDouble(cursor.getColumnIndex("mean_speed"));
                        this.height_diff = cursor.getDouble(cursor.getColumnIndex("height_diff"));
                        this.activity = cursor.getString(cursor.getColumnIndex("type"));
                        this.ascent = cursor.getDouble(cursor.getColumnIndex("height_diff_pos"));
                        this.descent = cursor.getDouble(cursor.getColumnIndex("height_diff_neg"));
                        this.mean_incline_ascend = cursor.getDouble(cursor.getColumnIndex("mean_incline_ascend"));
                        this.mean_incline_descend = cursor.getDouble(cursor.getColumnIndex("mean_incline_descend"));
                        this.type_track =   cursor.getString(cursor.getColumnIndex("type"));
                        this.distance_pos = cursor.getDouble(cursor.getColumnIndex("distance_pos"));
                        this.distance_neg = cursor.getDouble(cursor.getColumnIndex("distance_neg"));
                        this.description = cursor.getString(cursor.getColumnIndex("description"));
                        this.timestamp_start = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        Log.i("bratadexDistance","Data, time: " + time + " date: " + date + " duration: " + duration+ " distance: "+distance);
                        setTrackData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // For both export ids, the cursor holds the lat, lng and altitude rows of this track.
            case TOKML:
                trackToKML(cursor);
                break;


            case TOGPX:
                trackToGPX(cursor);
                break;

            case LOADTRACK:
                // A started POINTS loader is restarted so it queries again after the new subtrack
                // ids; otherwise it is initialised.
                LoadSubTracksFromDB(idTrackValue,cursor);
                points = getLoaderManager().getLoader(POINTS);

                /* Restart the points loader if it is already running, otherwise start it */
                if (points != null && points.isStarted()) {
                    getLoaderManager().restartLoader(POINTS, null, this);
                } else {
                    getLoaderManager().initLoader(POINTS, null, this);
                }
                break;

            case POINTS:
                loadPointsFromDB(cursor);
                break;
        }
    }

    /**
     * No cursor is kept in a field beyond onLoadFinished, so nothing needs releasing here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Request parameters that identify this track by its string id under the key track_id.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("track_id", idTrackValue);
        return params;
    }

    /**
     * Starts the type-list and track-info loaders and wires the three map buttons. initLoader
     * reuses an existing loader with the same id, so calling this again does not query again.
     */
    private void setLayout() {
        getLoaderManager().initLoader(OMPLENARSPINNER_ID, null, this);
        getLoaderManager().initLoader(INFOTRACK_ID, null, this);

        ImageView buttonLayers = (ImageView) view.findViewById(R.id.buttonLayers);
        // Cycles satellite, then normal, then terrain, then back to satellite. Any other map type
        // is left as it is, and nothing changes when Play Services are unavailable.
        buttonLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(googleMap != null){
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(currentActivity)== ConnectionResult.SUCCESS) {
                        if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                    }
                }
            }
        });

        // Recentres on the start of the track at zoom 12 through setTrackPosition.
        ImageView buttonReturnCenter = (ImageView) view.findViewById(R.id.buttonMyEnterPosition);
        buttonReturnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTrackPosition(googleMap);
            }
        });

        ImageView buttonFindMe = (ImageView) view.findViewById(R.id.buttonMyPosition);
        // Advances the follow mode, then jumps to the last known location at the base zoom. Later
        // location updates keep moving the camera only if the new mode is a follow mode.
        buttonFindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMapGpsFollowingMode(-1);      // Cycle to the next map follow mode
                myLocation = getMyLastLocation();
                if(myLocation != null){
                    setMapCenterTo( myLocation.getLatitude(), myLocation.getLongitude());
                }
            }
        });
    }

    /**
     * Moves without animation to the point at the current zoom value, and does nothing until the
     * map is ready.
     */
    public void setMapCenterTo(double lat, double lon) {
        CameraUpdate gMapCenter = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom);
        if(googleMap != null && gMapCenter != null){
            googleMap.moveCamera(gMapCenter);
        }
    }

    /**
     * Change the current GPS follow mode
     * @param mode new mode, or -1 to cycle to the next one
     */
    private void changeMapGpsFollowingMode(int mode) {
        if(mode != -1){
            mapMode = mode;
        } else {
            switch(mapMode){
                case MAP_MODE_STATIC:
                    mapMode = MAP_MODE_FOLLOW_GPS;
                    break;
                case MAP_MODE_FOLLOW_GPS:
                    mapMode = MAP_MODE_FOLLOW_GPS_HEADING;
                    break;
                case MAP_MODE_FOLLOW_GPS_HEADING:
                    mapMode = MAP_MODE_STATIC;
                    break;
            }
        }
        ImageView buttonFindMe = (ImageView) view.findViewById(R.id.buttonMyPosition);
        switch(mapMode){
            case MAP_MODE_STATIC:
                buttonFindMe.setBackgroundResource(R.drawable.button_findme1);
                break;
            case MAP_MODE_FOLLOW_GPS:
                buttonFindMe.setBackgroundResource(R.drawable.button_findme2);
                break;
            case MAP_MODE_FOLLOW_GPS_HEADING:
                buttonFindMe.setBackgroundResource(R.drawable.button_findme3);
                break;
        }
    }

    /**
     * Stores the latest value array from each sensor and, once both are present, derives the
     * device azimuth through the rotation matrix. When getRotationMatrix returns false,
     * currentHeading keeps its last value.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            mGeomagnetic = event.values;
        }
        if (mGravity != null && mGeomagnetic != null) {
            // Inside this block, the local array R hides the generated R resource class, so
            // resource ids cannot be referenced here without the full class name.
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                orientation = SensorManager.getOrientation(R, orientation);
                float azimut = orientation[0];
                // The azimuth is in radians. It is turned into degrees for the camera bearing, e.g.
                // azimut 1.5708 (east) gives 1.5708 * 360 / 6.28318 = 90 degrees. The value is only
                // used when the map mode is MAP_MODE_FOLLOW_GPS_HEADING.
                currentHeading = azimut * 360 / (2 * 3.14159f);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Location updates from LocationFragment follow the same rule as the map's listener: store the
     * location, and move the camera only in a follow mode.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        myLocation = location;

        if(googleMap != null && location != null){
            // ok, the user is following his location so move the camera if necessary...
            if(mapMode == MAP_MODE_FOLLOW_GPS){
                activateGpsFollowing(location);
            } else if(mapMode == MAP_MODE_FOLLOW_GPS_HEADING) {
                activateGpsFollowingHeading(location);
            }
        }
    }

    /**
     * Asks for the export format; KML is the negative button and GPX the positive one. A started
     * loader for the chosen format is restarted, so a second export reads the points again instead
     * of reusing the earlier cursor.
     */
    private void exportTrack() {

        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity);

        adb.setTitle(R.string.exportTrackTitle);
        adb.setMessage(R.string.LAB_EXPORT_FORMAT);
        adb.setNegativeButton("KML", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Loader<Object> track = getLoaderManager().getLoader(TOKML);

                if (track != null && track.isStarted()) {
                    getLoaderManager().restartLoader( TOKML, null, OfflineTrackDetail.this);
                } else {
                    getLoaderManager().initLoader(TOKML, null, OfflineTrackDetail.this);
                }
            }

        });
        adb.setPositiveButton("GPX", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Loader<Object> track = getLoaderManager().getLoader(TOGPX);

                if (track != null && track.isStarted()) {
                    getLoaderManager().restartLoader( TOGPX, null, OfflineTrackDetail.this);
                } else {
                    getLoaderManager().initLoader(TOGPX, null, OfflineTrackDetail.this);
                }
            }

        });
        adb.show();
    }

    /**
     * Appends each subtrack _id from the cursor to subTrackIds. The loop counts down from
     * getCount() instead of testing moveToNext, so it runs once per row and not at all for an
     * empty cursor.
     */
    private void LoadSubTracksFromDB (String idTrack, Cursor cursorSubtracks) {
        int i,total;
        i= total = cursorSubtracks.getCount();
        if (total>0) {
            cursorSubtracks.moveToFirst();
            do {
                subTrackIds.add(cursorSubtracks.getInt(cursorSubtracks.getColumnIndex("_id")));
                i--;
                cursorSubtracks.moveToNext();
            } while (i>0);
        }
    }

    /**
     * Get the points of a track storaged in the database.
     * @param pointsCursor
     */
    public void loadPointsFromDB(Cursor pointsCursor) {
        // Works in two passes. First, every cursor row becomes a PointTrack stored at its cursor
        // position. Then, for each id in subTrackIds order, the points with that id are copied in
        // cursor order into the kept list. Example: with subTrackIds [7, 9] and rows whose
        // subtrack values are 9, 7, 7, the kept order is the two 7 points, then the 9 point. The
        // kept array then drives the camera, the drawing and the chart, in that order.
        PointTrack p;
        int i, j;
        totalTrackPoints=new PointTrack[pointsCursor.getCount()];
        int idSubtrack=0;
        Boolean firstPoint=true;
        Boolean firstSubtrack=true;


        if (pointsCursor.getCount()>0) {
        pointsCursor.moveToFirst();
            do {
                Double lat = pointsCursor.getDouble(pointsCursor.getColumnIndex("lat"));
                Double lng = pointsCursor.getDouble(pointsCursor.getColumnIndex("lng"));
                int subTrackId = pointsCursor.getInt(pointsCursor.getColumnIndex("subtrack"));
                int pause = pointsCursor.getInt(pointsCursor.getColumnIndex("pause"));
                LatLng latLng = new LatLng(lat, lng);

                p = new PointTrack();
                p.setId(subTrackId);
                p.setLatLng(latLng);
                p.setAltitude((float) pointsCursor.getDouble(pointsCursor.getColumnIndex("altitude")));

                // A pause value of 1 marks a point where paintTrack ends the current polyline; any
                // other value counts as moving.
                if (pause == 1) {
                    p.setPause(true);
                } else {
                    p.setPause(false);
                }

                totalTrackPoints[pointsCursor.getPosition()]=p;
            } while(pointsCursor.moveToNext());
        }

        //LAST AND FIRST

        ArrayList<PointTrack> trustedPointsArray= new ArrayList<PointTrack>();
        // The nested loop costs subtracks times points. Points whose subtrack is not in
        // subTrackIds, including other tracks' rows from the unfiltered POINTS query, are dropped
        // here.
        for (j=0;j<subTrackIds.size();j++){
            idSubtrack=subTrackIds.get(j);
            for (i=0;i<totalTrackPoints.length;i++){
                if (totalTrackPoints[i].getId()==idSubtrack){
                    // firstSubtrack is also cleared at the first matching point, so together the
                    // two flags only make firstTrackPointGM the first kept point.
                    if (firstPoint && firstSubtrack){
                        firstPoint=false;
                        firstTrackPointGM=totalTrackPoints[i].getLatLng();
                    }
                    if (firstSubtrack){
                        firstSubtrack=false;
                    }
                    lastTrackPointGM=totalTrackPoints[i].getLatLng();
                    trustedPointsArray.add(totalTrackPoints[i]);
                }
            }
        }

        PointTrack[] trustedPoints= new PointTrack[trustedPointsArray.size()];
        for (i=0;i<trustedPointsArray.size();i++){
            trustedPoints[i]=trustedPointsArray.get(i);
        }
        setTrackPosition(googleMap);
        paintTrack(googleMap, trustedPoints);
        setGraph(trustedPoints);
    }

    /** Another user's track: its points come from the server as KML. */
    private void loadKmlTrack() {
        // Downloads and parses the KML at url off the main thread, then draws it on the main
        // thread. The isAdded check skips drawing when the fragment was detached in the meantime,
        // and an empty result draws nothing. Unlike the local path, the camera is not moved to the
        // track here.
        new AsyncTask<Void, Void, PointTrack[]>() {
            @Override
            protected PointTrack[] doInBackground(Void... params) {
                return KmlTrackHelper.getLatLngPoints(KmlTrackHelper.getKmlTrackDataSet(url));
            }

            @Override
            protected void onPostExecute(PointTrack[] points) {
                if (!isAdded() || points.length == 0) return;
                firstTrackPointGM = points[0].getLatLng();
                lastTrackPointGM = points[points.length - 1].getLatLng();
                paintTrack(googleMap, points);
                setGraph(points);
            }
        }.execute();
    }

    /**
     * Draws the given track points in the googleMap, splitting the line at pauses.
     * @param map
     */
    private void paintTrack(GoogleMap map, PointTrack[] trustedPoints){
        // Places start and end markers, then walks each pair i, i+1. A non-pause point adds the
        // segment to the current polyline. A pause point gets a numbered marker, closes the
        // current polyline and starts a new one, so the segment from a pause to the next point is
        // not drawn. Example: A, B(pause), C, D draws A to B and C to D, with marker 2 at B.
        if(map != null){
            LatLng src, dest;
            PolylineOptions poliOptions = new PolylineOptions();
            // The same MarkerOptions object is reconfigured for every marker added below.
            MarkerOptions markerOptions = new MarkerOptions();
            if (firstTrackPointGM != null){
                markerOptions.position(firstTrackPointGM).icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutainici));
                map.addMarker(markerOptions);

                markerOptions.position(lastTrackPointGM).icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutafinal));
                map.addMarker(markerOptions);
            }
            // Pause markers are numbered from 2 upwards, in the order the pauses occur along the
            // track.
            int j =2;
            for (int i=0;i<(trustedPoints.length-1);i++){
                src = trustedPoints[i].getLatLng();
                dest = trustedPoints[i+1].getLatLng();
                if (trustedPoints[i].isPause()){
                    IconGenerator iconInici = new IconGenerator(currentActivity);
                    iconInici.setStyle(2);
                    Bitmap markerPause = iconInici.makeIcon(String.valueOf(j));
                    j++;
                    markerOptions.position(src).icon(BitmapDescriptorFactory.fromBitmap(markerPause));
                    map.addMarker(markerOptions);
                    map.addPolyline(poliOptions);
                    poliOptions= new PolylineOptions();
                } else {
                    // Both ends are added each time, so interior points appear twice in the
                    // polyline; the drawn path is the same.
                    poliOptions.add(new LatLng(src.latitude, src.longitude),
                            new LatLng(dest.latitude, dest.longitude))
                            .width(10)
                            .color(Color.BLUE);
                }
            }
            // Adds the last open polyline, which holds the segments after the final pause, or the
            // whole track if there was none.
            map.addPolyline(poliOptions);
        }
    }

    /**
     * Inflates the values layout into the panel and fills it from the statistic fields. It also
     * stores the formatted strings that trackToKML embeds. Each call adds another inflated child
     * to track_detail_values.
     */
    private void setTrackData() {
        ImageView imagetype;
        TextView texttype;
        TextView TextView_titleTrack;
        TextView TextView_hour;
        TextView TextView_date;
        TextView TextView_duration;
        TextView TextView_topSpeed;
        TextView TextView_distance;
        TextView TextView_ascent;
        TextView TextView_descent;
        TextView TextView_AVGspeed;

        LinearLayout track_detail_values = (LinearLayout) view.findViewById(R.id.track_detail_values);
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        View child = inflater.inflate(R.layout.tracking_detail_values_normal, null);
        track_detail_values.addView(child);
        imagetype = (ImageView) view.findViewById(R.id.image_type);
        texttype = (TextView) view.findViewById(R.id.text_type);
        texttype.setText(Utils.getTrackTypeTranslated(this.type_track,res,currentActivity.getPackageName()));
        imagetype.setImageResource(Utils.getTrackTypeIcon(this.type_track,res, currentActivity.getPackageName()));

        TextView_titleTrack = (TextView) view.findViewById(R.id.TextView_titleTrack);
        TextView_titleTrack.setText(name);

        if(getString(R.string.app_type).equals("Bratadex")) {
            currentActivity.setTitle(name);
        }
        TextView_hour = (TextView) view.findViewById(R.id.TextView_hour);
        TextView_hour.setText(time);
        TextView_date = (TextView) view.findViewById(R.id.TextView_date);
        TextView_date.setText(date);
        // timestamp_start is in seconds, and times 1000 gives the milliseconds Date expects. These
        // formatted values replace the raw time and date strings set just above.
        Date date = new Date(this.timestamp_start*1000);
        TextView_hour.setText(DateAndTimeHelper.getFormattedDate(date, 3, currentActivity));
        date = new Date(this.timestamp_start*1000);
        TextView_date.setText(DateAndTimeHelper.getFormattedDate(date, 1, currentActivity));
        TextView_duration = (TextView) view.findViewById(R.id.TextView_duration);
        // duration is in milliseconds. Example: 3725000 gives 3725 s, so seconds = 5, minutes = 62
        // % 60 = 2, hours = 1, shown as 1h 2m 5s.
        int seconds = (duration / 1000) % 60 ;
        int minutes = (duration / (1000*60)) % 60;
        int hours   = (duration / (1000*60*60)) % 24;
        String duracioTrack = hours+"h " + minutes+"m " + seconds+"s ";
        TextView_duration.setText(duracioTrack);
        duration_s=duracioTrack;



        TextView_topSpeed = (TextView) view.findViewById(R.id.TextView_topSpeed);
        // The speed is treated as metres per second; times 3.6 gives km/h. rint(x * 10) / 10
        // rounds to one decimal: 5.5 m/s becomes 19.8 km/h, and 12.345 becomes 12.3.
        double max_speed_a = max_speed*3.6;
        max_speed_a = Math.rint(max_speed_a*10)/10;
        TextView_topSpeed.setText(max_speed_a+" km/h");
        maxspeed_s=max_speed_a+" km/h";


        double height_diff_a, distance_a, ascent_a, descent_a;
        // A negative height difference is shown as 0.0 m; heightdiference_s is used only by the
        // KML export.
        if (height_diff<0){
            height_diff_a = 0.0;
        }else{
            height_diff_a = Math.rint(height_diff*10)/10;
        }
        heightdiference_s =height_diff_a+" m";





        TextView_distance = (TextView) view.findViewById(R.id.TextView_distance);
        // Above 1000 m the distance is shown in km with one decimal. Example: 2345.6 becomes
        // 2.3456, then 23.456, rounds to 23, and shows as 2.3 km; 850.26 shows as 850.3 m.
        if (distance>1000.0) {
            distance_a = distance/1000;
            distance_a = Math.rint(distance_a*10)/10;
            TextView_distance.setText(distance_a+" km");
            distance_s=distance_a+" km";
        }else if (distance<1000.0) {
            distance_a = Math.rint(distance*10)/10;
            TextView_distance.setText(distance_a+" m");
            distance_s=distance_a+" m";
        }
        // Same km/m rule as the distance. Example: an ascent of 1520 shows as 1.5 km, and 640.04
        // shows as 640.0 m.
        if (ascent>1000.0) {
            ascent_a = ascent/1000;
            ascent_a = Math.rint(ascent_a*10)/10;
            ascent_s=ascent_a+" km";
        }else {
            ascent_a = Math.rint(ascent*10)/10;
            ascent_s=ascent_a+" m";
        }
        TextView_ascent = (TextView) view.findViewById(R.id.ascent_value);
        TextView_ascent.setText(ascent_s);
        if (descent>1000.0) {
            descent_a = descent/1000;
            descent_a = Math.rint(descent_a*10)/10;
            descent_s=descent_a+" km";
        }else{
            descent_a = Math.rint(descent*10)/10;
            descent_s=descent_a+" m";
        }
        TextView_descent = (TextView) view.findViewById(R.id.descent_value);
        TextView_descent.setText(descent_s);


        TextView_AVGspeed = (TextView) view.findViewById(R.id.TextView_AVGspeed);
        double mean_speed_b = mean_speed*3.6;
        mean_speed_b = Math.rint(mean_speed_b*10)/10;
        TextView_AVGspeed.setText(mean_speed_b+" km/h");
        avgspeed_s=mean_speed_b+" km/h";

        currentActivity.invalidateOptionsMenu();
    }

    /**
     * Builds the altitude profile: one chart entry per point at x index i, with an x label giving
     * the distance travelled up to that point. The first point is measured from itself, and each
     * later point adds its distance from the previous one. Example: if consecutive points are 100
     * m and then 250 m apart, the third label is 250 m more than the second.
     */
    public void setGraph(PointTrack[] pointList){

        int i;
        ArrayList<Entry> lineaAltituds = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<String>();
        double actualDistance;
        double traveledDistance = 0;
        for(i=0;i<pointList.length;i++) {
            float altitude = pointList[i].getAltitude();
            // These assignments overwrite the lat and lon fields read from the arguments.
            lat = pointList[i].getLatLng().latitude;
            lon = pointList[i].getLatLng().longitude;

            if(i==0)
                actualDistance = Utils.distanceBetween(lat, lon, lat, lon);
            else
                actualDistance = Utils.distanceBetween(lat, lon, pointList[i-1].getLatLng().latitude, pointList[i-1].getLatLng().longitude);

            lineaAltituds.add(new Entry(altitude, i));
            traveledDistance+=actualDistance;

            xVals.add(UnitConverter.getMetersAndKilometersFromDistance(traveledDistance));
        }
        // The pager and its title strip are set up here, once the points have arrived, with an
        // adapter that returns the pager's existing child views.
        pager = (ViewPager)view.findViewById(R.id.pager);
        MyPagerAdapter adapter = new MyPagerAdapter();
        pager.setAdapter(adapter);

        indicator=(PagerTitleStrip)view.findViewById(R.id.pager_title_strip);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(res.getColor(R.color.bratadex_background_subbar));

        LineChart chart = (LineChart) view.findViewById(R.id.chart);

        chart.setBackgroundColor(Color.WHITE);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(true);


        // Smooth filled line without point circles. The values on the line and the left axis are
        // hidden, so the altitude shows only as the shape of the fill.
        LineDataSet desnivell = new LineDataSet(lineaAltituds, "");
        desnivell.setDrawCubic(true);
        desnivell.setDrawFilled(true);
        desnivell.setDrawCircles(false);
        desnivell.setLineWidth(2f);
        desnivell.setCubicIntensity(1f);
        desnivell.setFillAlpha(200);
        desnivell.setDrawHorizontalHighlightIndicator(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(desnivell); // add the datasets

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setEnabled(false);

        LineData data = new LineData(xVals, dataSets);
        data.setDrawValues(false);
        chart.setData(data);

        chart.invalidate();
    }

    /**
     * Centers the map on the track
     * @param map
     */
    private void setTrackPosition(GoogleMap map) {
        // Jumps without animation to the start point at zoom 12, or to the end point if only that
        // one is known. It does nothing before either point is set or before the map is ready.
        CameraUpdate gMapCenter = null;
        if(firstTrackPointGM != null)
            gMapCenter = CameraUpdateFactory.newLatLngZoom(firstTrackPointGM, 12);
        else if(lastTrackPointGM != null)
            gMapCenter = CameraUpdateFactory.newLatLngZoom(lastTrackPointGM, 12);

        if(gMapCenter != null && map != null){
            map.moveCamera(gMapCenter);
        }
    }

    /**
     * Writes the track as a KML file named after the track, into the tracks export folder under
     * external storage, or under the app files folder when Utils.isSdPresent is false. Coordinates
     * are joined as lng,lat,alt with a space between points, which is the order KML uses. Altitude
     * is read as an integer.
     */
    private void trackToKML(Cursor myCursorPoints) {
        double lat, lng;
        String nametrack,desctrack,coordinates="";
        String KML="";
        int alt;

        if (!Utils.isSdPresent()) {
            KMLPath = currentActivity.getFilesDir() + "/BratadexTracks/";
        } else {
            KMLPath = Environment.getExternalStorageDirectory() + "/BratadexTracks/";
        }

        KMLSDCard=new File(KMLPath);
        if (!KMLSDCard.exists()) {
            KMLSDCard.mkdirs();
        }

        nametrack=this.name;
        desctrack=this.description;

        myCursorPoints.moveToFirst();

        if (myCursorPoints.getCount()>0) {
            do {
                lat = myCursorPoints.getDouble(myCursorPoints.getColumnIndex("lat"));
                lng = myCursorPoints.getDouble(myCursorPoints.getColumnIndex("lng"));
                alt = myCursorPoints.getInt(myCursorPoints.getColumnIndex("altitude"));
                coordinates=coordinates+
                        lng + "," +
                        lat + "," + alt + " ";
            } while(myCursorPoints.moveToNext());
        }

        // Metadata comes from fields. The plain elements hold the raw values, and the Data
        // elements hold the strings formatted by setTrackData. For example, duration is the raw
        // millisecond count in the duration element and the h m s text in the duration Data.
        KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"> <Document>"
                + "  <name>"+nametrack+"</name>"
                + " <description>"+desctrack+"</description>"
                + "<Style id=\"yellowLineGreenPoly\">"
                + " <LineStyle>"
                + "  <color>7f00ffff</color>"
                + " <width>4</width>"
                + "</LineStyle>"
                + " <PolyStyle>"
                + "  <color>7f00ff00</color>"
                + " </PolyStyle>"
                + "</Style>"
                + "<Placemark>"
                + "<ExtendedData>"

                + " <date>"+date+"</date>"
                + " <hour>"+time+"</hour>"
                + " <duration>"+duration+"</duration>"
                + " <distance>"+distance_s+"</distance>"
                + " <max_speed>"+max_speed+"</max_speed>"
                + " <mean_speed>"+mean_speed+"</mean_speed>"
                + " <height_dif>"+height_diff+"</height_dif>"

                + " <Data name='date'>"
                + "<value>"+date+"</value>"
                + " </Data>"

                + " <Data name='hour'>"
                + "<value>"+time+"</value>"
                + " </Data>"

                + " <Data name='duration'>"
                + "<value>"+duration_s+"</value>"
                + " </Data>"

                + " <Data name='distance'>"
                + "<value>"+distance_s+"</value>"
                + " </Data>"

                + " <Data name='max_speed'>"
                + "<value>"+maxspeed_s+"</value>"
                + " </Data>"

                + " <Data name='mean_speed'>"
                + "<value>"+avgspeed_s+"</value>"
                + " </Data>"

                + "  <Data name='height_dif'>"
                + "<value>"+heightdiference_s+"</value>"
                + " </Data>"

                + "</ExtendedData>"

                + "    <name>"+nametrack+"</name>"
                + "   <description>"+desctrack+"</description>"

                + "  <styleUrl>#yellowLineGreenPoly</styleUrl>"
                + " <LineString>"
                + "  <extrude>1</extrude>"
                + " <tessellate>1</tessellate>"
                + "<altitudeMode>clampToGround</altitudeMode>"
                + " <coordinates>"+coordinates+"</coordinates>"
                + " </LineString>"
                + "</Placemark>"
                + " </Document>"
                + "\t</kml>";

        // An existing file with the same name is replaced, because FileOutputStream opens without
        // append.
        String filename = nametrack+".kml";

        File file = new File(KMLPath,filename);
        // getBytes uses the platform default charset, which on Android is UTF-8 and matches the
        // XML declaration.
        byte[] data=KML.getBytes();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            fos.close();

            // The toast shows the folder path, not the file name.
            Toast.makeText(currentActivity.getApplicationContext(), getString(R.string.LAB_EXPORTED) + " " + KMLSDCard + "/", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses the same folder choice as trackToKML. Each point becomes an empty trkpt with only lat
     * and lon attributes; altitude is not written. The raw distance value goes into a top-level
     * extensions element.
     */
    private void trackToGPX(Cursor myCursorPoints) {
        double lat, lng;
        String nametrack, desctrack,coordinates = "";
        String GPX = "";

        if (!Utils.isSdPresent()) {
            GPXPath = currentActivity.getFilesDir() + "/BratadexTracks/";
        } else {
            GPXPath = Environment.getExternalStorageDirectory() + "/BratadexTracks/";
        }
        GPXSDCard = new File(GPXPath);
        if (!GPXSDCard.exists()) {
            GPXSDCard.mkdirs();
        }

        nametrack = this.name;
        desctrack = this.description;
        String distancetrack = String.valueOf(this.distance);

        myCursorPoints.moveToFirst();
        if (myCursorPoints.getCount()>0) {
            do {
                lat = myCursorPoints.getDouble(myCursorPoints.getColumnIndex("lat"));
                lng = myCursorPoints.getDouble(myCursorPoints.getColumnIndex("lng"));
                coordinates = coordinates + "<trkpt lat=\""+lat+"\" lon=\""+lng+"\"/>";
            } while(myCursorPoints.moveToNext());
        }

        GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<gpx creator=\"BRATADEX\" version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\" "
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 gpx.xsd \""
                + ">"
                + "  <extensions> <distance>" + distancetrack + "</distance>"
                + " </extensions>"
                + " <trk>"
                + " <name>" + nametrack + "</name>"
                + "<desc>" + desctrack + "</desc>"
                + " <trkseg>" + coordinates + "</trkseg>"
                + "</trk> </gpx>";

        String filename = nametrack + ".gpx";
        File file = new File(GPXPath, filename);

        byte[] data = GPX.getBytes();

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            fos.close();
            Toast.makeText(currentActivity, getString(R.string.LAB_EXPORTED) + " "+ GPXSDCard + "/", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the temp subfolder of the export folder, choosing between external storage and app
     * files the same way the exporters do.
     */
    private void deleteTempFolder () {
        String pathTemp;
        File pathFile;
        if (!Utils.isSdPresent()) {
            pathTemp = currentActivity.getFilesDir() + "/BratadexTracks/temp/";
        } else {
            pathTemp = Environment.getExternalStorageDirectory() + "/BratadexTracks/temp/";
        }
        pathFile = new File(pathTemp);
        if (pathFile.exists()) {
            File file = new File(pathTemp);
            deleteDirectory(file);
        }
    }

    /**
     * Depth first: files are deleted, subfolders are recursed into, and then the folder itself is
     * deleted; the result reflects only that last delete. If listFiles returns null, the method
     * returns true without deleting the folder. For a missing path it returns what File.delete
     * gives, which is false.
     */
    private boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }
    /**
     * Shows description as HTML in webView, with JavaScript and pinch zoom enabled and the zoom
     * buttons hidden. loadData treats the string as page content, not as a URL.
     */
    protected void setWebview(String description){
        WebView webview;
        WebSettings webSettings;
        webview = (WebView) view.findViewById(R.id.webView);
        webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.loadData(description, "text/html; charset=UTF-8", null);
    }

    /**
     * The pages are views already placed inside the pager by the layout, fetched by child index
     * rather than inflated, so getCount must match the number of those children. There are two
     * pages: data first, profile graph second.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View collection, int position) {
            return pager.getChildAt(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View itemView, Object object) {
            return itemView == ((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getText(R.string.LAB_TRACK_SWIPE_DATA);
            else if (position == 1)
                return getText(R.string.LAB_TRACK_SWIPE_PROFILE_GRAPH);
            // Fallback title for any position beyond the two defined pages.
            return "Page " + (position + 1);

        }
    }
}
