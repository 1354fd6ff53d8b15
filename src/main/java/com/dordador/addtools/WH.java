package com.dordador.addtools;

/**
 * A measured width and height in pixels.
 */
public class WH {
    public int width;
    public int height;

    /**
     * Stored as given, with no check for zero or negative sizes.
     */
    public WH(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
