package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

/**
 * A task of programs sent by a command; stored as JSON (offline task) and as XML (tasks).
 */
public class ProgramsTask implements Serializable {
	/**
	 * Changing this value makes instances written earlier by Java serialization unreadable.
	 */
	private static final long serialVersionUID = 587483833348444443L;
	public String _id;
	public String name;
	public String cmdId;
	public String executeDate;
	public boolean insert;
	public UserDepartment _department;
	public List<TaskItem> items;
}
