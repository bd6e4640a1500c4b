/*
 * Carries payment calls between Java and Dart on the pay channel. Init stores the listener, starts
 * the pay engine and channel, then sends "init". GetProductList and Buy send their own methods
 * with no reply value. Dart's answers come back later through onMethodCall, which turns each known
 * method into one listener call and then acknowledges it. Because the handler is only installed by
 * Init, replies reach onMethodCall only after Init has stored a listener.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import com.mirotro.sdk.android.FlutterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Payment over the SDK's pay engine: Java calls go to Dart on the pay channel, and Dart's answers on that
 * channel go to the MirotroPayV2Listener given to Init. Nothing is paid unless the Dart side says so.
 */
public class MirotroPayV2 {
    private static MirotroPayV2Listener payListener;

    public static void Init(MirotroPayV2Listener listener) {
        // The listener is stored before the channel handler is installed, so a reply to the init
        // call below already has a listener to reach.
        payListener = listener;
        FlutterManager manager = FlutterManager.getInstance();
        manager.initPayEngine();
        manager.initPayChannel(MirotroPayV2::onMethodCall);
        manager.callFlutter(manager.getPayChannel(), "init", null);
    }

    public static void GetProductList() {
        FlutterManager manager = FlutterManager.getInstance();
        manager.callFlutter(manager.getPayChannel(), "getProductList", null);
    }

    public static void Buy(MirotroPayV2BuyParam param) {
        Map<String, Object> arguments = new HashMap<>();
        // Only the product id and ext are sent; a null param or a param with a null product throws
        // NullPointerException here.
        arguments.put("mirotroProductId", param.mirotroProduct.mirotroProductId);
        arguments.put("ext", param.ext);
        FlutterManager manager = FlutterManager.getInstance();
        manager.callFlutter(manager.getPayChannel(), "buy", arguments);
    }

    private static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // code is read as Number because the channel may decode integers as Integer or Long, and
        // intValue() accepts either. A reply without code throws NullPointerException at
        // intValue().
        Number code = call.argument("code");
        String message = call.argument("message");
        switch (call.method) {
            case "InitCallback":
                payListener.InitCallback(code.intValue(), message);
                break;
            case "GetProductListCallback":
                List<MirotroPayV2Product> products = new ArrayList<>();
                List<Map<String, Object>> list = call.argument("list");
                // A reply with no list still gives the listener an empty list, never null.
                if (list != null) {
                    for (Map<String, Object> item : list) {
                        MirotroPayV2Product product = new MirotroPayV2Product();
                        // Only mirotroProductId is copied from each item, and any other keys are
                        // dropped.
                        product.mirotroProductId = (String) item.get("mirotroProductId");
                        products.add(product);
                    }
                }
                payListener.GetProductListCallback(code.intValue(), message, products);
                break;
            case "BuyProductCallback":
                MirotroPayV2BuyResult buyResult = new MirotroPayV2BuyResult();
                buyResult.code = code.intValue();
                buyResult.message = message;
                buyResult.orderId = call.argument("orderId");
                buyResult.ext = call.argument("ext");
                payListener.BuyProductCallback(buyResult);
                break;
            default:
                // Unknown methods are answered as not implemented and return early, so they skip
                // the success reply below.
                result.notImplemented();
                return;
        }
        // Each handled reply is acknowledged with a null success after its listener call returns.
        result.success(null);
    }
}
