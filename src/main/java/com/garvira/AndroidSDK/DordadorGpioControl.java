/*
 * Wraps a native library for LED, key, RTC and soft AP control; if loading fails only a log line
 * is written, and native calls later throw UnsatisfiedLinkError.
 */
package com.garvira.AndroidSDK;

import android.util.Log;

public class DordadorGpioControl {
	static{
		try{
			System.loadLibrary("xixungpiocontrol");
		}catch (UnsatisfiedLinkError ule){
			Log.d("xixungpiocontrol", "libxixungpiocontrol library not found!");
		}
	}
    public native static int setLedState(int ledNo, int ledOnOff);
    public native static int getKeyState(int keyNo);
    public native static int setRtc2System(int rtcNo);
    public native static int configWlanSoftAP(String ssid,String psk);
    public native static int startWlanSoftAP(int channel);
    public native static int stopWlanSoftAP(int channel);
    /**
     * Blocks about seven seconds: sets LED 11 to 0, waits two seconds, sets it to 1, then waits
     * five more; an interrupt skips the remaining steps.
     */
    public static void restartWiFiModule(){
        try{
            setLedState(11,0);
            Thread.sleep(2000);
            setLedState(11,1);
            Thread.sleep(5000);

        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }
    public static void restartHuaWeiModule(){
        try{
            setLedState(8,0);
            Thread.sleep(2000);
            setLedState(8,1);
            Thread.sleep(5000);

        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

}
