/*
 * Holds a movement's text and degrees as strings, plus a map for extra named values.
 */
package com.david.ioweather.models.tropics;

import java.util.HashMap;
import java.util.Map;

public class Movement {

    /**
     * The capitalised field Text is exposed through getText and setText, so the field and property
     * names differ in case.
     */
    private String Text;
    private String degrees;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getDegrees() {
        return degrees;
    }

    public void setDegrees(String degrees) {
        this.degrees = degrees;
    }

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
