/*
 * Drives MainActivity under Robolectric through Harness.game, which picks the distribution
 * channel. What the activity sent to Unity is read back from the "Unity" log lines that the
 * UnityPlayer stub writes for each UnitySendMessage. The checks cover the runtime-permission
 * request on each channel, the storage dialog that leads to the app's settings page, and copying
 * text to the clipboard.
 */
package com.torvovo.sgzshz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Log line prefix for a message to game object AOTMain, method GetPermissionBack; the trailing
     * space ends the method name, so only that method matches.
     */
    private static final String PERMISSION_BACK = "AOTMain GetPermissionBack ";

    @Test
    public void permissionsAreAskedOnTheOfficialChannelOnly() {
        MainActivity activity = Harness.game("official").get();
        MainActivity.GetPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The official channel requests needPermissions with request code 1000, and Unity gets
        // nothing until the result for that code comes back.
        assertEquals(1000, request.requestCode);
        assertArrayEquals(MainActivity.needPermissions, request.requestedPermissions);
        assertEquals(0, Harness.count("Unity", PERMISSION_BACK));
        // new int[4] is four zeros, each equal to PackageManager.PERMISSION_GRANTED, so this
        // reports every permission granted.
        activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[4]);
        assertEquals(1, Harness.count("Unity", PERMISSION_BACK));

        // On douyin no request is made and Unity is answered at once; the count covers the whole
        // test's log, so 2 means exactly one more answer was added.
        MainActivity douyin = Harness.game("douyin").get();
        MainActivity.GetPermission();
        assertNull(shadowOf(douyin).getLastRequestedPermission());
        assertEquals(2, Harness.count("Unity", PERMISSION_BACK));
    }

    @Test
    public void deniedStorageOffersTheSettingsPage() {
        MainActivity activity = Harness.game("official").get();
        // Robolectric grants no permissions by default, so the storage check finds it denied and
        // shows the dialog.
        activity.check_WRITE_EXTERNAL_STORAGE();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void copiesTextToClipboard() {
        MainActivity activity = Harness.game("official").get();
        activity.CopyTextToClipboard("player-42");
        Harness.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
