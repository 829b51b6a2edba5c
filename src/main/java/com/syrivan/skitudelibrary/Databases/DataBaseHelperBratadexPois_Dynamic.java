/*
 * Reads one resort's downloaded map database to answer the app's location questions: which points
 * of interest lie near a position, which circular areas should raise an alert on entry, and the
 * outlines of the polygon POI areas. A single shared instance is kept and rebuilt whenever the
 * launcher's resort id changes, so callers always query the current resort's file. Each query
 * first checks that its table exists and returns nothing when it does not. unzipDB swaps in a
 * fresh download of the file. Every database method is synchronized on the instance, so a download
 * and a query never overlap.
 */
package com.syrivan.skitudelibrary.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.POIs.ItemPOI;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The map of the current resort: points of interest, slopes, lifts and routes with their nodes,
 * the navigator's graph and the POI notification areas. One database per resort, downloaded
 * from the server.
 */
public class DataBaseHelperBratadexPois_Dynamic extends DownloadedDataBase {

    /** POIs farther than this from the point are not "near" it, in metres. */
    private static final double NEAR_DISTANCE = 1000;
    /**
     * The shared instance, tied to the resort id it was built for; getInstance replaces it when
     * the current resort differs.
     */
    private static DataBaseHelperBratadexPois_Dynamic PoisInstance;
    /**
     * Fixed at construction; it names the file, POIS_<id>.db, and builds the download address.
     */
    private final int idResort;
    /**
     * True only while unzipDB runs; isDownloading() is not synchronized, so it can be read while
     * the download holds the lock.
     */
    private boolean isDownloading = false;

    private DataBaseHelperBratadexPois_Dynamic(Context context, int idResort) {
        super(context, "POIS_" + idResort + ".db", "PoisDynamic");
        this.idResort = idResort;
    }

    /**
     * @return the helper of the current resort's database
     */
    public static synchronized DataBaseHelperBratadexPois_Dynamic getInstance(Context context) {
        // Example: the instance was built for resort 12 and the launcher now reports 15, so a new
        // helper on POIS_15.db replaces it. The application context is used because the instance
        // outlives any single screen.
        if (PoisInstance == null || PoisInstance.idResort != Globalvariables.getidLauncher())
            PoisInstance = new DataBaseHelperBratadexPois_Dynamic(context.getApplicationContext(), Globalvariables.getidLauncher());
        return PoisInstance;
    }

    @Override
    public synchronized SQLiteDatabase getMyDataBase() {
        return super.getMyDataBase();
    }

    public synchronized boolean existTableInBratadexPoisDynamic(String taula) {
        return existTable(taula);
    }

    /* Descarrega la base de dades del servidor i substitueix l'actual */
    public synchronized void unzipDB(Context context) {
        // The flag is set before and cleared after the download, whether or not
        // replaceWithDownload succeeds, since its result is ignored.
        isDownloading = true;
        replaceWithDownload("https://data.resortapp.example/pois/db/POIS_" + idResort + ".db.zip");
        isDownloading = false;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * @return the points of interest within NEAR_DISTANCE of the point, nearest first
     */
    public synchronized ArrayList<ItemPOI> getPoisFromDatabase(Context context, double lat, double lon) {
        ArrayList<ItemPOI> pois = new ArrayList<>();
        // An empty list, not an error, when the file has no POI table.
        if (!existTableInBratadexPoisDynamic("POI")) return pois;
        // Keeps the rows for the user's season (default "winter"), rows marked 'always' and rows
        // with no season at all.
        Cursor cursor = getMyDataBase().rawQuery("SELECT * FROM POI WHERE timeofyear IN (?, 'always') OR timeofyear IS NULL",
                new String[]{SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter")});
        while (cursor.moveToNext()) {
            ItemPOI poi = new ItemPOI();
            poi.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            poi.setName(cursor.getString(cursor.getColumnIndex("name")));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            poi.setType(type);
            poi.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
            poi.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
            poi.setUrl_info(cursor.getString(cursor.getColumnIndex("url_info")));
            // getIdentifier returns 0 when no drawable poi_<type> exists, and that is when the
            // generic icon is used instead.
            int icon = context.getResources().getIdentifier("poi_" + type, "drawable", context.getPackageName());
            poi.setTypeResource(icon != 0 ? icon : context.getResources().getIdentifier("poi_generic", "drawable", context.getPackageName()));
            double distance = Utils.distanceBetween(lat, lon, poi.getLat(), poi.getLon());
            // The kept distance is truncated for sorting, but the filter below compares the exact
            // value. For example, 999.7 passes the 1000 limit and is stored as 999.
            poi.setDistance((long) distance);
            if (distance <= NEAR_DISTANCE) pois.add(poi);
        }
        cursor.close();
        // Ascending distance, so the nearest POI comes first.
        Collections.sort(pois, new Comparator<ItemPOI>() {
            @Override
            public int compare(ItemPOI a, ItemPOI b) {
                return Long.compare(a.getDistance(), b.getDistance());
            }
        });
        return pois;
    }

    /**
     * Builds the circular geofences of the resort's POI notification areas, and keeps each area's
     * data (id, POI, message and message group) in Globalvariables for the geofence service.
     */
    public synchronized ArrayList<Geofence> addResortCircularGeofences() throws JSONException {
        ArrayList<Geofence> geofences = new ArrayList<>();
        ArrayList<JSONObject> areas = new ArrayList<>();
        // Without the table, Globalvariables still gets an empty list, which clears any areas set
        // earlier.
        if (existTableInBratadexPoisDynamic("poi_geofences")) {
            Cursor cursor = getMyDataBase().rawQuery("SELECT * FROM poi_geofences", null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                // The row's _id is the geofence request id and also the area's "id" key below,
                // which ties a triggered geofence to its data. Geofences never expire and fire
                // only on entry.
                geofences.add(new Geofence.Builder()
                        .setRequestId(id)
                        .setCircularRegion(cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lon")),
                                cursor.getFloat(cursor.getColumnIndex("radius")))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build());
                JSONObject area = new JSONObject();
                area.put("id", id);
                area.put("idResort", idResort);
                area.put("idPoi", cursor.getInt(cursor.getColumnIndex("idPoi")));
                area.put("message", cursor.getString(cursor.getColumnIndex("message")));
                area.put("message_group", cursor.getString(cursor.getColumnIndex("message_group")));
                areas.add(area);
            }
            cursor.close();
        }
        Globalvariables.setGeofenceList(areas);
        return geofences;
    }

    /**
     * Fills the lists with the resort's POI areas (polygons of the map with a message for whoever
     * enters them): each area's data, as addResortCircularGeofences keeps it, and its outline.
     */
    public synchronized void getPoiAreas(ArrayList<JSONObject> areas, ArrayList<ArrayList<LatLng>> polygons) {
        // The areas come from Area rows of type 'poiarea'. The two lists are filled in step, so
        // index i of areas and of polygons describe the same area.
        if (!existTableInBratadexPoisDynamic("Area")) return;
        Cursor cursor = getMyDataBase().rawQuery("SELECT * FROM Area WHERE type = 'poiarea'", null);
        while (cursor.moveToNext()) {
            JSONObject area = new JSONObject();
            try {
                area.put("idResort", idResort);
                area.put("idPoi", cursor.getInt(cursor.getColumnIndex("idPoi")));
                area.put("message", cursor.getString(cursor.getColumnIndex("message")));
                area.put("message_group", cursor.getString(cursor.getColumnIndex("message_group")));
            } catch (JSONException e) {
                // A row whose data can't go into JSON is skipped before anything is added to
                // either list, so the lists stay aligned.
                continue;
            }
            ArrayList<LatLng> polygon = new ArrayList<>();
            // The outline's vertices are read from a second query on the area's _id, in the order
            // that query returns them.
            Cursor nodes = getMyDataBase().rawQuery(QueryHelper.getResortAreaNodesQuery(cursor.getInt(cursor.getColumnIndex("_id"))), null);
            while (nodes.moveToNext())
                polygon.add(new LatLng(nodes.getDouble(nodes.getColumnIndex("lat")), nodes.getDouble(nodes.getColumnIndex("lon"))));
            nodes.close();
            areas.add(area);
            polygons.add(polygon);
        }
        cursor.close();
    }
}
