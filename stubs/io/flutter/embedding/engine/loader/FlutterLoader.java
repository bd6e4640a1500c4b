// Stand-in for the Flutter engine's FlutterLoader; no Dart runs here. It hands the engine arguments to its
// FlutterJNI once, as the engine starts.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterLoader {
    private final FlutterJNI flutterJNI;
    private boolean initialized;

    public FlutterLoader(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    /**
     * There is no main-thread or startInitialization check here; Flutter's throws
     * IllegalStateException when either is missing.
     */
    public void ensureInitializationComplete(Context context, String[] args) {
        if (initialized) {
            return;
        }
        initialized = true;
        flutterJNI.init(context, args == null ? new String[0] : args, findAppBundlePath(),
                context.getFilesDir().getPath(), context.getCacheDir().getPath(), System.currentTimeMillis());
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
