/*
 * MirotroPayV2 fills this from Dart's BuyProductCallback arguments and hands it to the listener.
 */
package com.mirotro.sdk.android.MirotroPayV2;

/**
 * A purchase's outcome; code 0 is paid.
 */
public class MirotroPayV2BuyResult {
    public int code;
    public String message;
    public String orderId;
    public String ext;
}
