package com.dordador.command.reply;

import java.io.Serializable;

/**
 * 返回基类
 */

public abstract class ReplyBase implements Serializable{
	private static final long serialVersionUID = -3630726876519388513L;
	/**
	 * Intent action name under which replies are sent.
	 */
	public static final String INTENT_REPLY = "dordador.intent.action.REPLY";
	/**
	 * Set by each subclass constructor so the reply can be matched to its command.
	 */
	public String commandId;
}
