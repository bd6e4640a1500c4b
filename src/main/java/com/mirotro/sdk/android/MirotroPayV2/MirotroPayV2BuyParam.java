/*
 * Arguments for MirotroPayV2.Buy: the product to buy and a string that is passed through.
 */
package com.mirotro.sdk.android.MirotroPayV2;

public class MirotroPayV2BuyParam {
    public MirotroPayV2Product mirotroProduct;
    /**
     * Returned unchanged in the purchase result's ext.
     */
    public String ext;
}
