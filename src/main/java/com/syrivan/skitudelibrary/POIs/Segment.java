package com.syrivan.skitudelibrary.POIs;

/**
 * The stretch of a line between two consecutive nodes.
 */
public class Segment {

    private ItemPisteNode a;
    private ItemPisteNode b;

    public ItemPisteNode getA() {
        return a;
    }

    public void setA(ItemPisteNode a) {
        this.a = a;
    }

    public ItemPisteNode getB() {
        return b;
    }

    public void setB(ItemPisteNode b) {
        this.b = b;
    }
}
