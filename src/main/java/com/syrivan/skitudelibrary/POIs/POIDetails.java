package com.syrivan.skitudelibrary.POIs;

import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Waiting for issue 6: stands in for the details of a POI so that the start path runs; that issue replaces it.
 */
public class POIDetails extends BratadexFragment {

    public void setItemPoi(ItemPOI itemPoi) {
    }

    public void setShowHowToGet(boolean showHowToGet) {
    }
}
