/*
 * Builds a list of PointTrack objects from KML text fed by a SAX parser, and handles two layouts.
 * Once a Folder element has opened, each Placemark inside a Folder becomes one point, filled from
 * its when, coordinates, speed, inclination and pause children. Before any Folder has opened,
 * coordinates text is a whitespace-separated list of tuples, and each tuple becomes its own point.
 * The element callbacks set the isIn flags, characters routes text according to them, and
 * getParsedData returns the list once parsing ends.
 */
package com.syrivan.skitudelibrary.TrackKmlparser;

import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlTrackSaxHandler extends DefaultHandler {

    /**
     * Set by the first Folder start and never cleared, so it decides the coordinates handling for
     * the rest of the document.
     */
    private boolean isNewKML = false;
    private boolean isInFolderTag = false;
    private boolean isInPlaceMarkTag = false;
    private boolean isInWhenTag = false;
    private boolean isInCoordinatesTag = false;
    private boolean isInSpeedTag = false;
    private boolean isInInclinationTag = false;
    private boolean isInPauseTag = false;
    private static final String kFolderTag = "Folder";
    private static final String kPlacemarkTag = "Placemark";
    private static final String kWhenTag = "when";
    private static final String kCoordinatesTag = "coordinates";
    private static final String kSpeedTag = "speed";
    private static final String kInclinationTag = "inclination";
    private static final String kPauseTag = "pause";
    /**
     * Point being filled. It is created at a Placemark start inside a Folder, or once per tuple in
     * the list layout, and set to null after it is added.
     */
    private PointTrack current; // trackPoint
    private ArrayList<PointTrack> trackDataSet = new ArrayList<>(); // points list of track
    /**
     * Collects coordinates text across characters calls, since SAX may split one text node into
     * several chunks. It is reset to empty at each coordinates start.
     */
    private String stringForConcatenate;

    /**
     * Returns the list object itself, in document order. startDocument replaces it, so a reused
     * handler yields a new list for each parse.
     */
    public ArrayList<PointTrack> getParsedData() {
        return trackDataSet;
    }

    /**
     * Invoked at the starting of the parsing process
     */
    @Override
    public void startDocument() throws SAXException {

        // initialize our track point list.
        // this will contain all parsed data.
        trackDataSet = new ArrayList<>();
    }

    /**
     * Invoked at the end of the parsing process
     */
    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        if (qName.equals(kFolderTag)) {

            isInFolderTag = true;
            isNewKML = true;

        } else if (qName.equals(kPlacemarkTag)) {

            isInPlaceMarkTag = true;
            // A Placemark outside any Folder creates no point here.
            if (isInFolderTag) {
                current = new PointTrack();
            }

        } else if (qName.equals(kWhenTag)) {

            isInWhenTag = true;

        } else if (qName.equals(kCoordinatesTag)) {

            stringForConcatenate = "";
            isInCoordinatesTag = true;

        } else if (qName.equals(kSpeedTag)) {

            isInSpeedTag = true;

        } else if (qName.equals(kInclinationTag)) {

            isInInclinationTag = true;

        } else if (qName.equals(kPauseTag)) {

            isInPauseTag = true;
        }
    }


    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        if (qName.equals(kFolderTag)) {

            isInFolderTag = false;

        } else if (qName.equals(kPlacemarkTag)) {

            isInPlaceMarkTag = false;
            // Points are added when their Placemark closes, so each Placemark in a Folder yields
            // one entry.
            if (current != null) {
                trackDataSet.add(current);
                current = null;
            }

        } else if (qName.equals(kWhenTag)) {

            isInWhenTag = false;

        } else if (qName.equals(kCoordinatesTag)) {

            // A single tuple such as "1.5,42.3,2100" gives LatLng(42.3, 1.5) and altitude 2100.
            // Empty text leaves the point without a position. Altitude is optional.
            if (isNewKML) {
                String[] splits = stringForConcatenate.split(",");
                if (!stringForConcatenate.isEmpty()) {
                    current.setLatLng(new LatLng(Double.parseDouble(splits[1]), Double.parseDouble(splits[0])));
                    if (splits.length >= 3)
                        current.setAltitude(Float.valueOf(splits[2]));
                }

            } else {

                // Splits on any run of spaces, tabs or line breaks. Tuples with fewer than two
                // values, such as an empty leading one, are skipped. Altitude is optional.
                String[] points = stringForConcatenate.split("\\s+");
                // For example, "1.5,42.3,2100 1.6,42.4" yields two points, and the second has no
                // altitude.
                for (int i = 0; i < points.length; i++) {
                    String[] splits = points[i].split(",");
                    if (splits.length >= 2) {
                        current = new PointTrack();
                        current.setLatLng(new LatLng(Double.parseDouble(splits[1]), Double.parseDouble(splits[0])));
                        if (splits.length >= 3)
                            current.setAltitude(Float.valueOf(splits[2]));
                        trackDataSet.add(current);
                    }
                }

                // Each tuple's point is already in the list. Clearing current keeps a later
                // Placemark end from adding the last one a second time.
                current = null;

            }

            isInCoordinatesTag = false;

        } else if (qName.equals(kSpeedTag)) {

            isInSpeedTag = false;

        } else if (qName.equals(kInclinationTag)) {

            isInInclinationTag = false;

        } else if (qName.equals(kPauseTag)) {

            isInPauseTag = false;
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {

        String currentString = new String(ch, start, length);

        // Inside a Folder, text goes to the field of whichever child element is open. Outside a
        // Folder, text is kept only in the list layout, and only for coordinates.
        if (isInFolderTag) {

            if (isInWhenTag) {

                // The timestamp text is parsed as a whole long number.
                current.setTimestamp(Long.valueOf(currentString));

            } else if (isInCoordinatesTag) {

                stringForConcatenate = stringForConcatenate + currentString;

            } else if (isInSpeedTag) {

                current.setSpeed(Double.valueOf(currentString));

            } else if (isInInclinationTag) {

                // Boolean.valueOf yields true only for "true", ignoring case; any other text gives
                // false.
                current.setInclination(Boolean.valueOf((currentString)));

            } else if (isInPauseTag) {

                // Pause is true only for the exact text "1".
                if (currentString.equals("1"))
                    current.setPause(true);
                else
                    current.setPause(false);

            }

        } else if (!isNewKML) {

            if (isInCoordinatesTag) {
                stringForConcatenate = stringForConcatenate + currentString;
            }

        }

    }

}
