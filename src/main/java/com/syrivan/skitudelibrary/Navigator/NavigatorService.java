/*
 * Runs the navigator as a foreground location service. onStartCommand either ends the service or
 * finds the cheapest route with findRoute. It then turns each edge into a Direction and the edges'
 * end points into one line, posts both as sticky EventBus events and shows the ongoing
 * notification. After that, each location fix in onLocationChanged searches the remaining edges
 * for the nearest one and, when that edge is a later step, marks the steps before it passed and
 * reposts the list. The route, the step list and the current step index are shared by both paths
 * and stay aligned by index.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.LocationRequest;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.LocationService;
import com.syrivan.skitudelibrary.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guides the user along a route of the resort. The order "start" computes the route over the
 * resort's graph (Vertex and Edge of the POIs database) from the origin to the destination of
 * Globalvariables (the example points in demo mode) by the chosen priority, skipping closed
 * installations when the opening state is considered, and posts the steps and the line on
 * EventBus; each location fix then moves the current step on. The order "stop", which the
 * notification's stop action sends through StopNavigatorReceiver, ends it.
 */
public class NavigatorService extends LocationService {

    /**
     * Notification channel id; the channel is created on Android O and later before the
     * notification is built.
     */
    private static final String CHANNEL = "navigator";
    private static final int NOTIFICATION_ID = 1002;

    /**
     * Route edges in travel order; directions holds one step per edge at the same index, and
     * currentStep indexes both.
     */
    private List<EdgePoi> route = new ArrayList<>();
    private final List<Direction> directions = new ArrayList<>();
    private int currentStep;

    public NavigatorService() {
        super(3000, 1000, LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears every sticky event on the default bus first, so a screen that registers later
        // never sees the route or step list of an earlier run, even after a stop or a failed
        // search.
        EventBus.getDefault().removeAllStickyEvents();
        // A null intent does not match "stop", so it runs a new search just as "start" does.
        if (intent != null && "stop".equals(intent.getStringExtra("order"))) {
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // In demo mode both ends come from the example points; otherwise they come from the origin
        // and destination chosen on the navigator screens.
        boolean demo = Globalvariables.isNavigatorDemo();
        double fromLat = demo ? Globalvariables.getexampleSourceLat() : Globalvariables.getLatorigen();
        double fromLon = demo ? Globalvariables.getexampleSourceLon() : Globalvariables.getLonorigen();
        double toLat = demo ? Globalvariables.getexampleDestLat() : Globalvariables.getLatdesti();
        double toLon = demo ? Globalvariables.getexampleDestLon() : Globalvariables.getLondesti();
        List<EdgePoi> found = findRoute(this, fromLat, fromLon, toLat, toLon, Globalvariables.getRoutepriority(), Globalvariables.isConsiderOpeningState());
        // Null covers missing graph tables, an empty vertex table and an unreachable destination;
        // the message event is not sticky.
        if (found == null) {
            EventBus.getDefault().post(new NavigatorEvents.ShowNotFoundRouteMessage(toLat, toLon));
            stopSelf();
            return START_NOT_STICKY;
        }
        // When the origin and the destination are nearest the same vertex, the route is empty: no
        // steps, an empty line and an empty notification text.
        route = found;
        currentStep = 0;
        directions.clear();
        JSONArray line = new JSONArray();
        for (int i = 0; i < route.size(); i++) {
            EdgePoi edge = route.get(i);
            // Point A marks the first step and point B the last, so a one-edge route shows both on
            // the same row. The first step starts current (2) and the rest next (1). The distance
            // is the edge's double printed as is, e.g. "350.0".
            directions.add(new Direction(edge.name, edge.duration + " min", String.valueOf(edge.distance),
                    i == 0 ? R.drawable.navigator_point_a : 0, i == route.size() - 1 ? R.drawable.navigator_point_b : 0, typeIcon(edge), i == 0 ? 2 : 1));
            try {
                // The line holds the first edge's start and then each edge's end, so n edges give
                // n + 1 points.
                if (i == 0) line.put(new JSONArray().put(edge.n1lat).put(edge.n1lon));
                line.put(new JSONArray().put(edge.n2lat).put(edge.n2lon));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both events stay sticky until the next start clears them.
        EventBus.getDefault().postSticky(new NavigatorEvents.PrintDirectionsOnMap(directionsObject(line)));
        EventBus.getDefault().postSticky(new NavigatorEvents.UpdateDirectionsList(directions, currentStep));
        startForeground(NOTIFICATION_ID, notification());
        return START_NOT_STICKY;
    }

    /** Moves the current step on to the step nearest to the user, once the user is on it. */
    @Override
    public void onLocationChanged(Location location) {
        // The search runs only from the current step forward, so the current step never moves
        // back; a tie keeps the earlier step because the test is strict.
        int nearest = currentStep;
        double best = Double.MAX_VALUE;
        for (int i = currentStep; i < route.size(); i++) {
            EdgePoi edge = route.get(i);
            double distance = distanceToSegment(location.getLatitude(), location.getLongitude(), edge.n1lat, edge.n1lon, edge.n2lat, edge.n2lon);
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        // Nothing changes and nothing is posted while the user is nearest the current step; an
        // empty route also stops here.
        if (nearest == currentStep) return;
        currentStep = nearest;
        for (int i = 0; i < directions.size(); i++)
            directions.get(i).state = i < currentStep ? 0 : i == currentStep ? 2 : 1;
        // Replaces the sticky list event, so a screen that registers later sees the current step.
        EventBus.getDefault().postSticky(new NavigatorEvents.UpdateDirectionsList(directions, currentStep));
    }

    /**
     * The edges from the vertex nearest to the origin to the vertex nearest to the destination
     * that cost least by the priority ("distance", "time" or "difficulty"), or null when no route
     * joins them.
     */
    static List<EdgePoi> findRoute(Context context, double fromLat, double fromLon, double toLat, double toLon,
                                   String priority, boolean considerOpeningState) {
        DataBaseHelperBratadexPois_Dynamic pois = DataBaseHelperBratadexPois_Dynamic.getInstance(context);
        // Without both graph tables there is no graph to search.
        if (!pois.existTableInBratadexPoisDynamic("Vertex") || !pois.existTableInBratadexPoisDynamic("Edge")) return null;
        SQLiteDatabase db = pois.getMyDataBase();
        List<VertexPoi> vertices = new ArrayList<>();
        Cursor cursor = db.rawQuery(QueryHelper.getVertexDataQuery(), null);
        while (cursor.moveToNext())
            vertices.add(new VertexPoi(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("ref_id")), cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lon"))));
        cursor.close();
        // Maps an installation's ref_id to its opening state; when the opening state is ignored,
        // the map is empty and every edge is kept.
        Map<Integer, Integer> states = considerOpeningState
                ? DataBaseHelperBratadexRTDATA.getInstance(context).getOpenInstallationsFromCursor() : new HashMap<Integer, Integer>();
        Map<Integer, List<EdgePoi>> outgoing = new HashMap<>();
        cursor = db.rawQuery(QueryHelper.getEdgesDataQuery(), null);
        while (cursor.moveToNext()) {
            EdgePoi edge = new EdgePoi(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("subtype")), cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("n1_id")), cursor.getInt(cursor.getColumnIndex("n2_id")),
                    cursor.getInt(cursor.getColumnIndex("duration")), cursor.getInt(cursor.getColumnIndex("durationsec")),
                    cursor.getLong(cursor.getColumnIndex("ref_id")), cursor.getDouble(cursor.getColumnIndex("n1lat")),
                    cursor.getDouble(cursor.getColumnIndex("n1lon")), cursor.getDouble(cursor.getColumnIndex("n2lat")),
                    cursor.getDouble(cursor.getColumnIndex("n2lon")), cursor.getDouble(cursor.getColumnIndex("distance")));
            // The long ref_id is cast to int to match the map's keys.
            Integer state = states.get((int) edge.ref_id);
            // Only state 0 (closed) drops an edge; edges with no state entry stay.
            if (state != null && state == 0) continue;
            // Edges are indexed by their start vertex only, so an edge from A to B cannot be
            // walked from B.
            if (!outgoing.containsKey(edge.n1_id)) outgoing.put(edge.n1_id, new ArrayList<EdgePoi>());
            outgoing.get(edge.n1_id).add(edge);
        }
        cursor.close();
        // Checked after the edges are read, because nearestVertex needs at least one vertex.
        if (vertices.isEmpty()) return null;
        int from = nearestVertex(vertices, fromLat, fromLon);
        int to = nearestVertex(vertices, toLat, toLon);

        // Dijkstra over the directed edges
        Map<Integer, Double> cost = new HashMap<>();
        Map<Integer, EdgePoi> reachedBy = new HashMap<>();
        List<Integer> open = new ArrayList<>();
        cost.put(from, 0.0);
        open.add(from);
        while (!open.isEmpty()) {
            Integer vertex = open.get(0);
            // Picks the open vertex of least cost by a linear scan, which makes the search
            // quadratic in the number of vertices.
            for (Integer other : open) if (cost.get(other) < cost.get(vertex)) vertex = other;
            open.remove(vertex);
            // Comparing the Integer with the int unboxes it, so this compares ids; once the
            // destination is taken its cost is final and the search stops.
            if (vertex == to) break;
            if (!outgoing.containsKey(vertex)) continue;
            for (EdgePoi edge : outgoing.get(vertex)) {
                double next = cost.get(vertex) + weight(edge, priority);
                // Lowering a vertex's cost replaces the edge that reaches it, and the vertex joins
                // the open list only once.
                if (!cost.containsKey(edge.n2_id) || next < cost.get(edge.n2_id)) {
                    cost.put(edge.n2_id, next);
                    reachedBy.put(edge.n2_id, edge);
                    if (!open.contains(edge.n2_id)) open.add(edge.n2_id);
                }
            }
        }
        // A destination never reached from the origin means there is no route.
        if (!cost.containsKey(to)) return null;
        List<EdgePoi> path = new ArrayList<>();
        // Walks back from the destination along reachedBy and puts each edge in front; when from
        // equals to, the loop does not run and the path is empty.
        for (int vertex = to; vertex != from; vertex = reachedBy.get(vertex).n1_id) path.add(0, reachedBy.get(vertex));
        return path;
    }

    /**
     * Priority must not be null, since equals is called on it; any value other than "time" or
     * "difficulty" weighs by distance. E.g. a 200 m intermediate piste weighs 200 × 3 = 600 under
     * "difficulty".
     */
    private static double weight(EdgePoi edge, String priority) {
        if (priority.equals("time")) return edge.durationsec;
        if (priority.equals("difficulty")) return edge.distance * difficulty(edge);
        return edge.distance;
    }

    /** How hard the edge is, from 1 (a lift or a novice slope) to 5. */
    private static int difficulty(EdgePoi edge) {
        // Every non-piste edge, such as a lift, counts as 1; a piste subtype outside the four
        // named ones counts as 5.
        if (!"piste".equals(edge.type)) return 1;
        switch (edge.subtype) {
            case "novice":
                return 1;
            case "easy":
                return 2;
            case "intermediate":
                return 3;
            case "advanced":
                return 4;
            default:
                return 5;
        }
    }

    /**
     * Needs a non-empty list, since nearest stays null otherwise. A segment with both ends on the
     * vertex gives the straight point distance, and a tie keeps the earlier vertex.
     */
    private static int nearestVertex(List<VertexPoi> vertices, double lat, double lon) {
        VertexPoi nearest = null;
        double best = Double.MAX_VALUE;
        for (VertexPoi vertex : vertices) {
            double distance = distanceToSegment(lat, lon, vertex.lat, vertex.lon, vertex.lat, vertex.lon);
            if (distance < best) {
                best = distance;
                nearest = vertex;
            }
        }
        return nearest.id;
    }

    /** Distance in metres from a point to a segment, on a local flat projection. */
    private static double distanceToSegment(double lat, double lon, double lat1, double lon1, double lat2, double lon2) {
        // Longitude differences shrink by the cosine of the point's latitude, so both axes are in
        // comparable degrees.
        double scale = Math.cos(Math.toRadians(lat));
        double x = (lon - lon1) * scale, y = lat - lat1;
        double dx = (lon2 - lon1) * scale, dy = lat2 - lat1;
        // Projects the point onto the segment and clamps the result to 0..1, so the nearest point
        // stays between the ends. A zero-length segment uses its single end and avoids dividing by
        // zero.
        double along = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, (x * dx + y * dy) / (dx * dx + dy * dy)));
        // Converts degrees to metres at 111320 m per degree; a point 0.001° of latitude from a
        // vertex is 111.32 m away.
        return Math.hypot(x - along * dx, y - along * dy) * 111320;
    }

    private static int typeIcon(EdgePoi edge) {
        if (!"piste".equals(edge.type)) return R.drawable.icon_chairlift;
        // Difficulties 4 and 5 share the black icon.
        switch (difficulty(edge)) {
            case 1:
                return R.drawable.icon_difficulty_green;
            case 2:
                return R.drawable.icon_difficulty_blue;
            case 3:
                return R.drawable.icon_difficulty_red;
            default:
                return R.drawable.icon_difficulty_black;
        }
    }

    /**
     * Navigator reads the line back from "points"; on a JSON error it gets an empty object and
     * draws nothing.
     */
    private static JSONObject directionsObject(JSONArray line) {
        try {
            return new JSONObject().put("points", line);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; on earlier versions the builder does not use the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.LAB_NAVIGATOR), NotificationManager.IMPORTANCE_LOW));
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, updated
        // to this intent.
        PendingIntent stop = PendingIntent.getBroadcast(this, 0, new Intent(this, StopNavigatorReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.LAB_NAVIGATOR))
                .setContentText(directions.isEmpty() ? "" : directions.get(0).name)
                .setOngoing(true)
                .addAction(0, getString(R.string.LAB_STOP), stop)
                .build();
    }
}
