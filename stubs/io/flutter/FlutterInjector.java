// Stand-in for the Flutter engine's FlutterInjector; no Dart runs here. Like Flutter's, it refuses a new
// instance once the current one has been read.
package io.flutter;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;
    private static boolean accessed;

    private final FlutterLoader flutterLoader;

    private FlutterInjector(FlutterLoader flutterLoader) {
        this.flutterLoader = flutterLoader;
    }

    public static void setInstance(FlutterInjector injector) {
        if (accessed) {
            throw new IllegalStateException("FlutterInjector was already read");
        }
        instance = injector;
    }

    public static FlutterInjector instance() {
        accessed = true;
        if (instance == null) {
            instance = new Builder().build();
        }
        return instance;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }

    public static final class Builder {
        private FlutterJNI.Factory flutterJNIFactory = new FlutterJNI.Factory();

        public Builder setFlutterJNIFactory(FlutterJNI.Factory factory) {
            flutterJNIFactory = factory;
            return this;
        }

        public FlutterInjector build() {
            return new FlutterInjector(new FlutterLoader(flutterJNIFactory.provideFlutterJNI()));
        }
    }
}
