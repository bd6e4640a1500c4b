/*
 * Checks two static helpers of SdkManager. ShowAlert's buttons report back to Unity as "id;true"
 * or "id;false" under AOTMain androidAlertDialogCallback. GetFileInfo reads a text file and
 * returns the first line holding a key.
 */
package com.torvovo.sgzshz.sdk;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;

import com.torvovo.sgzshz.Harness;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerBaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shows a dialog through SdkManager and returns it; Robolectric keeps the latest one shown.
     */
    private static AlertDialog alert(String id, String noText) {
        SdkManager.ShowAlert(id, "title", "message", "yes", noText);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertButtonsAnswerUnity() {
        Harness.game("official");
        alert("d1", "no").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        alert("d2", "no").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        List<String> unity = Harness.logs("Unity");
        // Only the last two Unity lines are compared, so messages sent earlier in the run don't
        // matter; d1 was accepted and d2 refused.
        assertEquals(List.of("AOTMain androidAlertDialogCallback d1;true", "AOTMain androidAlertDialogCallback d2;false"),
                unity.subList(unity.size() - 2, unity.size()));
        // An empty text for the no-button hides the negative button instead of showing a blank
        // one.
        assertEquals(View.GONE, alert("d3", "").getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void fileInfoGivesTheFirstMatchingLine() throws Exception {
        File file = folder.newFile("status");
        Files.write(file.toPath(), List.of("Name: game", "VmRSS: 100 kB", "VmRSS: 200 kB"));
        // Two lines hold VmRSS, and the first one wins.
        assertEquals("VmRSS: 100 kB", SdkManager.GetFileInfo(file.getPath(), "VmRSS"));
        // A file that can't be opened yields an empty string, not an exception.
        assertEquals("", SdkManager.GetFileInfo(file.getPath() + ".missing", "VmRSS"));
    }
}
