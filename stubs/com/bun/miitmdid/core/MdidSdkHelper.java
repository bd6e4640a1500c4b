// Stand-in for the MSA device-ID SDK's MdidSdkHelper; the SDK can't be had here. It answers at once with the
// device's Settings.Secure.ANDROID_ID as the OAID, supported only when that is set; it has no VAID or AAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_NOT_SUPPORTED = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean supported = androidId != null && !androidId.isEmpty();
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() {
                return supported;
            }

            public boolean isLimited() {
                return false;
            }

            public String getOAID() {
                return supported ? androidId : "";
            }

            public String getVAID() {
                return "";
            }

            public String getAAID() {
                return "";
            }
        });
        return supported ? INIT_OK : INIT_NOT_SUPPORTED;
    }
}
