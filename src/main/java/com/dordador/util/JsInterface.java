package com.dordador.util;

import android.content.Context;
import android.util.Log;

public class JsInterface {
    private Context mContext;

    public JsInterface(Context context) {
        mContext = context;
    }

    //* Writes a message passed from JavaScript to the Android log
    public void AndroidLog(String message, String type) {
        Log.i("yzd", message + ": " + type);
    }
}
