package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

/**
 * A task item sent over the wire.
 */
public class TaskItem_dto implements Serializable {
	private static final long serialVersionUID = -3141592653L;
	public String _id;
	public Program_dto _program;
	public int priority;
	/**
	 * No default of 1 here, unlike TaskItem; a value that is never set stays 0.
	 */
	public int repeatTimes;
	public List<Schedule> schedules;
}
