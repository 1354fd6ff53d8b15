/*
 * Carries an error message together with the id of the command that failed.
 */
package com.dordador.command.reply;

/**
 * 失败返回对象
 */

public class ErrorReply extends ReplyBase {
	private static final long serialVersionUID = -5241475663304147391L;
	public String errorMessage;
	public ErrorReply(String commandId,String errorMessage) {
		super();
		this.commandId = commandId;
		this.errorMessage = errorMessage;
	}
	
}
