/*
 * Reports progress of one task item within a command: percent, speed and remaining seconds, all
 * set together by the constructor along with the inherited commandId.
 */
package com.dordador.command.reply;

/**
 * 文件下载进度
 */

public class TaskProgressReply extends ReplyBase {
	private static final long serialVersionUID = 6264049742389542806L;

	public String taskItemId;
	public int percent;
	public int speed;
	public int remainingSeconds;

	public TaskProgressReply(String commandId, String taskItemId, int percent, int speed, int remainingSeconds) {
		super();
		this.commandId = commandId;
		this.taskItemId = taskItemId;
		this.percent = percent;
		this.speed = speed;
		this.remainingSeconds = remainingSeconds;
	}
}
