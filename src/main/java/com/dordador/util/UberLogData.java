/*
 * Public mutable holder pairing a cid string and a ts long with a list of log records.
 */
package com.dordador.util;

import java.util.List;

public class UberLogData {
    public  String cid;
    public  long ts;
    public List<UberLogRecord> logs;

    public UberLogData(String cid, long ts, List<UberLogRecord> logs) {
        this.cid = cid;
        this.ts = ts;
        this.logs = logs;
    }
}
