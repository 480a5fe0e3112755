/*
 * Holds no fields, so Gson keeps no values read into it.
 */
package com.david.ioweather.models.tropics;

public class SeaQuadrants {
}
