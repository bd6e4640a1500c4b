// Stand-in for the MSA device-ID SDK's IIdentifierListener; the SDK can't be had here.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
