/*
 * Reply object that commands serialize to report success for a given command id.
 */
package com.dordador.xycmd;

public class Success extends CallbackBase {
	
	public Success(String id) {
		super(id);
	}
}
