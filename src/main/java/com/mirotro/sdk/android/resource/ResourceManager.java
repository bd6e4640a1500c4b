/*
 * A singleton that maps an ABI to files/flutter_hot_update/<abi>/libapp.so under the app's files
 * directory. setContext must be called first, because every path is built from that context's
 * files directory and a null context throws NullPointerException.
 */
package com.mirotro.sdk.android.resource;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Where a hot-updated Flutter app library lives in the app's files, one per ABI.
 */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    private Context context;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getArm64LibAppPath() {
        return libAppPath("arm64-v8a");
    }

    public String getArmv7LibAppPath() {
        return libAppPath("armeabi-v7a");
    }

    /**
     * The library for the device's preferred ABI when that file exists, else "".
     */
    public String getLibAppPath() {
        // Only the first supported ABI is tried. A device listing arm64-v8a then armeabi-v7a gets
        // only the arm64 path, and a device whose first ABI is x86 gets "".
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        String path = abi.equals("arm64-v8a") ? getArm64LibAppPath()
                : abi.equals("armeabi-v7a") ? getArmv7LibAppPath() : "";
        // The path is returned only when a regular file exists there, so "" covers both an
        // unsupported ABI and a library that was never downloaded.
        return !path.isEmpty() && new File(path).isFile() ? path : "";
    }

    private String libAppPath(String abi) {
        return new File(context.getFilesDir(), "flutter_hot_update/" + abi + "/libapp.so").getPath();
    }
}
