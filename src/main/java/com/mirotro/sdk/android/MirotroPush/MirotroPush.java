/*
 * Keeps one listener in a static field. dispatch forwards each message to it and silently drops
 * messages that arrive before Init.
 */
package com.mirotro.sdk.android.MirotroPush;

/**
 * Push messages arrive from the SDK's Dart side on the SDK channel and go to the listener given to Init.
 */
public class MirotroPush {
    private static MirotroPushListener listener;

    public static void Init(MirotroPushListener pushListener) {
        listener = pushListener;
    }

    public static void dispatch(String message) {
        if (listener != null) {
            listener.PushCallback(message);
        }
    }
}
