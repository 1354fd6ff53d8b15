/*
 * Maps tb_programs, holding program text keyed by program id as primary key; it is read through
 * DBHelper's program DAO and emptied by rebuild.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//节目内容
@DatabaseTable(tableName = "tb_programs")
public class Programs {

	@DatabaseField(id = true)
	private String program_id;

	@DatabaseField
	private String program_text;



	/**
	 * ORMLite needs this no-argument constructor to rebuild objects from rows.
	 */
	public Programs() {
	}

	public Programs(String id, String text) {
		this.program_id = id;
		this.program_text = text;
	}




	public String getprogram_id() {
		return program_id;
	}

	public void setprogram_id(String id) {
		this.program_id = id;
	}

	public String getprogram_text() {
		return program_text;
	}

	public void setprogram_text(String text) {
		this.program_text = text;
	}

}
