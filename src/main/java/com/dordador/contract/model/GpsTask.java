/*
 * Plain serializable record of a GPS task: its name, version, system, department, polygons and
 * play points.
 */
package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

public class GpsTask implements Serializable {

    private static final long serialVersionUID = 5556668823400L;
    public String system;

    public int version;
    public String name;
    public List<Polygon> polygons;
    public List<PlayPoint> points;

    public String _department;
}
