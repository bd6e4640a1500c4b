/*
 * Application subclass that logs, runs the base setup, then loads the native library msaoaidsec
 * when the process starts.
 */
package com.torvovo.sgzshz;

import android.app.Application;
import android.util.Log;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        Log.d("GameApplication", "GameApplication oncreate");
        super.onCreate();
        System.loadLibrary("msaoaidsec");
    }

}
