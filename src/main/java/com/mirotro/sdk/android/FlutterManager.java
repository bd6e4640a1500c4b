/*
 * Creates and caches up to three Flutter engines from one shared FlutterEngineGroup, each started
 * at its own Dart entrypoint, and opens a MethodChannel on each so native code and Dart can call
 * each other. A caller must run an init...Engine method before the matching init...Channel method,
 * because the channel reads the engine field that the first call sets. The engine group is built
 * once, lazily, on the first engine creation. When ResourceManager reports a libapp path, a custom
 * JNI factory is installed first so that engines load that library. The callFlutter overloads then
 * send calls over a channel on the current activity's UI thread.
 */
package com.mirotro.sdk.android;

import android.app.Activity;
import android.util.Log;

import com.mirotro.sdk.android.resource.ResourceManager;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class FlutterManager {
    private FlutterManager() {
    }

    public static FlutterManager getInstance() {
        return FlutterManagerHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder, and so builds INSTANCE, only on the first getInstance call,
     * which makes creation lazy and thread-safe without locking.
     */
    private static class FlutterManagerHolder {
        private static final FlutterManager INSTANCE = new FlutterManager();
    }

    /**
     * Channel names must match the names the Dart side registers, or calls reach no handler on the
     * other end.
     */
    protected final String sdkChannelName = "com.mirotro.sdk.channel";

    protected final String payChannelName = "com.mirotro.sdk.channel.payment";

    protected final String xinyousheChannelName = "com.xinyoushe.sdk.channel";

    /**
     * Engine names are FlutterEngineCache keys; a Flutter view that attaches to a cached engine
     * must use the same string, which the getters at the end expose.
     */
    protected final String sdkEngineName = "com.mirotro.sdk.flutter.engine";
    protected final String xinyousheEngineName = "com.xinyoushe.sdk.flutter.engine";
    protected final String payEngineName = "com.mirotro.sdk.pay.flutter.engine";

    protected MethodChannel sdkChannel;
    protected MethodChannel payChannel;

    protected MethodChannel xinyousheChannel;

    protected FlutterEngine sdkEngine;
    protected FlutterEngine payEngine;

    protected FlutterEngine xinyousheEngine;

    /**
     * Engines spawned from one group share resources, so every engine after the first starts
     * faster and uses less memory.
     */
    protected FlutterEngineGroup mEngines;

    /**
     * 创建引擎工厂
     */
    protected FlutterEngineGroup getEngines(Activity context) {
        // Built once; later calls return the same group whatever context they pass.
        if (mEngines == null) {
            ResourceManager manager = ResourceManager.getInstance();
            manager.setContext(context.getApplicationContext());
            String flutterSoPath = manager.getLibAppPath();
            // With no libapp path, the group uses the default Flutter loader.
            if (flutterSoPath == null || flutterSoPath.isEmpty()) {
                mEngines = new FlutterEngineGroup(context);
                Log.d("flutterManager", "getEngines: 默认工厂");
                return mEngines;
            } else {
                // loadEngines catches every failure and leaves mEngines null, so the check below
                // falls back to a default group.
                loadEngines(context, flutterSoPath);
                if (mEngines == null) {
                    mEngines = new FlutterEngineGroup(context);
                }
            }

        }
        return mEngines;
    }

    /**
     * 加载不同类型的引擎
     *
     * @param archPath 架构
     */
    private void loadEngines(Activity context, String archPath) {
        try {
            // The injector has to be set before anything reads FlutterInjector.instance(); the
            // library refuses a change after the instance has been read, and that refusal would
            // land in the Exception catch below.
            FlutterInjector.setInstance(new FlutterInjector.Builder().setFlutterJNIFactory(new XYFlutterJNI.CustomFactory(
                    archPath)).build());
            mEngines = new FlutterEngineGroup(context);
            Log.d("flutterManager", "Flutter 引擎初始化成功");
        } catch (UnsatisfiedLinkError e) {
            Log.e("flutterManager", "Flutter 引擎初始化失败 - 动态库加载错误: " + e.getMessage());
        } catch (Exception e) {
            Log.e("flutterManager", "Flutter 引擎初始化失败: " + e.getMessage());
        } catch (Error e) {
            Log.e("flutterManager", "Flutter 引擎初始化失败 - 严重错误: " + e.getMessage());
        }
    }

    /**
     * 加载Arm64引擎
     */
    private void loadArm64Engines(Activity context) {
        loadEngines(context, ResourceManager.getInstance().getArm64LibAppPath());
    }

    /**
     * 加载Armv7引擎
     */
    private void loadArmv7Engines(Activity context) {
        loadEngines(context, ResourceManager.getInstance().getArmv7LibAppPath());
    }

    /**
     * 创建引擎
     *
     * @param context    tips 上下文
     * @param engineName tips sdkEngineName,payEngineName
     */
    protected FlutterEngine createFlutterEngine(Activity context, String entryName, String engineName) {
        // The receiver getEngines(context) is evaluated before the argument, so any custom
        // injector is in place before FlutterInjector.instance() is read for the bundle path;
        // entryName names the top-level Dart function the engine runs.
        FlutterEngine engine = getEngines(context).createAndRunEngine(context, new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), entryName));
        // Storing under engineName replaces any engine already cached under that key.
        FlutterEngineCache.getInstance().put(engineName, engine);
        return engine;
    }

    /**
     * 创建通信管道
     */
    protected MethodChannel createFlutterChannel(FlutterEngine engine, String channelName, MethodChannel.MethodCallHandler callback) {
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        MethodChannel channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(callback);
        return channel;
    }

    private Activity getContext() {
        return MirotroLogic.getInstance().getContext();
    }

    /**
     * SDK引擎的入口名
     */
    private String getSDKEntryName() {
        // An env of 3 or 4 selects the OS-suffixed entrypoints, and within those one channel value
        // gets its own variant; for example, env 3 with any other channel gives "runMirotroSDKOS",
        // and env 1 gives "runMirotroSDK".
        if(MirotroLogic.getInstance().MirotroConfig.env==3 || MirotroLogic.getInstance().MirotroConfig.env==4) {
            if(MirotroLogic.getInstance().MirotroConfig.channel.equals("huawei")) {
                return "runMirotroSDKOSHuawei";
            }
            return "runMirotroSDKOS";
        }
        return "runMirotroSDK";
    }

    /**
     * 初始化SDK引擎
     */
    public void initSDKEngine() {
        sdkEngine = createFlutterEngine(getContext(), getSDKEntryName(), sdkEngineName);
        FlutterEngineCache.getInstance().put(sdkEngineName, sdkEngine);
    }

    /**
     * 初始化SDK通道
     */
    public void initSDKChannel(MethodChannel.MethodCallHandler callback) {
        // Requires initSDKEngine to have run first, because this reads sdkEngine.
        sdkChannel = createFlutterChannel(sdkEngine, sdkChannelName, callback);
    }

    public MethodChannel getSdkChannel() {
        return sdkChannel;
    }

    /**
     * 支付引擎的入口名
     */
    private String getPayEntryName() {
        if(MirotroLogic.getInstance().MirotroConfig.env==3 || MirotroLogic.getInstance().MirotroConfig.env==4) {
            return "runPaySDKOS";
        }
        return "runPaySDK";
    }

    /**
     * 初始化支付引擎
     */
    public void initPayEngine() {
        payEngine = createFlutterEngine(getContext(), getPayEntryName(), payEngineName);
        FlutterEngineCache.getInstance().put(payEngineName, payEngine);
    }

    /**
     * 初始化支付通道
     */
    public void initPayChannel(MethodChannel.MethodCallHandler callback) {
        // Requires initPayEngine to have run first, because this reads payEngine.
        payChannel = createFlutterChannel(payEngine, payChannelName, callback);
    }

    public MethodChannel getPayChannel() {
        return payChannel;
    }

    /**
     * 初始化附加引擎
     */
    public void initXinyousheEngine() {
        xinyousheEngine = createFlutterEngine(getContext(), getXinyousheEntryName(), xinyousheEngineName);
        FlutterEngineCache.getInstance().put(xinyousheEngineName, xinyousheEngine);
    }

    /**
     * 初始化附加通道，引擎未创建时跳过
     */
    public void initXinyousheChannel(MethodChannel.MethodCallHandler callback) {
        // This leaves xinyousheChannel null, so getXinyousheChannel returns null until the engine
        // exists.
        if (xinyousheEngine == null) {
            return;
        }
        xinyousheChannel = createFlutterChannel(xinyousheEngine, xinyousheChannelName, callback);
    }

    public MethodChannel getXinyousheChannel() {
        return xinyousheChannel;
    }

    /**
     * 同时传递参数跟result
     */
    public void callFlutter(MethodChannel channel, String method, Object arguments, MethodChannel.Result result) {
        // Flutter requires MethodChannel calls on the platform main thread, so the call is posted
        // there, and this method returns before Dart receives it.
        getContext().runOnUiThread(() -> channel.invokeMethod(method, arguments, result));
    }

    /**
     * 仅传递参数
     */
    public void callFlutter(MethodChannel channel, String method, Object arguments) {
        getContext().runOnUiThread(() -> channel.invokeMethod(method, arguments));
    }

    /**
     * 附加引擎的入口名
     */
    private String getXinyousheEntryName() {
        return "runXinyoushe";
    }

    public String getPayEngineName() {
        return payEngineName;
    }

    public String getSdkEngineName() {
        return sdkEngineName;
    }

    public String getXinyousheEngineName() {
        return xinyousheEngineName;
    }
}
