package com.almeren.client.android;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
