/*
 * Carries a ProgramsTask_dto back for a command id; the constructor sets both the task and the
 * inherited commandId.
 */
package com.dordador.command.reply;

import com.dordador.contract.model.ProgramsTask_dto;

public class ProgramTaskReply extends ReplyBase {

	private static final long serialVersionUID = 5248254270516954740L;

	public ProgramsTask_dto task;

	public ProgramTaskReply( String commandId, ProgramsTask_dto task) {
		super();
		this.task = task;
		this.commandId=commandId;
	}

}
