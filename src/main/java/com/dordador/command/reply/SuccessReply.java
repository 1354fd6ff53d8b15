/*
 * Signals success for a command, carrying nothing beyond the inherited commandId.
 */
package com.dordador.command.reply;

/**
 * 成功返回对象
 */

public class SuccessReply extends ReplyBase {
	private static final long serialVersionUID = 6634818381661750078L;

	public SuccessReply( String commandId) {
		super();
		this.commandId=commandId;
	}

}
