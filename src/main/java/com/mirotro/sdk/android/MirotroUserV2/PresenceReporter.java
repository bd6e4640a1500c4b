/*
 * Sends a presence ping every 60 seconds while a user is logged in and the app has a started
 * Activity. start stores the credentials, registers Activity lifecycle callbacks once and triggers
 * an immediate ping. The callbacks count started activities and flip the foreground flag, which
 * either reschedules or cancels the tick. Each tick runs on the main looper, sends one POST
 * through HttpUtils and, while both conditions still hold, posts itself again 60 seconds later.
 * stop clears the credentials and cancels the pending tick but leaves the lifecycle callbacks
 * registered.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mirotro.sdk.android.HttpUtils;
import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * 前台存活心跳上报类：
 * - 60秒一次 POST /presence
 * - 仅在“游戏前台 + 已登录”时上报
 * - 回退/退出到后台时立即停止
 * - 当登录成功时立即开始，并以前台状态驱动启停
 */
public final class PresenceReporter {

    private static final String TAG = "[PresenceReporter]";
    private static final long INTERVAL_MS = 60_000L;
    /**
     * The single shared instance; all state below belongs to it, and getInstance is the only way
     * to reach it.
     */
    private static final PresenceReporter INSTANCE = new PresenceReporter();

    /**
     * Ticks are posted to the main looper, the same thread on which Activity lifecycle callbacks
     * arrive, so onTick and setForeground run one after another there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable object is reused for the whole lifetime, so removeCallbacks(tickRunnable)
     * cancels every pending tick and at most one stays queued after each reschedule.
     */
    private final Runnable tickRunnable = this::onTick;

    // 状态
    private volatile boolean loggedIn = false;   // 是否“已登录”
    /**
     * These fields are volatile, so values written by start, stop or updateToken on any thread are
     * seen by the tick on the main thread.
     */
    private volatile boolean foreground = true;  // 是否“前台”
    private volatile String appId = "";          // 当前已登录 appId
    private volatile String uidToken = "";       // 当前已登录 uidToken

    // 生命周期监听
    private boolean lifecycleRegistered = false; // 是否已注册前后台监听
    /**
     * Seeded in ensureLifecycle and from then on changed only by the lifecycle callbacks below.
     */
    private int startedActivityCount = 0;        // 已处于 started 状态的 Activity 计数

    private PresenceReporter() {}

    public static PresenceReporter getInstance() {
        return INSTANCE;
    }

    /**
     * 登录成功后调用：开启心跳
     */
    public synchronized void start(Context context, String appId, String uidToken) {
        // A null or blank appId or token returns early and leaves the previous state in place.
        // Setting foreground to true means an earlier background state cannot block the immediate
        // ping.
        try {
            String trimmedAppId = (appId == null ? "" : appId.trim());
            String trimmedToken = (uidToken == null ? "" : uidToken.trim());
            if (trimmedAppId.isEmpty() || trimmedToken.isEmpty()) {
                MirotroLog.logD(TAG + " start 跳过：appId/token 为空");
                return;
            }
            this.appId = trimmedAppId;
            this.uidToken = trimmedToken;
            this.loggedIn = true;
            this.foreground = true;

            // Registration happens only on the first successful start; later calls reuse the
            // callbacks already registered.
            ensureLifecycle(context);

            MirotroLog.logD(TAG + " start appId=" + trimmedAppId);
            // 立即上报一次，并启动周期
            reschedule(true);
        } catch (Throwable e) {
            logQuiet("start", e);
        }
    }

    /**
     * 退出登录调用：停止心跳
     */
    public synchronized void stop() {
        try {
            // Clearing loggedIn also stops the cycle for any tick still running, since onTick and
            // reschedule both check it before posting again.
            this.loggedIn = false;
            this.appId = "";
            this.uidToken = "";
            handler.removeCallbacks(tickRunnable);
            MirotroLog.logD(TAG + " stop");
        } catch (Throwable e) {
            logQuiet("stop", e);
        }
    }

    /**
     * 令牌刷新后更新新 token（可选）
     */
    public synchronized void updateToken(String newToken) {
        try {
            String trimmed = (newToken == null ? "" : newToken.trim());
            // A blank token is ignored. A new token is used from the next ping on, with no
            // reschedule.
            if (!trimmed.isEmpty()) this.uidToken = trimmed;
        } catch (Throwable e) {
            logQuiet("updateToken", e);
        }
    }

    // ========== 生命周期绑定 ==========

    private void setForeground(boolean fg) {
        try {
            // A repeated report of the same state does nothing, so no extra ping is sent.
            if (this.foreground == fg) return;
            this.foreground = fg;
            MirotroLog.logD(TAG + " foreground=" + fg);

            if (fg) {
                // 立即上报一次（回到前台），并继续周期
                reschedule(true);
            } else {
                // 进入后台，立即停止周期（不结束登录）
                handler.removeCallbacks(tickRunnable);
            }
        } catch (Throwable e) {
            logQuiet("setForeground", e);
        }
    }

    private void ensureLifecycle(Context context) {
        try {
            if (lifecycleRegistered) return;
            Application app = resolveApplication(context);
            if (app == null) {
                MirotroLog.logD(TAG + " 无法注册前后台监听：Application 为空");
                return;
            }
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            // The count is seeded to 1 to stand for an Activity already started before
            // registration, whose onActivityStarted was never counted; its later onActivityStopped
            // brings the count back to 0.
            lifecycleRegistered = true;
            // 初始化前台计数（我们的目标是“有任意Activity处于started”即为前台）
            startedActivityCount = 1;
        } catch (Throwable e) {
            logQuiet("ensureLifecycle", e);
        }
    }

    /**
     * Falls back to MirotroLogic's activity when the given context is null or yields no
     * Application.
     */
    private static Application resolveApplication(Context context) {
        try {
            // An Application context is used directly; any other context goes through
            // getApplicationContext.
            if (context instanceof Application) return (Application) context;
            if (context != null && context.getApplicationContext() instanceof Application) {
                return (Application) context.getApplicationContext();
            }
            Activity activity = MirotroLogic.getInstance().getContext();
            if (activity != null && activity.getApplication() != null) {
                return activity.getApplication();
            }
        } catch (Throwable e) {
            logQuiet("resolveApplication", e);
        }
        return null;
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle s) {}

        @Override
        public void onActivityStarted(Activity a) {
            try {
                // Only the step from 0 to 1 counts as a return to the foreground. When moving
                // between two activities, the new one starts before the old one stops, so the
                // count goes 1, 2, 1 and no extra ping is sent.
                startedActivityCount++;
                if (startedActivityCount == 1) {
                    // 有UI可见 -> 前台
                    setForeground(true);
                }
            } catch (Throwable e) {
                logQuiet("onActivityStarted", e);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity a) {
            try {
                // Clamped at 0, so a stop with no counted start cannot drive the count negative
                // and delay the next foreground transition.
                startedActivityCount = Math.max(0, startedActivityCount - 1);
                if (startedActivityCount == 0) {
                    // 所有Activity都不可见 -> 后台
                    setForeground(false);
                }
            } catch (Throwable e) {
                logQuiet("onActivityStopped", e);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity a) {}
    };

    // ========== 周期上报 ==========

    private synchronized void reschedule(boolean immediate) {
        try {
            // Any pending tick is cleared first, so repeated calls never leave two ticks queued.
            // With immediate set, the ping runs on the next main-loop turn; otherwise it runs 60
            // seconds from now.
            handler.removeCallbacks(tickRunnable);
            if (!loggedIn || !foreground) return;

            if (immediate) {
                // 立即上报一次
                handler.post(tickRunnable);
            } else {
                // 60s 后执行
                handler.postDelayed(tickRunnable, INTERVAL_MS);
            }
        } catch (Throwable e) {
            logQuiet("reschedule", e);
        }
    }

    private void onTick() {
        try {
            // Drops a tick that was already queued when the app went to the background or the user
            // logged out.
            if (!loggedIn || !foreground) return;
            reportOnce();
            // Removing first keeps a single pending tick even if reschedule queued one while this
            // tick was running.
            handler.removeCallbacks(tickRunnable);
            // 下一轮 60s 后再触发（仅当仍满足条件时）
            if (loggedIn && foreground) {
                // The next ping is timed from this tick, not from the HTTP reply, because
                // reportOnce only queues the request; a slow or failed request neither delays nor
                // stops the cycle.
                handler.postDelayed(tickRunnable, INTERVAL_MS);
            }
        } catch (Throwable e) {
            logQuiet("onTick", e);
        }
    }

    private void reportOnce() {
        try {
            // Each volatile field is read once, so the emptiness check and the request see the
            // same values even if stop or updateToken runs in between.
            final String t = this.uidToken;
            final String a = this.appId;
            if (t == null || t.isEmpty() || a == null || a.isEmpty()) return;

            String base;
            try {
                base = MirotroLogic.getInstance().GetBaseUrl();
            } catch (Throwable e) {
                logQuiet("GetBaseUrl", e);
                base = "";
            }
            if (base == null) base = "";
            // Strips a single trailing slash so the path is not doubled. An empty base gives a URL
            // with no scheme, which HttpUtils fails to parse and reports through onError, where it
            // is only logged.
            String url = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base)
                    + "/service_user/api/v3/appUser/presence";

            Map<String, Object> params = new HashMap<>();
            params.put("appId", a);
            params.put("platform", "android");

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + t);

            MirotroLog.logD(TAG + " ping url=" + url);
            // The result is only logged: nothing is retried and the reporter's state does not
            // change.
            HttpUtils.post(url, params, headers, new HttpUtils.HttpCallback() {
                @Override public void onSuccess(String response) {
                    try {
                        MirotroLog.logD(TAG + " ping ok: " + response);
                    } catch (Throwable e) {
                        logQuiet("onSuccess", e);
                    }
                }
                @Override public void onError(String error) {
                    try {
                        MirotroLog.logD(TAG + " ping fail: " + error);
                    } catch (Throwable e) {
                        logQuiet("onError", e);
                    }
                }
            });
        } catch (Throwable e) {
            logQuiet("reportOnce", e);
        }
    }

    /**
     * Swallows even failures of the logger itself, so no method in this class lets a Throwable
     * reach its caller.
     */
    private static void logQuiet(String where, Throwable e) {
        try {
            MirotroLog.logD(TAG + " " + where + " ignored: " + (e == null ? "null" : e.getMessage()));
        } catch (Throwable ignore) {
            // 彻底静默
        }
    }
}
