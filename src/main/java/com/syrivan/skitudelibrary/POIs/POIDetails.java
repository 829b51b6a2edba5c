/*
 * Builds a details page from an ItemPOI set before the view is created, hiding each text field and
 * button that has nothing to show. The buttons lead on to an outside viewer for the information
 * link, to startHowToGet with the point's coordinates, or to a MapDetail of the point. While the
 * navigator is choosing an end, another button writes the point's name and position into
 * Globalvariables and returns to the navigator's start screen.
 */
package com.syrivan.skitudelibrary.POIs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Maps.MapDetail;
import com.syrivan.skitudelibrary.R;

/**
 * The details of a point of interest, shop or installation: name, type, picture, description and
 * contact data, with "how to get there" and "show on map". Opened while choosing the navigator's
 * origin (navigation state 1) or destination (2), it offers to take the point as that end.
 */
public class POIDetails extends BratadexFragment {

    /**
     * Must be set before onCreateView, which reads it without a null check.
     */
    private ItemPOI itemPoi;
    /**
     * True unless the caller turns it off; false hides the "how to get there" button.
     */
    private boolean showHowToGet = true;

    public void setItemPoi(ItemPOI itemPoi) {
        this.itemPoi = itemPoi;
    }

    public void setShowHowToGet(boolean showHowToGet) {
        this.showHowToGet = showHowToGet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_details, container, false);
        activity.setTitle(itemPoi.getName());
        ((TextView) view.findViewById(R.id.poi_name)).setText(itemPoi.getName());
        ((TextView) view.findViewById(R.id.poi_type)).setText(itemPoi.getType());
        ImageView image = (ImageView) view.findViewById(R.id.poi_image);
        // The full picture wins over the thumbnail; with neither, the type's drawable is shown and
        // nothing is loaded.
        String picture = !itemPoi.getUrl_image().isEmpty() ? itemPoi.getUrl_image() : itemPoi.getThumb();
        if (picture.isEmpty()) {
            image.setImageResource(itemPoi.getTypeResource());
        } else {
            // Glide shows the generic picture while loading and if the load fails.
            Glide.with(this).load(picture).placeholder(R.drawable.poi_generic).error(R.drawable.poi_generic).into(image);
        }
        showText(view, R.id.poi_description, itemPoi.getDescripcio());
        showText(view, R.id.poi_phone, itemPoi.getTelf());
        showText(view, R.id.poi_address, itemPoi.getDireccio());
        showText(view, R.id.poi_email, itemPoi.getEmail());
        showText(view, R.id.poi_web, itemPoi.getWeb());

        Button info = (Button) view.findViewById(R.id.button_info);
        info.setVisibility(itemPoi.getUrl_info().isEmpty() ? View.GONE : View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses whatever the info URL holds; the button is visible only when that URL is
                // non-empty.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(itemPoi.getUrl_info())));
            }
        });

        Button howToGet = (Button) view.findViewById(R.id.button_how_to_get);
        howToGet.setVisibility(showHowToGet ? View.VISIBLE : View.GONE);
        howToGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHowToGet(itemPoi.getLat(), itemPoi.getLon());
            }
        });

        Button showOnMap = (Button) view.findViewById(R.id.button_show_on_map);
        // Shown only when the arguments exist and carry "showOnMap" set to true; a missing key
        // counts as false.
        showOnMap.setVisibility(getArguments() != null && getArguments().getBoolean("showOnMap", false) ? View.VISIBLE : View.GONE);
        showOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", itemPoi.getLat());
                bundle.putDouble("lon", itemPoi.getLon());
                MapDetail mapDetail = new MapDetail();
                mapDetail.setArguments(bundle);
                // Added to the back stack, so back returns to these details.
                mainFM.beginTransaction().replace(R.id.main_container, mapDetail, "fragmentMapDetail").addToBackStack(null).commit();
            }
        });

        Button navigatorEnd = (Button) view.findViewById(R.id.button_navigator_end);
        // Read once when the view is built; the click handler uses this copy even if the global
        // state changes later.
        final int navigationState = Globalvariables.getEstatNavegacio();
        navigatorEnd.setVisibility(navigationState == 1 || navigationState == 2 ? View.VISIBLE : View.GONE);
        // Any state other than 1 labels the button for the destination, but the button is visible
        // only in states 1 and 2.
        navigatorEnd.setText(navigationState == 1 ? R.string.LAB_SET_AS_ORIGIN : R.string.LAB_SET_AS_DESTINATION);
        navigatorEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 writes the origin and state 2 the destination; NavigatorService reads
                // these unless demo mode is on.
                if (navigationState == 1) {
                    Globalvariables.setNameOrigen(itemPoi.getName());
                    Globalvariables.setLatorigen(itemPoi.getLat());
                    Globalvariables.setLonorigen(itemPoi.getLon());
                } else {
                    Globalvariables.setNameDesti(itemPoi.getName());
                    Globalvariables.setLatdesti(itemPoi.getLat());
                    Globalvariables.setLondesti(itemPoi.getLon());
                }
                // back past the list and the choice of kind, to the navigator's start screen
                mainFM.popBackStack();
                mainFM.popBackStack();
                // Each call removes one back stack entry when the queued pops run, so the count
                // must match the entries added on the way here.
                mainFM.popBackStack();
            }
        });
        return view;
    }

    private static void showText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        // TextUtils.isEmpty treats null as empty, so a null field also hides its view.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
