/*
 * Value object for a piste on the map: an id, a difficulty, a name, a drawn Polyline and an
 * opening state. Equality and hashing use only the id, so two instances with the same id count as
 * equal in sets and maps, whatever their other fields hold.
 */
package com.syrivan.skitudelibrary.POIs;

import com.google.android.gms.maps.model.Polyline;

public class ItemPiste
{
    private int idPiste;
    private String dificultat;
    private String name;
    private Polyline polilinea;
    private int openingState;

    /**
     * Leaves openingState at 0 and every reference field null.
     */
    public ItemPiste()
    {

    }

    /*constructor Objecte pista principal */
    public ItemPiste(int idPiste, String dificultat, String nom, int estat )
    {
        // The only constructor that takes both a difficulty and an explicit opening state.
        this.idPiste = idPiste;
        this.dificultat = dificultat;
        this.name = nom;
        this.openingState = estat;
    }

    /**
     * Without an explicit state the piste starts with opening state 1.
     */
    public ItemPiste(int idPiste, String dificultat, String nom )
    {
        this.idPiste = idPiste;
        this.dificultat = dificultat;
        this.name = nom;
        this.openingState = 1;
    }

    /**
     * Name and difficulty stay null; opening state defaults to 1.
     */
    public ItemPiste(int idPiste)
    {
        this.idPiste = idPiste;
        this.openingState = 1;
    }


    public ItemPiste(int idPiste, String nom)
    {
        this.idPiste = idPiste;
        this.name = nom;
        this.openingState = 1;
    }

    /**
     * Difficulty stays null here, while the given state is kept as passed.
     */
    public ItemPiste(int idPiste, String nom, int estat)
    {
        this.idPiste = idPiste;
        this.name = nom;
        this.openingState = estat;
    }

    public int getIdPiste() { return idPiste; }

    public void setIdPiste(int idPiste)
    {
        this.idPiste = idPiste;
    }

    public String getDificultat() {
        return dificultat;
    }

    public void setDificultat(String dificultat) {
        this.dificultat = dificultat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Polyline getPolilinea() {
        return polilinea;
    }

    public void setPolilinea(Polyline polilinea) {
        this.polilinea = polilinea;
    }

    public int getOpeningState()
    {
        return openingState;
    }

    public void setOpeningState(int openingState)
    {
        this.openingState = openingState;
    }

    @Override
    public boolean equals(Object obj)
    {
     // Compares ids only, so name, difficulty, polyline and state are ignored.
     return obj instanceof ItemPiste && this.idPiste == ((ItemPiste) obj).getIdPiste();
    }

    @Override
    public int hashCode()
    {
     // Returning the id keeps hashing consistent with equals.
     return idPiste;
    }
}
