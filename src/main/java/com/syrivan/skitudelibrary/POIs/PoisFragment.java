/*
 * Shows a resort's points of interest, slopes, lifts, routes or shops on a two-tab screen, a
 * Google map and a searchable list, choosing which by the boolean filters in the fragment
 * arguments. After the superclass reports a connection the map is requested; onMapReady centres it
 * and starts cursor loaders over two databases, and each onLoadFinished turns its cursor into
 * ItemPOI objects or node lists and often starts the next loader in a chain (opening state, then
 * slopes, lifts and routes, then their nodes). Node lists become polylines on background tasks
 * whose results, back on the main thread, feed slopeLiftsLines and the segment table used to find
 * the installation nearest a map tap. Flags stop most loading steps from running twice, and
 * loaderCounter hides the progress bar once every created loader has delivered. Markers, list rows
 * and info windows open a POIDetails fragment in the main container.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PoisFragment extends LocationFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback, SensorEventListener {

    /**
     * Title from the "title" argument; it becomes the activity title in onCreateView only when
     * non-null and non-empty.
     */
    public String titleScreen = "";
    /********************************************************************************************/
    //Variables para controlar el flujo de carga de datos
    protected boolean poisLoaded = false;
    /**
     * One-shot flags per loader result: onLoadFinished runs a step only while its flag is false,
     * so a cursor delivered again for the same id does not add items or polylines a second time.
     * slopesNodesLoaded and liftsNodesLoaded are set in the drawing tasks' onPostExecute and
     * together decide when segments are built.
     */
    private boolean liftsLoaded = false;
    private boolean liftsNodesLoaded = false;
    public boolean slopesLoaded = false;
    private boolean slopesNodesLoaded = false;
    private boolean establimentsDestacatsLoaded = false;
    private boolean establimentsNoDestacatsLoaded = false;
    protected boolean activitiesLoaded = false;
    protected boolean routesLoaded = false;
    protected boolean routesNodesLoaded = false;
    private boolean installationsStateLoaded = false;
    /********************************************************************************************/
    // CONSTANTS LOADERS
    protected static final int POIS_ID = 2;
    /**
     * Loader ids, also the switch keys in onCreateLoader and onLoadFinished; they must stay
     * distinct because the LoaderManager keeps one loader per id and restarts it when the same id
     * is requested while started.
     */
    protected static final int ROUTES_NODES_ID = 12;
    protected static final int ROUTES_ID = 11;
    protected static final int SLOPES_LIFTS_ID = 10;
    protected static final int ACTIVITIES_ID = 9;
    protected static final int LIFTS_NODES_ID = 8;
    protected static final int LIFTS_ID = 7;
    protected static final int SLOPES_NODES_ID = 6;
    protected static final int SLOPES_ID = 5;
    protected static final int ESTNODESTACATS_ID = 4;
    protected static final int ESTDESTACATS_ID = 3;
    protected static final int INSTALLATIONS_OPENING_STATE_ID = 1;
    /********************************************************************************************/
    protected static double DISTANCIA_MINIMA = 50;
    /********************************************************************************************/
    //MAPA
    protected MapView mapView;
    /**
     * Set once in carregarMapa from the first map handed to onMapReady, which starts the loaders
     * only afterwards, so their drawing code finds it in place.
     */
    protected GoogleMap map;
    /**
     * Camera zoom used by setMapCenterTo; the GPS-following modes use zoom + 2, so 14 becomes 16.
     */
    protected int zoom = 14;
    /**
     * Line highlighted by the last map tap and the marker placed at the tap;
     * resetSlopeLiftSelection restores the line and removes the marker before each new tap is
     * handled.
     */
    private ItemLine pistaSeleccionada;
    private Marker markerPistaSeleccionada;
    /**
     * Marker-to-item lookups used by the marker click listener to find which POI or shop a tapped
     * marker stands for; filled by drawPoisOnMap and drawShopsOnMap.
     */
    protected Map<Marker, ItemPOI> markerPOI = new ConcurrentHashMap<>();
    private Map<Marker, ItemPOI> markerEstabliment = new ConcurrentHashMap<>();
    /********************************************************************************************/
    //VINCULOS MAPA - LISTPOIS
    // Coordenades del marcador
    protected Double lat = 0.0, lon = 0.0;
    /********************************************************************************************/
    //ITEM POIS
    protected ArrayList<ItemPOI> arrayPois = new ArrayList<>();
    /**
     * Shop items in arrival order, promoted shops first because their query runs first.
     */
    private ArrayList<ItemPOI> arrayEstabliments = new ArrayList<>();
    /**
     * Slopes, lifts and routes in one list; it feeds the list tab in slopes-and-lifts mode, the
     * search fallback and the id lookups made by node loading and map taps.
     */
    protected ArrayList<ItemPOI> arraySlopesLifts = new ArrayList<>();
    /********************************************************************************************/
    //INSTALACIONES
    private List<ItemPisteNode> llistaSlopesLiftsNodes = new ArrayList<>();
    /**
     * Each slope, lift or route keyed to its ordered node list; the lists are created empty when
     * items are read and filled as node rows arrive, and a node whose key finds no list is
     * dropped.
     */
    private Map<ItemPiste, List<ItemPisteNode>> pistesAmbNodes;
    private Map<ItemPiste, List<ItemPisteNode>> remuntadorsAmbNodes;
    private Map<ItemPiste, List<ItemPisteNode>> rutesAmbNodes;
    /**
     * Two-node segments keyed by the index of their first node in llistaSlopesLiftsNodes, the
     * combined node list in arrival order; the tap handler scans all of them.
     */
    private SparseArray<Segment> arraySegments = new SparseArray<>();
    /**
     * Installation reference to opening state from the real-time database; when it is null or
     * empty every slope and lift defaults to state 1.
     */
    private Map<Integer, Integer> openingStatusHashMap;
    /********************************************************************************************/
    //FILTROS CARGA POIS
    protected boolean filterPois;
    /**
     * Mode flags from the arguments; initLoaders starts a different loader set for each, and
     * several may be set at once.
     */
    protected boolean filterShops;
    /********************************************************************************************/
    //FILTROS CARGA DEL VECTOR SLOPESLIFTS
    protected boolean filterSlopesLifts;
    /**
     * Every drawn slope, lift and route line, appended as each drawing task finishes; the tap
     * handler searches it by id to highlight the chosen one.
     */
    private ArrayList<ItemLine> slopeLiftsLines = new ArrayList<>();
    /**
     * Last known device location, refreshed by getMyLastLocation calls and by onLocationChanged.
     */
    public Location myLocation = null;
    /********************************************************************************************/
    //INSTALACION SELECCIONADA EN EL MAPA
    private ItemPisteNode nearestPoint;
    /**
     * Installation id owning the nearest segment found on the last tap; the marker click listener
     * reads it again to open details.
     */
    private int idPistaClicada = 0;
    /********************************************************************************************/
    // Listview
    protected ListView listView;
    protected TabHost tabs;
    /**
     * Tab to show, 0 for the map and 1 for the list, taken from the arguments and updated on every
     * tab change.
     */
    private int selectedTab = 0;
    /**
     * Centring rule read in carregarMapa: 1 uses the stored resort coordinates, any other value
     * keeps the argument coordinates.
     */
    private int position;
    /**
     * True while the list tab is current; onCreateOptionsMenu adds the search item only then.
     */
    protected boolean showSearchBar = false;
    protected View view;
    /**
     * When true, the details screen opened from a list row hides its how-to-get option.
     */
    protected boolean accessingFromNavigator = false;
    protected boolean filterActivities;
    protected DataBaseHelperBratadexPois_Dynamic poisDbHelper;
    protected DataBaseHelperBratadexRTDATA bratadexRTDATA;
    protected SearchView searchView;
    //MODOS DEL MAPA
    private static final int MAP_MODE_FOLLOW_GPS = 2;
    private static final int MAP_MODE_STATIC = 1;
    private static final int MAP_MODE_FOLLOW_GPS_HEADING = 3;
    /**
     * Camera behaviour on location fixes: STATIC leaves the camera alone, FOLLOW_GPS centres on
     * each fix, FOLLOW_GPS_HEADING also rotates to currentHeading.
     */
    private int mapMode = MAP_MODE_STATIC;
    /**
     * Compass heading in degrees computed in onSensorChanged and used as the camera bearing.
     */
    private float currentHeading = 0;
    private SensorManager mSensorManager;
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;
    private Bundle bundle;
    /**
     * Latest accelerometer and magnetic-field readings; a heading is computed only once both have
     * arrived.
     */
    private float[] mGravity = null;
    private float[] mGeomagnetic = null;
    private Resources fragmentResources = null;
    /********************************************************************************************/
    private int loaderCounter = 0;
    /**
     * Loaders created but not yet delivered are counted in loaderCounter: onCreateLoader
     * increments it, onLoadFinished decrements it and hides this bar when it reaches zero or
     * below.
     */
    private ProgressBar progressBar;

    /**
     * Resources management
     */
    @Override
    public final void onLowMemory() {
        // The MapView must receive the host's lifecycle calls; forwarding low memory, pause,
        // resume and destroy keeps the map's own resources in step with the fragment.
        mapView.onLowMemory();
        super.onLowMemory();
        Log.i("Lifecycle", "onLowMemory()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Lifecycle", "onPause()");
        // Sensors are unregistered while paused and registered again in onResume, so heading
        // updates stop while the screen is hidden.
        mSensorManager.unregisterListener(this);
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Lifecycle", "onDestroy()");
        if (markerPOI != null) {
            markerPOI.clear();
            markerPOI = null;
        }
        if (pistesAmbNodes != null) {
            pistesAmbNodes.clear();
        }
        mapView.onDestroy();
    }

    /**
     * Overrided methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments every filter stays false, so initLoaders starts no loader; absent keys
        // give false, 0, 0.0 or null, so missing coordinates become 0.0.
        bundle = getArguments();
        if (bundle != null) {
            filterShops = bundle.getBoolean("filterShops");
            filterPois = bundle.getBoolean("filterPois");
            filterSlopesLifts = bundle.getBoolean("filterSlopesLifts");
            filterActivities = bundle.getBoolean("filterActivities");
            position = bundle.getInt("position");
            selectedTab = bundle.getInt("selectedTab");
            lat = bundle.getDouble("lat");
            lon = bundle.getDouble("lon");
            titleScreen = bundle.getString("title");
        }
        // Requested before any view exists; showProgressBar acts only while isFragmentActive is
        // set.
        showProgressBar(true);
        fragmentResources = getResources();
        // Both sensors are needed to compute a heading; getDefaultSensor returns null on devices
        // lacking one.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so returning from the back stack
        // reuses the map, tabs and list instead of rebuilding them; only the search item is
        // restored when the list tab is showing.
        if (view == null) {
            view = inflater.inflate(R.layout.tabs_fragment, container, false);
            mapView = view.findViewById(R.id.mapview);
            // mapView.onCreate runs only on first inflation, matching the single MapView kept in
            // the cached view.
            mapView.onCreate(savedInstanceState);
            if (titleScreen != null && !titleScreen.equals("")) {
                getActivity().setTitle(titleScreen);
            }
            loadTabs();
            myLocation = getMyLastLocation();
            // In shops mode the services title replaces any argument title.
            if (filterShops) {
                getActivity().setTitle(R.string.LAB_SERVICES);
            }
            listView = view.findViewById(R.id.listViewPois);
            listView.setScrollingCacheEnabled(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A row opens details unless navigator mode is 1, opening state is considered
                    // and the item's state is 0, so closed items stay inert in that mode.
                    ItemPOI poi = (ItemPOI) parent.getItemAtPosition(position);
                    if ((Globalvariables.getNavigator() == 1 && Globalvariables.isConsiderOpeningState() && poi.getState() != 0)
                            || (Globalvariables.getNavigator() == 1 && !Globalvariables.isConsiderOpeningState())
                            || Globalvariables.getNavigator() == 0) {
                        // Focus is taken from the search box so it does not keep it once the
                        // details screen replaces this one.
                        if (searchView != null) {
                            searchView.clearFocus();
                            searchView.setFocusable(false);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("showOnMap", true);
                        POIDetails fragmentPoiDetails = new POIDetails();
                        fragmentPoiDetails.setArguments(bundle);
                        // How-to-get is offered only when this screen was not reached from the
                        // navigator.
                        fragmentPoiDetails.setShowHowToGet(!accessingFromNavigator);
                        fragmentPoiDetails.setItemPoi(poi);
                        FragmentTransaction ft = mainFM.beginTransaction();
                        // Replacing inside main_container with a back-stack entry lets Back return
                        // here, where the cached view is reused.
                        ft.replace(R.id.main_container, fragmentPoiDetails, "fragmentPoiDetails");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });
        } else {
            // Toggling the options-menu flag off and on makes the host rebuild the menu, so
            // onCreateOptionsMenu adds the search item again.
            if (!filterShops && tabs.getCurrentTabTag().equals("Pestanya2")) {
                showSearchBar = true;
                setHasOptionsMenu(false);
                setHasOptionsMenu(true);
            }
        }

        return view;
    }

    /**
     * Starts the first loaders for the active filters. When the opening-state table exists,
     * slopes, lifts and routes wait until its cursor arrives in onLoadFinished so their items can
     * carry opening states; otherwise they start at once and every state defaults to 1. POIs,
     * activities and the promoted-shops query start directly.
     */
    public void initLoaders() {
        poisDbHelper = DataBaseHelperBratadexPois_Dynamic.getInstance(getActivity());
        bratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(getActivity());

        if (filterSlopesLifts || filterPois) {
            boolean resortSlopesTableExists = initRtdataDatabaseLoaderWithId(INSTALLATIONS_OPENING_STATE_ID, "ResortSlopes");
            if (!resortSlopesTableExists) {//desactivamos si no existe
                initPoisDatabaseLoaderWithId(SLOPES_ID, "Piste");
                initPoisDatabaseLoaderWithId(LIFTS_ID, "AerialWay");
                initPoisDatabaseLoaderWithId(ROUTES_ID, "Route");
            }
            if (filterPois) {
                initPoisDatabaseLoaderWithId(POIS_ID, "POI");
            }
        }

        if (filterActivities) {
            initPoisDatabaseLoaderWithId(ACTIVITIES_ID, "POI");
        }
        if (filterShops) {
            initRtdataDatabaseLoaderWithId(ESTDESTACATS_ID, "shops");
        }
    }

    /**
     * Starts or restarts the loader only when the table exists in the POI database and reports
     * whether it does. An already started loader is restarted so a fresh query runs; otherwise
     * initLoader creates it or reconnects to an existing one. A missing table skips the id
     * quietly, and any chain that would follow it stops there.
     */
    public boolean initPoisDatabaseLoaderWithId(int id, String tableName) {
        boolean tableExists = false;
        if (poisDbHelper.existTableInBratadexPoisDynamic(tableName)) {
            Loader<Object> loader = getLoaderManager().getLoader(id);
            if (loader != null && loader.isStarted()) {
                getLoaderManager().restartLoader(id, null, this);
            } else {
                getLoaderManager().initLoader(id, null, this);
            }
            tableExists = true;
        }
        return tableExists;
    }

    /**
     * Same start-or-restart rule as initPoisDatabaseLoaderWithId, checking for the table in the
     * real-time database instead.
     */
    public boolean initRtdataDatabaseLoaderWithId(int id, String tableName) {
        boolean tableExists = false;
        if (bratadexRTDATA.existTableInRTDATA(tableName)) {
            Loader<Object> loader = getLoaderManager().getLoader(id);
            if (loader != null && loader.isStarted()) {
                getLoaderManager().restartLoader(id, null, this);
            } else {
                getLoaderManager().initLoader(id, null, this);
            }
            tableExists = true;
        }
        return tableExists;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The search item is built only while the list tab is current; the SearchView is reused
        // across menu rebuilds so its text and listener persist.
        if (showSearchBar) {
            try {
                MenuItem item = menu.add(R.string.LAB_TITLE_SEARCH);
                item.setIcon(R.drawable.button_search);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (searchView == null) {
                    searchView = new SearchView(getActivity());
                }
                // The search view's inner buttons and text field are found by framework id names
                // and tinted white; if one is missing findViewById gives null, the catch below
                // absorbs it, and the rest, including attaching the view to the item, is skipped.
                int searchButtonId = fragmentResources.getIdentifier("android:id/search_button", null, null);
                ImageView searchButton = searchView.findViewById(searchButtonId);
                searchButton.setColorFilter(Color.WHITE);
                int searchCloseButtonId = fragmentResources.getIdentifier("android:id/search_close_btn", null, null);
                ImageView searchCloseButton = searchView.findViewById(searchCloseButtonId);
                searchCloseButton.setColorFilter(Color.WHITE);

                int id = fragmentResources.getIdentifier("android:id/search_src_text", null, null);
                TextView textView = searchView.findViewById(id);
                textView.setTextColor(Color.WHITE);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Searches POIs when any are loaded; otherwise, in slopes-and-lifts mode,
                        // searches that list. Returning false leaves the SearchView's default
                        // handling in place.
                        if (arrayPois != null && !arrayPois.isEmpty()) {
                            searchPoi(query, arrayPois);
                        } else if (filterSlopesLifts && arraySlopesLifts != null && !arraySlopesLifts.isEmpty()) {
                            searchPoi(query, arraySlopesLifts);
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (arrayPois != null && !arrayPois.isEmpty()) {
                            searchPoi(newText, arrayPois);
                        } else if (filterSlopesLifts && arraySlopesLifts != null && !arraySlopesLifts.isEmpty()) {
                            searchPoi(newText, arraySlopesLifts);
                        }
                        return false;
                    }
                });
                item.setActionView(searchView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps items whose lower-cased name or type contains the lower-cased query and replaces the
     * list adapter with the matches; an empty query matches every item and so restores the full
     * list. Example: query "Caf" matches a name "Cafeteria". The source list itself is never
     * changed.
     */
    private void searchPoi(String newText, ArrayList<ItemPOI> arrayPois) {
        List<ItemPOI> foundPois = new ArrayList<>();
        // Case-insensitive match against the lower-cased name and type
        String query = newText.toLowerCase(Locale.getDefault());
        for (ItemPOI itemPoi : arrayPois) {
            if (itemPoi.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                    itemPoi.getType().toLowerCase().contains(query)) {
                foundPois.add(itemPoi);
            }
        }

        listView.setAdapter(new ItemPOIAdapter(
                getActivity(), R.layout.list_item_poi, foundPois.toArray(new ItemPOI[foundPois.size()])));
    }

    /**
     * Loader methods
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SQLiteCursorLoader loader = null;
        String sqlStatement;

        String timeOfYear = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
        loaderCounter++;
        switch (id) {

            // POIS
            case POIS_ID:
                sqlStatement = QueryHelper.getPOIsQuery();
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            // PISTES
            case SLOPES_ID:
                Log.i("POIS", "slopes");
                sqlStatement = QueryHelper.getPistesQuery(timeOfYear);
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            case SLOPES_NODES_ID:
                Log.i("POIS", "slopes nodes ");
                sqlStatement = QueryHelper.getPistesNodesQuery();
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            case LIFTS_ID:
                Log.i("POIS", "lifts");
                sqlStatement = QueryHelper.getAerialWayQuery(timeOfYear);
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            case LIFTS_NODES_ID:
                Log.i("POIS", "lifts nodes ");
                sqlStatement = QueryHelper.getAerialWayNodesQuery();
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            //BOTIGUETES
            case ESTDESTACATS_ID:
                Log.i("POIS", "destacats");
                // Promoted shops get one of four orderings at random, each with chance 1/4: n=1 by
                // _id descending, n=2 by name ascending, n=3 by name descending, n=0 by _id
                // ascending.
                Random rn = new Random();
                int n = rn.nextInt(4);
                if (n == 1) {
                    sqlStatement = QueryHelper.getPromotedShopsQuery("_id desc", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                } else if (n == 2) {
                    sqlStatement = QueryHelper.getPromotedShopsQuery("nombre asc", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                } else if (n == 3) {
                    sqlStatement = QueryHelper.getPromotedShopsQuery("nombre desc", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                } else {
                    sqlStatement = QueryHelper.getPromotedShopsQuery("_id asc", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                }
                loader = new SQLiteCursorLoader(getActivity(), bratadexRTDATA, sqlStatement, null);
                break;

            case ESTNODESTACATS_ID:
                Log.i("POIS", "No destacats");
                sqlStatement = QueryHelper.getNotPromotedShopsQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                loader = new SQLiteCursorLoader(getActivity(), bratadexRTDATA, sqlStatement, null);
                break;

            // ACTIVITIES
            case ACTIVITIES_ID:
                sqlStatement = QueryHelper.getPOIActivitiesQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            //RUTES
            case ROUTES_ID:
                sqlStatement = QueryHelper.getRoutesQuery(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            case ROUTES_NODES_ID:
                sqlStatement = QueryHelper.getRoutesNodesQuery();
                loader = new SQLiteCursorLoader(getActivity(), poisDbHelper, sqlStatement, null);
                break;

            // INSTALLATIONS OPEN STATES
            case INSTALLATIONS_OPENING_STATE_ID:
                Log.i("POIS", "installations opening state");
                sqlStatement = QueryHelper.getOpenInstallations();
                loader = new SQLiteCursorLoader(getActivity(), bratadexRTDATA, sqlStatement, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case INSTALLATIONS_OPENING_STATE_ID:
                if (!installationsStateLoaded) {
                    // States are read before slopes, lifts and routes are requested so their items
                    // pick up opening states; the flag set below makes any later delivery on this
                    // id skip the block.
                    initRtdataDatabaseLoaderWithId(INSTALLATIONS_OPENING_STATE_ID, "ResortSlopes");
                    getOpenInstallationsFromCursor(cursor);
                    initPoisDatabaseLoaderWithId(SLOPES_ID, "Piste");
                    initPoisDatabaseLoaderWithId(LIFTS_ID, "AerialWay");
                    initPoisDatabaseLoaderWithId(ROUTES_ID, "Route");
                }
                installationsStateLoaded = true;
                break;

            //POIS
            case POIS_ID:
                if (!poisLoaded) {
                    Log.i("POIS_ID", "POIS_ID");
                    // POIs are drawn and listed together; drawPoisOnMap also records each item's
                    // distance from the map centre.
                    getPoisFromDatabase(cursor);
                    drawPoisOnMap();
                    poisLoaded = true;

                    listView.setAdapter(new ItemPOIAdapter(
                            getActivity(), R.layout.list_item_poi, arrayPois.toArray(new ItemPOI[arrayPois.size()])));
                }
                break;

            case SLOPES_ID:
                if (!slopesLoaded) {
                    getSlopesFromDatabase(cursor);
                    // Node loading waits for the slope items, since each node attaches to its
                    // slope's list by id.
                    initPoisDatabaseLoaderWithId(SLOPES_NODES_ID, "PisteNode");
                    slopesLoaded = true;
                }
                break;

            case SLOPES_NODES_ID:
                if (!slopesNodesLoaded) {
                    getPistesNodesFromDatabase(cursor);
                    // slopesNodesLoaded is set when the drawing task finishes, not here.
                    drawSlopes();
                }
                break;

            case LIFTS_ID:
                if (!liftsLoaded) {
                    getLiftsFromDatabase(cursor);
                    initPoisDatabaseLoaderWithId(LIFTS_NODES_ID, "AerialWayNode");
                    liftsLoaded = true;
                }
                break;

            case LIFTS_NODES_ID:
                if (!liftsNodesLoaded) {
                    getLiftsNodesFromDatabase(cursor);
                    drawLifts();
                    // The list then shows whatever slopes, lifts and routes arraySlopesLifts holds
                    // at that moment.
                    if (filterSlopesLifts) {
                        listView.setAdapter(new ItemPOIAdapter(
                                getActivity(), R.layout.list_item_poi, arraySlopesLifts.toArray(new ItemPOI[arraySlopesLifts.size()])));
                    }
                }
                break;

            //ESTABLIMENTS
            case ESTDESTACATS_ID:
                if (!establimentsDestacatsLoaded) {
                    // Promoted shops are read before the rest are requested, so they stay at the
                    // head of arrayEstabliments.
                    obtenirEstablimentsDestacats(cursor);
                    initRtdataDatabaseLoaderWithId(ESTNODESTACATS_ID, "shops");
                    establimentsDestacatsLoaded = true;
                }
                break;

            case ESTNODESTACATS_ID:
                if (!establimentsNoDestacatsLoaded) {
                    obtenirEstablimentsNoDestacats(cursor);
                    listView.setAdapter(new ItemPOIAdapter(
                            getActivity(), R.layout.list_item_establiment, arrayEstabliments.toArray(new ItemPOI[arrayEstabliments.size()])));
                    // Shops are listed and drawn only after both queries, so map and list show the
                    // same set.
                    drawShopsOnMap();
                    establimentsNoDestacatsLoaded = true;
                }
                break;

            //ACTIVITIES
            case ACTIVITIES_ID:
                if (!activitiesLoaded) {
                    // Activities go into arrayPois and the same marker map as POIs; the marker
                    // listener is installed again and routes are requested once activities are in.
                    getActivitiesFromDatabase(cursor);
                    drawPoisOnMap();
                    setOnClickActionsPois();

                    listView.setAdapter(new ItemPOIAdapter(
                            getActivity(), R.layout.list_item_poi, arrayPois.toArray(new ItemPOI[arrayPois.size()])));
                    activitiesLoaded = true;
                    initPoisDatabaseLoaderWithId(ROUTES_ID, "Route");
                }
                break;

            case SLOPES_LIFTS_ID:
                getSlopesLiftsFromDatabase(cursor);
                listView.setAdapter(new ItemPOIAdapter(
                        getActivity(), R.layout.list_item_poi, arraySlopesLifts.toArray(new ItemPOI[arraySlopesLifts.size()])));
                break;

            case ROUTES_ID:
                if (!routesLoaded) {
                    getActiveRoutes(cursor);
                    routesLoaded = true;
                    initPoisDatabaseLoaderWithId(ROUTES_NODES_ID, "RouteNode");
                }
                break;

            case ROUTES_NODES_ID:
                if (!routesNodesLoaded) {
                    getRoutesNodesFromDatabase(cursor);
                    routesNodesLoaded = true;
                    drawRoutes();
                }
                break;
        }
        // Example: three loaders created and two delivered leaves 1, so the bar stays; the third
        // delivery brings it to 0 and hides it. Clamping to 0 keeps a delivery with no matching
        // creation from leaving the count negative.
        loaderCounter--;
        if (loaderCounter <= 0) {
            showProgressBar(false);
            loaderCounter = 0;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    @Override
    public void onResume() {
        Log.i("Lifecycle", "onResume()");
        super.onResume();
        mapView.onResume();
        mSensorManager.registerListener(this, magneticSensor, 3);
        mSensorManager.registerListener(this, accelerometerSensor, 3);
    }


    /**
     * Map methods
     */

    public void setButtons() {
        ImageView buttonLayers = view.findViewById(R.id.buttonLayers);
        buttonLayers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (map != null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
                    if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    } else if (map.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                }
            }
        });

        ImageView buttonReturnCenter = view.findViewById(R.id.buttonMyEnterPosition);
        buttonReturnCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeMapGpsFollowingMode(MAP_MODE_STATIC);
                activeResortCoordinates();
                if (myLocation != null) {
                    setMapCenterTo(lat, lon);
                }
            }
        });

        ImageView buttonFindMe = view.findViewById(R.id.buttonMyPosition);
        buttonFindMe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 asks changeMapGpsFollowingMode to advance to the next mode rather than set
                // one.
                changeMapGpsFollowingMode(-1);
                myLocation = getMyLastLocation();
                if (myLocation != null) {
                    setMapCenterTo(myLocation.getLatitude(), myLocation.getLongitude());
                }
            }
        });
    }

    /**
     * A newMode of -1 cycles STATIC to FOLLOW_GPS to FOLLOW_GPS_HEADING and back to STATIC; any
     * other value is stored as given. The find-me button image is then set for the resulting mode
     * so icon and mode stay in step. Example: two presses from STATIC land on FOLLOW_GPS_HEADING
     * with button_findme3.
     */
    private void changeMapGpsFollowingMode(int newMode) {
        if (newMode != -1) {
            mapMode = newMode;
        } else {
            switch (mapMode) {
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

        ImageView buttonFindMe = view.findViewById(R.id.buttonMyPosition);
        switch (mapMode) {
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
     * Keeps only the first map handed in, chooses the centre by position and centres there at the
     * current zoom in terrain view. For position 3 the lat/lon accessors return the fields
     * themselves, so the argument coordinates stay; every position other than 1 centres on the
     * argument coordinates, 0.0 when absent. The location dot is shown while the built-in
     * my-location button is hidden.
     */
    public void carregarMapa(GoogleMap googleMap) {
        if (map == null) {
            map = googleMap;
            if (position == 1) {
                activeResortCoordinates();

                Log.i("Pois", "activeResortCoordinates()");
            } else if (position == 3) {
                Log.i("Pois", "POSICIO D'UN POI CONCRET");
                lat = getLat();
                lon = getLon();

            } else {
                myLocation = getMyLastLocation();
                Log.i("Pois", "else myCurrentCoordinates()");
            }
            setMapCenterTo(lat, lon);
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Moves the camera without animation; does nothing until a map is set.
     */
    public void setMapCenterTo(double lat, double lon) {
        Log.i("POISFRAGMENTMAP", "setMapCenterTo: ");
        CameraUpdate gMapCenter = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom);
        if (map != null && gMapCenter != null) {
            map.moveCamera(gMapCenter);
        }
    }


    /**
     * Lifts methods.
     */
    private void getLiftsFromDatabase(Cursor cursor) {
        // A fresh map replaces any earlier lift keys each time this runs.
        remuntadorsAmbNodes = new ConcurrentHashMap<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                ItemPOI itemPoi = new ItemPOI();
                String type = "lift";
                itemPoi.setTypeIcon(type);
                String icon = "poi_chair_lift";

                Integer openingState = null;
                if (openingStatusHashMap != null && !openingStatusHashMap.isEmpty() && cursor.getColumnIndex("reference") != -1) {
                    int reference = cursor.getInt(cursor.getColumnIndex("reference"));
                    openingState = openingStatusHashMap.get(reference);
                }
                if (openingState == null) {
                    openingState = 1;
                }
                ItemPiste item = new ItemPiste(id, name, openingState);
                remuntadorsAmbNodes.put(item, new ArrayList<ItemPisteNode>());
                itemPoi.setState(openingState);

                // getIdentifier returns 0 when no string resource is named after the type, leaving
                // the raw key as the label.
                int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                if (trad != 0) {
                    type = fragmentResources.getString(trad);
                }
                // Strings shorter than two characters are left as they are.
                if (type.length() >= 2) {
                    type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                }
                name = setPoiName(name);
                if (name.isEmpty()) {
                    name = type;
                }

                int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());
                itemPoi.setName(name);
                itemPoi.setTypeResource(typeResource);
                itemPoi.setType(type);
                itemPoi.setIcon(icon);
                itemPoi.setId(id);
                arraySlopesLifts.add(itemPoi);

            } while (cursor.moveToNext());
            Collections.sort(arraySlopesLifts);
        }
    }

    /**
     * Appends each node row to its lift's node list and to the combined node list in cursor order,
     * which is the order polylines and segments follow. The row with nodeOrder 1 also gives the
     * first item in arraySlopesLifts with the same id its map position and distance text. Rows
     * whose lift id finds no node list are dropped entirely.
     */
    private void getLiftsNodesFromDatabase(Cursor cursorPistesNodes) {
        if (cursorPistesNodes.getCount() > 0) {
            cursorPistesNodes.moveToFirst();
            do {
                int id = cursorPistesNodes.getInt(cursorPistesNodes.getColumnIndex("aerialway_id"));
                double lat = cursorPistesNodes.getDouble(cursorPistesNodes.getColumnIndex("lat"));
                double lon = cursorPistesNodes.getDouble(cursorPistesNodes.getColumnIndex("lon"));
                int nodeOrder = cursorPistesNodes.getInt(cursorPistesNodes.getColumnIndex("nodeOrder"));
                if (nodeOrder == 1) {
                    boolean found = false;
                    int i = 0;
                    while (!found && i < arraySlopesLifts.size()) {
                        ItemPOI item = arraySlopesLifts.get(i);
                        if (item.getId() == id) {
                            item.setLat(lat);
                            item.setLon(lon);
                            item.setDistanceText(distanceWork(lat, lon));
                            found = true;
                        }
                        i++;
                    }

                }

                ItemPisteNode item = new ItemPisteNode(id, lat, lon, nodeOrder);
                // The key is built from the id alone, so the list is found only when ItemPiste
                // equality and hashing match on that id.
                List<ItemPisteNode> llistaNodes = remuntadorsAmbNodes.get(new ItemPiste(id));
                if (llistaNodes != null) {
                    llistaNodes.add(item);
                    llistaSlopesLiftsNodes.add(item);
                }
            } while (cursorPistesNodes.moveToNext());
        }
    }

    /**
     * Slopes methods.
     */
    private void getSlopesFromDatabase(Cursor cursor) {
        pistesAmbNodes = new ConcurrentHashMap<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                ItemPOI itemPoi = new ItemPOI();
                String type = "piste";
                itemPoi.setTypeIcon(type);

                Integer openingState = null;
                if (openingStatusHashMap != null && !openingStatusHashMap.isEmpty() && cursor.getColumnIndex("reference") != -1) {
                    int reference = cursor.getInt(cursor.getColumnIndex("reference"));
                    openingState = openingStatusHashMap.get(reference);
                }
                if (openingState == null) {
                    openingState = 1;
                }
                ItemPiste item = new ItemPiste(id, difficulty, name, openingState);
                pistesAmbNodes.put(item, new ArrayList<ItemPisteNode>());
                itemPoi.setState(openingState);

                int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                if (trad != 0) {
                    type = fragmentResources.getString(trad);
                }
                if (type.length() >= 2) {
                    type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                }

                name = setPoiName(name);
                if (name.isEmpty()) {
                    name = type;
                }
                String icon = "poi_pista";
                String icon_suffix = "";
                if (difficulty != null) {
                    if (difficulty.equals("novice")) {
                        icon_suffix = "v";
                    } else if (difficulty.equals("easy")) {
                        icon_suffix = "a";
                    } else if (difficulty.equals("intermediate")) {
                        icon_suffix = "r";
                    } else if (difficulty.equals("freeride")) {
                        icon_suffix = "f";
                    } else if (difficulty.equals("advanced") || difficulty.equals("expert")) {
                        icon_suffix = "n";
                    }
                }

                int typeResource = fragmentResources.getIdentifier("poi_pista" + icon_suffix, "drawable", getActivity().getPackageName());
                if (typeResource == 0) {
                    icon = "poi_piste";
                    typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());
                }

                itemPoi.setName(name);
                itemPoi.setType(type);
                itemPoi.setDifficulty(difficulty);
                itemPoi.setTypeResource(typeResource);
                itemPoi.setIcon(icon);
                itemPoi.setId(id);
                arraySlopesLifts.add(itemPoi);
            } while (cursor.moveToNext());
            Collections.sort(arraySlopesLifts);
        }
    }

    /**
     * Same as lift nodes but keyed by piste_id into the slope lists; slope and lift nodes share
     * llistaSlopesLiftsNodes, so its order depends on which node cursor arrives first.
     */
    private void getPistesNodesFromDatabase(Cursor cursorPistesNodes) {
        if (cursorPistesNodes.getCount() > 0) {
            cursorPistesNodes.moveToFirst();
            do {
                int id = cursorPistesNodes.getInt(cursorPistesNodes.getColumnIndex("piste_id"));
                double lat = cursorPistesNodes.getDouble(cursorPistesNodes.getColumnIndex("lat"));
                double lon = cursorPistesNodes.getDouble(cursorPistesNodes.getColumnIndex("lon"));
                int nodeOrder = cursorPistesNodes.getInt(cursorPistesNodes.getColumnIndex("nodeOrder"));
                if (nodeOrder == 1) {
                    boolean found = false;
                    int i = 0;
                    while (!found && i < arraySlopesLifts.size()) {
                        ItemPOI item = arraySlopesLifts.get(i);
                        if (item.getId() == id) {
                            item.setLat(lat);
                            item.setLon(lon);
                            item.setDistanceText(distanceWork(lat, lon));
                            found = true;
                        }
                        i++;
                    }
                }

                ItemPisteNode item = new ItemPisteNode(id, lat, lon, nodeOrder);
                List<ItemPisteNode> llistaPistaNodes = pistesAmbNodes.get(new ItemPiste(id));
                if (llistaPistaNodes != null) {
                    llistaPistaNodes.add(item);
                    llistaSlopesLiftsNodes.add(item);
                }
            } while (cursorPistesNodes.moveToNext());
        }
    }

    /**
     * Builds one set of polyline options per slope on a background thread and adds them to the map
     * in onPostExecute on the main thread. Slopes with no difficulty are not drawn; unknown
     * difficulties get the black colour. Closed slopes in navigator mode 1 with opening state
     * considered get alpha 255 * 0.15, truncated to 38, instead of 255. Whichever of the slope and
     * lift tasks finishes second builds the segments and enables tap selection.
     */
    private void drawSlopes() {

        new AsyncTask<Integer, Integer, ArrayList<ItemLine>>() {
            @Override
            protected ArrayList<ItemLine> doInBackground(Integer... params) {
                // Each task fills its own list; onPostExecute adds it to slopeLiftsLines.
                ArrayList<ItemLine> lines = new ArrayList<>();
                for (Map.Entry<ItemPiste, List<ItemPisteNode>> entry : pistesAmbNodes.entrySet()) {
                    String difficulty = entry.getKey().getDificultat();
                    List<ItemPisteNode> llistaNodes = entry.getValue();
                    ItemPiste pista = entry.getKey();
                    if (difficulty != null) {
                        int alpha = 255;
                        if (Globalvariables.getNavigator() == 1 &&
                                Globalvariables.isConsiderOpeningState() &&
                                pista.getOpeningState() == 0) {
                            alpha = (int) (255 * 0.15);
                        }
                        int lineColor = 0;
                        if (difficulty.equals("novice")) {
                            lineColor = fragmentResources.getColor(R.color.green_slope);
                        } else if (difficulty.equals("easy")) {
                            lineColor = fragmentResources.getColor(R.color.blue_slope);
                        } else if (difficulty.equals("intermediate")) {
                            lineColor = fragmentResources.getColor(R.color.red_slope);
                        } else if (difficulty.equals("freeride")) {
                            lineColor = fragmentResources.getColor(R.color.freeride_slope);
                        } else if (difficulty.equals("expert") || difficulty.equals("advanced")) {
                            lineColor = fragmentResources.getColor(R.color.black_slope);
                        } else {
                            lineColor = fragmentResources.getColor(R.color.black_slope);
                        }
                        // Rebuilds the resource colour with the chosen alpha, discarding the
                        // resource's own alpha.
                        int argbLineColor = Color.argb(alpha, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
                        ItemLine line = new ItemLine();
                        line.idPista = entry.getKey().getIdPiste();
                        line.lineOptions = new PolylineOptions();
                        line.lineOptions.zIndex(3.0f);
                        line.lineOptions.color(argbLineColor);
                        line.lineOptions.width(5);
                        line.setColor(argbLineColor);
                        // Adds each consecutive pair, so interior nodes repeat: nodes A, B, C give
                        // points A, B, B, C; a list of fewer than two nodes gives an empty line.
                        for (int i = 0; i < llistaNodes.size() - 1; i++) {
                            ItemPisteNode nodeActual = llistaNodes.get(i);
                            LatLng latLngActual = new LatLng(nodeActual.getLat(), nodeActual.getLon());
                            ItemPisteNode nodeSeguent = llistaNodes.get(i + 1);
                            LatLng latLngSeguent = new LatLng(nodeSeguent.getLat(), nodeSeguent.getLon());
                            line.lineOptions.add(latLngActual, latLngSeguent);
                        }
                        lines.add(line);
                    }
                }

                return lines;
            }

            @Override
            protected void onPostExecute(ArrayList<ItemLine> result) {
                // Results are dropped when the fragment is no longer active, so no lines are added
                // after it goes away.
                if (isFragmentActive) {
                    slopeLiftsLines.addAll(result);
                    for (int i = 0; i < result.size(); i++) {
                        if (map != null && result.size() > 0) {
                            result.get(i).line = map.addPolyline(result.get(i).lineOptions);
                        }
                    }

                    slopesNodesLoaded = true;
                    if (liftsNodesLoaded && slopesNodesLoaded) {
                        makeSlopesLiftsSegments();
                        configureSlopesLiftsSelection();
                    }
                }
            }
        }.execute();

    }

    /**
     * Like drawSlopes, but every lift is drawn in the black slope colour at width 3 and none is
     * skipped; the same closed-state alpha applies.
     */
    private void drawLifts() {
        new AsyncTask<Integer, Integer, ArrayList<ItemLine>>() {
            @Override
            protected ArrayList<ItemLine> doInBackground(Integer... params) {
                // Each task fills its own list; onPostExecute adds it to slopeLiftsLines.
                ArrayList<ItemLine> lines = new ArrayList<>();
                for (Map.Entry<ItemPiste, List<ItemPisteNode>> entry : remuntadorsAmbNodes.entrySet()) {
                    ItemPiste lift = entry.getKey();
                    int alpha = 255;
                    if (Globalvariables.getNavigator() == 1 &&
                            Globalvariables.isConsiderOpeningState() &&
                            lift.getOpeningState() == 0) {
                        alpha = (int) (255 * 0.15);
                    }
                    int lineColor = fragmentResources.getColor(R.color.black_slope);
                    int argbLineColor = Color.argb(alpha, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
                    List<ItemPisteNode> llistaNodes = entry.getValue();
                    ItemLine line = new ItemLine();
                    line.idPista = lift.getIdPiste();
                    line.lineOptions = new PolylineOptions();
                    line.lineOptions.zIndex(3.0f);
                    line.lineOptions.width(3);
                    line.lineOptions.color(argbLineColor);
                    line.setColor(argbLineColor);
                    for (int i = 0; i < llistaNodes.size() - 1; i++) {
                        ItemPisteNode nodeActual = llistaNodes.get(i);
                        LatLng latLngActual = new LatLng(nodeActual.getLat(), nodeActual.getLon());
                        ItemPisteNode nodeSeguent = llistaNodes.get(i + 1);
                        LatLng latLngSeguent = new LatLng(nodeSeguent.getLat(), nodeSeguent.getLon());
                        line.lineOptions.add(latLngActual, latLngSeguent);
                    }
                    lines.add(line);
                }
                return lines;
            }

            @Override
            protected void onPostExecute(ArrayList<ItemLine> result) {
                if (isFragmentActive) {
                    slopeLiftsLines.addAll(result);
                    for (int i = 0; i < result.size(); i++) {
                        if (map != null && result.size() > 0) {
                            result.get(i).line = map.addPolyline(result.get(i).lineOptions);
                        }
                    }
                    liftsNodesLoaded = true;
                    if (liftsNodesLoaded && slopesNodesLoaded) {
                        makeSlopesLiftsSegments();
                        configureSlopesLiftsSelection();
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns the distance from the point to the segment, treating latitude and longitude degrees
     * as flat coordinates, times 10000; a null segment gives 100000, which cannot beat the
     * starting minimum. It projects the point onto the line: c1 = w·v, c2 = v·v; c1 <= 0 means
     * nearest is A, c2 <= c1 means nearest is B, otherwise A + (c1/c2)·v. Example: A(0,0), B(0,2),
     * point (1,1) gives c1 2, c2 4, b 0.5, nearest (0,1), distance 1, result 10000.
     */
    double isLineSegment(Segment line, double radius, PointSegment point) {
        double l;
        if (line != null) {
            // v runs from A to B and w from A to the tapped point, both as degree components.
            PointSegment v = new PointSegment((line.getB().getLat() - line.getA().getLat()), (line.getB().getLon() - line.getA().getLon()));       // line end - line start
            PointSegment w = new PointSegment((point.lat - line.getA().getLat()), (point.lon - line.getA().getLon()));

            double c1 = dotProduct(w, v);
            double c2 = dotProduct(v, v);

            PointSegment workingPoisSegmentA = new PointSegment(line.getA().getLat(), line.getA().getLon());
            PointSegment workingPoisSegmentB = new PointSegment(line.getB().getLat(), line.getB().getLon());

            double d;
            if (c1 <= 0) {
                d = distance(point, workingPoisSegmentA);
            } else if (c2 <= c1) {
                d = distance(point, workingPoisSegmentB);
            } else {
                double b = c1 / c2;
                PointSegment Pb = new PointSegment((line.getA().getLat() + b * v.lat), (line.getA().getLon() + b * v.lon));
                d = distance(point, Pb);
            }
            // Scaling by 10000 puts the degree distance on the scale of DISTANCIA_MINIMA: 0.001
            // degrees becomes 10.
            l = d * 10000;
        } else {
            l = 100000;
        }
        return l;
    }

    /**
     * Plain Euclidean distance in degree units, ignoring curvature and the narrowing of longitude
     * degrees away from the equator; here it only compares nearby segments.
     */
    double distance(PointSegment p1, PointSegment p2) {
        return Math.sqrt((Math.pow(p2.lat - p1.lat, 2)) + (Math.pow(p2.lon - p1.lon, 2)));
    }

    double dotProduct(PointSegment p1, PointSegment p2) {
        return (p1.lat * p2.lat + p1.lon * p2.lon);
    }

    /**
     * Pairs each node with the next one in the combined list when both carry the same installation
     * id, storing the segment under the first node's index. Example: node ids 5, 5, 7, 7 give
     * segments at keys 0 and 2 and none joining 5 to 7. A later rebuild after routes arrive writes
     * by index again, so each key holds the pair now at that index.
     */
    private void makeSlopesLiftsSegments() {

        for (int i = 0; i < llistaSlopesLiftsNodes.size() - 1; i++) {
            if (llistaSlopesLiftsNodes.get(i).getIdPiste() == llistaSlopesLiftsNodes.get(i + 1).getIdPiste()) {
                Segment segment = new Segment();
                segment.setA(llistaSlopesLiftsNodes.get(i));
                segment.setB(llistaSlopesLiftsNodes.get(i + 1));
                arraySegments.put(i, segment);
            }
        }
    }


    /**
     * Detect clicked piste method.
     */
    public void configureSlopesLiftsSelection() {
        // Click al mapa per seleccionar una instal·lació
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            // On each map tap: switch to static mode, undo the previous highlight, then find the
            // segment nearest the tap, accepting only a scaled distance below DISTANCIA_MINIMA,
            // and take its first node as nearestPoint. When the tap also lies within 200 of that
            // node by Utils.distanceBetween, the matching line is highlighted and a marker with an
            // info window is placed at the tap point.
            @Override
            public void onMapClick(final LatLng clickedPoint) {
                changeMapGpsFollowingMode(MAP_MODE_STATIC);
                //resetejem l'estat d'una pista anteriorment seleccionada (si n'hi ha)
                resetSlopeLiftSelection();
                // A fresh ItemLine and node replace the previous selection, so a tap that matches
                // nothing leaves nothing selected.
                pistaSeleccionada = new ItemLine();
                nearestPoint = new ItemPisteNode();
                // Starts at 50, so a segment must be nearer than 0.005 degrees (50 / 10000) to be
                // chosen; each closer one lowers the bar.
                double distanciaMinima = DISTANCIA_MINIMA;
                PointSegment puntClicat = new PointSegment(clickedPoint.latitude,clickedPoint.longitude);
                for (int i = 0; i < arraySegments.size(); i++) { //recorrem els segments de dos nodes
                    // SparseArray keys are node indexes with gaps, so iteration goes by position
                    // through keyAt.
                    Segment segment = arraySegments.get(arraySegments.keyAt(i));
                    double distanciaActual = isLineSegment(segment, distanciaMinima, puntClicat);
                    if (distanciaActual < distanciaMinima) {
                        distanciaMinima = distanciaActual;
                        idPistaClicada = segment.getA().getIdPiste();
                        nearestPoint = segment.getA();
                    }
                }
                // nearestPoint is the segment's first node, not the projected point, so a tap near
                // the far end of a long segment measures from the start node.
                if((Utils.distanceBetween(clickedPoint.latitude,clickedPoint.longitude,nearestPoint.getLat(),nearestPoint.getLon())<200)){
                    boolean found = false;
                    int i = 0;
                    while (!found && i < slopeLiftsLines.size()) {
                        ItemLine line = slopeLiftsLines.get(i);
                        if (line.getIdPista() == idPistaClicada) {
                            pistaSeleccionada = line;
                            // The highlight colour and doubled width are undone by
                            // resetSlopeLiftSelection, which uses the colour stored on the
                            // ItemLine and halves the width, so the two must stay paired. Example:
                            // a lift line of width 3 becomes 6, then back to 3.
                            pistaSeleccionada.line.setColor(fragmentResources.getColor(R.color.highlight_slope));
                            pistaSeleccionada.line.setVisible(true);
                            pistaSeleccionada.line.setZIndex(2.0f);
                            float initialWidth = pistaSeleccionada.line.getWidth();
                            pistaSeleccionada.line.setWidth(initialWidth*2);
                            found = true;
                        }
                        i++;
                    }
                    if (found) {
                        final ItemPOI installation = getPoiItemById(arraySlopesLifts,idPistaClicada);
                        if (installation != null) {
                            int stateInt = installation.getState();
                            String markerTitle = installation.getName();
                            // In navigator mode 1 with opening state considered, a closed
                            // installation's marker title gets the localized "closed" suffix.
                            if(Globalvariables.getNavigator() == 1 && Globalvariables.isConsiderOpeningState() && stateInt == 0){
                                markerTitle = markerTitle+ " ("+getString(R.string.closed)+")";
                            }
                            BitmapDescriptor myIconN = BitmapDescriptorFactory.fromResource(R.drawable.poi_selected_trans);
                            markerPistaSeleccionada = map.addMarker(new MarkerOptions().position(clickedPoint).title(markerTitle).icon(myIconN));
                            // The adapter and click listener are replaced on each selection so the
                            // window shows this installation's state and opens this installation's
                            // details.
                            map.setInfoWindowAdapter(new PopupAdapter(LayoutInflater.from(getActivity().getApplicationContext()),stateInt));
                            map.setOnInfoWindowClickListener(new PopupListener(installation));
                            markerPistaSeleccionada.showInfoWindow();
                        }
                    }
                }

            }
        });
    }

    /**
     * Linear search returning the first item with the id, or null when none matches.
     */
    public ItemPOI getPoiItemById(ArrayList<ItemPOI> poiItemArray, int itemId) {
        for(ItemPOI poi : poiItemArray){
            if(poi.getId() == itemId){
                return poi;
            }
        }
        return null;
    }

    /**
     * Runs only when a line was actually highlighted; a fresh ItemLine left by an unmatched tap
     * has no line and is skipped.
     */
    public void resetSlopeLiftSelection() {
        if (pistaSeleccionada != null && pistaSeleccionada.line != null) {
            float initialWidth = pistaSeleccionada.line.getWidth();
            pistaSeleccionada.line.setColor(pistaSeleccionada.getColor());
            pistaSeleccionada.line.setWidth(initialWidth/2);
            markerPistaSeleccionada.remove();
        }
    }

    //Info popup for the markers
    class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Inflater and opening state of the selected installation; state 0 shows the closed icon
         * in navigator mode 1 when opening state is considered.
         */
        LayoutInflater inflater = null;
        int state = 1;

        PopupAdapter(LayoutInflater inflater, int stateInt) {
            this.inflater = inflater;
            state = stateInt;
        }

        /**
         * Returning null keeps the default window frame and asks getInfoContents for the body.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return (null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            View popup = inflater.inflate(R.layout.marker_info_window, null);
            TextView infoTitle = popup.findViewById(R.id.title);
            infoTitle.setText(marker.getTitle());
            ImageView infoIcon = popup.findViewById(R.id.icon);
            if((Globalvariables.getNavigator() == 1 && Globalvariables.isConsiderOpeningState() && state == 0)){
                infoIcon.setImageResource(R.drawable.icon_closed);
            }
            else{
                infoIcon.setImageResource(R.drawable.icon_info);
            }
            return (popup);
        }
    }

    /**
     * Opens details for the selected installation from its info window under the same open-state
     * rule as list rows, and not at all in activities mode.
     */
    class PopupListener implements GoogleMap.OnInfoWindowClickListener {
        ItemPOI itemPOI = null;
        PopupListener(ItemPOI itemPOI) {
            this.itemPOI = itemPOI;
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            if((Globalvariables.getNavigator()==1 && Globalvariables.isConsiderOpeningState() && itemPOI.getState()!=0) ||
                    (Globalvariables.getNavigator()==1 && !Globalvariables.isConsiderOpeningState()) ||
                    (Globalvariables.getNavigator()==0)) {
                if (!filterActivities) {
                    POIDetails fragmentPoiDetails = new POIDetails();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showOnMap", false);
                    fragmentPoiDetails.setItemPoi(itemPOI);
                    fragmentPoiDetails.setArguments(bundle);
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentPoiDetails);
                    ft.addToBackStack(null);
                    ft.commit();

                }
            }
        }
    }

    /**
     * OnClicks POIs methods
     */
    public void setOnClickActionsPois() {
        // Sends a tapped marker to details, checking in order the POI markers, the
        // selected-installation marker and the shop markers. Returning true consumes every tap, so
        // the map does not show its default info window or centre on the marker; the
        // selected-installation window is opened in code instead.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (markerPOI.containsKey(marker)) {
                    ItemPOI itemPoi = markerPOI.get(marker);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showOnMap", false);
                    POIDetails fragmentPoiDetails = new POIDetails();
                    fragmentPoiDetails.setItemPoi(itemPoi);
                    fragmentPoiDetails.setArguments(bundle);

                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentPoiDetails);
                    ft.addToBackStack(null);
                    ft.commit();

                } else if (marker.equals(markerPistaSeleccionada)) {
                    boolean found = false;
                    ItemPOI itemPoi = null;
                    int i = 0;
                    while (!found && i < arraySlopesLifts.size()) {
                        itemPoi = arraySlopesLifts.get(i);
                        if (itemPoi.getId() == idPistaClicada) {
                            found = true;
                        }
                        i++;
                    }

                    if (found && itemPoi != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("showOnMap", false);
                        // The details screen gets the nearest node as the installation's position,
                        // overwriting the start point set when its nodes loaded.
                        itemPoi.setLat(nearestPoint.getLat());
                        itemPoi.setLon(nearestPoint.getLon());
                        POIDetails fragmentPoiDetails = new POIDetails();
                        fragmentPoiDetails.setArguments(bundle);
                        fragmentPoiDetails.setItemPoi(itemPoi);
                        FragmentTransaction ft = mainFM.beginTransaction();

                        ft.replace(R.id.main_container, fragmentPoiDetails);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                } else if (markerEstabliment.containsKey(marker)) {
                    Bundle bun = new Bundle();
                    bun.putBoolean("showOnMap", false);
                    POIDetails fragmentPOIDetails = new POIDetails();
                    fragmentPOIDetails.setArguments(bun);
                    fragmentPOIDetails.setItemPoi(markerEstabliment.get(marker));
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentPOIDetails, "fragmentPOIDetails");
                    ft.addToBackStack(null);
                    ft.commit();

                }
                return true;
            }
        });
    }


    /**
     * POIs methods.
     */

    protected void activeResortCoordinates() {
        // Resort coordinates are stored as strings; absent keys give 0.0, and a non-numeric value
        // makes Double.valueOf throw NumberFormatException.
        lat = Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLat", "0.0"));
        lon = Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLng", "0.0"));
    }

    /**
     * Reads rows into arrayPois from the cursor's current position, so a fresh cursor is read from
     * its first row. Rows with neither name nor type are skipped. With a type, "piste" and "lift"
     * get fixed icons and others poi_<type> when that drawable exists, else poi_generic; the label
     * is the type's string resource when one exists, first letter upper-cased, and an empty name
     * takes the label. Without a type the icon is generic and the name serves as type.
     */
    protected void getPoisFromDatabase(Cursor cursor) {
        while (cursor.moveToNext()) {
            ItemPOI p = new ItemPOI();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            double pLat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double pLon = cursor.getDouble(cursor.getColumnIndex("lon"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String url_image = cursor.getString(cursor.getColumnIndex("url_image"));
            String url_info = cursor.getString(cursor.getColumnIndex("url_info"));

            String icon;
            if (type != null || name != null) {
                name = setPoiName(name);
                if (type != null) {
                    type = type.trim();
                    p.setTypeIcon(type);
                    if (type.equals("piste")) {
                        icon = "poi_piste";
                    } else if (type.equals("lift")) {
                        icon = "poi_chair_lift";
                    } else {
                        icon = "poi_" + type;
                        if (fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName()) == 0) {
                            icon = "poi_generic";
                        }
                    }

                    int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                    if (trad != 0) {
                        // A failed lookup leaves the untranslated type in place.
                        try{
                            type = fragmentResources.getString(trad);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (type.length() >= 2) {
                        type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayuscules
                    }

                    if (name.isEmpty()) {
                        name = type;
                    }

                } else {
                    icon = "poi_generic";
                    type = name;
                }
                int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());
                Log.i("POISFRAGMENT", "name: " + name + ", icon: " + icon + ", typeResource:" + typeResource);
                if (url_image != null) {
                    p.setUrl_image(url_image);
                }
                if (url_info != null) {
                    p.setUrl_info(url_info);
                }
                p.setName(name);
                p.setTypeResource(typeResource);
                p.setType(type);
                p.setIcon(icon);

                p.setLat(pLat);
                p.setLon(pLon);
                // Distance text is measured from the device's last location, while drawPoisOnMap
                // later stores a numeric distance from the map centre.
                p.setDistanceText(distanceWork(pLat, pLon));
                p.setId(id);
                arrayPois.add(p);
            }
        }
    }

    /**
     * Same mapping as getPoisFromDatabase into the same arrayPois, so with both filters set the
     * list and markers mix POIs and activities.
     */
    private void getActivitiesFromDatabase(Cursor cursor) {
        while (cursor.moveToNext()) {
            ItemPOI p = new ItemPOI();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            double pLat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double pLon = cursor.getDouble(cursor.getColumnIndex("lon"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String url_image = cursor.getString(cursor.getColumnIndex("url_image"));
            String url_info = cursor.getString(cursor.getColumnIndex("url_info"));

            String icon;
            if (type != null || name != null) {
                name = setPoiName(name);
                if (type != null) {
                    type = type.trim();
                    p.setTypeIcon(type);
                    if (type.equals("piste")) {
                        icon = "poi_piste";
                    } else if (type.equals("lift")) {
                        icon = "poi_chair_lift";
                    } else {
                        icon = "poi_" + type;
                        if (fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName()) == 0) {
                            icon = "poi_generic";
                        }
                    }

                    int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                    if (trad != 0) {
                        type = fragmentResources.getString(trad);
                    }
                    if (type.length() >= 2) {
                        type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                    }
                    if (name.isEmpty()) {
                        name = type;
                    }
                } else {
                    icon = "poi_generic";
                    type = name;
                }
                int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());

                if (url_image != null) {
                    p.setUrl_image(url_image);
                }
                if (url_info != null) {
                    p.setUrl_info(url_info);
                }
                p.setName(name);
                p.setTypeResource(typeResource);
                p.setType(type);
                p.setIcon(icon);

                p.setLat(pLat);
                p.setLon(pLon);
                p.setDistanceText(distanceWork(pLat, pLon));
                p.setId(id);
                arrayPois.add(p);
            }
        }
    }

    /**
     * Maps each promoted shop row onto an ItemPOI, reading contact and description columns
     * directly; the web column fills both the info link and the web field. Type handling follows
     * the POI rules, except that with no type the icon stays empty, the resource lookup gives 0,
     * and drawShopsOnMap falls back to poi_generic. Here the name is not passed through
     * setPoiName.
     */
    public void obtenirEstablimentsDestacats(Cursor cursor) {
        while (cursor.moveToNext()) {
            String icon = "";
            ItemPOI establiment = new ItemPOI();
            establiment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            establiment.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
            establiment.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
            establiment.setUrl_image(cursor.getString(cursor.getColumnIndex("avatar")));
            establiment.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
            establiment.setTelf(cursor.getString(cursor.getColumnIndex("telefono")));
            establiment.setDireccio(cursor.getString(cursor.getColumnIndex("direccion")));
            establiment.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            establiment.setUrl_info(cursor.getString(cursor.getColumnIndex("web")));
            establiment.setWeb(cursor.getString(cursor.getColumnIndex("web")));
            establiment.setDescripcio(cursor.getString(cursor.getColumnIndex("descripcion")));
            establiment.setDestacado(cursor.getInt(cursor.getColumnIndex("destacado")));
            establiment.setDistanceText(distanceWork(cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lon"))));
            String name = cursor.getString(cursor.getColumnIndex("nombre"));
            String type = cursor.getString(cursor.getColumnIndex("tipo"));
            if (type != null) {
                type = type.trim();
                establiment.setTypeIcon(type);
                if (type.equals("piste")) {
                    icon = "poi_piste";
                } else if (type.equals("lift")) {
                    icon = "poi_chair_lift";
                } else {
                    icon = "poi_" + type;
                    if (fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName()) == 0) {
                        icon = "poi_generic";
                    }
                }
                int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                if (trad != 0) {
                    type = fragmentResources.getString(trad);
                }
                if (type.length() >= 2) {
                    type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                }
                if (name.isEmpty()) {
                    name = type;
                }
            } else {
                type = name;
            }

            int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());

            establiment.setTypeResource(typeResource);
            establiment.setName(name);
            establiment.setType(type);
            establiment.setIcon(icon);
            arrayEstabliments.add(establiment);
        }
    }

    /**
     * Same mapping for the remaining shops, but the name goes through setPoiName first, so a
     * missing name becomes empty and then takes the type label.
     */
    public void obtenirEstablimentsNoDestacats(Cursor cursor2) {
        while (cursor2.moveToNext()) {
            String icon = "";
            ItemPOI establiment = new ItemPOI();
            establiment.setId(cursor2.getInt(cursor2.getColumnIndex("_id")));
            String name = cursor2.getString(cursor2.getColumnIndex("nombre"));
            String type = cursor2.getString(cursor2.getColumnIndex("tipo"));

            establiment.setLat(cursor2.getDouble(cursor2.getColumnIndex("lat")));
            establiment.setLon(cursor2.getDouble(cursor2.getColumnIndex("lon")));
            establiment.setUrl_image(cursor2.getString(cursor2.getColumnIndex("avatar")));
            establiment.setThumb(cursor2.getString(cursor2.getColumnIndex("thumb")));
            establiment.setTelf(cursor2.getString(cursor2.getColumnIndex("telefono")));
            establiment.setDireccio(cursor2.getString(cursor2.getColumnIndex("direccion")));
            establiment.setEmail(cursor2.getString(cursor2.getColumnIndex("email")));

            establiment.setWeb(cursor2.getString(cursor2.getColumnIndex("web")));
            establiment.setUrl_info(cursor2.getString(cursor2.getColumnIndex("web")));
            establiment.setDescripcio(cursor2.getString(cursor2.getColumnIndex("descripcion")));
            establiment.setDestacado(cursor2.getInt(cursor2.getColumnIndex("destacado")));

            establiment.setDistanceText(distanceWork(cursor2.getDouble(cursor2.getColumnIndex("lat")), cursor2.getDouble(cursor2.getColumnIndex("lon"))));

            name = setPoiName(name);
            if (type != null) {
                type = type.trim();
                establiment.setTypeIcon(type);
                if (type.equals("piste")) {
                    icon = "poi_piste";
                } else if (type.equals("lift")) {
                    icon = "poi_chair_lift";
                } else {
                    icon = "poi_" + type;
                    if (fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName()) == 0) {
                        icon = "poi_generic";
                    }
                }
                int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                if (trad != 0) {
                    type = fragmentResources.getString(trad);
                }
                if (type.length() >= 2) {
                    type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                }
                if (name.isEmpty()) {
                    name = type;
                }
            } else {
                type = name;
            }

            int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());
            establiment.setTypeResource(typeResource);
            establiment.setName(name);
            establiment.setType(type);
            establiment.setIcon(icon);
            arrayEstabliments.add(establiment);
        }
    }

    /**
     * Adds one marker per item in arrayPois and records it in markerPOI. Each item's distance from
     * the current map centre lat/lon is stored truncated to a whole number; a marker that fails to
     * add is logged and the loop carries on.
     */
    public void drawPoisOnMap() {

        for (int i = 0; i < arrayPois.size(); i++) {
            ItemPOI itemPOI = arrayPois.get(i);
            BitmapDescriptor iPoiIcon = BitmapDescriptorFactory.fromResource(itemPOI.getTypeResource());

            double distance = Utils.distanceBetween(lat, lon, itemPOI.getLat(), itemPOI.getLon());
            itemPOI.setDistance((long) distance);

            try {
                Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(itemPOI.getLat(), itemPOI.getLon())).icon(iPoiIcon));
                markerPOI.put(marker, itemPOI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shops without an icon resource get poi_generic. Distances are set on every item, but markers
     * are added and recorded for taps only while the map exists.
     */
    public void drawShopsOnMap() {
        for (int i = 0; i < arrayEstabliments.size(); i++) {
            BitmapDescriptor iPoiIcon;
            ItemPOI itemPoi = arrayEstabliments.get(i);
            int typeResource = itemPoi.getTypeResource();
            if (typeResource != 0) {
                iPoiIcon = BitmapDescriptorFactory.fromResource(typeResource);
            } else {
                iPoiIcon = BitmapDescriptorFactory.fromResource(R.drawable.poi_generic);
            }

            double distance = Utils.distanceBetween(lat, lon, itemPoi.getLat(), itemPoi.getLon());
            itemPoi.setDistance((long) distance);

            if (map != null) {
                Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(itemPoi.getLat(), itemPoi.getLon())).icon(iPoiIcon));

                markerEstabliment.put(marker, itemPoi);
            }
        }
    }

    /**
     * Sets up the map and list tabs, coloured by season mode, selects the initial tab and keeps
     * showSearchBar and selectedTab in step with tab changes.
     */
    public void loadTabs() {
        int colorTab;
        int colorTabPressed;
        // Any season value other than "winter" uses the summer palette.
        if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) {
            colorTab = R.color.tab_off;
            colorTabPressed = R.color.tab_on;
        } else {
            colorTab = R.color.tab_off_summer;
            colorTabPressed = R.color.tab_on_summer;
        }

        // setup() must run before tabs are added when the TabHost comes from a layout rather than
        // a TabActivity.
        tabs = view.findViewById(android.R.id.tabhost);
        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec("Pestanya1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(fragmentResources.getString(R.string.SN_FF_labMap));
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Pestanya2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(fragmentResources.getString(R.string.SN_FF_labList));
        tabs.addTab(spec);

        tabs.setCurrentTab(selectedTab);

        // Every tab is painted unselected first, then the current one is repainted selected.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
            tabs.getTabWidget().getChildAt(i).setBackgroundColor(fragmentResources.getColor(colorTab));//for unselected tabs
            TextView tv = tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextColor(fragmentResources.getColor(R.color.tab_text));
        }
        tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundColor(fragmentResources.getColor(colorTabPressed)); //Selected Tab
        // Opening directly on the list tab enables the search item from the first menu build.
        if (tabs.getCurrentTabTag().equals("Pestanya2")) {
            showSearchBar = true;
        }


        final int finalColorTab = colorTab;
        final int finalColorTabPressed = colorTabPressed;
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                //for tab un selected state
                for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
                    tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(getString(finalColorTab))); //unselected
                }
                if (tabId.equals("Pestanya1")) {
                    showSearchBar = false;
                } else if (tabId.equals("Pestanya2")) {
                    showSearchBar = true;
                }

                // Toggling the flag off and on makes the host rebuild the options menu, adding or
                // removing the search item for the new tab.
                setHasOptionsMenu(false);
                setHasOptionsMenu(true);
                //for tab selected state
                tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundColor(Color.parseColor(getString(finalColorTabPressed)));
                selectedTab = tabs.getCurrentTab();
            }
        });
    }

    /**
     * Utils.
     */
    public String distanceWork(double pLat, double pLon) {
        double mylat = 0, mylon = 0;

        myLocation = getMyLastLocation();
        if (myLocation != null) {
            mylat = myLocation.getLatitude();
            mylon = myLocation.getLongitude();
        }

        double distanciaMetres = Utils.distanceBetween(pLat, pLon, mylat, mylon);
        String distanceText;
        if (distanciaMetres == Double.MAX_VALUE) {
            distanceText = "";
        } else {
            distanceText = UnitConverter.getMetersAndKilometersFromDistance(distanciaMetres);
        }
        return distanceText;
    }

    /**
     * Turns null into an empty string, trims, and upper-cases the first character when at least
     * two remain. Examples: " bar" gives "Bar", "x" stays "x", "  " gives "".
     */
    public String setPoiName(String name) {
        if (name == null) {
            name = "";
        } else {
            name = name.trim();
            if (name.length() >= 2) {
                name = name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
            }
        }
        return name;
    }


    /**
     * Getters.
     */
    public int getZoom() {
        return zoom;
    }

    /**
     * Setters.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public boolean isAccessingFromNavigator() {
        return accessingFromNavigator;
    }

    public void setAccessingFromNavigator(boolean accessingFromNavigator) {
        this.accessingFromNavigator = accessingFromNavigator;
    }

    /**
     * GoogleMaps methods
     **/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before loaders start, since their results draw on it and attach
        // listeners to it; buttons and marker taps are wired once it exists.
        carregarMapa(googleMap);
        initLoaders();
        setButtons();
        setOnClickActionsPois();
    }

    public void showProgressBar(boolean enable) {
        // Acts only while isFragmentActive is set; the bar is looked up once and then cached.
        if (isFragmentActive) {
            if (progressBar == null) {
                progressBar = view.findViewById(R.id.progress_bar);
            }

            if (enable) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keeps the latest reading of each sensor; both arrays are the event's own value arrays,
        // held by reference.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }

        // A rotation matrix needs both readings; getRotationMatrix returns false when it cannot
        // build one, and the heading is then left unchanged.
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                orientation = SensorManager.getOrientation(R, orientation);
                float azimut = orientation[0]; // orientation contains: azimut, pitch and roll
                // Azimuth in radians is converted to degrees and negated. Example: azimuth 1.5708
                // gives about -90.
                currentHeading = -azimut * 360 / (2 * 3.14159f);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The map is requested only after the superclass handles the connection, so onMapReady,
        // and with it all loading, starts from here.
        super.onConnected(connectionHint);
        mapView.getMapAsync(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix updates myLocation; the camera moves only in the two follow modes and only
        // once a map exists.
        super.onLocationChanged(location);
        Log.i("LOCATION", "onMyLocationChange");
        myLocation = location;
        if (map != null && location != null) {
            if (mapMode == MAP_MODE_FOLLOW_GPS) {
                activateGpsFollowing(location);
            } else if (mapMode == MAP_MODE_FOLLOW_GPS_HEADING) {
                activateGpsFollowingHeading(location);
            }
        }
    }

    private void activateGpsFollowing(Location location) {
        // Animates to the fix at zoom + 2 with the default bearing, which undoes any rotation left
        // by heading mode.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(this.zoom + 2).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    private void activateGpsFollowingHeading(Location location) {
        // Same as activateGpsFollowing, with the bearing set to the last compass heading from
        // onSensorChanged.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(this.zoom + 2).bearing(currentHeading).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate);
    }

    /*******Routes*********/
    private void getActiveRoutes(Cursor cursorRoutes) {
        // Adds each route to arraySlopesLifts with only id and name, plus an empty node list keyed
        // by id; no sort is done here.
        rutesAmbNodes = new ConcurrentHashMap<>();
        if (cursorRoutes.getCount() > 0) {
            cursorRoutes.moveToFirst();
            do {
                ItemPOI itemRuta = new ItemPOI();
                int id = cursorRoutes.getInt(cursorRoutes.getColumnIndex("_id"));
                String name = cursorRoutes.getString(cursorRoutes.getColumnIndex("name"));
                Log.i("result", "name: " + name);

                itemRuta.setId(id);
                itemRuta.setName(name);
                ItemPiste item = new ItemPiste(id, name);
                rutesAmbNodes.put(item, new ArrayList<ItemPisteNode>());

                arraySlopesLifts.add(itemRuta);
            } while (cursorRoutes.moveToNext());
        }
    }

    /**
     * Same as lift nodes, keyed by route_id; the first node sets the route's position but no
     * distance text.
     */
    private void getRoutesNodesFromDatabase(Cursor cursorRoutesNodes) {
        if (cursorRoutesNodes.getCount() > 0) {
            cursorRoutesNodes.moveToFirst();
            do {
                int id = cursorRoutesNodes.getInt(cursorRoutesNodes.getColumnIndex("route_id"));
                double lat = cursorRoutesNodes.getDouble(cursorRoutesNodes.getColumnIndex("lat"));
                double lon = cursorRoutesNodes.getDouble(cursorRoutesNodes.getColumnIndex("lon"));
                int nodeOrder = cursorRoutesNodes.getInt(cursorRoutesNodes.getColumnIndex("nodeOrder"));
                if (nodeOrder == 1) {
                    boolean found = false;
                    int i = 0;
                    while (!found && i < arraySlopesLifts.size()) {
                        ItemPOI item = arraySlopesLifts.get(i);
                        if (item.getId() == id) {
                            item.setLat(lat);
                            item.setLon(lon);
                            found = true;
                        }
                        i++;
                    }
                }
                ItemPisteNode item = new ItemPisteNode(id, lat, lon, nodeOrder);
                List<ItemPisteNode> llistaPistaNodes = rutesAmbNodes.get(new ItemPiste(id));
                if (llistaPistaNodes != null) {
                    llistaPistaNodes.add(item);
                    llistaSlopesLiftsNodes.add(item);
                }
            } while (cursorRoutesNodes.moveToNext());
        }
    }

    /**
     * Draws every route at width 3 in the freeride colour with alpha 125, regardless of opening
     * state. Unlike slopes and lifts it does not wait for the other drawing tasks:
     * routesNodesLoaded is already set when this runs, so segments are rebuilt from the whole
     * combined node list and tap selection is enabled as soon as routes are drawn.
     */
    private void drawRoutes() {
        new AsyncTask<Integer, Integer, ArrayList<ItemLine>>() {
            @Override
            protected ArrayList<ItemLine> doInBackground(Integer... params) {
                // Each task fills its own list; onPostExecute adds it to slopeLiftsLines.
                ArrayList<ItemLine> lines = new ArrayList<>();
                for (Map.Entry<ItemPiste, List<ItemPisteNode>> entry : rutesAmbNodes.entrySet()) {
                    ItemPiste lift = entry.getKey();
                    int alpha = 125;
                    int lineColor = fragmentResources.getColor(R.color.freeride_slope);
                    int argbLineColor = Color.argb(alpha, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
                    List<ItemPisteNode> llistaNodes = entry.getValue();
                    Log.i("result", "llistaNodes: " + llistaNodes.size());
                    ItemLine line = new ItemLine();
                    line.idPista = lift.getIdPiste();
                    line.lineOptions = new PolylineOptions();
                    line.lineOptions.zIndex(3.0f);
                    line.lineOptions.width(3);
                    line.lineOptions.color(argbLineColor);
                    line.setColor(argbLineColor);
                    for (int i = 0; i < llistaNodes.size() - 1; i++) {
                        ItemPisteNode nodeActual = llistaNodes.get(i);
                        LatLng latLngActual = new LatLng(nodeActual.getLat(), nodeActual.getLon());
                        ItemPisteNode nodeSeguent = llistaNodes.get(i + 1);
                        LatLng latLngSeguent = new LatLng(nodeSeguent.getLat(), nodeSeguent.getLon());
                        line.lineOptions.add(latLngActual, latLngSeguent);
                    }
                    lines.add(line);
                }
                Log.i("result", "slopeLiftsLines: " + lines.size());
                return lines;
            }

            @Override
            protected void onPostExecute(ArrayList<ItemLine> result) {
                if (isFragmentActive) {
                    slopeLiftsLines.addAll(result);
                    for (int i = 0; i < result.size(); i++) {
                        if (map != null && result.size() > 0) {
                            result.get(i).line = map.addPolyline(result.get(i).lineOptions);
                            Log.i("result", "addpolyline: ");
                        }
                    }
                    if (routesNodesLoaded) {
                        makeSlopesLiftsSegments();
                        configureSlopesLiftsSelection();
                    }
                }
            }
        }.execute();
    }


    /**
     * Opening state and installations methods.
     */
    private void getOpenInstallationsFromCursor(Cursor cursorOpenInstallations) {
        // Starts a fresh map each time; with no rows or no reference column it stays empty, so
        // every installation later defaults to state 1, and a repeated reference keeps the last
        // row's state.
        openingStatusHashMap = new HashMap<>();
        if (cursorOpenInstallations.getCount() > 0) {
            cursorOpenInstallations.moveToFirst();
            if (cursorOpenInstallations.getColumnIndex("reference") != -1) {
                do {
                    int reference = cursorOpenInstallations.getInt(cursorOpenInstallations.getColumnIndex("reference"));
                    int openingState = cursorOpenInstallations.getInt(cursorOpenInstallations.getColumnIndex("state"));
                    openingStatusHashMap.put(reference, openingState);
                } while (cursorOpenInstallations.moveToNext());
            }
        }
    }

    /**
     * Reads a mixed slopes-and-lifts cursor: a row whose difficulty is empty, or whose difficulty
     * column is missing so the catch leaves it empty, becomes a lift with the chair-lift icon; any
     * other becomes a piste with the plain piste icon and its difficulty. No opening state or
     * position is set here, and the list is sorted once at the end.
     */
    private void getSlopesLiftsFromDatabase(Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String difficulty = "";
                try {
                    difficulty = cursor.getString(cursor.getColumnIndex("difficulty"));
                } catch (Exception e) {

                }

                if (difficulty.isEmpty()) {//is lift
                    ItemPOI itemPoi = new ItemPOI();
                    String type = "lift";
                    itemPoi.setTypeIcon(type);
                    String icon = "poi_chair_lift";


                    int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                    if (trad != 0) {
                        type = fragmentResources.getString(trad);
                    }
                    if (type.length() >= 2) {
                        type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                    }
                    name = setPoiName(name);
                    if (name.isEmpty()) {
                        name = type;
                    }

                    int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());
                    itemPoi.setName(name);
                    itemPoi.setTypeResource(typeResource);
                    itemPoi.setType(type);
                    itemPoi.setIcon(icon);
                    itemPoi.setId(id);
                    arraySlopesLifts.add(itemPoi);

                } else {
                    ItemPOI itemPoi = new ItemPOI();
                    String type = "piste";
                    type = type.trim();
                    itemPoi.setTypeIcon(type);
                    String icon = "poi_piste";

                    int trad = fragmentResources.getIdentifier(type, "string", getActivity().getPackageName());
                    if (trad != 0) {
                        type = fragmentResources.getString(trad);
                    }
                    if (type.length() >= 2) {
                        type = type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);//primera en mayúscula
                    }

                    name = setPoiName(name);
                    if (name.isEmpty()) {
                        name = type;
                    }

                    int typeResource = fragmentResources.getIdentifier(icon, "drawable", getActivity().getPackageName());
                    itemPoi.setName(name);
                    itemPoi.setTypeResource(typeResource);
                    itemPoi.setType(type);
                    itemPoi.setIcon(icon);


                    itemPoi.setDifficulty(difficulty);
                    itemPoi.setId(id);
                    arraySlopesLifts.add(itemPoi);
                }
            } while (cursor.moveToNext());
            Collections.sort(arraySlopesLifts);
        }
    }
}
