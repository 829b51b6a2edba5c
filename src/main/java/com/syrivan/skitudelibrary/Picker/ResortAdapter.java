/*
 * Binds ResortProper items to list_item_resort rows showing name, distance and avatar image. New
 * rows are inflated and their child views cached in a holder stored as the row tag, and recycled
 * rows reuse that holder. A distance of Integer.MAX_VALUE is shown as a dash; any other distance
 * is converted to imperial or metric text depending on the app setting.
 */
package com.syrivan.skitudelibrary.Picker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class ResortAdapter extends ArrayAdapter<ResortProper> {
    /**
     * Must be an Activity, since getView casts it to obtain the layout inflater.
     */
    private Context context;
    protected int layoutResourceId;

    public ResortAdapter(Context context, List<ResortProper> objects) {
        super(context, R.layout.list_item_resort, objects);
        this.context = context;
        layoutResourceId = R.layout.list_item_resort;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ResortProper resort = getItem(position);
        ResortAdapter.ViewHolder viewHolder = null;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, parent, false);
            viewHolder = new ResortAdapter.ViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.nameResort);
            viewHolder.distanceView = (TextView) rowView.findViewById(R.id.distanceResort);
            viewHolder.avatarView = (ImageView) rowView.findViewById(R.id.avatarResort);
            rowView.setTag(viewHolder);
        }
        else
            viewHolder = (ResortAdapter.ViewHolder) rowView.getTag();

        String distanceF;
        // Checked before conversion, so this value never goes through UnitConverter; any other
        // distance, such as 2000, gets the AT_DISTANCE text, a space and the converted value.
        if (resort.getDistance() == Integer.MAX_VALUE)
            distanceF = "-";
        else {
            String convDistance;
            if (Utils.isModeImperial(context))
                convDistance = UnitConverter.metricToImperialDistance(resort.getDistance());
            else
                convDistance = UnitConverter.getMetersAndKilometersFromDistance(resort.getDistance());
            distanceF = context.getString(R.string.AT_DISTANCE) + " " +convDistance;
        }

        viewHolder.nameView.setText(resort.getName());
        viewHolder.distanceView.setText(distanceF);

        String urlAvatar = resort.getUrlAvatar();
        Log.i("PickerImage", "urlAvatar: " + urlAvatar);

        // With a URL, Glide shows the default resort image until the load completes; without one
        // the default image is set directly, which also replaces any avatar left in a recycled
        // row.
        if (urlAvatar != null && !urlAvatar.isEmpty()) {
            Glide.with(context)
                    .load(urlAvatar)
                    .placeholder(R.drawable.image_resort)
                    .into(viewHolder.avatarView);
        } else
            viewHolder.avatarView.setImageResource(R.drawable.image_resort);

        return rowView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView distanceView;
    }


}
