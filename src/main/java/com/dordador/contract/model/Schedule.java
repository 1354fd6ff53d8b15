/*
 * Serializable schedule entry: start and end times and dates kept as strings, with their types,
 * plus week and month filters governed by a filter type.
 */
package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

public class Schedule implements Serializable {
	private static final long serialVersionUID = -7546514654L;
	public String name;
	public String startTime;
	public String endTime;
	public DateType dateType;
	public String startDate;
	public String endDate;
	public TimeType timeType;
	public List<Integer> weekFilter;
	public FilterType filterType;
	public List<Integer> monthFilter;
}
