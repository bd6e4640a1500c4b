/*
 * Plain holder of Init settings. Its strings default to "" and autoShowFloatBall defaults to true;
 * outside the package that flag can be set only through its setter.
 */
package com.mirotro.sdk.android.MirotroUserV2;

/**
 * What MirotroUser.Init sends to the SDK's Dart side; FlutterManager reads env and channel.
 */
public class MirotroUserConfig {
    public int env;
    public String MirotroAppId = "";
    public boolean ShowLog;
    public String deviceId = "";
    /**
     * Never null: FlutterManager compares it.
     */
    public String channel = "";
    boolean autoShowFloatBall = true;

    public void setAutoShowFloatBall(boolean autoShowFloatBall) {
        this.autoShowFloatBall = autoShowFloatBall;
    }
}
