/*
 * Describes an insert_message table of a message id and text, start and finish times as longs, and
 * a status; none of its fields is an id, so rows have no primary key.
 */
package com.dordador.dataStorage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//信息插入时间

@DatabaseTable(tableName = "insert_message")
public class InsertMessage {

	@DatabaseField
	private String message_id;

	@DatabaseField
	private String message;

	@DatabaseField
	private long date_start;

	@DatabaseField
	private long date_finish;

	@DatabaseField
	private String status;

}
