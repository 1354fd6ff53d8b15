/*
 * Maps tb_gpstask, holding one program text per department id, which is the primary key; it is
 * read through DBHelper's GpsTaskPrograms DAO and emptied by rebuild.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//部门对应的任务
@DatabaseTable(tableName = "tb_gpstask")
public class GpsTaskPrograms {

	@DatabaseField(id = true)
	private String department_id;

	@DatabaseField
	private String program_text;



	/**
	 * ORMLite builds objects through this constructor when reading rows.
	 */
	public GpsTaskPrograms() {
	}

	public GpsTaskPrograms(String id, String program) {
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
