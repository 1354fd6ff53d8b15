/*
 * Maps tb_timedtasks, holding one task text per department id, which is the primary key; it is
 * read through DBHelper's timed-task DAO and emptied by rebuild.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//定时器任务
@DatabaseTable(tableName = "tb_timedtasks")
public class TimedTaskPrograms {

	@DatabaseField(id = true)
	private String department_id;

	@DatabaseField
	private String task_text;



	/**
	 * ORMLite creates objects through this empty constructor and then fills their fields from the
	 * row.
	 */
	public TimedTaskPrograms() {
	}

	public TimedTaskPrograms(String id, String text) {
		this.department_id = id;
		this.task_text = text;
	}




	public String getdepartment_id() {
		return department_id;
	}

	public void setdepartment_id(String id) {
		this.department_id = id;
	}

	public String gettask_text() {
		return task_text;
	}

	public void settask_text(String text) {
		this.task_text = text;
	}


}
