/*
 * Plain holder for one log entry: text identifiers for a card, task, program and source, three
 * long time values and a GPS position. Its fields are package-private, so only code in
 * com.dordador.util can read them directly.
 */
package com.dordador.util;

public class UberLogRecord {
    String card_id;
    String task_type;
    String task_id;
    String task_name;
    String program_type;
    String program_id;
    String program_name;
    String source_id;
    long date_start;
    long time_span;
    long create_at;
    double gps_lat;
    double gps_lng;

    /**
     * Takes gps_lng before gps_lat, the reverse of the field order, so callers must pass the two
     * coordinates in that order.
     */
    public UberLogRecord(String card_id, String task_type, String task_id, String task_name, String program_type,
                         String program_id, String program_name, String source_id, long date_start, long time_span, long create_at, double gps_lng, double gps_lat) {
        this.card_id = card_id;
        this.task_type = task_type;
        this.task_id = task_id;
        this.task_name = task_name;
        this.program_type = program_type;
        this.program_id = program_id;
        this.program_name = program_name;
        this.source_id = source_id;
        this.date_start = date_start;
        this.time_span = time_span;
        this.create_at = create_at;
        this.gps_lat = gps_lat;
        this.gps_lng = gps_lng;

    }
}
