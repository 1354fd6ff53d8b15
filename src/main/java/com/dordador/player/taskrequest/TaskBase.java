/*
 * Serializable base for task requests sent as the EXTRA_NAME extra of an INTENT_REQUEST broadcast;
 * TaskRequestReceiver deserializes one and calls execute.
 */
package com.dordador.player.taskrequest;

import android.content.Context;

import java.io.Serializable;

public abstract class TaskBase implements Serializable {
	public static final String INTENT_REQUEST = "dordador.intent.action.TASKREQUEST";

	public static final String EXTRA_NAME = "task";
	private static final long serialVersionUID = -23445519388513L;
	public abstract void execute(Context context);
	/**
	 * Subclasses carry this id into each reply they broadcast.
	 */
	public String commandId;
}
