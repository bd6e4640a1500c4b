/*
 * Shows MyPrivacyDialog over a bare Activity and records the numbers its listener receives, one
 * per click. Agreeing with the box unchecked only toasts user_read. With the box checked, agree
 * gives 3 and disagree gives 4, and the service and privacy links in checkBoxText give 1 and 2,
 * hence the expected [3, 4, 1, 2].
 */
package com.torvovo.sgzshz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPrivacyDialogTest {
    @Test
    public void reportsEachClickByType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyPrivacyDialog dialog = new MyPrivacyDialog(activity);
        List<Integer> clicks = new ArrayList<>();
        dialog.setOnBtnClickListener(clicks::add);
        dialog.show();

        dialog.findViewById(R.id.agreeBtn).performClick();
        assertEquals(activity.getString(R.string.user_read), ShadowToast.getTextOfLatestToast());
        // The unchecked agree stops before the listener, so nothing is recorded yet.
        assertEquals(Collections.emptyList(), clicks);

        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        dialog.findViewById(R.id.agreeBtn).performClick();
        dialog.findViewById(R.id.notAgreeBtn).performClick();

        TextView links = dialog.findViewById(R.id.checkBoxText);
        Spanned text = (Spanned) links.getText();
        for (String link : new String[]{activity.getString(R.string.user_service),
                activity.getString(R.string.user_private)}) {
            // One character into the link's text, so the zero-width span query lands inside that
            // link's ClickableSpan rather than on a boundary it shares with the text before it.
            int at = text.toString().indexOf(link) + 1;
            text.getSpans(at, at, ClickableSpan.class)[0].onClick(links);
        }
        assertEquals(Arrays.asList(3, 4, 1, 2), clicks);
    }
}
