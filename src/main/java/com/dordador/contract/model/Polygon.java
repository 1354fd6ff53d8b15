/*
 * Serializable record of a media item tied to an area whose outline is the list of Coords in
 * paths, together with its priority, timespan and file details.
 */
package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

public class Polygon implements Serializable {
	private static final long serialVersionUID = -23423454543540L;
	public String _id;
	public String md5;
	public long size;
	public String name;
	public int timespan;
	public int priority;
	public String media;
	public String mime;

	public List<Coords> paths;
}
