/*
 * Checked exception naming the intent action that could not be bound.
 */
package com.xy.utils;

public class BindServiceFailedException extends Exception {

	private static final long serialVersionUID = -3035668452440414362L;

	public BindServiceFailedException(String intent) {
		super("Can not bind " + intent);
	}

}
