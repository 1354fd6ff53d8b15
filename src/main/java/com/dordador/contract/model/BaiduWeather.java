/*
 * Copies a weather source's html, line height and city into a plain holder object.
 */
package com.dordador.contract.model;

public class BaiduWeather {
    public BaiduWeather(BaiduWeatherSource source) {
        html = source.html;
        lineHeight  = source.lineHeight;
        city = source.city;
    }

    public String html;
    public float lineHeight;
    public String city;
}
