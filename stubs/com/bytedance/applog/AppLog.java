// Stand-in for the analytics SDK's AppLog; the SDK can't be had here. Each call logs itself and its values
// (tag "AppLog").
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    public static void setUserUniqueID(String id) {
        Log.i("AppLog", "setUserUniqueID " + id);
    }

    public static void setEncryptAndCompress(boolean enable) {
        Log.i("AppLog", "setEncryptAndCompress " + enable);
    }

    /**
     * Context and activity are ignored here and nothing is sent; the SDK's init starts collecting
     * and reporting events.
     */
    public static void init(Context context, InitConfig config, Activity activity) {
        Log.i("AppLog", "init " + config);
    }
}
