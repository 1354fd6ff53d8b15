/*
 * Holds the parts of a database query: table, columns, selection, grouping, ordering, limit.
 */
package com.dordador.xycmd;

public class QueryData {
    public String table;
    public String[] columns, selectionArgs;
    public String selection, groupBy, having, orderBy, limit;
}
