/*
 * Declares adding a ProgramsTask, with an int result, and removing a task by id.
 */
package com.dordador.contract.yzd;

import com.dordador.contract.model.ProgramsTask;

public interface IDataStorageService {
	int addTask(ProgramsTask task);
	void removeTask(String taskId);
}
