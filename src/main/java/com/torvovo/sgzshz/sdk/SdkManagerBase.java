/*
 * Default Android side of a Unity game's SDK bridge: static methods that Unity calls, which reply
 * through UnityPlayer.UnitySendMessage to named game objects. Most hooks are empty. Login, logout,
 * account switch, the privacy check and the update check answer at once with a success or "no
 * update" result. onCreateInternal must run first, because it stores the activity that GetContext
 * and the dialog helpers build on. Each reply packs its fields into one string joined by ';',
 * since UnitySendMessage carries a single string argument.
 */
package com.torvovo.sgzshz.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SdkManagerBase {

    /**
     * Null until onCreateInternal stores the activity; GetContext and every dialog helper use it.
     */
    public static Activity mainAcivity;

    /**
     * Static and public, so it can be reassigned before GetChannel reads it.
     */
    public static String channelName = "default";

    /**
     * Reply strings for checkSdkPrivacyAgreementCallback; here only the OK value is ever sent.
     */
    public static String CheckPrivacyAgreementOK = "ok";
    public static String CheckPrivacyAgreementCancel = "cancel";
    public static String CheckPrivacyAgreementUpgradeError = "upgradeError";
    public static String CheckPrivacyAgreementNetError = "netError";
    public static String CheckPrivacyAgreementOtherError = "other";

    /**
     * One dialog is shared by all the progress helpers; null means none is open.
     */
    private static ProgressDialog progressDialog;

    public static void onCreateInternal(Activity activity) {
        Log.d(TAG, "onCreateInternal");

        mainAcivity = activity;

        Log.d(TAG, "onCreateInternal2");
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onRestart() {

    }

    public static void onStart() {

    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onStop() {

    }

    public static void onDestroy() {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onNewIntent(Intent intent) {

    }

    public static String GetChannel() {
        Log.d("channelName ", "channelName = " + channelName);
        return channelName;
    }

    public static String IsAABPackage() {
        return SdkAABPackageDefine.isAABPackage;
    }

    /**
     * A static field is initialized when the class loads, before any static method runs, so its
     * use above this declaration is fine.
     */
    public static String TAG = "SdkManagerBase";

    public static void payCallback(int state, String productId, String orderId, String extra) {
        // For example, state 1, "p1", "o1" and "x" give "1;p1;o1;x".
        String callbackInfo = state + ";" + productId + ";" + orderId + ";" + extra;
        Log.d(TAG, "payCallback:" + callbackInfo);
        UnityPlayer.UnitySendMessage("PaySdkManager", "AndroidPayCallback", callbackInfo);
    }

    public static void SendPay(String productId, String extra) {

    }

    public static void ConsumeProduct(String orderId) {

    }

    public static void PaySuccessCallbackForSendEvent(String json) {

    }

    public static void initPayParam(String jsonParam) {

    }

    public static void obtainOwnedPurchases() {

    }

    public static void checkSdkPrivacyAgreement() {
        // No agreement dialog is shown; the check reports OK immediately.
        checkSdkPrivacyAgreementCallback(CheckPrivacyAgreementOK);
    }

    public static void checkSdkPrivacyAgreementCallback(String callbackInfo) {
        Log.d(TAG, "checkSdkPrivacyAgreementCallback:" + callbackInfo);
        UnityPlayer.UnitySendMessage("AOTMain", "checkSdkPrivacyAgreementCallback", callbackInfo);
    }

    public static void openSdkWebUrl(String url) {

    }

    public static void GetPermissionBack() {

    }

    public static void preventAddictionSystemTimeEnd() {
        UnityPlayer.UnitySendMessage("LoginSdkManager", "preventAddictionSystemTimeEnd", "");
    }

    public static void checkUpdate() {
        notHaveAppUpdate();
    }

    public static void notHaveAppUpdate() {
        Log.d(TAG, "notHaveAppUpdate:");
        UnityPlayer.UnitySendMessage("AOTMain", "notHaveAppUpdate", "");
    }

    public static void exit() {

    }

    public static boolean sdkHaveExitDialog() {
        return false;
    }

    public static void login() {
        // Reports success at once, which sends "true;normal;" to LoginSdkManager.
        loginCallback(true, "normal", "");
    }

    public static void loginCallback(boolean isLogin, String loginWay, String errorMessage) {
        UnityPlayer.UnitySendMessage("LoginSdkManager", "loginCallback", isLogin + ";" + loginWay + ";" + errorMessage);
    }

    public static void logout() {
        logoutCallback(true, "normal", "");
    }

    public static void logoutCallback(boolean isSuccess, String type, String errorMessage) {
        UnityPlayer.UnitySendMessage("LoginSdkManager", "logoutCallback", isSuccess + ";" + type + ";" + errorMessage);
    }

    public static void switchAccount() {
        switchAccountCallback(true, "normal", "");
    }

    public static void switchAccountCallback(boolean isSuccess, String type, String errorMessage) {
        UnityPlayer.UnitySendMessage("LoginSdkManager", "switchAccountCallback", isSuccess + ";" + type + ";" + errorMessage);
    }

    public static void setGameRoleInfo(String json, boolean isCreateRole) {

    }

    public static boolean IsDouYin() {
        return false;
    }

    public static String GetPackageChannelName() {
        return "default";
    }

    public static Context GetContext() {
        return mainAcivity;
    }

    // Returns the first line of the file containing lookString, or "" if none
    public static String GetFileInfo(String filePath, String lookString) {
        String result = "";
        // Try-with-resources closes the reader on break and on exception; a missing file or read
        // error goes to the catch and leaves result unchanged.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(lookString)) {
                    result = line;
                    break;
                }
            }
        } catch (Exception e) {
            // ignored, returns what was found so far
        }
        return result;
    }

    public static String GetStack() {
        String stackInfo = "";
        // Throwing and catching an exception is how the current call stack is captured; each
        // frame's class name is followed by '|', so three frames give "A|B|C|", and a class
        // repeats when several frames come from it.
        try {
            throw new Exception();
        } catch (Exception e) {
            StackTraceElement[] stackElements = e.getStackTrace();
            for (int i = 0; i < stackElements.length; ++i) {
                stackInfo += stackElements[i].getClassName() + "|";
            }
        }
        return stackInfo;
    }

    public static void ShowProgressDialog(String title, int progress) {
        // The title and starting progress apply only when the dialog is created; a later call
        // while one exists just shows it again, so use SetProgress to change the value and
        // CloseProgressDialog before using a new title.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainAcivity);
            progressDialog.setTitle(title);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // With a maximum of 100, progress values act as percentages; for example, 40 fills 40%
            // of the bar.
            progressDialog.setMax(100);
            progressDialog.setProgress(progress);
        }
        progressDialog.show();
    }

    public static void CloseProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when no dialog existed, so the next ShowProgressDialog builds a fresh one.
        progressDialog = null;
    }

    public static void SetProgress(int value) {
        // Ignored when no dialog is open.
        if (progressDialog != null) {
            progressDialog.setProgress(value);
        }
    }

    public static void ShowAlert(final String dialogId, String title, String message, String yesText, String noText) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mainAcivity);

        alert.setTitle(title);
        alert.setMessage(message);

        // The dialogId is echoed back so the game can match the reply to its dialog; for example,
        // "exit" sends "exit;true" to AOTMain.
        alert.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String callbackInfo = dialogId + ";" + "true";
                UnityPlayer.UnitySendMessage("AOTMain", "androidAlertDialogCallback", callbackInfo);
            }
        });

        // An empty noText gives a single-button dialog that can never send a "false" reply.
        if (!noText.isEmpty()) {
            alert.setNegativeButton(noText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    String callbackInfo = dialogId + ";" + "false";
                    UnityPlayer.UnitySendMessage("AOTMain", "androidAlertDialogCallback", callbackInfo);
                }
            });
        }

        // No cancel listener is set, so closing the dialog without pressing a button sends no
        // reply.
        alert.create().show();
    }

}
