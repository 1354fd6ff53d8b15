/*
 * Serializable task with an id, a name, its owning department and its list of TaskItem_dto
 * entries.
 */
package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

public class ProgramsTask_dto implements Serializable{
	private static final long	serialVersionUID		= 587483833348444444L;
	public String _id;
	public String name;
	public UserDepartment _department;
	public List<TaskItem_dto> items;
	
}
