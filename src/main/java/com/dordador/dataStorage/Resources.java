/*
 * Maps tb_resources with one row per resource id, which is the primary key, recording whether the
 * resource is downloaded, how much is complete, its reference count, start and finish times and
 * its path. Each field is set on its own; no setter checks or derives another field, so
 * completed_size and resource_downloaded are kept consistent only by callers.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

//资源表

@DatabaseTable(tableName = "tb_resources")
public class Resources {

	@DatabaseField(id = true)
	private String resource_id;

	/**
	 * A new Resources() starts false here, with size 0, ref_count 0, and null dates and path, from
	 * Java defaults.
	 */
	@DatabaseField
	private boolean resource_downloaded;

	@DatabaseField
	private int completed_size;

	// 引用数量
	@DatabaseField
	private int ref_count;

	// 开始时间
	@DatabaseField
	private java.util.Date date_started;

	// 结束时间
	@DatabaseField
	private java.util.Date date_finish;

	// 资源路径
	@DatabaseField
	private String resource_path;

	public Resources() {
	}

	/**
	 * The path comes before the two dates in the arguments, although it is declared after them.
	 * Swapping the path with a date would not compile, but start and finish are both Dates and can
	 * be swapped silently.
	 */
	public Resources(String id, boolean flag, int size, int ref,
			String resource_path, java.util.Date start, java.util.Date finish) {
		this.resource_id = id;
		this.resource_downloaded = flag;
		this.completed_size = size;
		this.ref_count = ref;
		this.date_started = start;
		this.date_finish = finish;
		this.resource_path = resource_path;
	}

	public String getresource_id() {
		return resource_id;
	}

	public void setresource_id(String id) {
		this.resource_id = id;
	}

	public boolean getresource_downloaded() {
		return resource_downloaded;
	}

	public void setresource_downloaded(boolean flag) {
		this.resource_downloaded = flag;
	}

	public int getcompleted_size() {
		return completed_size;
	}

	public void setcompleted_size(int size) {
		this.completed_size = size;
	}

	public java.util.Date getdate_started() {
		return date_started;
	}

	public void setdate_started(java.util.Date s) {
		this.date_started = s;
	}

	public java.util.Date getdate_finish() {
		return date_finish;
	}

	public void setdate_finish(java.util.Date f) {
		this.date_finish = f;
	}

	public void setref_count(int c) {
		this.ref_count = c;
	}

	public int getref_count() {
		return this.ref_count;
	}

	public void setresource_path(String p) {
		this.resource_path = p;
	}

	public String getresource_path() {
		return this.resource_path;
	}
}
