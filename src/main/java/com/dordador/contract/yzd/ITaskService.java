/*
 * Declares parameterless startTask and stopTask operations, neither returning a value.
 */
package com.dordador.contract.yzd;

public interface ITaskService {
	void startTask();
	void stopTask();
}
