// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer); Unity can't be had here.
// It is a plain view, and UnitySendMessage writes one log line (tag "Unity") so a run can read what Unity was sent.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Empty here, as is resume; Unity's player passes focus changes and resume on to the running
     * engine.
     */
    public void windowFocusChanged(boolean hasFocus) {
    }

    public void resume() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
