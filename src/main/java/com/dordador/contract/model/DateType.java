package com.dordador.contract.model;

/**
 * Dates a schedule covers: every day, or startDate to endDate.
 */
public enum DateType {
	All, Range
}
