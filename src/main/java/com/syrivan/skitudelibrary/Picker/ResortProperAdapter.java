/*
 * Binds ResortProper items to rows built from a caller-supplied layout, showing each resort's name
 * and a distance label. Each new row is a LinearLayout that wraps the inflated layout, and
 * recycled rows are reused as they are. The layout must therefore provide views with the ids name
 * and value.
 */
package com.syrivan.skitudelibrary.Picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.List;

public class ResortProperAdapter extends ArrayAdapter<ResortProper> {
    int resource;
    String response;
    Context context;
    private String snow_type, percent_skiable;
    @SuppressWarnings("unused")
    private String open;

    public ResortProperAdapter(Context context, int resource, List<ResortProper> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LinearLayout alertView;
        ResortProper resort = getItem(position);


        // Recover the row view of the list
        if (convertView == null) {
            // The inflated resource becomes a child of this new LinearLayout, which is what the
            // list receives and later passes back as convertView.
            alertView = new LinearLayout(context);
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(inflater);
            vi.inflate(resource, alertView, true);
        } else {
            // The cast holds because every row this adapter creates is a LinearLayout.
            alertView = (LinearLayout) convertView;
        }
        String convDistance;
        if (Utils.isModeImperial(context))
            convDistance = UnitConverter.metricToImperialDistance(resort.getDistance());
        else
            convDistance = UnitConverter.getMetersAndKilometersFromDistance(resort.getDistance());
        // Conversion runs first and is then replaced by "-" for Integer.MAX_VALUE; unlike
        // ResortAdapter, the dash still gets the AT_DISTANCE prefix below.
        if (resort.getDistance() == Integer.MAX_VALUE)
            convDistance = "-";


        snow_type = resort.getSnow_type();
        if (snow_type == null || snow_type == "") {
            snow_type = "";
        } else {
            snow_type = ", " + snow_type;
        }

        percent_skiable = resort.getPercent_skiable();
        if (percent_skiable == null)
            percent_skiable = "0";

        // For example, a resort at Integer.MAX_VALUE shows the AT_DISTANCE text, a space and "-".
        String distanceF = context.getString(R.string.AT_DISTANCE) + " " + convDistance;

        // Set value for the first text field
        ((TextView) alertView.findViewById(R.id.name)).setText(resort
                .getName());
        // Set value for the second text field
        ((TextView) alertView.findViewById(R.id.value))
                .setText(distanceF);

        return alertView;
    }

}
