/*
 * Lazily created, process-wide holder for a string settings store named "playerConfig", read and
 * written by key. Every value, screen dimensions included, is stored as text and parsed when read.
 */
package com.dordador.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 *播放器基本配置
 * 
 */
public class Configurations {
    public static Configurations config = null;
    private SharedPreferences preferences;

    /**
     * Returns the single shared instance, built from the first caller's context; later calls
     * ignore their context argument.
     */
    public static Configurations getConfigurations(Context context) {
        if (config == null) {
            config = new Configurations(context);
        }
        return config;
    }

    @SuppressLint("WorldReadableFiles")
    private Configurations(Context context) {
        preferences = context.getSharedPreferences("playerConfig", Context.MODE_WORLD_READABLE);
    }

    /**
     * Tries the commit up to five times and sleeps 200 ms after each failure, so a commit that
     * keeps failing costs about a second and is then dropped without notice.
     */
    public void setValue(String key, String value) {

        SharedPreferences.Editor editor = preferences.edit();
        int k = 5;
        while (k-- > 0) {
            editor.putString(key, value);
            boolean r = editor.commit();
            if (r) {
                // only logged once the value was actually committed
                Log.i("Configuration", "set value " + key + " :" + value);
                return;
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }
        }
    }

    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public int getScreenWidth() {
        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        String sw = preferences.getString("screenWidth", "1280");
        return Integer.parseInt(sw);
    }

    public int getScreenHeight() {
        String sh = preferences.getString("screenHeight", "512");
        return Integer.parseInt(sh);
    }
}
