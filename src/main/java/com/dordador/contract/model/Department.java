/*
 * Plain data pair of a department id and its priority number.
 */
package com.dordador.contract.model;

public class Department{
	public String departmentId;
	public int department_priority;
}
