/*
 * Asks the server whether the SDK needs a hot update and reduces every outcome to a status code
 * and an ext string passed to the callback. check first validates appId and computes the app's
 * signing-certificate MD5 through getAppSignMd5 on the calling thread, then sends the request
 * through HttpUtils. A blank appId is answered at once on the calling thread; every other answer
 * arrives later on the main thread. A request error, a non-zero code, missing data or a parse
 * failure each becomes STATUS_NONE with an empty ext.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.mirotro.sdk.android.HttpUtils;
import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 热更判定接口调用工具
 * 接口：POST /service_user/api/v3/client/sdk/hotUpdate/check
 *
 * 返回状态码：0=不用热更，1=选更新，2=强更
 */
public final class SdkHotUpdateChecker {

    private static final String TAG = "[SdkHotUpdateChecker]";

    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPDATE = 1;
    public static final int STATUS_FORCE = 2;

    private SdkHotUpdateChecker() {}

    public interface Callback {
        /**
         * @param status 0=无需热更，1=选更新，2=强更
         * @param ext    额外信息（原样透传，无则空串）
         */
        void onResult(int status, String ext);
    }

    /**
     * 向接口询问是否需要热更。请求或解析失败均按“不用热更”处理。
     *
     * @param context    用于读取应用签名
     * @param appId      上报的appId（为空时不请求）
     * @param deviceId   设备id（可空）
     * @param resVersion 当前资源版本号
     * @param callback   结果回调
     */
    public static void check(Context context, String appId, String deviceId, int resVersion, Callback callback) {
        String safeAppId = (appId == null ? "" : appId.trim());
        if (safeAppId.isEmpty()) {
            MirotroLog.logD(TAG + " appId 为空，不热更");
            callback.onResult(STATUS_NONE, "");
            return;
        }

        String baseUrl = MirotroLogic.getInstance().GetBaseUrl();
        String url = baseUrl + "/service_user/api/v3/client/sdk/hotUpdate/check";

        Map<String, Object> params = new HashMap<>();
        params.put("appId", safeAppId);
        // HttpUtils passes Integer values to JSONObject unchanged, so this is sent as a JSON
        // number.
        params.put("resVersion", resVersion);
        params.put("deviceId", deviceId == null ? "" : deviceId.trim());
        params.put("platform", "android");
        // An empty string is sent when the signature cannot be read, and the request still goes
        // out.
        params.put("appSign", getAppSignMd5(context));

        MirotroLog.logD(TAG + " 请求热更判定 url=" + url + ", params=" + params);

        HttpUtils.post(url, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    MirotroLog.logD(TAG + " 响应: " + response);
                    JSONObject root = new JSONObject(response);
                    // A missing code defaults to -1, so it is treated as a failure like any
                    // non-zero code.
                    int code = root.optInt("code", -1);
                    if (code != 0) {
                        MirotroLog.logD(TAG + " 业务失败 code=" + code + "，不热更");
                        callback.onResult(STATUS_NONE, "");
                        return;
                    }
                    JSONObject data = root.optJSONObject("data");
                    if (data == null) {
                        MirotroLog.logD(TAG + " data 为空，不热更");
                        callback.onResult(STATUS_NONE, "");
                        return;
                    }
                    // The status is passed on without a range check, so a value outside 0 to 2
                    // reaches the callback as received. A missing or non-numeric status becomes 0.
                    int status = data.optInt("status", STATUS_NONE);
                    String ext = data.optString("ext", "");
                    callback.onResult(status, ext == null ? "" : ext);
                } catch (JSONException e) {
                    // 解析异常：按“不用热更”处理
                    MirotroLog.logD(TAG + " 解析失败: " + e.getMessage() + "，不热更");
                    callback.onResult(STATUS_NONE, "");
                }
            }

            @Override
            public void onError(String error) {
                // 请求失败：按“不用热更”处理
                MirotroLog.logD(TAG + " 请求失败: " + error + "，不热更");
                callback.onResult(STATUS_NONE, "");
            }
        });
    }

    /**
     * 获取应用签名 MD5（取第一个签名证书，小写十六进制）。
     *
     * API 28+ 走 signingInfo 的 apk content signers；低版本走旧的 GET_SIGNATURES。
     */
    private static String getAppSignMd5(Context context) {
        // Only the first signer is hashed. Its encoded certificate bytes go through MD5, and each
        // of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters; for
        // example, byte -1 gives ff and byte 10 gives 0a.
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            Signature[] sigs;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                // When signingInfo is missing the method returns an empty string; it does not fall
                // back to the older signature flag.
                if (info.signingInfo == null) return "";
                sigs = info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                sigs = info.signatures;
            }
            if (sigs == null || sigs.length == 0) return "";
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            MirotroLog.logD(TAG + " 获取应用签名失败: " + e.getMessage());
            return "";
        }
    }
}
