/*
 * Maps one playback record in tb_log: which program played, when it started and stopped, the span,
 * a log type, the program type and a GPS position. No field is an id, so the table has no primary
 * key and one program may have any number of rows. Rows go in and out through DBHelper's PlayLog
 * DAO and are emptied by rebuild.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//playlog播放日志

@DatabaseTable(tableName = "tb_log")
public class PlayLog {

	// 日志对应的program id
	@DatabaseField
	private String program_id;

	// 日志对应的program 名字
	@DatabaseField
	private String program_name;

	// 开始播放的时间
	@DatabaseField
	private long date_start;

	// 结束播放的时间
	@DatabaseField
	private long date_stop;

	// 开始结束的时间差
	@DatabaseField
	private long 		time_span;

	// 日志类型
	@DatabaseField
	private int 		log_type;

	// 节目类型
	@DatabaseField
	private String 	program_type;

	// 经度 double型
	@DatabaseField
	private double		gps_lng;

	// 纬度 double型
	@DatabaseField
	private double		gps_lat;

	/**
	 * ORMLite uses this empty constructor and then sets each column field from the row.
	 */
	public PlayLog() {
	}

	/**
	 * Longitude is passed before latitude. The span is stored exactly as given and is not derived
	 * from start and stop: for start 1000 and stop 4000 the row holds whatever span the caller
	 * passes, not 3000 unless the caller computes it.
	 */
	public PlayLog(String id, String name, long start, long stop, long span, int type, String programtype, double lng, double lat) {
		this.program_id = id;
		this.program_name = name;
		this.date_start = start;
		this.date_stop = stop;
		this.time_span = span;
		this.log_type = type;
		this.program_type = programtype;
		this.gps_lng = lng;
		this.gps_lat = lat;
	}

	public String getprogram_id() {
		return program_id;
	}

	public void setprogram_id(String id) {
		this.program_id = id;
	}

	public String getprogram_name() {
		return program_name;
	}

	public void setprogram_name(String name) {
		this.program_name = name;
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

	public int getlog_type() {
		return log_type;
	}

	public void setlog_type(int type) {
		this.log_type = type;
	}

	public String getprogram_type() {
		return program_type;
	}

	public void setprogram_type(String type) {
		this.program_type = type;
	}

	/**
	 * These accessor names differ from the columns gps_lng and gps_lat; ORMLite persists the
	 * fields under their own names, so renaming these methods leaves the table unchanged.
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
