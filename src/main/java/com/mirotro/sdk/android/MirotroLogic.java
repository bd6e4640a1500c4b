/*
 * Keeps one process-wide instance that holds the activity and config stored by init. Other SDK
 * classes read them back from here after MirotroUser.Init. GetBaseUrl uses that activity, so
 * calling it before init throws NullPointerException.
 */
package com.mirotro.sdk.android;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;

/**
 * The SDK's shared state: the activity and config given to MirotroUser.Init, and the server's base URL.
 */
public class MirotroLogic {
    /**
     * This instance is created when the class loads, and the private constructor keeps it the only
     * one.
     */
    private static final MirotroLogic INSTANCE = new MirotroLogic();

    /**
     * The config given to MirotroUser.Init; null until then.
     */
    public MirotroUserConfig MirotroConfig;
    private Activity context;

    private MirotroLogic() {
    }

    public static MirotroLogic getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, MirotroUserConfig config) {
        context = activity;
        MirotroConfig = config;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * The SDK server's base URL, from the manifest's meta-data MIROTRO_BASE_URL; "" when it is not set.
     */
    public String GetBaseUrl() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data block also yields "", so callers see the same empty
            // value whether the block or the key is missing.
            return info.metaData == null ? "" : info.metaData.getString("MIROTRO_BASE_URL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
