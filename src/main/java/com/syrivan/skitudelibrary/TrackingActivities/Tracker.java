/*
 * Runs the live tracking screen over data owned by TrackingService; this fragment sends it start,
 * pause and resume orders and stops it. The fragment keeps no track of its own: it reads
 * "currentTrackId" from shared preferences, which the service sets on start and resets to 0 when
 * it saves. It then reads that track's row and points from the tracking database. showTrack
 * redraws the values and the line at creation, when the map is ready and on every location fix.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * The live tracking screen: the user picks the activity, starts, pauses and stops the track
 * (TrackingService records it), and sees the position, the track so far and its values. A stopped
 * track opens in the track detail. Arguments: "mustCenterMap" keeps the map on the user.
 */
public class Tracker extends LocationFragment implements OnMapReadyCallback, TrackTypesDialog.TypeTrackSelectedCallback {

    private MapView mapView;
    private GoogleMap map;
    private View view;
    /**
     * Activity chosen for a new track; while a track is being recorded, showTrack overwrites it
     * with that track's stored type.
     */
    private String trackType = "ski";
    /**
     * Local pause state that decides whether the next tap sends "pause" or "resume" and which
     * label the button shows.
     */
    private boolean paused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tracker, container, false);
        activity.setTitle(R.string.LAB_TRACKER);
        mapView = (MapView) view.findViewById(R.id.mapview);
        // MapView needs its lifecycle calls forwarded; this one, and onResume, onPause and
        // onDestroy below, do that.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        inflater.inflate(R.layout.tracking_detail_values_normal, (LinearLayout) view.findViewById(R.id.track_detail_values));
        showType();

        view.findViewById(R.id.button_track_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackTypesDialog types = new TrackTypesDialog();
                types.setInterface(Tracker.this);
                types.show(mainFM, "trackTypes");
            }
        });
        view.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service ignores "start" while it already has a track, so repeated taps do
                // not open a second track.
                activity.startService(new Intent(activity, TrackingService.class).putExtra("order", "start").putExtra("type", trackType));
                showButtons(true);
            }
        });
        view.findViewById(R.id.button_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled before the order is built, so the first tap sends "pause" and the next
                // one sends "resume".
                paused = !paused;
                activity.startService(new Intent(activity, TrackingService.class).putExtra("order", paused ? "pause" : "resume"));
                ((Button) v).setText(paused ? R.string.LAB_RESUME : R.string.LAB_PAUSE);
            }
        });
        view.findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read before stopping, because the service's onDestroy saves the track
                // and resets "currentTrackId" to 0.
                long trackId = currentTrackId();
                activity.stopService(new Intent(activity, TrackingService.class));
                showButtons(false);
                Bundle bundle = new Bundle();
                bundle.putLong("IDTRACK", trackId);
                bundle.putString("type", trackType);
                // The stopped track is opened from the device database, since it has not been
                // uploaded.
                bundle.putBoolean("isTrackLocal", true);
                OfflineTrackDetail detail = new OfflineTrackDetail();
                detail.setArguments(bundle);
                mainFM.beginTransaction().replace(R.id.main_container, detail, "fragmentTrackDetail").addToBackStack(null).commit();
            }
        });
        // Tracking counts as active if the service runs or a track id is still stored, so
        // reopening the screen mid-track shows pause and stop.
        showButtons(Utils.isMyServiceRunning(TrackingService.class, activity) || currentTrackId() != 0);
        showTrack();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);
        // The line can only be drawn once the map exists, so the track is shown again now that it
        // does.
        showTrack();
    }

    @Override
    public void onValuesSet(ItemTypeRoute item) {
        // Callback from TrackTypesDialog; the type can only be changed while the type button is
        // enabled, which is when no track is running.
        trackType = item.getType();
        showType();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Follows the user at zoom 15 unless the "mustCenterMap" argument is false; with no
        // arguments it follows.
        if (map != null && (getArguments() == null || getArguments().getBoolean("mustCenterMap", true)))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        showTrack();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Returns 0 when no track is being recorded, which showTrack and the button setup treat as
     * idle.
     */
    private long currentTrackId() {
        return SharedPreferencesHelper.getInstance(activity).getLong("currentTrackId", 0L);
    }

    /**
     * While tracking, start is hidden and the type cannot be changed; pause and stop are shown.
     * When idle it is the other way round.
     */
    private void showButtons(boolean tracking) {
        view.findViewById(R.id.button_start).setVisibility(tracking ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.button_track_type).setEnabled(!tracking);
        view.findViewById(R.id.button_pause).setVisibility(tracking ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_stop).setVisibility(tracking ? View.VISIBLE : View.GONE);
    }

    private void showType() {
        ((TextView) view.findViewById(R.id.text_type)).setText(Utils.getTrackTypeTranslated(trackType, getResources(), activity.getPackageName()));
        ((ImageView) view.findViewById(R.id.image_type)).setImageResource(Utils.getTrackTypeIcon(trackType, getResources(), activity.getPackageName()));
    }

    /** Shows the current track's activity, line and values, as the tracking service keeps them. */
    private void showTrack() {
        long trackId = currentTrackId();
        // Nothing to show when idle, and the view check guards calls that come in after the layout
        // is gone.
        if (trackId == 0 || view == null) return;
        DataBaseHelperBratadexTracking tracking = DataBaseHelperBratadexTracking.getInstance(activity);
        Cursor track = tracking.getMyDataBase().rawQuery("SELECT * FROM tracks WHERE _id = ?", new String[]{String.valueOf(trackId)});
        if (track.moveToFirst()) {
            // Uses the recorded track's type, so the screen matches the track even if it was
            // started with another choice.
            trackType = track.getString(track.getColumnIndex("type"));
            showType();
            text(R.id.TextView_titleTrack, track.getString(track.getColumnIndex("name")));
            text(R.id.TextView_date, track.getString(track.getColumnIndex("date")));
            text(R.id.TextView_hour, track.getString(track.getColumnIndex("time")));
            text(R.id.TextView_duration, DateAndTimeHelper.getLongTime(track.getLong(track.getColumnIndex("duration"))));
            text(R.id.TextView_distance, UnitConverter.getDistanceInMetres(track.getDouble(track.getColumnIndex("distance"))));
            text(R.id.TextView_topSpeed, UnitConverter.getSpeedInKmPerHour(track.getDouble(track.getColumnIndex("max_speed"))));
            text(R.id.TextView_AVGspeed, UnitConverter.getSpeedInKmPerHour(track.getDouble(track.getColumnIndex("mean_speed"))));
            text(R.id.ascent_value, UnitConverter.getDistanceInMetres(track.getDouble(track.getColumnIndex("height_diff_pos"))));
            text(R.id.descent_value, UnitConverter.getDistanceInMetres(track.getDouble(track.getColumnIndex("height_diff_neg"))));
        }
        track.close();
        // Without a map only the values are updated; the line waits for onMapReady.
        if (map == null) return;
        // Selects by track and not by subtrack, so the points of every stretch between pauses join
        // into one line, ordered by time and then by insert order.
        Cursor points = tracking.getMyDataBase().rawQuery("SELECT lat, lng FROM points WHERE track = ? ORDER BY time, _id",
                new String[]{String.valueOf(trackId)});
        PolylineOptions line = new PolylineOptions().width(5).color(getResources().getColor(R.color.bratadex_blau));
        while (points.moveToNext()) line.add(new LatLng(points.getDouble(0), points.getDouble(1)));
        points.close();
        map.addPolyline(line);
    }

    private void text(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
