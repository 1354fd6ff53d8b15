/*
 * Copies a CountdownSource's size, line height, HTML and time into a plain object that
 * CountdownSource serializes with Gson as the page's data.
 */
package com.dordador.contract.model;

public class Countdown {

	public Countdown(CountdownSource countdownSource) {
		this.width = countdownSource.width;
		this.height = countdownSource.height;
		this.html = countdownSource.html;
		this.time = countdownSource.time;
		this.lineHeight = countdownSource.lineHeight;
	}
	public int width;
	public int height;
	public float lineHeight;
	public String html;
	public String time;
}
