// Stand-in for the payment SDK's environment switch; the SDK can't be had here. It keeps the environment it is
// given.
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum {
        ONLINE
    }

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
