package com.syrivan.skitudelibrary.Navigator;

/**
 * One step of a navigator route as the step list shows it: name, time, distance in metres, the
 * icons of both ends and of the step's type, and its state (0 passed, 2 current, 1 next).
 */
public class Direction {

    public String name;
    public String time;
    public String distance;
    public int resPointA;
    public int resPointB;
    public int typeIcon;
    public int state;

    public Direction(String name, String time, String distance, int resPointA, int resPointB, int typeIcon, int state) {
        this.name = name;
        this.time = time;
        this.distance = distance;
        this.resPointA = resPointA;
        this.resPointB = resPointB;
        this.typeIcon = typeIcon;
        this.state = state;
    }
}
