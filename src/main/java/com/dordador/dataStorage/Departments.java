/*
 * Maps a row of tb_departments, with the department id as primary key and an integer priority;
 * nothing here limits the priority's range.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//账号对应的部门
@DatabaseTable(tableName = "tb_departments")
public class Departments {

	@DatabaseField(id = true)
	private String department_id;

	@DatabaseField
	private int department_priority;



	/**
	 * Required by ORMLite, which creates an empty object and then sets its fields from a row.
	 */
	public Departments() {
	}

	public Departments(String id, int p) {
		this.department_id = id;
		this.department_priority = p;
	}




	public String getdepartment_id() {
		return department_id;
	}

	public void setdepartment_id(String id) {
		this.department_id = id;
	}

	public int getdepartment_priority() {
		return department_priority;
	}

	public void setdepartment_priority(int p) {
		this.department_priority = p;
	}


}
