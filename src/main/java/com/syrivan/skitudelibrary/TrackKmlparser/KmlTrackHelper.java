package com.syrivan.skitudelibrary.TrackKmlparser;

import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class KmlTrackHelper {

    /**
     * Downloads the KML at the given URL and parses it into track points. Any failure (bad URL,
     * network or parse error) returns null instead of throwing.
     */
    public static ArrayList<PointTrack> getKmlTrackDataSet(final String kmlFile) {

        ArrayList<PointTrack> trackDataSet; // points list of track

        try {

            // Create URL object
            URL url = new URL(kmlFile);
            URLConnection con = url.openConnection();
            // The read timeout is 25000 ms, that is 25 seconds.
            con.setReadTimeout(25000);
            con.connect();

            // Create a new instance of the SAX parser
            SAXParser saxPraser;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            saxPraser = spf.newSAXParser();

            // The parser has three main components:
            // 1. The object being read
            // 2. The XMLReader object
            // 3. The object implementing the event handlers (KmlTrackSaxHandler)
            XMLReader xmlReader = saxPraser.getXMLReader();

            // Do not resolve external entities from the downloaded document
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // These features must be set before parse() is called to take effect.
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Create a new ContentHandler and apply it to the XML-Reader
            KmlTrackSaxHandler pointHandler = new KmlTrackSaxHandler();
            xmlReader.setContentHandler(pointHandler);

            // Parse the xml-data from our URL
            xmlReader.parse(new InputSource(con.getInputStream()));

            // Parsing has finished.
            // Our KmlTrackSaxHandler now provides the parsed data to us.
            trackDataSet = pointHandler.getParsedData();

        } catch (Exception e) {

            // Maybe a malformed URL!
            e.printStackTrace();
            // A failure gives null, while a document with no points gives an empty list;
            // getLatLngPoints turns both into a zero-length array.
            trackDataSet = null;
        }

        return trackDataSet;
    }

    /**
     * Copies the list into an array in the same order. Null or empty input gives a zero-length
     * array, never null.
     */
    public static PointTrack[] getLatLngPoints(ArrayList<PointTrack> trackDataSet) {
        PointTrack[] pointList;

        if (trackDataSet == null || trackDataSet.isEmpty()) {
            pointList = new PointTrack[0];
        } else {
            pointList = new PointTrack[trackDataSet.size()];
            for (int i = 0; i < trackDataSet.size(); i++) {
                pointList[i] = trackDataSet.get(i);
            }
        }

        return pointList;
    }

}
