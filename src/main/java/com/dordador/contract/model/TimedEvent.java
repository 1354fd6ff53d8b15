/*
 * Records that the item with id pid starts (TimedStart) or finishes (TimedFinish) at time.
 */
package com.dordador.contract.model;

public class TimedEvent {

	public final static int TimedStart = 0;

	public final static int TimedFinish = 1;

	public String pid;

	public int type;

	public long time;

	public TimedEvent(String pid, int type, long time) {
		this.pid = pid;
		this.type = type;
		this.time = time;
	}
}
