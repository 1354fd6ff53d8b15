/*
 * Acknowledgement callback that carries only the id of the received command.
 */
package com.dordador.xycmd;

public class Received extends CallbackBase{
	public Received(String cmdId) {
		super(cmdId);
	}
}
