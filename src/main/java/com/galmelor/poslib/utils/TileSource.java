/*
 * Map tile sources; getValues returns a fresh array of both.
 */
package com.galmelor.poslib.utils;

public enum TileSource {
    GalmeLor, Mapnik;

    public static TileSource[] getValues(){
        return new TileSource[]{
                GalmeLor, Mapnik
        };
    }
}
