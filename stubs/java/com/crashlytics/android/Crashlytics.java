// Stand-in for Crashlytics, which no registry serves: reports go to the log only.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.d("weather", "crashlytics started");
    }

    public static void log(String message) {
        Log.d("weather", "crashlytics: " + message);
    }

    public static void logException(Throwable throwable) {
        Log.e("weather", "crashlytics", throwable);
    }
}
