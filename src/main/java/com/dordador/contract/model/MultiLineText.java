/*
 * Holds a copy of a text source's display settings so they can be serialized as one JSON object
 * for the web page; the source's data field is not copied.
 */
package com.dordador.contract.model;

public class MultiLineText {
		
	public int speed;
	public float lineHeight;
	public boolean center;
	public String html;
	public int width;
	public int height;
	public String textAlign;
	public String language;
	public String backgroundColor;
	public String sUrl;
	public int sInterval;
	

	
	/**
	 * Copies each field straight from the source; width and height are read from fields the source
	 * inherits, and a null source throws NullPointerException.
	 */
	public MultiLineText(MultiLineTextSource textSource)
	{
		this.speed = textSource.speed;
		this.lineHeight = textSource.lineHeight;
		this.center = textSource.center;
		this.html = textSource.html;
		this.width = textSource.width;
		this.height = textSource.height;
		this.textAlign = textSource.textAlign;
		this.language = textSource.language;
		this.backgroundColor = textSource.backgroundColor;
		this.sUrl = textSource.sUrl;
		this.sInterval = textSource.sInterval;
	}


}
