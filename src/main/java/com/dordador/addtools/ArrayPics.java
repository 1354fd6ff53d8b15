package com.dordador.addtools;

/**
 * One glyph picture of a digital clock: its name (e.g. "0", "maohao", "SUN") and its file id.
 */
public class ArrayPics {
    public String name;
    /**
     * Kept as text; nothing in this class checks or parses it.
     */
    public String id;
}
