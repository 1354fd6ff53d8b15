/*
 * Handles uncaught thread exceptions by broadcasting an EXCEPTION action intent when a Context was
 * given, then passing the exception to the default handler captured at construction, then exiting
 * the process.
 */
package com.dordador.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Context context;

    public MyExceptionHandler() {
        // Reads whichever default handler exists at construction, so delegation reaches the
        // handler that was installed before this one.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public MyExceptionHandler(Context context) {
        this.context = context;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.i("PlayerCore", "send exception to taskservice");
        Intent intent = new Intent();
        intent.setAction("com.dordador.yzd.EXCEPTION");

        // the no-argument constructor leaves no context to broadcast with
        if (context != null) {
            context.sendBroadcast(intent);
        }

        // hand the exception on to the previous default handler
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
        // Runs only if the earlier handler returns, and ends the process with status 0.
        System.exit(0);
    }
}
