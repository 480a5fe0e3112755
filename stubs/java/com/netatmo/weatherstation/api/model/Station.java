// Stand-in for the Netatmo weather station API, which no registry serves.
package com.netatmo.weatherstation.api.model;

import java.util.List;

public class Station {
    private final String id;
    private final String name;
    private final List<Module> modules;

    public Station(String id, String name, List<Module> modules) {
        this.id = id;
        this.name = name;
        this.modules = modules;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Module> getModules() {
        return modules;
    }
}
