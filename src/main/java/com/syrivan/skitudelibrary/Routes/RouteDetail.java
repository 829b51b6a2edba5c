/*
 * Shows one route's detail screen. The route's arguments are read in onCreate, and the layout and
 * MapView are built once in onCreateView. onMapReady starts the LOADROUTE loader, whose cursor
 * fills routePoints before the start and end markers and a yellow polyline are drawn. setLayout,
 * called from onMapReady, starts the LOADINFOROUTE loader that fills the text fields and an HTML
 * description, and it wires the map buttons. Location updates from the map and from
 * LocationFragment move the camera only in a following mode, and accelerometer plus magnetometer
 * readings keep currentHeading current for the heading-following camera.
 */
package com.syrivan.skitudelibrary.Routes;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackingActivities.WrappingSlidingDrawer;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.commonsware.cwac.loaderex.SQLiteCursorLoader;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RouteDetail extends LocationFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback, SensorEventListener {

	/**
	 * Values of mapMode; the find-me button steps through them in the order 1, 2, 3 and then back
	 * to 1.
	 */
	private static final int MAP_MODE_STATIC = 1;
	private static final int MAP_MODE_FOLLOW_GPS = 2;
	private static final int MAP_MODE_FOLLOW_GPS_HEADING = 3;
	/**
	 * Key under which the MapView's own state bundle is nested inside the fragment's saved state.
	 */
	private static final String BUNDLE_KEY_MAP_STATE = "mapData";

	/**
	 * Loader ids given to the LoaderManager and switched on in onCreateLoader and onLoadFinished;
	 * they must differ so both loaders can exist at the same time.
	 */
	protected static final int LOADROUTE = 4;
	protected static final int LOADINFOROUTE = 8;

	/**
	 * Base zoom for setMapCenterTo; the GPS-following camera uses zoom + 2, which is 16 with this
	 * default.
	 */
	protected int zoom = 14;

	/**
	 * Updated by both location callbacks and by the find-me button; it stays null until some fix
	 * is known.
	 */
	public Location myLocation = null;

	private String routeName;
	private long idWay;

	double lat;
	double lon;
	private String ref;
	private String time;
	String difficulty;
	String length;
	String type;

	/**
	 * First and last route nodes in nodeOrder, set by loadRouteFromDB; both stay null when the
	 * route has no nodes, so paintWays then adds no markers and setTrackPosition leaves the camera
	 * alone.
	 */
	private LatLng firstTrackPointGM;
	private LatLng lastTrackPointGM;

	Resources res;

	/**
	 * Inflated once and kept, so later calls to onCreateView return the same view tree and
	 * MapView.
	 */
	private View view;
	/**
	 * Appended to by loadRouteFromDB in node order and drawn by paintWays as consecutive segments.
	 */
	private ArrayList<LatLng> routePoints = new ArrayList<LatLng>();

	Activity currentActivity;

	Bundle savedState;
	
	/*
	 * mapa y vistas
	 */
	MapView mapView;
	/**
	 * Null until onMapReady supplies it.
	 */
	GoogleMap googleMap;

	TextView roteDesc;
	TextView textDificulty;
	TextView textDistance;
	TextView textTime;

	ImageView routeImage;
	
	String username = "";
	
	/*
	 * Camera mode of the map: static, following the GPS position, or
	 * following the GPS position with the compass heading
	 */
	private int mapMode = MAP_MODE_STATIC;

	private SensorManager mSensorManager;
	private Sensor magneticSensor;
	private Sensor accelerometerSensor;

	/**
	 * Compass heading in degrees from onSensorChanged, used as the camera bearing in
	 * heading-following mode; it stays 0 until both sensors have reported.
	 */
	private float currentHeading = 0;

	/**
	 * Latest raw readings of the accelerometer and magnetometer; a heading is computed only once
	 * both are non-null.
	 */
	private float[] mGravity = null;
	private float[] mGeomagnetic = null;

	// make sure you call mapView lifecycle methods as below

	@Override
	public final void onLowMemory() {
		mapView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		savedState = savedInstanceState;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		checkConnectionQuality = true;
		super.onCreate(savedInstanceState);

		currentActivity = getActivity();
		res = getResources();

		Bundle bundle = this.getArguments();
		// Seeds myLocation with LocationFragment's last known fix, so a value can exist before any
		// location update arrives.
		myLocation = this.getMyLastLocation();

		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		// The sensors are looked up once here; they are registered in onResume and unregistered in
		// onPause.
		magneticSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accelerometerSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Without arguments every route field keeps its default, so idWay is 0 and ref is null
		// when the loaders build their queries.
		if (bundle != null) {

			idWay = bundle.getLong("IDROUTE");
			lat = bundle.getLong("lat");
			lon = bundle.getLong("lon");
			ref = bundle.getString("ref");
			routeName = bundle.getString("name");
			difficulty = bundle.getString("difficulty");
			type = bundle.getString("type");
			time = bundle.getString("time");
			length = bundle.getString("length");
			username = bundle.getString("username");
			sendScreenNameToAnalytics("Data - Route Detail", idWay + "");

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Built only on the first call; later calls reuse the view and its MapView, so the map is
		// not created twice.
		if (view == null) {

			view = inflater.inflate(R.layout.route_detail_google, container,
					false);

			// In the Bratadex build the sub bar is hidden and the options menu is used instead.
			if (getString(R.string.app_type).equals("Bratadex")) {

				RelativeLayout subBar = (RelativeLayout) view
						.findViewById(R.id.subbar_bratadex);
				subBar.setVisibility(View.GONE);
				setHasOptionsMenu(true);
			}

			if (savedInstanceState != null) {
				savedState = savedInstanceState;
			}

			// Gets the MapView from the XML layout and creates it

			mapView = (MapView) view.findViewById(R.id.mapview);
			// onMapReady is called back later with the map, so no map work happens here.
			mapView.getMapAsync(this);

			// Only the nested map bundle stored by onSaveInstanceState is handed to the MapView;
			// on a fresh start it is null.
			Bundle mapState = null;
			if (savedInstanceState != null) {
				mapState = savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE);

			}
			mapView.onCreate(mapState);

			WrappingSlidingDrawer mDrawer = (WrappingSlidingDrawer) view
					.findViewById(R.id.sliding_drawer);
			mDrawer.animateOpen();

		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The MapView writes into a bundle of its own, nested under BUNDLE_KEY_MAP_STATE, so
		// onCreateView can give back exactly that bundle.
		Bundle mapState = new Bundle();
		mapView.onSaveInstanceState(mapState);
		outState.putBundle(BUNDLE_KEY_MAP_STATE, mapState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		// Both sensors report to this fragment; onPause removes the two registrations in one call.
		mSensorManager.registerListener(this, magneticSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, accelerometerSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Unregistering by listener alone removes it from every sensor, so no readings arrive
		// while the fragment is paused.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {

		if (map != null) {
			googleMap = map;

			// Satellite imagery is chosen only when Play services report success; otherwise the
			// map keeps its default type.
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(currentActivity) == ConnectionResult.SUCCESS) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}

			// If the route loader is already started, it is restarted so its results reach this
			// map; otherwise initLoader creates it or reuses an existing one.
			Loader<Object> l = getLoaderManager().getLoader(LOADROUTE);
			if (l != null && l.isStarted()) {
				getLoaderManager().restartLoader(LOADROUTE, null, this);
			} else {
				getLoaderManager().initLoader(LOADROUTE, null, this);
			}

			// Fixes from the map layer move the camera only in the two following modes; in static
			// mode they are just recorded.
			googleMap
					.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						@Override
						public void onMyLocationChange(Location location) {
							Log.i("LOCATION", "onMyLocationChange");
							myLocation = location;

							if (googleMap != null && myLocation != null) {

								if (mapMode == MAP_MODE_FOLLOW_GPS) {
									activateGpsFollowing(myLocation);
								} else if (mapMode == MAP_MODE_FOLLOW_GPS_HEADING) {
									activateGpsFollowingHeading(myLocation);
								}

							}

						}
					});

			// Any tap on the map drops back to static mode, so the user can pan without the camera
			// snapping back to the GPS position.
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					changeMapGpsFollowingMode(MAP_MODE_STATIC);
				}

			});

			// Runs only once a non-null map has arrived; it starts the info loader and wires the
			// map buttons.
			setLayout();
		}
	}

	/**
	 * Animates to the fix at zoom + 2; no bearing is set, so the builder's default of 0 keeps
	 * north at the top.
	 */
	private void activateGpsFollowing(Location myLocation) {

		CameraPosition cameraPosition = new CameraPosition.Builder().target(
				new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
				.zoom(zoom + 2).build();

		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(cameraPosition);

		googleMap.animateCamera(update);
	}

	/**
	 * Like activateGpsFollowing, but rotates the map to the latest currentHeading so the device's
	 * facing direction points up.
	 */
	private void activateGpsFollowingHeading(Location myLocation) {

		CameraPosition cameraPosition = new CameraPosition.Builder().target(
				new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
				.zoom(zoom + 2).bearing(currentHeading).build();

		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(cameraPosition);

		googleMap.animateCamera(update);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		SQLiteCursorLoader loader = null;

		DataBaseHelperBratadexTracking
				.getInstance(currentActivity.getApplicationContext());
		DataBaseHelperBratadexPois_Dynamic skitudepois = DataBaseHelperBratadexPois_Dynamic
				.getInstance(currentActivity.getApplicationContext());

		switch (id) {
		case LOADROUTE:

			// Node rows of this route from the POI database, ordered by nodeOrder so the polyline
			// follows the route's sequence.
			String SQL_STATEMENT = "select * from RouteNode WHERE route_id = '"
					+ idWay + "' ORDER BY nodeOrder";
			loader = new SQLiteCursorLoader(currentActivity, skitudepois,
					SQL_STATEMENT, null);

			break;

		case LOADINFOROUTE:
			DataBaseHelperBratadexRTDATA bratadexRTDATA = DataBaseHelperBratadexRTDATA
					.getInstance(currentActivity);
			// The route's description page for its reference in the app language, with both values
			// bound as query arguments.
			String SQL_STATEMENT2 = "SELECT * FROM pages WHERE referencia = ?  AND idioma = ?";
			String[] args = new String[] { String.valueOf(ref),
					String.valueOf(Utils.getLang(currentActivity)) };
			loader = new SQLiteCursorLoader(currentActivity, bratadexRTDATA,
					SQL_STATEMENT2, args);
			break;
		}

		// An id other than the two loader ids returns null.
		return loader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
		// Points must be loaded first, because setTrackPosition and paintWays read
		// firstTrackPointGM, lastTrackPointGM and routePoints.
		case LOADROUTE:
			loadRouteFromDB(cursor);
			setTrackPosition(googleMap);
			paintWays(googleMap);
			break;

		case LOADINFOROUTE:
			loadRouteInfo(cursor);
			break;

		}
	}

	/**
	 * No cursor is kept after onLoadFinished, since the data is copied into fields and views, so
	 * there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Treats time as seconds since the epoch and multiplies it by 1000 for the milliseconds that
	 * Calendar expects.
	 */
	private String getDate(long time) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(time * 1000);
		return DateFormat.format("dd-MM-yyyy", cal).toString();
	}

	private void setLayout() {

		// Same restart-or-init pattern as the route loader in onMapReady.
		Loader<Object> l = getLoaderManager().getLoader(LOADINFOROUTE);
		if (l != null && l.isStarted()) {
			getLoaderManager().restartLoader(LOADINFOROUTE, null, this);
		} else {
			getLoaderManager().initLoader(LOADINFOROUTE, null, this);
		}

		ImageView buttonLayers = (ImageView) view
				.findViewById(R.id.buttonLayers);
		// The layers button cycles HYBRID (or the satellite type set in onMapReady), NORMAL,
		// TERRAIN, HYBRID.
		buttonLayers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (googleMap != null
						&& GooglePlayServicesUtil
								.isGooglePlayServicesAvailable(currentActivity) == ConnectionResult.SUCCESS) {
					if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID || googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					} else {
						if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
							googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						} else {
							if (googleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
								googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
							}
						}
					}
				}

			}
		});

		ImageView buttonReturnCenter = (ImageView) view
				.findViewById(R.id.buttonMyEnterPosition);
		buttonReturnCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-centers on the route's start at zoom 12, not on the user.
				setTrackPosition(googleMap);
			}
		});

		ImageView buttonFindMe = (ImageView) view
				.findViewById(R.id.buttonMyPosition);
		buttonFindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// -1 advances to the next mode rather than setting one; the map is then centered
				// once on the last known fix, and later fixes keep following if the new mode is a
				// following mode.
				changeMapGpsFollowingMode(-1);

				myLocation = getMyLastLocation();
				if (myLocation != null) {
					setMapCenterTo(myLocation.getLatitude(),
							myLocation.getLongitude());
				}
			}
		});

	}

	/**
	 * Metodo para mover la posicion del mapa a las coordenadas indicadas
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void setMapCenterTo(double latitude, double longitude) {
		Log.i("POISFRAGMENTMAP", "setMapCenterTo: ");
		// Create a LatLng object for the current location
		LatLng latLng = new LatLng(latitude, longitude);
		// Moves at once, without animation, at the base zoom, unlike the following modes, which
		// animate at zoom + 2.
		CameraUpdate gMapCenter = CameraUpdateFactory.newLatLngZoom(latLng,
				zoom);

		if (googleMap != null && gMapCenter != null) {
			googleMap.moveCamera(gMapCenter);
		}

	}

	/**
	 * -1 cycles static, follow GPS, follow GPS with heading and back to static; any other value is
	 * stored as given. The find-me button's background is then set to match, and a value outside
	 * the three constants changes no image.
	 */
	private void changeMapGpsFollowingMode(int mode) {

		if (mode != -1) {
			mapMode = mode;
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

		ImageView buttonFindMe = (ImageView) view
				.findViewById(R.id.buttonMyPosition);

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

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The event arrays are kept as they are; the newest reading of each sensor is combined
			// whenever either sensor reports.
			mGravity = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values;
		}
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
					mGeomagnetic);
			// When no rotation matrix can be built, the previous heading is kept.
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				float azimut = orientation[0]; // orientation contains: azimut,
												// pitch and roll
				currentHeading = azimut * 360.0f / (2.0f * 3.14159f);
			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// location listener from LocationFragment
	@Override
	public void onLocationChanged(Location location) {
		// Same following logic as the map's own location listener, so fixes from either source
		// move the camera.
		super.onLocationChanged(location);

		Log.i("LOCATION", "onMyLocationChange");
		myLocation = location;

		if (googleMap != null && location != null) {
			if (mapMode == MAP_MODE_FOLLOW_GPS) {
				activateGpsFollowing(myLocation);
			} else if (mapMode == MAP_MODE_FOLLOW_GPS_HEADING) {
				activateGpsFollowingHeading(myLocation);
			}
		}

	}

	private void loadRouteInfo(Cursor cursorInfoRoute) {

		Log.i("POI", "loadRouteInfo");

		currentActivity.setTitle(routeName);

		// The description is shown only when a page row exists; with none, the WebView is left as
		// it was.
		if (cursorInfoRoute.getCount() > 0) {
			cursorInfoRoute.moveToFirst();

			String description = cursorInfoRoute.getString(cursorInfoRoute
					.getColumnIndex("descripcio"));
			setWebview(description);
		}

		roteDesc = (TextView) view.findViewById(R.id.challengeTextView);
		textDificulty = (TextView) view.findViewById(R.id.textViewDificulty);
		textDistance = (TextView) view.findViewById(R.id.textViewDistance);
		textTime = (TextView) view.findViewById(R.id.textViewTime);
		routeImage = (ImageView) view.findViewById(R.id.challengeImageView);

		ImageView iconDifficulty = (ImageView) view
				.findViewById(R.id.imageViewDifficulty);

		textDistance.setText(length);
		textTime.setText(time);
		roteDesc.setText(routeName);

		// The drawable is looked up by name at run time as icon_bar_ plus the route type; a name
		// with no matching drawable yields id 0.
		int icon_id = res.getIdentifier("icon_bar_" + type, "drawable",
				currentActivity.getPackageName());
		routeImage.setImageResource(icon_id);

		// Icon: undefinedDifficulty shows undefined, medium or medium-hard shows blue, hard shows
		// red, very hard shows black, and any other value, including low, shows green. Label:
		// undefinedDifficulty, low, medium and hard get their own texts, and every other value,
		// including medium-hard and very hard, gets the very-high label.
		if (difficulty != null) {

			if (difficulty.equals("undefinedDifficulty")) {
				iconDifficulty
						.setImageResource(R.drawable.icon_difficulty_undefined);
			} else {
				if (difficulty.equals("medium")
						|| difficulty.equals("medium-hard")) {
					iconDifficulty
							.setImageResource(R.drawable.icon_difficulty_blue);
				} else {
					if (difficulty.equals("hard")) {
						iconDifficulty
								.setImageResource(R.drawable.icon_difficulty_red);
					} else {
						if (difficulty.equals("very hard")) {
							iconDifficulty
									.setImageResource(R.drawable.icon_difficulty_black);
						} else {
							iconDifficulty
									.setImageResource(R.drawable.icon_difficulty_green);
						}
					}
				}

			}

			if (difficulty.equals("undefinedDifficulty")) {
				textDificulty.setText(res
						.getString(R.string.LAB_UNDEFINED));
			} else {
				if (difficulty.equals("low")) {
					textDificulty.setText(res
							.getString(R.string.LAB_DIFFICULTY_BAIXA));
				} else {
					if (difficulty.equals("medium")) {
						textDificulty.setText(res
								.getString(R.string.LAB_DIFFICULTY_MITJANA));
					} else {
						if (difficulty.equals("hard")) {
							textDificulty.setText(res
									.getString(R.string.LAB_DIFFICULTY_ALTA));
						} else {
							textDificulty.setText(res
									.getString(R.string.LAB_DIFFICULTY_MOLT_ALTA));
						}
					}
				}
			}

		} else {
			// A null difficulty shows both the undefined icon and the undefined label.
			iconDifficulty
					.setImageResource(R.drawable.icon_difficulty_undefined);
			textDificulty.setText(res
					.getString(R.string.LAB_UNDEFINED));
		}
	}

	/**
	 * Copies each node row into routePoints and remembers the first and last; an empty cursor
	 * leaves routePoints and both track points unchanged.
	 */
	private void loadRouteFromDB(Cursor cursorRoutes) {
		boolean firstPoint = true;
		cursorRoutes.moveToFirst();

		if (cursorRoutes.getCount() > 0)
			do {
				Double lat = cursorRoutes.getDouble(cursorRoutes
						.getColumnIndex("lat"));
				Double lng = cursorRoutes.getDouble(cursorRoutes
						.getColumnIndex("lon"));

				LatLng p = new LatLng(lat, lng);
				routePoints.add(p);
				if (firstPoint) {
					firstPoint = false;

					firstTrackPointGM = p;
				}

				lastTrackPointGM = p;

			} while (cursorRoutes.moveToNext());

	}

	private void paintWays(GoogleMap map) {

		if (map != null) {
			PolylineOptions poliOptions = new PolylineOptions();
			MarkerOptions markerOptions = new MarkerOptions();

			Log.i("TrackPointGM", "firstTrackPointGM: " + firstTrackPointGM);

			// One MarkerOptions serves both markers, and each addMarker takes its position and
			// icon at call time; with a single node, both markers sit on the same point.
			if (firstTrackPointGM != null) {

				markerOptions
						.position(firstTrackPointGM)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.resource_rutainici));
				map.addMarker(markerOptions);

				markerOptions
						.position(lastTrackPointGM)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.resource_rutafinal));
				map.addMarker(markerOptions);

			}

			LatLng src;
			LatLng dest;
			// Each segment adds both of its endpoints, so inner points repeat without changing the
			// drawn line; with fewer than two points, an empty polyline is added.
			for (int i = 0; i < routePoints.size() - 1; i++) {
				src = routePoints.get(i);
				dest = routePoints.get(i + 1);
				poliOptions
						.add(new LatLng(src.latitude, src.longitude),
								new LatLng(dest.latitude, dest.longitude))
						.width(5).color(Color.YELLOW);

			}
			map.addPolyline(poliOptions);

		}

	}

	/**
	 * Centers on the first point at a fixed zoom of 12, falling back to the last point; with no
	 * points loaded, the camera is not moved.
	 */
	private void setTrackPosition(GoogleMap map) {
		CameraUpdate gMapCenter = null;

		if (firstTrackPointGM != null) {
			gMapCenter = CameraUpdateFactory.newLatLngZoom(firstTrackPointGM,
					12);
		} else {
			if (lastTrackPointGM != null) {
				gMapCenter = CameraUpdateFactory.newLatLngZoom(lastTrackPointGM,
						12);
			}
		}

		if (gMapCenter != null && map != null) {
			map.moveCamera(gMapCenter);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setWebview(String description) {

		// Enables JavaScript and wide-viewport overview mode so the HTML page fits the view's
		// width, with pinch zoom but no on-screen zoom buttons.
		WebView webview = (WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webview.loadData(description, "text/html; charset=UTF-8", null);
	}

}
