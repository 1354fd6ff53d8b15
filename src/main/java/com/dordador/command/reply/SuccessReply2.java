/*
 * Same shape as SuccessReply: only the inherited commandId, set by the constructor.
 */
package com.dordador.command.reply;

public class SuccessReply2 extends ReplyBase{

    private static final long serialVersionUID = 3323332423234234L;

    public SuccessReply2( String commandId) {
        super();
        this.commandId=commandId;
    }
}
