// Stand-in for the Flutter engine's FlutterEngine; no Dart runs here, it is a plain object.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor;

    FlutterEngine(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
