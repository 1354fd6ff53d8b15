/*
 * Links a program id to a resource id in tb_resourceprogram; no field is a key, so one program can
 * list many resources and the same pair may repeat.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//资源与program对应表
@DatabaseTable(tableName = "tb_resourceprogram")
public class ResourceProgram {

	/**
	 * Only the implicit no-argument constructor exists, so objects start empty and are filled
	 * through the setters or by ORMLite.
	 */
	@DatabaseField
	private String program_id;

	@DatabaseField
	private String resource_id;

	public String getprogram_id() {
		return program_id;
	}

	public void setprogram_id(String id) {
		this.program_id = id;
	}
	
	public String getresource_id() {
		return resource_id;
	}

	public void setresource_id(String id) {
		this.resource_id = id;
	}
}
