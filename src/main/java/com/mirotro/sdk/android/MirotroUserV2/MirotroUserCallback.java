/*
 * The game implements this. MirotroUser.onMethodCall calls these methods on Dart replies, passing
 * the raw message string.
 */
package com.mirotro.sdk.android.MirotroUserV2;

/**
 * What the SDK's Dart side reports; each code is 0 on success.
 */
public interface MirotroUserCallback {
    void InitCallback(int code, String message);

    void LoginCallback(int code, String message);

    void LogoutCallback(int code, String message);

    void GameTimeOut(int code, String message);

    void GuestLogin();
}
