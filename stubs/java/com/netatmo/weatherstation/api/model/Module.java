// Stand-in for the Netatmo weather station API, which no registry serves.
package com.netatmo.weatherstation.api.model;

public class Module {
    private final String id;
    private final String name;

    public Module(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
