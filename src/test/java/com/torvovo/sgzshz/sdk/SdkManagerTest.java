/*
 * Runs SdkManager against the Flutter and analytics stubs. Calls the platform makes show up as
 * "Flutter" log lines (channel name, method, arguments), and answers from Dart are injected with
 * Harness.dart. Messages to Unity and analytics events are read back from the "Unity" and "AppLog"
 * tags. The helpers build state in order: initialised creates the activity and completes SDK init,
 * and readyToPay adds a successful login, pay init and a product list holding gem.
 */
package com.torvovo.sgzshz.sdk;

import static com.torvovo.sgzshz.Harness.count;
import static com.torvovo.sgzshz.Harness.dart;
import static com.torvovo.sgzshz.Harness.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirotro.sdk.android.FlutterManager;
import com.torvovo.sgzshz.Harness;
import com.torvovo.sgzshz.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import io.flutter.plugin.common.MethodChannel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * Channel names as they open each "Flutter" log line. The trailing space keeps SDK from
     * matching lines of the payment channel, whose name continues after a dot instead.
     */
    private static final String SDK = "com.mirotro.sdk.channel ";
    private static final String PAY = "com.mirotro.sdk.channel.payment ";
    /**
     * Login result as Dart sends it; loginCallback passes token, phone, uid and areaCode to Unity
     * in that order, after the channel name.
     */
    private static final String LOGIN = "{\"data\":{\"token\":\"tok\",\"phone\":\"138\",\"uid\":\"u1\",\"areaCode\":\"86\"}}";

    /**
     * Local server that records each request's path and Authorization header, used to observe the
     * heartbeat.
     */
    @Rule
    public final Harness.Server server = new Harness.Server();
    private MainActivity activity;

    private static MethodChannel sdk() {
        return FlutterManager.getInstance().getSdkChannel();
    }

    private static MethodChannel pay() {
        return FlutterManager.getInstance().getPayChannel();
    }

    /** The game screen with the SDK initialised. */
    private void initialised(String channel) {
        activity = Harness.game(channel).get();
        SdkManager.checkSdkPrivacyAgreement();
        // The values after the method name are key/value pairs; code 0 is the success answer
        // throughout these tests.
        dart(sdk(), "InitCallback", "code", 0, "message", "ok");
    }

    /** Signed in, pay initialised, and the product list holding gem. */
    private void readyToPay(String channel) {
        initialised(channel);
        SdkManager.login();
        dart(sdk(), "LoginCallback", "code", 0, "message", LOGIN);
        dart(pay(), "InitCallback", "code", 0, "message", "ok");
        dart(pay(), "GetProductListCallback", "code", 0, "message", "ok",
                "list", List.of(Collections.singletonMap("mirotroProductId", "gem")));
    }

    @Test
    public void privacyCheckInitialisesTheSdkUntilItSucceeds() {
        Harness.game("official");
        SdkManager.checkSdkPrivacyAgreement();
        // The privacy check starts init once. A failed InitCallback (code 1) starts it again, and
        // only the code 0 answer reaches Unity.
        assertEquals(1, count("Flutter", SDK + "init"));
        dart(sdk(), "InitCallback", "code", 1, "message", "net");
        assertEquals(2, count("Flutter", SDK + "init"));
        dart(sdk(), "InitCallback", "code", 0, "message", "ok");
        assertEquals(1, count("Unity", "AOTMain checkSdkPrivacyAgreementCallback ok"));

        // After the log is cleared, a second check answers Unity straight away and starts no new
        // init, since init already succeeded.
        ShadowLog.clear();
        SdkManager.checkSdkPrivacyAgreement();
        assertEquals(1, count("Unity", "AOTMain checkSdkPrivacyAgreementCallback ok"));
        assertEquals(0, count("Flutter", SDK + "init"));
    }

    @Test
    public void loginReportsToUnityStartsPayAndHeartbeat() throws Exception {
        initialised("official");
        SdkManager.login();
        // login first tells Unity which verify flow is in use, then calls login on the SDK
        // channel.
        assertEquals(1, count("Unity", "LoginSdkManager useNewMiroTroLoginVerify"));
        assertEquals(1, count("Flutter", SDK + "login"));

        dart(sdk(), "LoginCallback", "code", 0, "message", LOGIN);
        // A successful login is passed on to Unity as true;official;tok;138;u1;86 and also starts
        // pay init.
        assertEquals(1, count("Unity", "LoginSdkManager loginCallback true;official;tok;138;u1;86"));
        assertEquals(1, count("Flutter", PAY + "init"));
        // The heartbeat is sent off the test thread, so this waits for the server to receive it;
        // the request carries the login token as a Bearer credential.
        Harness.await(() -> !server.requests.isEmpty());
        assertEquals("/service_user/api/v3/appUser/presence", server.requests.get(0).path);
        assertEquals("Bearer tok", server.requests.get(0).authorization);

        dart(sdk(), "LogoutCallback", "code", 0, "message", "bye");
        // Logout answers Unity with true and the channel, followed by an empty field.
        assertEquals(1, count("Unity", "LoginSdkManager logoutCallback true;official;"));
    }

    @Test
    public void payNeedsInitAndProductListAndAKnownProduct() {
        initialised("official");
        // The pay string is split on ';'. Field 0 is the price, fields 1 and 2 are the content
        // type and name, and field 4 is the product id; fields 3 and 5 are joined into ext. Before
        // pay init, SendPay only toasts that the payment SDK hasn't finished initialising.
        SdkManager.SendPay("miroTroSdk", "6;shop;gems;field 3;gem;field 5");
        assertEquals("支付sdk未完成初始化", ShadowToast.getTextOfLatestToast());

        SdkManager.login();
        dart(sdk(), "LoginCallback", "code", 0, "message", LOGIN);
        dart(pay(), "InitCallback", "code", 0, "message", "ok");
        // A successful pay InitCallback requests the product list once.
        assertEquals(1, count("Flutter", PAY + "getProductList"));
        SdkManager.SendPay("miroTroSdk", "6;shop;gems;field 3;gem;field 5");
        // With no list yet, SendPay toasts that fetching the list failed and requests it again,
        // raising the getProductList count to 2.
        assertEquals("获取商品列表失败，尝试重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("Flutter", PAY + "getProductList"));

        dart(pay(), "GetProductListCallback", "code", 0, "message", "ok",
                "list", List.of(Collections.singletonMap("mirotroProductId", "gem")));
        SdkManager.SendPay("miroTroSdk", "6;shop;gems;field 3;coin;field 5");
        // coin isn't in the list, so SendPay toasts that its product config wasn't found and sends
        // no buy.
        assertEquals("未找到商品配置：coin", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("Flutter", PAY + "buy"));

        SdkManager.SendPay("miroTroSdk", "6;shop;gems;field 3;gem;field 5");
        // The last Flutter line is the buy call; its arguments print as a Map, so the entries read
        // key=value.
        String buy = logs("Flutter").get(logs("Flutter").size() - 1);
        assertTrue(buy, buy.startsWith(PAY + "buy") && buy.contains("ext=field 3;field 5")
                && buy.contains("mirotroProductId=gem"));

        dart(pay(), "BuyProductCallback", "code", 0, "message", "paid", "orderId", "o1", "ext", "field 3;field 5");
        dart(pay(), "BuyProductCallback", "code", 7, "message", "cancelled", "orderId", "o2", "ext", "e");
        // Code 0 maps to PAY_SUCCESS and any other code, here 7, maps to PAY_FAILED. The Unity
        // line reads status;miroTroSdk;;orderId;ext;message, with an empty field after the pay
        // type.
        assertEquals(1, count("Unity", "PaySdkManager AndroidPayCallback " + PayStatus.PAY_SUCCESS
                + ";miroTroSdk;;o1;field 3;field 5;paid"));
        assertEquals(1, count("Unity", "PaySdkManager AndroidPayCallback " + PayStatus.PAY_FAILED
                + ";miroTroSdk;;o2;e;cancelled"));
    }

    @Test
    public void douyinReportsRolesAndMappedPurchases() {
        readyToPay("douyin");
        // A new role (true) logs the user id, a register event and role creation. An existing role
        // (false) logs the id and a login event. The role id is the second field of the role
        // string.
        SdkManager.setGameRoleInfo("s1;role7;name;3;vip;guild", true);
        SdkManager.setGameRoleInfo("s1;role7;name;3;vip;guild", false);
        // subList(2, 7) skips the two AppLog lines logged earlier in the run.
        assertEquals(List.of("setUserUniqueID role7", "onEventRegister douyin true", "onEventCreateGameRole role7",
                "setUserUniqueID role7", "onEventLogin douyin true"), logs("AppLog").subList(2, 7));

        // Each pair is the price field sent and the amount the purchase event reports. 328 gives
        // 198, 518 gives 328, 198 and 128 both give 98, 30 stays 30, 648 gives 328, and a
        // non-number gives 0.
        String[][] prices = {{"328", "198"}, {"518", "328"}, {"198", "98"}, {"128", "98"}, {"30", "30"},
                {"648", "328"}, {"x", "0"}};
        for (String[] price : prices) {
            SdkManager.SendPay("miroTroSdk", price[0] + ";shop;gems;field 3;gem;field 5");
            dart(pay(), "BuyProductCallback", "code", 0, "message", "paid", "orderId", "o", "ext", "e");
            List<String> appLog = logs("AppLog");
            assertEquals("onEventPurchase shop gems gem 1 douyin ¥ true " + price[1], appLog.get(appLog.size() - 1));
        }
    }

    @Test
    public void pushTimeOutAndWebPages() {
        initialised("official");
        dart(sdk(), "Push", "message", "news");
        // A Push from Dart is forwarded to AOTMain getPushPanel with its message.
        assertEquals(1, count("Unity", "AOTMain getPushPanel news"));

        dart(sdk(), "GameTimeOut", "code", 0, "message", "late");
        // GameTimeOut tells Unity the anti-addiction play time has ended and also shows an alert.
        assertEquals(1, count("Unity", "LoginSdkManager preventAddictionSystemTimeEnd"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        SdkManager.openSdkWebUrl("https://policy.example/notice.html");
        Dialog page = ShadowDialog.getLatestDialog();
        // The web page dialog's content view holds the WebView as its first child, and Robolectric
        // records the last URL it loaded.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://policy.example/notice.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void oaidReachesUnityOnTaptapWhenTheDeviceHasAnId() {
        // With no ANDROID_ID the MdidSdkHelper stub reports the OAID as unsupported; with one, it
        // gives that id as the OAID. A fresh activity is made on each pass.
        for (String androidId : new String[]{null, "a1b2c3"}) {
            activity = Harness.game("taptap").get();
            if (androidId != null) {
                Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
            }
            SdkManager.checkSdkPrivacyAgreement();
            Harness.idle();
            assertTrue(SdkManager.IsOaidInited());
        }
        // The Unity log spans both passes, so this single line shows that the unsupported pass
        // sent nothing and the supported one sent the id.
        assertEquals(List.of("AOTMain activityDevices a1b2c3"),
                logs("Unity").stream().filter(m -> m.contains("activityDevices")).collect(Collectors.toList()));
    }
}
