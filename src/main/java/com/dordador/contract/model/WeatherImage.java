/*
 * Holds the day and city copied from a BaiduWeatherImage.
 */
package com.dordador.contract.model;

public class WeatherImage {
	
	public int day;
	
	public WeatherImage(BaiduWeatherImage bwi)
	{
		this.day = bwi.day;
		this.city = bwi.city;
	}
	
	public String city;
}
