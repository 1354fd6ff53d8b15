/*
 * Callback that carries a command id together with the program task data sent back for it.
 */
package com.dordador.xycmd;

import com.dordador.contract.model.ProgramsTask_dto;

public class ProgramTaskCallback extends CallbackBase {

    public ProgramsTask_dto task;

    public ProgramTaskCallback(String id, ProgramsTask_dto task) {
        super(id);
        this.task = task;
    }

}
