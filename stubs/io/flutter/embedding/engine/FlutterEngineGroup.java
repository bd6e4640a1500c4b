// Stand-in for the Flutter engine's FlutterEngineGroup; no Dart runs here, engines are plain objects.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
        FlutterInjector.instance().flutterLoader().ensureInitializationComplete(context.getApplicationContext(), null);
    }

    /**
     * The context argument is ignored here; Flutter's group uses it to build the engine it starts.
     */
    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint entrypoint) {
        return new FlutterEngine(new DartExecutor(entrypoint));
    }
}
