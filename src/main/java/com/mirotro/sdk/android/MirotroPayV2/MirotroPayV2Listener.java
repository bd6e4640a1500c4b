/*
 * MirotroPayV2.onMethodCall calls one of these methods for each pay-channel reply from Dart, with
 * code already converted to int.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import java.util.List;

public interface MirotroPayV2Listener {
    void InitCallback(int code, String msg);

    void GetProductListCallback(int code, String msg, List<MirotroPayV2Product> list);

    void BuyProductCallback(MirotroPayV2BuyResult result);
}
