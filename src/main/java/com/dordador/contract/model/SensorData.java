/*
 * Holds one set of environmental readings as strings, each defaulting to "--" until set; the
 * seven-argument constructor assigns every field at once.
 */
package com.dordador.contract.model;

public class SensorData {
	public String t = "--"; // 温度
	public String h = "--"; // 湿度
	public String ws = "--"; // 风速
	public String wd = "--";// 风向
	public String ns = "--"; // 噪声
	public String pm2 = "--";// PM2.5
	public String pm10 = "--";// PM10

	public SensorData() {
	}

	public SensorData(String t, String h, String ws, String wd, String ns,
			String pm2, String pm10) {
		super();
		this.t = t;
		this.h = h;
		this.ws = ws;
		this.wd = wd;
		this.ns = ns;
		this.pm2 = pm2;
		this.pm10 = pm10;
	}
}
