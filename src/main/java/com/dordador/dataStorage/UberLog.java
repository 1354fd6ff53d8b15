/*
 * Maps one playback log row to the ORMLite table tb_uber_log: the task, program and source that
 * played, start and stop times, span, creation time and a longitude/latitude pair. Each field
 * marked @DatabaseField becomes a column named after the field.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//uber播放日志

@DatabaseTable(tableName = "tb_uber_log")
public class UberLog {

	@DatabaseField
	private String task_id;

	@DatabaseField
	private String task_name;

	@DatabaseField
	private String program_type;

	@DatabaseField
	private String program_id;

	@DatabaseField
	private String program_name;

	@DatabaseField
	private String source_id;

	// 开始播放的时间
	@DatabaseField
	private long date_start;

	// 结束播放的时间
	@DatabaseField
	private long date_stop;

	// 开始结束的时间差
	@DatabaseField
	private long time_span;

	// 记录生成的时间
	@DatabaseField
	private long create_at;

	// 经度 double型
	@DatabaseField
	private double gps_lng;

	// 纬度 double型
	@DatabaseField
	private double gps_lat;

	/**
	 * ORMLite builds the rows it reads back through this no-argument constructor.
	 */
	public UberLog() {
	}

	/**
	 * span is stored as given, not computed from start and stop.
	 */
	public UberLog(String taskId, String taskName, String programType, String programId, String programName, String sourceId,
			long start, long stop, long span, long createAt, double lng, double lat) {
		this.task_id = taskId;
		this.task_name = taskName;
		this.program_type = programType;
		this.program_id = programId;
		this.program_name = programName;
		this.source_id = sourceId;
		this.date_start = start;
		this.date_stop = stop;
		this.time_span = span;
		this.create_at = createAt;
		this.gps_lng = lng;
		this.gps_lat = lat;
	}
}
