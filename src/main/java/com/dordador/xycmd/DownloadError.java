/*
 * Holds a command id and an error message for a download failure.
 */
package com.dordador.xycmd;

public class DownloadError {

    public String commandId;
    public String errorMessage;
    public DownloadError(String commandId,String errorMessage) {
        this.commandId = commandId;
        this.errorMessage = errorMessage;
    }
}
