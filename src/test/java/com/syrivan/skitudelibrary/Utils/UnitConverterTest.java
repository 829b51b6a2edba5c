/*
 * Checks the distance text that UnitConverter builds, under a US default locale so decimals print
 * with a dot, and puts back the earlier default locale after each test.
 */
package com.syrivan.skitudelibrary.Utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnitConverterTest {
    private Locale previous;

    @Before
    public void useUsLocale() {
        previous = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(previous);
    }

    @Test
    public void metricDistancesSwitchToKilometresAboveOneKilometre() {
        assertEquals("2.50 km", UnitConverter.getMetersAndKilometersFromDistance(2500));
        assertEquals("1.24 km", UnitConverter.getMetersAndKilometersFromDistance(1235));
        // 12.7 is expected as "12 m" here but as "13 m" from getDistanceInMetres below, so the two
        // methods are held to different rounding of the same distance.
        assertEquals("12 m", UnitConverter.getMetersAndKilometersFromDistance(12.7));
    }

    @Test
    public void imperialDistancesSwitchToMilesAboveOneKilometre() {
        assertEquals("2 miles", UnitConverter.metricToImperialDistance(2500));
        assertEquals("547 yards", UnitConverter.metricToImperialDistance(500));
        assertEquals("13 m", UnitConverter.getDistanceInMetres(12.7));
    }
}
