/*
 * Plain data holder for one picture entry: id, mime type, effect name, effect speed and
 * picDuration, with a toString listing every field.
 */
package com.dordador.contract.model;

public class ArrayPics {
    public String effect;
    public int effectSpeed;
    public String id;
    public String mime;

    public int picDuration;

    @Override
    public String toString() {
        return "ArrayPics{" +
                "effect='" + effect + '\'' +
                ", effectSpeed=" + effectSpeed +
                ", id='" + id + '\'' +
                ", mime='" + mime + '\'' +
                ", picDuration=" + picDuration +
                '}';
    }
}
