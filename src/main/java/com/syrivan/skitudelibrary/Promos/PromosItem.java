/*
 * Holds one shop promotion as plain text values filled through setters, with no parsing or checks.
 * PromosList reads the picture, title, slogan, price, discount, shop name and link from it.
 */
package com.syrivan.skitudelibrary.Promos;

/**
 * A promotion of a resort shop, with its texts, dates, pictures, prices and coupon link.
 */
public class PromosItem {

    /**
     * Every field starts as an empty string, so a getter returns null only if a setter was given
     * null. PromosList relies on this when it calls getUrl().isEmpty().
     */
    private String id = "";
    private String id_shop = "";
    /**
     * Shown as the row's title in PromosList, with slogan shown under it.
     */
    private String titulo = "";
    private String slogan = "";
    private String descripcion = "";
    private String condiciones = "";
    /**
     * The start and end dates are kept as text; nothing here parses or compares them.
     */
    private String fechainicio = "";
    private String fechafinal = "";
    /**
     * foto is the picture PromosList loads with Glide for each row.
     */
    private String foto = "";
    private String foto2 = "";
    /**
     * PromosList opens this link with ACTION_VIEW when it is not empty; a tap on a promotion with
     * an empty url does nothing.
     */
    private String url = "";
    /**
     * precio and descuento are passed as the first and second arguments of the LAB_PROMO_PRICE
     * format string.
     */
    private String precio = "";
    private String descuento = "";
    private String tipo = "";
    private String status = "";
    private String url_coupon = "";
    /**
     * Shown in the list only when Globalvariables.isShowShopsOnPromosDetail is true.
     */
    private String nomEstabliment = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_shop() {
        return id_shop;
    }

    public void setId_shop(String id_shop) {
        this.id_shop = id_shop;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCondiciones() {
        return condiciones;
    }

    public void setCondiciones(String condiciones) {
        this.condiciones = condiciones;
    }

    public String getFechainicio() {
        return fechainicio;
    }

    public void setFechainicio(String fechainicio) {
        this.fechainicio = fechainicio;
    }

    public String getFechafinal() {
        return fechafinal;
    }

    public void setFechafinal(String fechafinal) {
        this.fechafinal = fechafinal;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getFoto2() {
        return foto2;
    }

    public void setFoto2(String foto2) {
        this.foto2 = foto2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl_coupon() {
        return url_coupon;
    }

    public void setUrl_coupon(String url_coupon) {
        this.url_coupon = url_coupon;
    }

    public String getNomEstabliment() {
        return nomEstabliment;
    }

    public void setNomEstabliment(String nomEstabliment) {
        this.nomEstabliment = nomEstabliment;
    }
}
