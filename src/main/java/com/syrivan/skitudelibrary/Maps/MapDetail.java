/*
 * Hosts a MapView that shows one of three things, chosen from the fragment arguments in
 * onMapReady: contacts' positions, a single image marker, or points of interest near a location.
 * onCreate keeps the saved bundle for mapView.onCreate, and onResume, onPause and onDestroy pass
 * the lifecycle on to the MapView. onMapReady reads filterFF, geophotoUrl, lat and lon, sets up
 * and centres the map, then takes one branch. The lat and lon fields are shared state: they are
 * the camera centre, and the origin for POI distances and the POI database query. The loader
 * callbacks create no loader.
 */
package com.syrivan.skitudelibrary.Maps;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.CustomMarkers.IconGenerator;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.POIs.ItemPOI;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDetail extends LocationFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        OnMapReadyCallback
{
    /**
     * Drawn as a marker in the geophotoUrl branch; set through setImageBitmap and cleared in
     * onStop, so it must be set again before the map is ready.
     */
    private Bitmap imageBitmap;
    private MapView mapView;
    private GoogleMap map;
    private ArrayList<ItemPOI> poiArrayList;
    /**
     * Default 0.0; when arguments exist onMapReady overwrites both with the "lat"/"lon" arguments,
     * which read as 0.0 when absent, replacing any setter value.
     */
    private double lat = 0.0;
    private double lon = 0.0;
    /**
     * MapView needs its own onCreate call; this bundle, saved in onCreate, is handed to it in
     * onCreateView.
     */
    private Bundle savedInstanceBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedInstanceBundle = savedInstanceState;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        this.imageBitmap = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.map_detail, container, false);
        getActivity().setTitle(R.string.LAB_POI);

        mapView = (MapView)view.findViewById(R.id.map);
        // getMapAsync later calls onMapReady on this fragment, where all drawing starts.
        mapView.onCreate(savedInstanceBundle);
        mapView.getMapAsync(this);

        return view;

    }

    private void putImageOnMap(double lat, double lon)
    {
        // Does nothing if no bitmap was set or the map is not ready yet.
        if(imageBitmap != null && map != null)
        {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory.fromBitmap(imageBitmap)));
        }
    }

    /**
     * doInBackground posts the stored username and sessionid and always returns true.
     * onPostExecute runs on the UI thread: it adds contact markers when a response arrived, and
     * recentres on lat/lon either way.
     */
    private void carregarMapaFF() {

        new AsyncTask<Integer, Integer, Boolean>() {

            JSONObject jsonLocContacts;

            @Override
            protected Boolean doInBackground(Integer... params) {
                Activity a = getActivity();
                // If the fragment is detached, no request is made and jsonLocContacts stays null,
                // so only the recentring happens.
                if(a != null){
                    try {
                        jsonLocContacts = getLocationFromContacts(SharedPreferencesHelper.getInstance(context).getString("username", ""),
                                SharedPreferencesHelper.getInstance(context).getString("sessionid", ""), a.getApplicationContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (jsonLocContacts != null) {
                    putContactsToMap(jsonLocContacts, SharedPreferencesHelper.getInstance(context).getString("username", ""), SharedPreferencesHelper.getInstance(context).getString("sessionid", ""));
                }
                setMapCenterTo(lat, lon);
            }

        }.execute();
    }

    private JSONObject getLocationFromContacts(String username, String sessionid, Context context) throws JSONException {

        JSONObject jsonLocContacts;
        // Credentials go as form parameters of a POST, and the JSON reply is returned as is.
        ContentValues params = new ContentValues();
        params.put("username", username);
        params.put("sessionid", sessionid);

        jsonLocContacts = HTTPFunctions.makePostUrlRequestJsonObject(
                "https://data.contacts-service.example/ff/getContactsWithPositionIncludeOffline.php?", params, getActivity());
        return jsonLocContacts;
    }

    private void putContactsToMap(JSONObject jsonLocContacts, String username, String sessionId){

        if(jsonLocContacts != null)
        {
            String response = "";
            try {
                // A missing "result" key leaves response as "", so nothing is drawn.
                response = jsonLocContacts.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(response.equals("success"))
            {
                JSONArray LocContacts = null;
                try {
                    LocContacts = jsonLocContacts.getJSONArray("contacts");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for(int i = 0; i < LocContacts.length(); i++)
                {
                    JSONObject ObjectContact;
                    try{
                        ObjectContact = (JSONObject)LocContacts.get(i);

                        // -1 marks a missing coordinate; a contact missing lat or lon gets no
                        // marker. For example, {"lat":41.2,"username":"x"} is skipped.
                        double userLat = ObjectContact.optDouble("lat", -1);
                        double userLon = ObjectContact.optDouble("lon", -1);
                        String nameContact = ObjectContact.getString("username");

                        if (activity != null)
                        {
                            // Each marker is a generated bitmap labelled with the contact's
                            // username.
                            IconGenerator iconInici = new IconGenerator(activity);
                            iconInici.setStyle(4);
                            Bitmap markerInici = iconInici.makeIcon(nameContact);

                            if(userLat != -1 && userLon != -1)
                            {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(userLat, userLon))
                                        .icon(BitmapDescriptorFactory.fromBitmap(markerInici)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void loadGoogleMap(GoogleMap googleMap)
    {
        // Assigned before the Play services check, so the branches in onMapReady can add markers
        // even when the setup below is skipped.
        map = googleMap;

        // Hybrid type, the my-location layer and centring are applied only when Play services
        // reports SUCCESS.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.setMyLocationEnabled(true);
            // The blue location dot is shown, but the button that recentres on it is hidden.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            setMapCenterTo(this.lat, this.lon);
        }

    }

    private void setMapCenterTo(double lat, double lon)
    {
        // Every recentring in this class uses this fixed zoom of 15.
        final float zoom = 15.0f;
        CameraUpdate gMapCenter = CameraUpdateFactory.newLatLngZoom(new LatLng(lat ,lon), zoom);
        // The camera update is built first, but it is applied only once the map exists.
        if(map != null)
            map.moveCamera(gMapCenter);
    }

    /**
     * For each POI, makes a copy carrying its distance from this.lat/this.lon, truncated to long.
     * It adds a marker with the type's icon resource and keys the copy by that marker in a local
     * map.
     */
    private void drawPoisOnMap()
    {
        HashMap<Marker, ItemPOI> markerPOI = new HashMap<>();

        for(int i = 0; i < poiArrayList.size(); i++)
        {
            ItemPOI itemPoi = poiArrayList.get(i);

            String type = itemPoi.getType();
            String name = itemPoi.getName();
            double lat = itemPoi.getLat();
            double lng = itemPoi.getLon();
            final int id = itemPoi.getId();
            final String url_info =  itemPoi.getUrl_info();
            int iconRes = itemPoi.getTypeResource();

            final ItemPOI itemPOI = new ItemPOI();
            itemPOI.setType(type);
            itemPOI.setName(name);
            itemPOI.setLat(lat);
            itemPOI.setLon(lng);
            itemPOI.setId(id);
            itemPOI.setUrl_info(url_info);
            itemPOI.setTypeResource(iconRes);

            double distance = Utils.distanceBetween(this.lat, this.lon, lat, lng);
            itemPOI.setDistance((long) distance);

            if(map != null){
                Marker myLocMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromResource(iconRes)));
                markerPOI.put(myLocMarker, itemPOI);
            }

        }
    }

    /**
     * Scales the longer side to 80 px and the other side in proportion, using integer steps
     * through 800. Example: 1600x1200 gives 1200*800/1600=600, then 600*80/800=60, so 80x60;
     * 1000x2000 gives 40x80. Square images take the else branch.
     */
    private Bitmap resizeBitmap(Bitmap bitmap)
    {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        int wReal;
        int hReal;

        if(bWidth>bHeight)
        {
            wReal = 800;
            int facReal = bHeight*wReal/bWidth;
            int wThumb = 80;
            int facThumb = facReal*wThumb/wReal;
            wReal = wThumb;
            hReal = facThumb;
        }
        else
        {
            hReal = 800;
            int facReal = bWidth*hReal/bHeight;
            int hThumb = 80;
            int facThumb = facReal*hThumb/hReal;
            hReal = hThumb;
            wReal = facThumb;
        }
        return Bitmap.createScaledBitmap(bitmap, wReal, hReal, true);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Returns null, so this fragment starts no loader of its own.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        boolean filterFF = false;
        String geophotoUrl = "";
        // With no arguments, the flags keep their defaults and lat/lon keep their current field
        // values, which leads to the POI branch.
        Bundle bundle  = this.getArguments();
        if(bundle != null)
        {
            filterFF = bundle.getBoolean("filterFF",false);
            geophotoUrl = bundle.getString("geophotoUrl", "");
            lat = bundle.getDouble("lat");
            lon = bundle.getDouble("lon");
        }

        loadGoogleMap(googleMap);

        if(filterFF){
            carregarMapaFF();
        }else if(!geophotoUrl.isEmpty()){
            // Reads the same lat/lon arguments again; the bundle exists here because geophotoUrl
            // can only be non-empty if it did.
            putImageOnMap(this.getArguments().getDouble("lat"), this.getArguments().getDouble("lon"));
        }else{
            // POIs are queried around the argument location, and drawPoisOnMap reuses those fields
            // for distances.
            poiArrayList = DataBaseHelperBratadexPois_Dynamic.getInstance(activity.getApplicationContext())
                    .getPoisFromDatabase(activity.getApplicationContext(),this.lat, this.lon);
            drawPoisOnMap();
        }
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
