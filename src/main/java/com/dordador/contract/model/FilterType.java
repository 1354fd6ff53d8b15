package com.dordador.contract.model;

/**
 * Which filter of a schedule applies: none, weekFilter or monthFilter.
 */
public enum FilterType {
	None, Week, Month
}
