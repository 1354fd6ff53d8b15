/*
 * Serializable record of a media item tied to a point: its longitude and latitude, a radius,
 * priority, timespan, and the media's name, mime type, size and md5.
 */
package com.dordador.contract.model;

import java.io.Serializable;

public class PlayPoint implements Serializable {
	private static final long serialVersionUID = -54878975421L;
	public String _id;
	public String md5;
	public int priority;
	public String name;
	public double lng;
	public double lat;
	public double radius;
	public int timespan;
	public String mime;
	public String media;
	public long size;
}
