/*
 * Serializable record of one program's state: whether it is downloaded, its own and its
 * department's priority, and its schedules. The constructor stores the schedules list reference
 * itself, so later changes to that list show through here.
 */
package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

public class ProgramState implements Serializable {
	private static final long serialVersionUID = 4872417122453614246L;
	public String programId;
	public boolean downloaded;
	public int priority;
	public int departmentPriority;
	public List<Schedule> schedules;

	public ProgramState(String programId, boolean downloaded, int priority,
			int departmentPriority, List<Schedule> schedules) {
		this.programId = programId;
		this.downloaded = downloaded;
		this.priority = priority;
		this.departmentPriority = departmentPriority;
		this.schedules = schedules;
	}

}
