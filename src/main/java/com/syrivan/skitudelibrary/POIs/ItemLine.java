/*
 * Mutable holder tying a map Polyline and its PolylineOptions to a piste id and a color, with
 * plain getters and setters.
 */
package com.syrivan.skitudelibrary.POIs;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class ItemLine
{
    public Polyline line;
    public PolylineOptions lineOptions;
    public int idPista;
    public int color;

public ItemLine()
{

}

    public Polyline getLine() {
        return line;
    }

    public void setLine(Polyline line) {
        this.line = line;
    }

    public PolylineOptions getLineOptions() {
        return lineOptions;
    }

    public void setLineOptions(PolylineOptions lineOptions) {
        this.lineOptions = lineOptions;
    }

    public int getIdPista() {
        return idPista;
    }

    public void setIdPista(int idPista) {
        this.idPista = idPista;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
