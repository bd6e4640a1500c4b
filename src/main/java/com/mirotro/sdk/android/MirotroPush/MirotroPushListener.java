/*
 * MirotroPush.dispatch calls this once for each push message string it receives.
 */
package com.mirotro.sdk.android.MirotroPush;

public interface MirotroPushListener {
    void PushCallback(String message);
}
