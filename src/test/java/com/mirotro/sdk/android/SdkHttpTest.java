/*
 * Robolectric tests of the SDK's HTTP paths against Harness.Server: HttpUtils.post and
 * downloadFile, the PresenceReporter heartbeat, and SdkHotUpdateChecker. Callbacks append to plain
 * lists. Harness.await keeps pumping the main looper until the expected entry appears, so
 * callbacks posted to the main thread get delivered. The server rule writes its address into
 * MIROTRO_BASE_URL, and that is how the heartbeat and hot-update requests reach it.
 */
package com.mirotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirotro.sdk.android.MirotroUserV2.PresenceReporter;
import com.mirotro.sdk.android.MirotroUserV2.SdkHotUpdateChecker;
import com.torvovo.sgzshz.Harness;
import com.torvovo.sgzshz.MainActivity;
import com.torvovo.sgzshz.sdk.SdkManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final Harness.Server server = new Harness.Server();

    /**
     * Entries are read by index, so each test relies on its callbacks arriving in the same order
     * as its calls.
     */
    private final List<String> results = new ArrayList<>();

    private final HttpUtils.HttpCallback httpCallback = new HttpUtils.HttpCallback() {
        @Override
        public void onSuccess(String response) {
            results.add("ok " + response);
        }

        @Override
        public void onError(String error) {
            results.add("error " + error);
        }
    };

    @Test
    public void postSendsNestedValuesAsJsonAndRejectsNon200() throws Exception {
        // A nested map, a list holding a map, and a String array must all reach the server as JSON
        // objects and arrays, not as their toString text.
        Map<String, Object> inner = new HashMap<>();
        inner.put("level", 3);
        Map<String, Object> params = new HashMap<>();
        params.put("role", inner);
        params.put("items", List.of(1, inner));
        params.put("tags", new String[]{"a", "b"});
        server.body = "{\"code\":0}";
        HttpUtils.post(server.url() + "/p", params, Map.of("X-Test", "yes"), httpCallback);
        // post answers asynchronously, so the test waits for its callback before reading results.
        Harness.await(() -> results.size() == 1);
        assertEquals("ok {\"code\":0}", results.get(0));
        JSONObject sent = new JSONObject(server.requests.get(0).body);
        assertEquals("{\"level\":3}", sent.getJSONObject("role").toString());
        assertEquals("[1,{\"level\":3}]", sent.getJSONArray("items").toString());
        assertEquals("[\"a\",\"b\"]", sent.getJSONArray("tags").toString());
        assertEquals("yes", server.requests.get(0).testHeader);

        // From here on every answer is 500, and post must report the status code through onError
        // instead of the body.
        server.status = 500;
        HttpUtils.post(server.url() + "/p", params, httpCallback);
        Harness.await(() -> results.size() == 2);
        assertEquals("error HTTP error code: 500", results.get(1));
    }

    @Test
    public void downloadWritesTheFileAndKeepsItWhenARetryFails() throws Exception {
        // 2000 repeats of ten digits make 20000 bytes, the length checked again after the failed
        // second download.
        server.body = "0123456789".repeat(2000);
        File dest = new File(folder.getRoot(), "dl/libapp.so");
        List<Object> events = new ArrayList<>();
        HttpUtils.DownloadCallback callback = new HttpUtils.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                events.add(file);
            }

            @Override
            public void onProgress(int progress) {
                events.add(progress);
            }

            @Override
            public void onError(String error) {
                events.add(error);
            }
        };
        HttpUtils.downloadFile(server.url() + "/file", dest, callback);
        Harness.await(() -> events.contains(dest));
        assertEquals(server.body, new String(Files.readAllBytes(dest.toPath())));
        // The file is the last event, so the event before it must be the final progress report of
        // 100.
        assertEquals(100, events.get(events.size() - 2));

        events.clear();
        // A second download to the same path now fails, and the earlier 20000-byte file must still
        // be there afterwards.
        server.status = 404;
        HttpUtils.downloadFile(server.url() + "/file", dest, callback);
        Harness.await(() -> !events.isEmpty());
        assertEquals("Download failed: HTTP error code: 404", events.get(0));
        assertEquals(20000, dest.length());
    }

    @Test
    public void heartbeatStopsInTheBackgroundAndOnStop() throws Exception {
        // game resets the static SdkManager and PresenceReporter state, so this heartbeat
        // registers its lifecycle hook from scratch.
        ActivityController<MainActivity> game = Harness.game("official");
        SdkManager.InitSdk();
        PresenceReporter.getInstance().start(game.get(), "app1", "tok");
        Harness.await(() -> server.requests.size() == 1);
        // The token passed to start must be sent as a Bearer Authorization header.
        assertEquals("Bearer tok", server.requests.get(0).authorization);

        // The activity is stopped and the looper clock moves past 61 seconds to check that no
        // heartbeat fires in the background. The sleep gives any request already running on
        // another thread time to reach the server.
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(200);
        assertEquals(1, server.requests.size());
        // await only idles the looper without moving its clock, so the second request must be sent
        // as soon as the activity starts again.
        game.start();
        Harness.await(() -> server.requests.size() == 2);

        // After stop, advancing the clock past 61 seconds again must send nothing more.
        PresenceReporter.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(200);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void hotUpdateStatusComesFromTheServerOrIsNone() throws Exception {
        MainActivity activity = Harness.game("official").get();
        SdkManager.InitSdk();
        // The bodies are a success with status 2, a non-zero code, and a body that is not JSON.
        // The last two must both come back as status 0 with an empty ext.
        String[] bodies = {"{\"code\":0,\"data\":{\"status\":2,\"ext\":\"v9\"}}", "{\"code\":5,\"data\":{\"status\":2}}",
                "not json"};
        for (String body : bodies) {
            server.body = body;
            int before = results.size();
            // Each check is awaited before the next body is set, so each request is answered with
            // its own body.
            SdkHotUpdateChecker.check(activity, "app1", null, 3, (status, ext) -> results.add(status + " " + ext));
            Harness.await(() -> results.size() > before);
        }
        // A null activity with a blank app id must answer before check returns, because no await
        // follows, and it must not contact the server, so only three requests are counted.
        SdkHotUpdateChecker.check(null, " ", null, 3, (status, ext) -> results.add(status + " " + ext));
        assertEquals(List.of("2 v9", "0 ", "0 ", "0 "), results);
        assertEquals(3, server.requests.size());
        // The first request's path and JSON body pin the endpoint and the resVersion and appId
        // fields the checker sends.
        assertEquals("/service_user/api/v3/client/sdk/hotUpdate/check", server.requests.get(0).path);
        JSONObject sent = new JSONObject(server.requests.get(0).body);
        assertEquals(3, sent.getInt("resVersion"));
        assertEquals("app1", sent.getString("appId"));
    }
}
