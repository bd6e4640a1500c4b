/*
 * Robolectric tests of the launch path defined by the manifest. launch finds the launcher activity
 * from the package's launch intent, builds it, and advances the main looper three seconds. The
 * first test checks the privacy screen's links, that agreeing stores AGREE_HQ_SERVICE and moves on
 * to MainActivity, and that a later launch skips the screen. The second test checks each link's
 * target address for each channel.
 */
package com.torvovo.sgzshz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torvovo.sgzshz.sdk.SdkChannelDefine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Launches the manifest's launcher activity as Android does and lets the splash run out. */
    private Activity launch() throws ReflectiveOperationException {
        // The launch intent is used so the test follows whatever launcher the manifest declares
        // rather than a fixed class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Advancing three seconds of looper time runs delayed work posted during setup, such as
        // the splash's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue of started activities,
        // so successive calls return them in start order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchesFromManifest() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof NoNativeActivity);
        Spanned content = (Spanned) ((TextView) activity.findViewById(R.id.tv_content)).getText();
        List<String> links = new ArrayList<>();
        // Collects the text each clickable span covers, in span order, to compare with the five
        // privacy strings.
        for (ClickableSpan span : content.getSpans(0, content.length(), ClickableSpan.class)) {
            links.add(content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
        }
        assertEquals(Arrays.asList(app.getString(R.string.privacy_view_privacy1),
                app.getString(R.string.privacy_view_privacy2), app.getString(R.string.privacy_view_privacy3),
                app.getString(R.string.privacy_view_privacy4), app.getString(R.string.privacy_view_privacy5)), links);

        activity.findViewById(R.id.btn_agree).performClick();
        // Agreeing must store the consent flag in SPUtil's file before moving on.
        assertTrue(SPUtil.get(app, "AGREE_HQ_SERVICE", false));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The flag stored earlier in this test is still set, so the second launch goes straight to
        // MainActivity and never shows the privacy text.
        Activity second = launch();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(second.findViewById(R.id.tv_content));
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        for (String channel : new String[]{"official", "douyin"}) {
            // PACKAGE_NAME is static, so it is set before launch to choose that channel's link
            // targets.
            SdkChannelDefine.PACKAGE_NAME = channel;
            TextView content = launch().findViewById(R.id.tv_content);
            Spanned text = (Spanned) content.getText();
            List<String> urls = new ArrayList<>();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // Clicking a span must start an ACTION_VIEW intent, and its data string is the
                // page address.
                span.onClick(content);
                Intent intent = nextStarted();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                urls.add(intent.getDataString());
            }
            boolean douyin = channel.equals("douyin");
            // Only the first two addresses differ between the two channels; the last three are the
            // same for both.
            assertEquals(Arrays.asList(app.getString(douyin ? R.string.url_service_douyin : R.string.url_service),
                    app.getString(douyin ? R.string.url_private_douyin : R.string.url_private),
                    "https://policy.example/listofthirdparty.html", "https://policy.example/personInfo.html",
                    "https://policy.example/ertong.html"), urls);
        }
        // Puts the default channel back so later tests in the same process do not inherit the
        // second channel.
        SdkChannelDefine.PACKAGE_NAME = "official";
    }
}
