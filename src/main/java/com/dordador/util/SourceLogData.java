/*
 * Groups a list of source log records with an id and a timestamp, keeping the given list
 * reference.
 */
package com.dordador.util;

import java.util.List;

public class SourceLogData {
    public  String cid;
    public  long ts;
    public List<SourceLogRecord> logs;

    public SourceLogData(String cid, long ts, List<SourceLogRecord> logs) {
        this.cid = cid;
        this.ts = ts;
        this.logs = logs;
    }
}
