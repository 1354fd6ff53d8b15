package com.dordador.contract.model;

/**
 * Times of day a schedule covers: all day, or startTime to endTime.
 */
public enum TimeType {
	All, Range
}
