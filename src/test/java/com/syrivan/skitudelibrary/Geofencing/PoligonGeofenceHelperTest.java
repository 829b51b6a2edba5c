/*
 * Checks point-in-polygon tests on a concave, L-shaped area: points in both arms are inside, while
 * a point in the cut-away corner and a point beyond the top edge are outside. A two-point region
 * encloses nothing.
 */
package com.syrivan.skitudelibrary.Geofencing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PoligonGeofenceHelperTest {

    @Test
    public void tellsPointsInsideAConcaveAreaFromPointsOutside() {
        // an L-shaped area: the square 42.0-42.2 / 1.0-1.2 without its upper right quarter
        List<LatLng> area = Arrays.asList(new LatLng(42.0, 1.0), new LatLng(42.2, 1.0), new LatLng(42.2, 1.1),
                new LatLng(42.1, 1.1), new LatLng(42.1, 1.2), new LatLng(42.0, 1.2));
        assertTrue(PoligonGeofenceHelper.pointIsInRegion(42.05, 1.15, area));
        assertTrue(PoligonGeofenceHelper.pointIsInRegion(42.15, 1.05, area));
        // The point 42.15, 1.15 lies inside the bounding square but in the removed quarter, so a
        // bounding-box check alone would wrongly accept it.
        assertFalse(PoligonGeofenceHelper.pointIsInRegion(42.15, 1.15, area));
        assertFalse(PoligonGeofenceHelper.pointIsInRegion(42.3, 1.05, area));
        assertFalse(PoligonGeofenceHelper.pointIsInRegion(42.05, 1.05, Arrays.asList(new LatLng(42.0, 1.0), new LatLng(42.1, 1.1))));
    }
}
