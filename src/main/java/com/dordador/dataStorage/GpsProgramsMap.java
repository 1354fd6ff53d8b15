/*
 * Maps a row of tb_map, with an id as primary key and a radius, a centre longitude and a centre
 * latitude, all stored as doubles.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//GPS区域：中心经纬度与半径

@DatabaseTable(tableName = "tb_map")
public class GpsProgramsMap {

	/**
	 * The fields are public as well as wrapped by accessors, so code can set them directly and
	 * skip the setters; ORMLite also reads and writes the fields themselves.
	 */
	@DatabaseField(id = true)
	public String map_id;

	@DatabaseField
	public double map_radius;

	@DatabaseField
	public double map_lng;

	@DatabaseField
	public double map_lat;


	public GpsProgramsMap() {
	}
	
	/**
	 * Takes longitude before latitude; swapping the two stores a wrong centre without any error,
	 * since both are doubles.
	 */
	public GpsProgramsMap(String id, double r, double lng, double lat) {
		this.map_id = id;
		this.map_radius = r;
		this.map_lng = lng;
		this.map_lat = lat;
	}

	public String getmap_id() {
		return map_id;
	}

	public void setmap_id(String id) {
		this.map_id = id;
	}

	public double getmap_radius() {
		return map_radius;
	}

	public void setmap_radius(double r) {
		this.map_radius = r;
	}
	
	public double getmap_lng() {
		return map_lng;
	}

	public void setmap_lng(double lng) {
		this.map_lng = lng;
	}
	
	public double getmap_lat() {
		return map_lat;
	}

	public void setmap_lat(double lat) {
		this.map_lat = lat;
	}
}
