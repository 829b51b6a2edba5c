/*
 * Holds one day's forecast as MeteoAdapter shows it. It keeps display-ready strings for the date,
 * temperatures, wind and freezing level. It also keeps drawable resource ids for the weather and
 * wind-direction icons, plus the provider's link and image address. Values are set either together
 * through the full constructor or one by one through setters after the empty constructor, and none
 * is checked or converted.
 */
package com.syrivan.skitudelibrary.Meteo;

public class MeteoItem {

    /**
     * Text values go straight into TextViews, so any units or formatting must already be applied
     * when they are set.
     */
    private String date;
    private String minTemp;
    private String windChill;
    private String windSpeed;
    private String maxTemp;
    private String freezingLevel;
    /**
     * Drawable resource ids; 0 means no icon, and the adapter then clears the image.
     */
    private int windDirectionRes;
    private int weatherSymbolRes;
    /**
     * Every entry carries the provider fields, but the adapter reads them only from the first
     * entry of the list.
     */
    private String providerUrl;
    private String providerImage;

    /**
     * Leaves the strings null and the resource ids 0 until the setters fill them.
     */
    public MeteoItem(){
    }

    public MeteoItem(String date, String minTemp, String windChill, String windSpeed, String maxTemp,
            String freezingLevel, int windDirectionRes, int weatherSymbolRes, String providerUrl, String providerImage){
        this.date = date;
        this.minTemp = minTemp;
        this.windChill = windChill;
        this.windSpeed = windSpeed;
        this.maxTemp = maxTemp;
        this.freezingLevel = freezingLevel;
        this.windDirectionRes = windDirectionRes;
        this.weatherSymbolRes = weatherSymbolRes;
        this.providerUrl = providerUrl;
        this.providerImage = providerImage;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getWindChill() {
        return windChill;
    }

    public void setWindChill(String windChill) {
        this.windChill = windChill;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getFreezingLevel() {
        return freezingLevel;
    }

    public void setFreezingLevel(String freezingLevel) {
        this.freezingLevel = freezingLevel;
    }

    public int getWindDirectionRes() {
        return windDirectionRes;
    }

    public void setWindDirectionRes(int windDirectionRes) {
        this.windDirectionRes = windDirectionRes;
    }

    public int getWeatherSymbolRes() {
        return weatherSymbolRes;
    }

    public void setWeatherSymbolRes(int weatherSymbolRes) {
        this.weatherSymbolRes = weatherSymbolRes;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public void setProviderUrl(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public void setProviderImage(String providerImage) {
        this.providerImage = providerImage;
    }
}
