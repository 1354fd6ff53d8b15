/*
 * Maps one media playback record in resource_log: the program and file ids, start and stop times,
 * a span and a GPS position. Unlike PlayLog it carries no log type or program type. No field is an
 * id, so one program or file can have many rows, and they are found only by column values.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//多媒体log日志

@DatabaseTable(tableName = "resource_log")
public class ResourceLog {

	// 日志对应的program id
	@DatabaseField
	private String program_id;
	
	// 日志对应的file id
		@DatabaseField
		private String file_id;

	// 开始播放的时间
	@DatabaseField
	private long date_start;

	// 结束播放的时间
	@DatabaseField
	private long date_stop;

	// 开始结束的时间差
	@DatabaseField
	private long 		time_span;

	// 经度 double型
	@DatabaseField
	private double		gps_lng;

	// 纬度 double型
	@DatabaseField
	private double		gps_lat;

	public ResourceLog() {
	}

	/**
	 * Arguments run program id, file id, start, stop, span, longitude, latitude; the two ids are
	 * both Strings and the three times are all longs, so swapping values of the same type compiles
	 * silently. The span is stored as passed rather than computed.
	 */
	public ResourceLog(String id, String fileid, long start, long stop, long span, double lng, double lat) {
		this.program_id = id;
		this.file_id = fileid;
		this.date_start = start;
		this.date_stop = stop;
		this.time_span = span;
		this.gps_lng = lng;
		this.gps_lat = lat;
	}

	public String getprogram_id() {
		return program_id;
	}

	public void setprogram_id(String id) {
		this.program_id = id;
	}

	public long getdate_start() {
		return date_start;
	}

	public void setdate_start(long d) {
		this.date_start = d;
	}

	public long getdate_stop() {
		return date_stop;
	}

	public void setdate_stop(long d) {
		this.date_stop = d;
	}

	public long gettime_span() {
		return time_span;
	}

	public void settime_span(long span) {
		this.time_span = span;
	}

	
	
	public String getfile_id() {
		return file_id;
	}

	public void setfile_id(String id) {
		this.file_id = id;
	}
	
	
	/**
	 * The method names use lng and lat while the columns stay gps_lng and gps_lat, because ORMLite
	 * maps the fields, not the accessors.
	 */
	public void setlng(double lng) {
		this.gps_lng = lng;
	}

	public double getlng() {
		return this.gps_lng;
	}

	public void setlat(double lat) {
		this.gps_lat = lat;
	}

	public double getlat() {
		return this.gps_lat;
	}
}
