// Stand-in for the Flutter engine's FlutterJNI; no engine runs here. init logs (tag "Flutter") the engine
// arguments it is given.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class FlutterJNI {
    public void init(Context context, String[] args, String bundlePath, String appStoragePath,
                     String engineCachesPath, long initTimeMillis) {
        // Only args and bundlePath are used here; Flutter's init hands all of these arguments to
        // the native engine.
        Log.d("Flutter", "init " + Arrays.toString(args) + " bundle " + bundlePath);
    }

    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
