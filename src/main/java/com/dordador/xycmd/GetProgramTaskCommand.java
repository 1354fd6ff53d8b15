/*
 * Looks up the stored task for departmentId and wraps it, with this command's id, in a
 * ProgramTaskCallback. The callback is serialized to JSON by Jackson, logged as a warning under
 * the "TaskService" tag and returned as the reply.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.dataStorage.DataStorage;

public class GetProgramTaskCommand extends CommandBase {
    public String departmentId;

    @Override
    public String execute(Context context) throws Exception {
        ProgramTaskCallback data = new ProgramTaskCallback(this.id, DataStorage.getDataStorage(context).getTask(this.departmentId));
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
        String strResult = objectMapper.writeValueAsString(data);
        Log.w("TaskService", strResult);
        return objectMapper.writeValueAsString(data);
    }
}
