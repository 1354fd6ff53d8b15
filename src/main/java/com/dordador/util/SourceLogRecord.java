/*
 * Holds one source's playback entry: program and file ids, start, time span and position, in
 * package-private fields filled by the constructor, whose parameters take longitude before
 * latitude.
 */
package com.dordador.util;

public class SourceLogRecord {
    String program_id;
    String file_id;
    long date_start;
    int time_span;
    double gps_lng;
    double gps_lat;

    public SourceLogRecord(String program_id, String file_id, long date_start, int time_span, double gps_lng, double gps_lat) {
        this.program_id = program_id;
        this.file_id = file_id;
        this.date_start = date_start;
        this.time_span = time_span;
        this.gps_lng = gps_lng;
        this.gps_lat = gps_lat;
    }
}
