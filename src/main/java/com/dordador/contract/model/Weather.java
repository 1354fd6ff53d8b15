/*
 * Copies city, html and lineHeight from a WeatherSource so Gson can serialize them for the page.
 */
package com.dordador.contract.model;

public class Weather {
	
	public String city;
	
	public String html;
	
	public float lineHeight;
	public Weather(WeatherSource ws)
	{
		this.html = ws.html;
		this.lineHeight = ws.lineHeight;
		this.city = ws.city;
	}
}
