// Stand-in for the analytics SDK's game event reporter; the SDK can't be had here. Each call logs itself and
// its values (tag "AppLog").
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i("AppLog", "onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        Log.i("AppLog", "onEventCreateGameRole " + roleId);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        Log.i("AppLog", "onEventLogin " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("AppLog", "onEventPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber
                + " " + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
