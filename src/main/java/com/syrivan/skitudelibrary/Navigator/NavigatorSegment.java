/*
 * Holds two PointSegment endpoints, a and b, set either through the two-argument constructor or
 * through the setters; the empty constructor leaves both null until they are set.
 */
package com.syrivan.skitudelibrary.Navigator;

import com.syrivan.skitudelibrary.POIs.PointSegment;

public class NavigatorSegment {

    PointSegment a;
    PointSegment b;

    public NavigatorSegment() {

    }

    public NavigatorSegment(PointSegment puntA, PointSegment puntB) {

        this.a = puntA;
        this.b = puntB;
    }

    public PointSegment getA() {
        return a;
    }

    public void setA(PointSegment a) {
        this.a = a;
    }

    public PointSegment getB() {
        return b;
    }

    public void setB(PointSegment b) {
        this.b = b;
    }
}
