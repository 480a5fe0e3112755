// Stand-in for glob3 mobile, which no registry serves: a position on the globe.
package org.glob3.mobile.generated;

public class Geodetic3D {
    public final Angle _latitude;
    public final Angle _longitude;
    public final double _height;

    public Geodetic3D(Angle latitude, Angle longitude, double height) {
        _latitude = latitude;
        _longitude = longitude;
        _height = height;
    }
}
