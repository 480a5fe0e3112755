// Stand-in for the MindMe extension API, which no registry serves: what an extension publishes;
// each setter returns this, each getter of the same name reads it back.
package com.mindmeapp.extensions;

import java.util.Locale;

public class ExtensionData {
    private boolean visible;
    private int icon;
    private String statusToDisplay;
    private String contentDescription;
    private Locale languageToSpeak;

    public ExtensionData visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean visible() {
        return visible;
    }

    public ExtensionData icon(int icon) {
        this.icon = icon;
        return this;
    }

    public int icon() {
        return icon;
    }

    public ExtensionData statusToDisplay(String statusToDisplay) {
        this.statusToDisplay = statusToDisplay;
        return this;
    }

    public String statusToDisplay() {
        return statusToDisplay;
    }

    public ExtensionData contentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public String contentDescription() {
        return contentDescription;
    }

    public ExtensionData languageToSpeak(Locale languageToSpeak) {
        this.languageToSpeak = languageToSpeak;
        return this;
    }

    public Locale languageToSpeak() {
        return languageToSpeak;
    }
}
