/*
 * Groups small message classes used within the navigator package, each holding the data for one
 * kind of update. They cover a refreshed direction list with its current step, a track redraw, a
 * directions JSON to draw on the map, and a new location with slope and lift data. Others carry a
 * compass heading, a notification stop value, the data that sets up the navigator screen, and a
 * point for which no route was found. Each class only stores its constructor arguments, and lists
 * and objects are kept by reference rather than copied.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.location.Location;
import android.util.SparseArray;

import com.syrivan.skitudelibrary.POIs.ItemLine;
import com.syrivan.skitudelibrary.POIs.ItemPOI;
import com.syrivan.skitudelibrary.POIs.Segment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class NavigatorEvents {

    /**
     * Holds the same fields as RedrawTracks, but only RedrawTracks exposes getters; readers of
     * this class use the package-private fields.
     */
    static class UpdateDirectionsList {
        int currentStep;
        List<Direction> directionList;

        /**
         * The list is stored by reference, so later changes by the sender are seen by whoever
         * holds this object.
         */
        UpdateDirectionsList(List<Direction> direction_list, int currentStep) {
            this.directionList = direction_list;
            this.currentStep = currentStep;
        }

    }

    static class RedrawTracks {
        int currentStep;
        List<Direction> directionList;

        RedrawTracks(List<Direction> direction_list, int currentStep) {
            this.directionList = direction_list;
            this.currentStep = currentStep;
        }

        List<Direction> getDirectionList() {
            return directionList;
        }

        int getCurrentStep() {
            return currentStep;
        }

    }

    static class PrintDirectionsOnMap {
        /**
         * The JSON object is kept as passed; nothing here parses or checks it.
         */
        JSONObject directionsObject;

        PrintDirectionsOnMap(JSONObject directionsObject) {
            this.directionsObject = directionsObject;
        }
    }

    static class UpdateCurrentLocation {
        Location myLocation;
        /**
         * Segments keyed by int in a SparseArray, alongside the list of slope and lift items; both
         * stored as passed, nulls included.
         */
        SparseArray<Segment> arraySlopesLiftsSegments;
        ArrayList<ItemPOI> arraySlopesLifts;

        UpdateCurrentLocation(Location myLocation,
                              SparseArray<Segment> arraySlopesLiftsSegments,
                              ArrayList<ItemPOI> arraySlopesLifts) {
            this.myLocation = myLocation;
            this.arraySlopesLiftsSegments = arraySlopesLiftsSegments;
            this.arraySlopesLifts = arraySlopesLifts;
        }
    }

    static class SetCurrentHeading {
        /**
         * Heading stored as the float passed in, with no range check or normalisation.
         */
        float currentHeading;

        SetCurrentHeading(float currentHeading) {
            this.currentHeading = currentHeading;
        }
    }

    static class NotificationStop {
        int stop;

        /**
         * The constructor is public, but the class itself is package-private, so it is still only
         * reachable inside this package.
         */
        public NotificationStop(int stop) {
            this.stop = stop;
        }
    }

    static class SetNavigatorUi {
        SparseArray<Segment> arraySlopesLiftsSegments;
        ArrayList<ItemPOI> arraySlopesLifts;
        ArrayList<ItemPOI> arrayPois;
        ArrayList<ItemLine> slopeLiftsLines;

        /**
         * Carries the four collections needed to set up the navigator screen in one object; none
         * is copied or checked.
         */
        public SetNavigatorUi(SparseArray<Segment> arraySlopesLiftsSegments,
                              ArrayList<ItemPOI> arraySlopesLifts,
                              ArrayList<ItemPOI> arrayPois,
                              ArrayList<ItemLine> slopeLiftsLines) {
            this.arraySlopesLiftsSegments = arraySlopesLiftsSegments;
            this.arraySlopesLifts = arraySlopesLifts;
            this.arrayPois = arrayPois;
            this.slopeLiftsLines = slopeLiftsLines;
        }
    }

    static class ShowNotFoundRouteMessage {
        double lat;
        double lon;

        /**
         * Stores the coordinates for which no route was found; the two getters return them
         * unchanged.
         */
        ShowNotFoundRouteMessage(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

    }
}
