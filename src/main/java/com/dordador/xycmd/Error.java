/*
 * Callback reporting a failure for a command, carrying cardId and commandId from CallbackBase plus
 * a message.
 */
package com.dordador.xycmd;

public class Error extends CallbackBase{
    public Error(String commandId, Exception exception) {
        super(commandId);

        // The message is the exception's toString followed by each stack frame, joined with
        // "\n\r"; two frames give toString + "\n\r" + frame0 + "\n\r" + frame1.
        String errorMessage = exception.toString();
        for (int i = 0; i < exception.getStackTrace().length; i++) {
            errorMessage = errorMessage + "\n\r" + exception.getStackTrace()[i].toString();
        }
        this.errorMessage = errorMessage;
    }

    public Error(String commandId, String errorMessage) {
        super(commandId);

        this.errorMessage = errorMessage;
    }
    public String errorMessage;
}
