package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

/**
 * One program of a task, with its schedules. repeatTimes defaults to 1, since a program with
 * repeat 0 is never played.
 */
public class TaskItem implements Serializable {
	/**
	 * Changing this value makes items written earlier by Java serialization unreadable.
	 */
	private static final long serialVersionUID = -3141592654L;
	public String _id;
	public Program _program;
	public List<Schedule> schedules;
	public int priority;
	public int repeatTimes = 1;
	public int version;
}
