/*
 * Holds one log record as public fields: type, pid, name, start time, duration, and a
 * longitude/latitude pair, all set by the constructor.
 */
package com.dordador.util;

public class LogData {
    public String type;
    public String pid;
    public String name;
    public long beginAt;
    public int duration;

    public double lng;
    public double lat;

    /**
     * The parameters take duration before beginAt, while the fields declare them in the opposite
     * order.
     */
    public LogData(String type, String pid, String name, int duration, long beginAt, double lng, double lat) {
        this.type = type;
        this.pid = pid;
        this.name = name;
        this.beginAt = beginAt;
        this.duration = duration;
        this.lng = lng;
        this.lat = lat;
    }
}
