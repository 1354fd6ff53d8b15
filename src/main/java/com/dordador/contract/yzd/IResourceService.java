/*
 * Declares no methods, so any class can implement it unchanged.
 */
package com.dordador.contract.yzd;

public interface IResourceService {
	
}
