/*
 * Changes one activity's window layout and keeps no state of its own.
 */
package com.torvovo.sgzshz.sdk;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class NotchManager {
    /**
     * Lets the game window draw into the display cutout on the short edges, where the platform
     * has cutouts (API 28 and later).
     */
    public static void initNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed attributes take effect only once they are set back on the window.
            activity.getWindow().setAttributes(lp);
        }
    }
}
