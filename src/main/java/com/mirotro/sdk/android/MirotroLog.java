/*
 * Logs only when the config stored in MirotroLogic has ShowLog on; it reads that config on every
 * call, so nothing is logged before Init.
 */
package com.mirotro.sdk.android;

import android.util.Log;

import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;

public class MirotroLog {
    private static final String TAG = "MirotroSDK";

    /**
     * Writes to the Android log only when the config given to MirotroUser.Init has ShowLog on.
     */
    public static void logD(String message) {
        MirotroUserConfig config = MirotroLogic.getInstance().MirotroConfig;
        if (config != null && config.ShowLog) {
            Log.d(TAG, message);
        }
    }
}
