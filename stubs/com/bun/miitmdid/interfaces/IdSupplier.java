// Stand-in for the MSA device-ID SDK's IdSupplier; the SDK can't be had here.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
