/*
 * Call getDeviceIds once with a context; the SDK answers later through onSupport on this same
 * object. Tracking counts as enabled only when the supplier reports support and no limit. That one
 * flag is passed twice to SdkManager, together with all three ids.
 */
package com.torvovo.sgzshz.sdk;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the device-ID SDK for OAID, VAID and AAID, and hands them to the updater and to
 * SdkManager.onIdsValid when it answers.
 */
public class OaidHelper implements IIdentifierListener {
    private static final String TAG = "OaidHelper";

    private final AppIdsUpdater appIdsUpdater;
    private final String libName;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    /**
     * @param libName the SDK's native library to load first, or "" when it is already loaded
     */
    public OaidHelper(AppIdsUpdater appIdsUpdater, String libName) {
        this.appIdsUpdater = appIdsUpdater;
        this.libName = libName;
    }

    public void getDeviceIds(Context context) {
        // A null or "" name skips loading. A name with no matching library makes
        // System.loadLibrary throw UnsatisfiedLinkError.
        if (libName != null && !libName.isEmpty()) {
            System.loadLibrary(libName);
        }
        // The returned code is only logged. The ids arrive through onSupport, because this object
        // is the listener passed in.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.d(TAG, "InitSdk code = " + code);
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // With a null supplier, neither the updater nor SdkManager is called.
        if (supplier == null) {
            return;
        }
        boolean trackingEnabled = supplier.isSupported() && !supplier.isLimited();
        String oaid = supplier.getOAID();
        if (appIdsUpdater != null) {
            appIdsUpdater.onIdsValid(oaid);
        }
        // The ids are passed even when tracking is off, so receivers must check the flags
        // themselves.
        SdkManager.onIdsValid(trackingEnabled, trackingEnabled, oaid, supplier.getVAID(), supplier.getAAID());
    }
}
