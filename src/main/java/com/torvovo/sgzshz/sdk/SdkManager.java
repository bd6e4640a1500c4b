/*
 * Connects the Unity game to the Mirotro user, push and payment SDKs and, on the douyin channel,
 * to AppLog event reporting, with all state kept in static fields. Startup goes through
 * checkSdkPrivacyAgreement, which may start the OAID lookup, calls InitSdk to register the user
 * and push listeners, and sets up AppLog; the user InitCallback then sets initSuccess and reports
 * the privacy check. A successful LoginCallback forwards the login fields and calls PayInit. The
 * pay callback then sets isPayInit and fetches the product list, and SendPay and MiroTroBuy refuse
 * to buy until both are in place. Results reach the game through the base class callbacks and
 * UnityPlayer.UnitySendMessage.
 */
package com.torvovo.sgzshz.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.unity3d.player.UnityPlayer;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2BuyParam;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2BuyResult;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2Listener;
import com.mirotro.sdk.android.MirotroPayV2.MirotroPayV2Product;
import com.mirotro.sdk.android.MirotroPush.MirotroPush;
import com.mirotro.sdk.android.MirotroPush.MirotroPushListener;
import com.mirotro.sdk.android.MirotroTools;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUser;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserCallback;
import com.mirotro.sdk.android.MirotroUserV2.MirotroUserConfig;

import java.util.List;

import org.json.JSONObject;

public class SdkManager extends SdkManagerBase
{
    public static String TAG = "SdkManager";

    private static String DOU_YIN_CHANNEL = "douyin";
    private static String AppID = "YOUR_APPLOG_APP_ID";
    private static boolean initSuccess = false;

    public static void onCreate(Activity activity)
    {
        // 设置调试环境 -- 正式
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
    }

    public static void setLebianPrivacyChecked()
    {
        Log.d(TAG, "setLebianPrivacyChecked");
    }

    // 设置玩家角色信息
    public static void setGameRoleInfo(String param, boolean isCreateAccount)
    {
        // Reporting runs only when the channel is douyin; while PACKAGE_NAME holds its initial
        // "official", this whole block is skipped.
        if (IsDouYin())
        {
            // param must hold at least six ';'-separated fields or indexing throws
            // ArrayIndexOutOfBoundsException; only the second field is used, so "a;r42;b;c;d;e"
            // gives roleId "r42".
            String[] params = param.split(";");
            String info0 = params[0];
            String roleId = params[1];
            String info2 = params[2];
            String info3 = params[3];
            String info4 = params[4];
            String info5 = params[5];

            // 头条上报

            AppLog.setUserUniqueID(roleId);

            // A new account reports both a register event and a role-creation event; any other
            // call reports only a login.
            if (isCreateAccount)
            {
                // 完成注册上报
                Log.d(TAG, "GameReportHelper.onEventRegister");
                GameReportHelper.onEventRegister(DOU_YIN_CHANNEL, true);

                GameReportHelper.onEventCreateGameRole(roleId);

            } else
            {
                // 记录用户激活
                GameReportHelper.onEventLogin(DOU_YIN_CHANNEL, true);
                Log.d(TAG, "GameReportHelper.onEventLogin");
            }
        }
    }

    public static void initPayParam(String roleInfo)
    {
        Log.d(TAG, "initPayParam:" + roleInfo);
    }

    // 获取渠道
    public static String GetChannel()
    {
        Log.d(TAG, "GetChannel：" + SdkChannelDefine.PACKAGE_NAME);
        return SdkChannelDefine.PACKAGE_NAME;
    }

    // 是否抖音渠道
    public static boolean IsDouYin()
    {
        // True only when the channel name equals "douyin" exactly, compared case-sensitively; each
        // call also logs through GetChannel.
        return GetChannel().equals(DOU_YIN_CHANNEL);
    }

    // Unity接口
    public static String GetPackageChannelName()
    {
        return SdkChannelDefine.PACKAGE_NAME;
    }

    public static void SendPay(String payName, String info)
    {
        Log.d(TAG, "SendPay:" + payName + "; info:" + info);
        // Only the miroTroSdk name starts a purchase here.
        if (payName.equals("wx"))
        {
            info.split(";");
        } else if (payName.equals("alipay"))
        {
        } else if (payName.equals(XIN_YUE_CHANNEL))
        {
            // info goes to MiroTroBuy unchanged, so it must follow that method's six-field ';'
            // layout.
            MiroTroBuy(info);
        }
    }

    /**
     * Builds a fresh config on every call, so a retry from the user InitCallback repeats the whole
     * setup, including registering both listeners again.
     */
    public static void InitSdk()
    {
        MirotroUserConfig config = new MirotroUserConfig();
        config.env = 2;
        config.MirotroAppId = "YOUR_MIROTRO_APP_ID";
        config.ShowLog = false;
        config.deviceId = "0";
        config.setAutoShowFloatBall(false);
        Log.d(TAG, "------------- dev init------------------");
        // The init result is handled in mUserCallback.InitCallback, which sets initSuccess on code
        // 0.
        MirotroUser.Init(mainAcivity, config, mUserCallback);
        MirotroPush.Init(pushListener);
        Log.d(TAG, "------------- dev init finish------------------ ");
    }

    /**
     * Only a true flag shows the float ball; false does nothing, and nothing here hides a ball
     * that is already shown.
     */
    public static void showFloatBall(boolean showFlag)
    {
        if (showFlag)
        {
            MirotroUser.ShowFloatBall();
        }
    }

    // 检测sdk隐私协议
    public static void checkSdkPrivacyAgreement()
    {
        // Once the user SDK has reported a successful init, later checks report OK at once and
        // skip all re-initialization.
        if (initSuccess)
        {
            checkSdkPrivacyAgreementCallback(CheckPrivacyAgreementOK);
            return;
        }

        // 初始化设备信息
        if (GetChannel().equals("taptap"))
        {
            InitOaid();
        }

        // On this path the privacy OK report does not come from this method;
        // mUserCallback.InitCallback sends it once init succeeds.
        InitSdk();

        // 获取渠道
        if (IsDouYin())
        {
            // 头条
            InitConfig config = new InitConfig(AppID, DOU_YIN_CHANNEL);
            config.setUriConfig(0);
            // 是否允许获取IMEI
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(true);
            // 是否允许进程启动和退出
            config.setEnablePlay(true);
            AppLog.setEncryptAndCompress(true);

            // Runs on every check made before initSuccess is set, so repeated early checks set up
            // AppLog again.
            AppLog.init(mainAcivity.getApplicationContext(), config, mainAcivity);
            Log.d(TAG, "GameReportHelper AppLog.init");
        }
    }

    public static void login()
    {
        Log.d(TAG, "login：");
        // The game is switched to the new login verify flow before the SDK login is started on the
        // UI thread; LoginCallback calls login again after a failed attempt.
        UnityPlayer.UnitySendMessage("LoginSdkManager", "useNewMiroTroLoginVerify", "");
        mainAcivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MirotroUser.Login();
            }
        });
    }

    public static void logout()
    {
        // Reports logout to the base class at once with an empty payload; no Mirotro logout is
        // called here.
        logoutCallback(true, SdkChannelDefine.PACKAGE_NAME, "");
    }

    public static void openSdkWebUrl(String url)
    {
        MirotroTools.openUrlWithWebView(mainAcivity, url);
    }

    public static void ShowNotice(String text)
    {
        Toast toast = Toast.makeText(mainAcivity, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //==========================================Oaid==========================================
    public static boolean isOaidInited = false;
    /**
     * Device ids stored by the OAID lookup; LoginCallback sends oaid to Unity at every login, so
     * the game receives "" if the lookup has not finished.
     */
    public static String oaid = "";
    public static String aaid = "";
    public static String vaid = "";
    public static OaidHelper OaidHelper;

    public static void InitOaid()
    {

        // Cleared on every call, so IsOaidInited stays false until the five-argument onIdsValid
        // runs; the helper's own callback stores only oaid and never sets this flag.
        isOaidInited = false;
        // The helper is created once and reused; later calls only request the ids again.
        if (OaidHelper == null)
        {
            OaidHelper = new OaidHelper(new OaidHelper.AppIdsUpdater()
            {
                @Override
                public void onIdsValid(String oaid)
                {
                    SdkManager.oaid = oaid;
                }
            }, "");
        }

        OaidHelper.getDeviceIds(mainAcivity);
    }

    public static void onIdsValid(boolean oaid_trackingEnabled, boolean aaid_trackingEnabled, String oaid, String vaid, String aaid)
    {

        isOaidInited = true;
        SdkManager.oaid = oaid;
        SdkManager.vaid = vaid;
        SdkManager.aaid = aaid;

        // A null oaid becomes "", so GetOaid and the isEmpty test below never see null; vaid and
        // aaid are stored as given.
        if (SdkManager.oaid == null)
        {
            SdkManager.oaid = "";
        }

        if (!SdkManager.oaid.isEmpty())
        {
            // The id is posted to Unity on the UI thread, and only when oaid is non-empty.
            mainAcivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    UnityPlayer.UnitySendMessage("AOTMain", "activityDevices", SdkManager.oaid);
                }
            });
        } else
        {
            Log.d(TAG, "onIdsValid oaid is empty");
        }
    }

    public static boolean IsOaidInited()
    {
        return isOaidInited;
    }

    public static String GetOaid()
    {
        return oaid;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    //==========================================Push==========================================
    //由上层回调，用于处理推送消息
    static MirotroPushListener pushListener = message -> {
        // Each push message is passed to Unity on the UI thread as the argument of
        // AOTMain.getPushPanel.
        mainAcivity.runOnUiThread(() -> {
            Log.d(TAG, "接收到推送消息。" + message);
            UnityPlayer.UnitySendMessage("AOTMain", "getPushPanel", message);
        });
    };

    //==========================================LeBian==========================================

    public static MirotroUserCallback mUserCallback = new MirotroUserCallback()
    {
        //初始化回调

        public void InitCallback(int code, String message)
        {
            Log.d(TAG, "Mirotro SDK 初始化回调: json = " + message);
            // A failed init is retried at once by calling InitSdk again, with no retry count or
            // delay in this code, so the privacy report waits until an init succeeds.
            if (code == 0)
            {
                initSuccess = true;
                setLebianPrivacyChecked();
                // 显示隐私政策
                checkSdkPrivacyAgreementCallback(CheckPrivacyAgreementOK);
            } else
            {
                InitSdk();
            }
        }

        //登录回调，在该回调中可以完成自身登录部分的操作
        public void LoginCallback(int code, String message)
        {
            Log.d(TAG, "Mirotro SDK 登录回调: code = " + code);

            try
            {
                // The current oaid, possibly "", reaches the game before the code is checked, on
                // success and failure alike.
                UnityPlayer.UnitySendMessage("LoginSdkManager", "setOaid", oaid);

                if (code == 0)
                {
                    JSONObject jsonObj = new JSONObject(message);
                    JSONObject dataJson = jsonObj.getJSONObject("data");

                    // Builds "token;phone;uid;areaCode", e.g. token t1, phone p, uid 7 and
                    // areaCode 86 give "t1;p;7;86"; a missing key throws JSONException, which is
                    // caught below, so loginCallback is then not called.
                    String param = dataJson.getString("token") + ";" + dataJson.getString("phone") + ";" + dataJson.getString("uid") + ";" + dataJson.getString("areaCode");

                    Log.d(TAG, "getGamePlayer uid:" + dataJson.getString("uid"));

                    loginCallback(true, SdkChannelDefine.PACKAGE_NAME, param);
                    // Payment init starts after every successful login and clears isPayInit until
                    // the pay SDK answers.
                    PayInit();
                } else
                {
                    Log.d(TAG, "login failed:" + message);
                    // A failed login restarts the login flow straight away through login().
                    login();
                }


            } catch (Exception e)
            {
                // Parse errors are only printed; the game gets neither a login nor a failure
                // callback for them.
                e.printStackTrace();
            }
        }

        //登出回调，在该回调中可以完成自身登出部分的操作
        public void LogoutCallback(int code, String result)
        {
            Log.d(TAG, "Mirotro SDK 退出登录回调: json = " + result);
            // Only a successful SDK logout is passed on; any other code is logged and dropped.
            if (code == 0)
            {
                logoutCallback(true, SdkChannelDefine.PACKAGE_NAME, "");
            }
        }

        //未成年游戏时长回调，弹出提示并在确认后退出游戏
        public void GameTimeOut(int code, String message)
        {
            Log.d(TAG, "Mirotro SDK 未成年游戏时长回调: json = " + message);

            Log.d(TAG, "checkSdkPrivacyAgreement:onExit");

            preventAddictionSystemTimeEnd();

            // The dialog's only button ends the process with System.exit(0).
            new AlertDialog.Builder(mainAcivity).setTitle("防沉迷提示").setMessage("根据国家防沉迷通知相关要求，由于您是未成年人仅能在周五，周六，周日以及法定节假日的20点至21点进入游戏").setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    System.exit(0);
                }
            }).create().show();
        }

        public void GuestLogin()
        {

        }
    };

    //==========================================MiroTro==========================================
    private static String XIN_YUE_CHANNEL = "miroTroSdk";
    /**
     * Filled by GetProductListCallback on success, and null until a list arrives. PayInit does not
     * clear it, so a list from an earlier init stays in use.
     */
    private static List<MirotroPayV2Product> mProductList;
    /**
     * Set true only by the pay InitCallback on code 0 and cleared by each PayInit; buy and
     * product-list calls stop with a toast while it is false.
     */
    private static boolean isPayInit = false;

    public static void PayInit()
    {
        isPayInit = false;
        // 信悦支付初始化
        MirotroPayV2.Init(mPayListener);
    }

    public static void PayGetProductList()
    {
        if (!isPayInit)
        {
            Log.d(TAG, "PayGetProductList isPayInit false ");
            ShowNotice("支付sdk未完成初始化");
            return;
        }

        MirotroPayV2.GetProductList();
    }

    /**
     * Info string from the latest MiroTroBuy(String) call that passed the init and list checks.
     * BuyProductCallback reads it for douyin reporting, so a newer purchase overwrites the data of
     * an earlier one.
     */
    private static String currentProductInfo;

    public static void MiroTroBuy(String info)
    {
        if (!isPayInit)
        {
            Log.d(TAG, "MiroTroBuy isPayInit false ");
            ShowNotice("支付sdk未完成初始化");
            return;
        }
        // Without a product list the call requests one and stops; the purchase must be started
        // again after GetProductListCallback has stored the list.
        if (mProductList == null)
        {
            Log.d(TAG, "MiroTroBuy mProductList not get ");
            PayGetProductList();
            ShowNotice("获取商品列表失败，尝试重新获取");
            return;
        }
        currentProductInfo = info;

        Log.d(TAG, "MiroTroBuy info:" + info);

        // Fields follow the six-field layout described in BuyProductCallback, and fewer than six
        // throws. For "648;obj;gems;1;p01;x" the product id is "p01" and the ext passed on is
        // "1;x".
        String[] arr = info.split(";");
        String productId = arr[4];
        MirotroPayV2Product product = null;
        // Linear search by mirotroProductId; the first match wins.
        for (int i = 0; i < mProductList.size(); i++)
        {
            if (mProductList.get(i).mirotroProductId.equals(productId))
            {
                product = mProductList.get(i);
                break;
            }
        }

        if (product == null)
        {
            Log.d(TAG, "MiroTroBuy productId not found");
            ShowNotice("未找到商品配置：" + productId);
        } else
        {
            MiroTroBuy(product, arr[3], arr[5]);
        }
    }

    /**
     * Repeats the init and list checks, so a direct call with a product object gets the same
     * guards as the string overload.
     */
    public static void MiroTroBuy(MirotroPayV2Product product, String ext1, String ext2)
    {
        if (!isPayInit)
        {
            Log.d(TAG, "MiroTroBuy isPayInit false ");
            ShowNotice("支付sdk未完成初始化");
            return;
        }
        if (mProductList == null)
        {
            Log.d(TAG, "MiroTroBuy mProductList not get ");
            PayGetProductList();
            ShowNotice("获取商品列表失败，尝试重新获取");
            return;
        }

        // 基础参数
        MirotroPayV2BuyParam buyParam = new MirotroPayV2BuyParam();


        buyParam.mirotroProduct = product;
        // Only the two ext fields go with the order, joined by ';'.
        buyParam.ext = ext1 + ";" + ext2;

        // 发起购买请求
        MirotroPayV2.Buy(buyParam);
    }


    // 支付回调
    static MirotroPayV2Listener mPayListener = new MirotroPayV2Listener()
    {
        //初始化回调，该回调在初始化接口被调用完成后执行
        @Override
        public void InitCallback(int code, String msg)
        {
            Log.d(TAG, "[支付]：初始化回调: " + code + "; msg:" + msg);
            // Success marks pay as ready and at once requests the product list; failure calls
            // PayInit again right away and shows a toast on every failure.
            if (code == 0)
            {
                //调用获取商品列表接口以获取准备状态
                isPayInit = true;
                PayGetProductList();
            } else
            {
                //接口调用失败，重新调用初始化接口
                PayInit();
                Log.d(TAG, "PayInit() failed");
                ShowNotice("支付sdk初始化失败");
            }
        }

        //获取商品列表回调，您所配置的商品详情将在该回调中返回
        @Override
        public void GetProductListCallback(int code, String msg, List<MirotroPayV2Product> list)
        {
            Log.d(TAG, "[支付]：商品列表回调 : " + list.toString() + "; message:" + msg);

            // A failed fetch is retried at once, and mProductList keeps its previous value, which
            // may be null.
            if (code == 0)
            {
                mProductList = list;
            } else
            {
                Log.d(TAG, "GetProductListCallback failed");
                //接口调用失败，重新调用获取商品列表接口
                PayGetProductList();
            }
        }

        //购买回调，调用XinyuePayV2.Buy后，会在该回调中返回购买结果
        @Override
        public void BuyProductCallback(MirotroPayV2BuyResult result)
        {
            Log.d(TAG, "[支付]：购买回调 code : " + result.code);
            Log.d(TAG, "[支付]：购买回调 message: " + result.message);
            Log.d(TAG, "[支付]：购买回调 orderId : " + result.orderId);
            Log.d(TAG, "[支付]：购买回调 ext : " + result.ext);

            // The game gets "orderId;ext;message", with PAY_SUCCESS for code 0 and PAY_FAILED for
            // any other code.
            String msg = result.orderId + ";" + result.ext + ";" + result.message;
            boolean isSuccessful;
            if (result.code == 0)
            {
                payCallback(PayStatus.PAY_SUCCESS, XIN_YUE_CHANNEL, "", msg);
                isSuccessful = true;
            } else
            {
                payCallback(PayStatus.PAY_FAILED, XIN_YUE_CHANNEL, "", msg);
                isSuccessful = false;
            }

            // 头条
            if (IsDouYin() && currentProductInfo != null)
            {

                // Reads the info string from the most recent MiroTroBuy call, so it needs six
                // fields: amount, shop object, product name, currency type, product id and extra
                // info. Only the latest purchase is tracked.
                String[] arr = currentProductInfo.split(";");
                String yuanJiaoFen = arr[0];
                String shopObj = arr[1];
                String productName = arr[2];
                String currencyType = arr[3];
                String productId = arr[4];
                String extInfo = arr[5];

                String currency = "¥";

                // A non-numeric amount field is only printed and leaves amount at 0, which the
                // mapping below reports as a unit price of 0.
                int amount = 0;
                try
                {
                    amount = Integer.parseInt(yuanJiaoFen);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }


                // 按充值金额换算上报金额
                int unitPrice;
                // Maps the recharge amount to the unit price that is reported. Any amount of 648
                // or more gives 328, and 518 also gives 328. 328 gives 198, 198 and 128 give 98,
                // and any other amount below 648 is reported as itself, so 30 gives 30.
                if (amount < 648)
                {
                    unitPrice = 198;
                    if (amount != 328)
                    {
                        if (amount == 518)
                        {
                            unitPrice = 328;
                        } else if (amount != 198 && amount != 128)
                        {
                            unitPrice = amount;
                        } else
                        {
                            unitPrice = 98;
                        }
                    }
                } else
                {
                    unitPrice = 328;
                }
                Log.d(TAG, "GameReportHelper.onEventPurchase isSuccessful = " + isSuccessful + "; count = " + amount + unitPrice + "； shopObj = " + shopObj + "; productName = " + productName + "; productId = " + productId);
                // Each purchase is reported as quantity 1 in currency "¥" with the mapped unit
                // price, whether it succeeded or failed.
                GameReportHelper.onEventPurchase(shopObj, productName, productId, 1, DOU_YIN_CHANNEL, currency, isSuccessful, unitPrice);
            }
        }
    };


}
