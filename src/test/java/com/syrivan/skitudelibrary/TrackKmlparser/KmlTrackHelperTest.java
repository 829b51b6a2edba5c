/*
 * Checks that KmlTrackHelper turns a KML file into PointTrack objects. kml() wraps a fragment in a
 * kml and Document root, writes it to a temporary file and passes its file URI. The tests cover
 * timed placemarks, a LineString of coordinate tuples, and a file that does not exist.
 */
package com.syrivan.skitudelibrary.TrackKmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KmlTrackHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String kml(String body) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><kml><Document>" + body + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
        // getKmlTrackDataSet takes a URI string, not a path, so the file's URI is returned.
        return file.toURI().toString();
    }

    @Test
    public void readsTrackPointsWithTheirTimeAndPause() throws Exception {
        ArrayList<PointTrack> points = KmlTrackHelper.getKmlTrackDataSet(kml("<Folder>"
                + "<Placemark><when>1700000000</when><coordinates>1.85,42.55,1650</coordinates><speed>3.5</speed><pause>0</pause></Placemark>"
                + "<Placemark><when>1700000060</when><coordinates>1.86,42.56,1700</coordinates><speed>4.0</speed><pause>1</pause></Placemark>"
                + "<Placemark><when>1700000120</when><coordinates>1.87,42.57</coordinates></Placemark>"
                + "</Folder>"));
        // The third placemark has no altitude, speed or pause, and it is still read as a point.
        assertEquals(3, points.size());
        assertEquals(42.57, points.get(2).getLatLng().latitude, 1e-9);
        assertEquals(42.55, points.get(0).getLatLng().latitude, 1e-9);
        // KML tuples are longitude, latitude, altitude, so 1.85 becomes the longitude and 42.55
        // the latitude.
        assertEquals(1.85, points.get(0).getLatLng().longitude, 1e-9);
        assertEquals(1700f, points.get(1).getAltitude(), 0f);
        assertFalse(points.get(0).isPause());
        assertTrue(points.get(1).isPause());
    }

    @Test
    public void readsALineOfCoordinatesAndSkipsEmptyTuples() throws Exception {
        ArrayList<PointTrack> points = KmlTrackHelper.getKmlTrackDataSet(kml(
                "<Placemark><LineString><coordinates>\n 1.85,42.55,1650  1.86,42.56\n\t1.87,42.57,1720\n</coordinates></LineString></Placemark>"));
        assertEquals(3, points.size());
        assertEquals(42.56, points.get(1).getLatLng().latitude, 1e-9);
        assertEquals(1720f, points.get(2).getAltitude(), 0f);
        assertEquals(3, KmlTrackHelper.getLatLngPoints(points).length);
    }

    @Test
    public void aTrackThatCannotBeReadGivesNoPoints() throws Exception {
        // A file that cannot be read gives null rather than an empty list, and getLatLngPoints
        // accepts that null and returns an empty array.
        assertNull(KmlTrackHelper.getKmlTrackDataSet(new File(folder.getRoot(), "missing.kml").toURI().toString()));
        assertEquals(0, KmlTrackHelper.getLatLngPoints(null).length);
    }
}
