/*
 * Unity host activity that forwards each lifecycle callback, new intent and activity result to
 * SdkManager after the base handling, and exposes methods the Unity side calls. mInstance holds
 * the most recently created activity, and the static permission helpers act through it, so they
 * rely on onCreate having run. GetPermission either skips the system prompt or requests
 * permissions with code 1000. Both paths end in GetPermissionBack, which notifies SdkManager and
 * then sends a message to the Unity object AOTMain.
 */
package com.torvovo.sgzshz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvovo.sgzshz.sdk.NotchManager;
import com.torvovo.sgzshz.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and read by GetPermission, requestPermission and the clipboard runnable; a
     * later onCreate replaces it.
     */
    private static Activity mInstance;

    /**
     * Requested with code 1000 by GetPermission when the channel is not one of its two listed
     * values.
     */
    protected static String[] needPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    protected static String[] needPermissionsXiaoMi = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SdkManager", "MainActivity oncreate");
        super.onCreate(savedInstanceState);

        // Stored before the notch and SDK setup, so anything those calls trigger through the
        // static helpers already sees this activity.
        mInstance = this;
        NotchManager.initNotch(this);
        SdkManager.onCreateInternal(this);
        SdkManager.onCreate(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus state is also passed to the Unity player directly, after the base handling.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Unity player resumes before SdkManager.onResume runs.
        mUnityPlayer.resume();
        SdkManager.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * x and y are ignored; the call only triggers testJavaCallUnity.
     */
    public void testUnityCallJava(int x, int y) {
        testJavaCallUnity();
    }

    public void testJavaCallUnity() {
        // Invokes method changeColor on the Unity GameObject named Text, with an empty string as
        // argument.
        UnityPlayer.UnitySendMessage("Text", "changeColor", "");
    }

    public void CopyTextToClipboard(final String text) {
        // The clipboard write is posted to the UI thread; the clip carries the label playerId and
        // the given text.
        runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("playerId", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }
    /**
     * A null channel would throw at equals. If the channel is "15" or "douyin", the result is sent
     * at once; otherwise the answer arrives later through onRequestPermissionsResult.
     */
    public static void GetPermission() {
        String channel = SdkManager.GetChannel();
        Log.d("YQ", "GetPermission: " + channel);
        boolean isXiaoMi = channel.equals("15") || channel.equals("douyin");
        Log.d("YQ", "GetPermission isXiaoMi:" + isXiaoMi);
        if (isXiaoMi) {
            GetPermissionBack();
        }
        else {
            requestPermission(mInstance, 1000, needPermissions);
        }
    }

    public static void requestPermission(Activity activity, int requestCode, String[] permissions) {
        // The request always goes through mInstance, whatever activity is passed in.
        ActivityCompat.requestPermissions(mInstance, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result, for any request code (1000 or 1001) and whether granted or denied, leads
        // to GetPermissionBack, so the game proceeds either way.
        GetPermissionBack();
    }

    /**
     * Does nothing if the permission is granted. When the system would not show a rationale, which
     * Android reports both before a first request and after a permanent denial, a dialog offers
     * the app's settings page, and its cancel button requests the permission again; otherwise the
     * permission is requested directly.
     */
    public void check_WRITE_EXTERNAL_STORAGE() {
        int check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check == PackageManager.PERMISSION_DENIED) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!shouldShowRequestPermissionRationale){
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("权限设置")
                        .setMessage("应用缺乏必要的文件读写权限，是否前往手动授予该权限？")
                        .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package-scheme URI with this app's package name makes the
                                // details-settings intent open this app's own page.
                                Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request_WRITE_EXTERNAL_STORAGE();
                            }
                        }).create().show();
            } else {
                request_WRITE_EXTERNAL_STORAGE();
            }
        }
    }

    public void request_WRITE_EXTERNAL_STORAGE() {
        // Request code 1001; the result also ends in onRequestPermissionsResult and thus
        // GetPermissionBack.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
    }

    public static void GetPermissionBack() {
        // SdkManager is notified first, then the Unity object AOTMain gets method
        // GetPermissionBack with an empty argument.
        SdkManager.GetPermissionBack();
        Log.d("YQ", "GetPermissionBack: 1");
        UnityPlayer.UnitySendMessage("AOTMain", "GetPermissionBack", "");
    }
}
