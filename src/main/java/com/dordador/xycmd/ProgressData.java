/*
 * Progress report that ties a progress value to one task item of a given command.
 */
package com.dordador.xycmd;

public class ProgressData {

    public String commandId;

    public String taskItemId;

    public int progress;

    public ProgressData(String commandId, String taskItemId, int progress) {
        this.commandId = commandId;
        this.taskItemId = taskItemId;
        this.progress = progress;
    }
}
