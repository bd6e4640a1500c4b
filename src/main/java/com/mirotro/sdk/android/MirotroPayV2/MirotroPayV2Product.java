/*
 * Holds only a product id, and toString returns it, so printing a product list shows the ids.
 */
package com.mirotro.sdk.android.MirotroPayV2;

public class MirotroPayV2Product {
    public String mirotroProductId;

    @Override
    public String toString() {
        return mirotroProductId;
    }
}
