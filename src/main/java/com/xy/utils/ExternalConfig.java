/*
 * Opens the playerConfig shared preferences of another installed package through a package context
 * created with security checks ignored. Returns null and prints the stack trace when that package
 * is not installed.
 */
package com.xy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class ExternalConfig {

        public static SharedPreferences getPlayerPreferences(Context context) {
            SharedPreferences playerPreferences = null;
            try {
                Context playerContext = context.createPackageContext("com.dordador.xixunplayer", Context.CONTEXT_IGNORE_SECURITY);
                playerPreferences = playerContext.getSharedPreferences("playerConfig", Context.MODE_WORLD_READABLE);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return playerPreferences;
        }
}
