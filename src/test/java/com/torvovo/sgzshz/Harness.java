/*
 * Helpers shared by the Robolectric tests. game resets static fields of SdkManager and
 * PresenceReporter by reflection before building MainActivity, so each test starts from the same
 * state. dart delivers a call as if it came from the Dart side and then runs pending main-looper
 * work. await polls a condition while pumping that looper. Server is a JUnit rule that starts a
 * local HTTP server and points the app's MIROTRO_BASE_URL meta-data at it before each test.
 */
package com.torvovo.sgzshz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mirotro.sdk.android.MirotroUserV2.PresenceReporter;
import com.sun.net.httpserver.HttpServer;
import com.torvovo.sgzshz.sdk.SdkChannelDefine;
import com.torvovo.sgzshz.sdk.SdkManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.flutter.plugin.common.MethodChannel;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Shared by the tests: the game screen, what Unity and Dart were sent, playing Dart, and a server on 127.0.0.1. */
public final class Harness {
    private Harness() {
    }

    /** The game screen on the given channel, with the SDK bridge's and the heartbeat's process state as new. */
    public static ActivityController<MainActivity> game(String channel) {
        // The channel is set before the activity is built, so the activity's setup already sees
        // it.
        SdkChannelDefine.PACKAGE_NAME = channel;
        set(null, SdkManager.class, "initSuccess", false);
        set(null, SdkManager.class, "isPayInit", false);
        set(null, SdkManager.class, "mProductList", null);
        set(null, SdkManager.class, "currentProductInfo", null);
        // The heartbeat is stopped first, then lifecycleRegistered is set false, so the next start
        // registers its hook again.
        PresenceReporter.getInstance().stop();
        set(PresenceReporter.getInstance(), PresenceReporter.class, "lifecycleRegistered", false);
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Log lines of a tag; Unity's read "gameObject method message", Flutter's "channel method arguments". */
    public static List<String> logs(String tag) {
        // Returns only the message text of lines Robolectric captured for the tag, in the order
        // they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    public static long count(String tag, String prefix) {
        // For example, count(tag, "init") counts the captured lines for tag whose message starts
        // with init.
        return logs(tag).stream().filter(m -> m.startsWith(prefix)).count();
    }

    /** Sends what the Dart side would send on the channel, as key/value arguments. */
    public static void dart(MethodChannel channel, String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key then value, so ("code", 0, "message", "ok") becomes {code=0,
        // message=ok}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key
        // throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        channel.callFromDart(method, arguments);
        // Runs work the call posted to the main looper, so results can be checked right after dart
        // returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; fails after five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The five-second limit is wall-clock time. The looper is idled every 10 ms so tasks
        // posted from background threads get run.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Sets a field by its exact declared name, as a static field when target is null. A missing
     * name fails the test at once with AssertionError, so renaming a reset field breaks every test
     * that calls game.
     */
    private static void set(Object target, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A rule: a server on 127.0.0.1 that MIROTRO_BASE_URL points at; it records each request and answers with
     * status and body.
     */
    public static class Server extends ExternalResource {
        /**
         * Synchronized because the server's thread adds requests while the test thread reads them.
         */
        public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
        /**
         * volatile so a status or body set by the test is seen by the handler thread on the next
         * request.
         */
        public volatile int status = 200;
        public volatile String body = "{}";
        private HttpServer server;

        @Override
        protected void before() throws IOException {
            // Port 0 lets the system choose a free port, and url() reads back the one it picked.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The request body is read in full before answering, so Request.body holds the
                // whole payload.
                String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(new Request(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"),
                        exchange.getRequestHeaders().getFirst("X-Test"), sent));
                byte[] answer = body.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count of the body, so the content length stays
                // correct for non-ASCII text.
                exchange.sendResponseHeaders(status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            server.start();
            Context app = RuntimeEnvironment.getApplication();
            // Puts the server's address into the app's meta-data, where MirotroLogic.GetBaseUrl
            // reads MIROTRO_BASE_URL.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("MIROTRO_BASE_URL", url());
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        protected void after() {
            // A delay of 0 stops the server at once after each test.
            server.stop(0);
        }
    }

    public static class Request {
        public final String path;
        public final String authorization;
        public final String testHeader;
        public final String body;

        Request(String path, String authorization, String testHeader, String body) {
            this.path = path;
            this.authorization = authorization;
            this.testHeader = testHeader;
            this.body = body;
        }
    }
}
