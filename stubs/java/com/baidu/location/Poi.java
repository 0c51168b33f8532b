// Stand-in for the Baidu location SDK (com.baidu.location, not served): a point of interest near
// a fix (the stand-in names it after the platform geocoder's feature name).
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
