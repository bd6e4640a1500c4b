// Stand-in for Flutter's MethodChannel; no Dart runs here. invokeMethod logs (tag "Flutter") what the platform
// sent, and nothing answers by itself. The added member callFromDart lets a run send what the Dart side would
// send: it hands a MethodCall to the channel's handler.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    private final String name;
    private MethodCallHandler handler;

    /**
     * The messenger is ignored here; Flutter's channel sends and receives through it.
     */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * The callback is never called here; Flutter's passes it Dart's answer, an error or
     * notImplemented.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        Log.i("Flutter", name + " " + method + " " + arguments);
    }

    /** Added for runs here: what the Dart side would send on this channel. */
    public void callFromDart(String method, Object arguments) {
        handler.onMethodCall(new MethodCall(method, arguments), new Result() {
            @Override
            public void success(Object result) {
                Log.i("Flutter", name + " " + method + " answered " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.i("Flutter", name + " " + method + " failed " + errorCode);
            }

            @Override
            public void notImplemented() {
                Log.i("Flutter", name + " " + method + " not implemented");
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
