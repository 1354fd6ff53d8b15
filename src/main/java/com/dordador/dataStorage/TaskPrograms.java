/*
 * Maps one program text per department id, the id being the primary key, with the same shape as
 * GpsTaskPrograms.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//部门对应的任务
@DatabaseTable(tableName = "tb_programs")
public class TaskPrograms {

	@DatabaseField(id = true)
	private String department_id;

	@DatabaseField
	private String program_text;



	/**
	 * ORMLite needs this constructor to create objects when reading rows.
	 */
	public TaskPrograms() {
	}

	public TaskPrograms(String id, String program) {
		this.department_id = id;
		this.program_text = program;
	}




	public String getdepartment_id() {
		return department_id;
	}

	public void setdepartment_id(String id) {
		this.department_id = id;
	}

	public String getprogram_text() {
		return program_text;
	}

	public void setprogram_text(String program) {
		this.program_text = program;
	}

}
