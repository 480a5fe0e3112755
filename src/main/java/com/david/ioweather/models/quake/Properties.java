package com.david.ioweather.models.quake;

public class Properties {

    private Double mag;
    private String place;
    /**
     * Milliseconds since the epoch.
     */
    private Long time;
    private String url;
    /**
     * 1 when the event is in an oceanic region that may bring a tsunami, else 0.
     */
    private Integer tsunami;

    public Double getMag() {
        return mag;
    }

    public String getPlace() {
        return place;
    }

    public Long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public Integer getTsunami() {
        return tsunami;
    }
}
