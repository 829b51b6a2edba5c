/*
 * Lists the installations that DataBaseHelperBratadexRTDATA returns for the arguments' "query" and
 * "type", in one of two lists on the same layout. If any installation has a zone, the rows go to
 * the sticky-header list, grouped by zone. Otherwise the plain list shows them, and the other list
 * is hidden.
 */
package com.syrivan.skitudelibrary.POIs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One tab of the installations: the slopes or lifts of the arguments' "query", each with its
 * opening state, under a header per zone when the resort has zones.
 */
public class ResortInstalations extends BratadexFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_instalations, container, false);
        // The arguments must be set, since both keys are read without a null check.
        ArrayList<ItemPOI> instalations = DataBaseHelperBratadexRTDATA.getInstance(activity)
                .getResortInstalations(getArguments().getString("query"), getArguments().getString("type"));
        boolean zones = false;
        // One non-empty zone is enough to switch to the zoned list.
        for (ItemPOI instalation : instalations) zones |= !instalation.getZone().isEmpty();
        ItemPOI[] rows = instalations.toArray(new ItemPOI[instalations.size()]);
        StickyListHeadersListView stickyList = (StickyListHeadersListView) view.findViewById(R.id.list_instalations_zones);
        ListView list = (ListView) view.findViewById(R.id.list_instalations);
        if (zones) {
            // the sticky headers need each zone's rows together
            java.util.Arrays.sort(rows, new Comparator<ItemPOI>() {
                @Override
                public int compare(ItemPOI a, ItemPOI b) {
                    return a.getZone().compareTo(b.getZone());
                }
            });
            stickyList.setAdapter(new InstalationsAdapterSticky(activity, R.layout.list_item_instalation, rows));
            list.setVisibility(View.GONE);
        } else {
            list.setAdapter(new InstalationsAdapter(activity, R.layout.list_item_instalation, rows));
            stickyList.setVisibility(View.GONE);
        }
        return view;
    }
}
