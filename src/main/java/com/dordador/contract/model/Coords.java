/*
 * Serializable longitude and latitude pair; the no-argument constructor leaves both at zero.
 */
package com.dordador.contract.model;

import java.io.Serializable;

public class Coords implements Serializable {
	public Coords() {

	}

	private static final long serialVersionUID = -7678565455443L;
	public double lng;
	public double lat;
}
