/*
 * Maps tb_offline_task, holding one program text per task id, which is the primary key, so each
 * task id has at most one stored text.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//任务暂存

@DatabaseTable(tableName = "tb_offline_task")
public class OfflineTask {

	@DatabaseField(id = true)
	private String task_id;

	@DatabaseField
	private String program_text;

	/**
	 * Needed by ORMLite to create objects before filling them from a row.
	 */
	public OfflineTask() {
	}

	public OfflineTask(String id, String text) {
		task_id = id;
		program_text = text;
	}

	public String gettask_id() {
		return task_id;
	}

	public void setTask_id(String id) {
		task_id = id;
	}

	public String getprogram_text() {
		return program_text;
	}

	public void setprogram_text(String text) {
		program_text = text;
	}
}
