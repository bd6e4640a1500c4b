/*
 * Points the engine at a different app library by adding one startup argument. CustomFactory keeps
 * the path and builds a new XYFlutterJNI with it each time the engine asks. Each instance's init
 * adds the argument to whatever args the engine passes and then calls the base init.
 */
package com.mirotro.sdk.android;

import android.content.Context;

import java.util.Arrays;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * A FlutterJNI that makes the engine load its app code from a hot-updated library instead of the packaged one.
 */
public class XYFlutterJNI extends FlutterJNI {
    private final String appLibPath;

    XYFlutterJNI(String appLibPath) {
        this.appLibPath = appLibPath;
    }

    @Override
    public void init(Context context, String[] args, String bundlePath, String appStoragePath,
                     String engineCachesPath, long initTimeMillis) {
        // Copying to length plus one keeps the engine's own arguments in their order and adds the
        // library flag at the end. For example, two args become three, with the flag third.
        String[] withLib = Arrays.copyOf(args, args.length + 1);
        withLib[args.length] = "--aot-shared-library-name=" + appLibPath;
        super.init(context, withLib, bundlePath, appStoragePath, engineCachesPath, initTimeMillis);
    }

    public static class CustomFactory extends FlutterJNI.Factory {
        private final String appLibPath;

        public CustomFactory(String appLibPath) {
            this.appLibPath = appLibPath;
        }

        @Override
        public FlutterJNI provideFlutterJNI() {
            return new XYFlutterJNI(appLibPath);
        }
    }
}
