/*
 * Carries a percentage for the command whose id it copies into the inherited commandId field.
 */
package com.dordador.command.reply;

/**
 * 下载进度返回
 */

public class DownloadProgressReply extends ReplyBase {
	private static final long serialVersionUID = 2534207406846927833L;
	public int percent;
	public DownloadProgressReply(String commandId, int percent) {
		super();
		this.commandId = commandId;
		this.percent = percent;
	}

}
