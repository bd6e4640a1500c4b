/*
 * Drives sign-in between Java and Dart over the SDK channel. Init stores the config in
 * MirotroLogic, keeps the callback, starts the engine and channel, then sends the config fields as
 * "init". Login and ShowFloatBall each send a method with no arguments. Dart's answers arrive in
 * onMethodCall, which logs each one, calls the matching callback and acknowledges it. A successful
 * login starts the PresenceReporter heartbeat and a successful logout stops it, while Push
 * messages are handed to MirotroPush.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;

import com.mirotro.sdk.android.FlutterManager;
import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.android.MirotroPush.MirotroPush;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Sign-in over the SDK's Flutter engine: Java calls go to Dart on the SDK channel, and Dart's answers on that
 * channel go to the MirotroUserCallback given to Init.
 */
public class MirotroUser {
    private static final String TAG = "[MirotroUser]";
    private static MirotroUserCallback userCallback;

    public static void Init(Activity activity, MirotroUserConfig config, MirotroUserCallback callback) {
        // The config goes into MirotroLogic first because MirotroLog and startPresence read it
        // from there.
        MirotroLogic.getInstance().init(activity, config);
        userCallback = callback;
        FlutterManager manager = FlutterManager.getInstance();
        manager.initSDKEngine();
        manager.initSDKChannel(MirotroUser::onMethodCall);

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("env", config.env);
        arguments.put("MirotroAppId", config.MirotroAppId);
        arguments.put("ShowLog", config.ShowLog);
        arguments.put("deviceId", config.deviceId);
        arguments.put("channel", config.channel);
        // autoShowFloatBall is package-private, so code outside this package can change it only
        // through setAutoShowFloatBall.
        arguments.put("autoShowFloatBall", config.autoShowFloatBall);
        manager.callFlutter(manager.getSdkChannel(), "init", arguments);
    }

    public static void Login() {
        FlutterManager manager = FlutterManager.getInstance();
        manager.callFlutter(manager.getSdkChannel(), "login", null);
    }

    public static void ShowFloatBall() {
        FlutterManager manager = FlutterManager.getInstance();
        manager.callFlutter(manager.getSdkChannel(), "showFloatBall", null);
    }

    private static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every incoming call is logged with its raw arguments, but only while ShowLog is on.
        MirotroLog.logD(TAG + " " + call.method + " " + call.arguments);
        // Cases that read code throw NullPointerException when it is absent. GuestLogin and Push
        // never read it.
        Number code = call.argument("code");
        String message = call.argument("message");
        switch (call.method) {
            case "InitCallback":
                userCallback.InitCallback(code.intValue(), message);
                break;
            case "LoginCallback":
                userCallback.LoginCallback(code.intValue(), message);
                // The callback always runs first. Only code 0 then starts the heartbeat, and any
                // other code leaves it as it was.
                if (code.intValue() == 0) {
                    startPresence(message);
                }
                break;
            case "LogoutCallback":
                userCallback.LogoutCallback(code.intValue(), message);
                if (code.intValue() == 0) {
                    PresenceReporter.getInstance().stop();
                }
                break;
            case "GameTimeOut":
                userCallback.GameTimeOut(code.intValue(), message);
                break;
            case "GuestLogin":
                userCallback.GuestLogin();
                break;
            case "Push":
                // For Push, the message argument itself is the payload handed on.
                MirotroPush.dispatch(message);
                break;
            default:
                // Unknown methods are answered as not implemented and skip the success reply.
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    /**
     * The heartbeat runs with the config's app id and the token in the login message's data.
     */
    private static void startPresence(String message) {
        // token stays "" when the message is null, is not JSON, or has no data object, and the
        // heartbeat starts anyway. For example, {"data":{"token":"t1"}} gives "t1", and a data
        // object without token gives "" through optString.
        String token = "";
        try {
            token = new JSONObject(message).getJSONObject("data").optString("token");
        } catch (Exception e) {
            MirotroLog.logD(TAG + " no token in login message: " + e.getMessage());
        }
        MirotroLogic logic = MirotroLogic.getInstance();
        // The heartbeat uses the activity and app id that Init stored in MirotroLogic.
        PresenceReporter.getInstance().start(logic.getContext(), logic.MirotroConfig.MirotroAppId, token);
    }
}
