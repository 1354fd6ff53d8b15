/*
 * Serializable record of a department: its id, company, name and integer priority.
 */
package com.dordador.contract.model;

import java.io.Serializable;

public class UserDepartment implements Serializable {
	private static final long serialVersionUID = 3954242281239991044L;
	public String _id;
	public String _company;
	public String name;
	public int priority;
}
