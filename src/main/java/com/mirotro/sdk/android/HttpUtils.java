/*
 * Runs JSON POST requests and file downloads on a shared pool of three worker threads, then hands
 * each outcome back through a callback posted to the main looper. post gets a connection from
 * createConnection and turns the parameter map into JSON through createJsonObject and
 * createJsonArray, which call each other for nested values. sendRequest writes that JSON and
 * handleResponse reads the reply. downloadFile streams a GET body into a file and posts progress
 * as it goes. Every callback therefore runs on the main thread, never on the worker that did the
 * network work, and release shuts the shared pool down for all callers at once.
 */
package com.mirotro.sdk.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//HTTP工具类
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final int CONNECT_TIMEOUT = 15000;  // 连接超时15秒
    private static final int READ_TIMEOUT = 15000;     // 读取超时15秒
    /**
     * Fixed at three threads, so at most three transfers run at once and further requests wait in
     * the pool's queue until a worker is free.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread no
     * matter which worker finished the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * For each post call exactly one of these two methods is invoked, on the main thread.
     */
    public interface HttpCallback {
        void onSuccess(String response);
        void onError(String error);
    }

    /**
     * onProgress may be called many times before the single final onSuccess or onError, all on the
     * main thread.
     */
    public interface DownloadCallback {
        void onSuccess(File file);
        void onProgress(int progress);
        void onError(String error);
    }

    // ==================== POST 请求 ====================

    public static void post(String url, Map<String, Object> params, HttpCallback callback) {
        // Delegates with no extra headers, so only the defaults set in createConnection are sent.
        post(url, params, null, callback);
    }

    public static void post(String url, Map<String, Object> params, Map<String, String> headers, HttpCallback callback) {
        // Everything inside runs on a worker thread and post returns at once; results come back
        // only through the callback.
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = createConnection(url, headers);
                // A null params map throws here, and the catch below turns that into onError.
                String jsonData = createJsonData(params);
                Log.d(TAG, "Request URL: " + url);
                Log.d(TAG, "Request Data: " + jsonData);
                sendRequest(connection, jsonData);
                handleResponse(connection, callback);

            } catch (Exception e) {
                // Any failure lands here, from a malformed URL through a timeout to a JSON error;
                // the message given to onError is null when the exception carries none.
                Log.e(TAG, "POST request failed: " + e.getMessage());
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e.getMessage()));
                }
            } finally {
                if (connection != null) {
                    // Runs on success and on failure alike, so the connection is released even
                    // when writing or reading throws.
                    connection.disconnect();
                }
            }
        });
    }

    private static HttpURLConnection createConnection(String urlString) throws IOException {
        return createConnection(urlString, null);
    }

    /**
     * Only prepares the connection; nothing is sent until sendRequest opens the output stream.
     * Caller headers are applied after the defaults, so a caller header with the same name, such
     * as Content-Type, replaces the default. Entries with a null key or value are skipped.
     */
    private static HttpURLConnection createConnection(String urlString, Map<String, String> headers) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey() != null && h.getValue() != null) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
        }
        // Required for a request body: without it, getOutputStream in sendRequest throws.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        return connection;
    }

    private static String createJsonData(Map<String, Object> map) throws JSONException {
        return createJsonObject(map).toString();
    }

    /**
     * Converts nested maps and iterables recursively, so a value like {a: [{b: 1}]} becomes an
     * object holding an array that holds an object. Any other value is handed to JSONObject.put as
     * it is.
     */
    private static JSONObject createJsonObject(Map<String, Object> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Map) {
                // Each key of the nested map is read as a String, so a non-string key raises
                // ClassCastException, which post reports through onError.
                jsonObject.put(key, createJsonObject((Map<String, Object>) value));
                continue;
            }
            if (value instanceof Iterable) {
                jsonObject.put(key, createJsonArray((Iterable<?>) value));
                continue;
            }
            // Array elements are added as they are, without the Map or Iterable conversion that
            // collections get. Primitive arrays such as int[] are not Object[] and fall through to
            // the plain put below.
            if (value instanceof String[] || value instanceof Object[]) {
                JSONArray arr = new JSONArray();
                Object[] objs = (Object[]) value;
                for (Object obj : objs) {
                    arr.put(obj);
                }
                jsonObject.put(key, arr);
                continue;
            }
            jsonObject.put(key, value);
        }
        return jsonObject;
    }

    private static JSONArray createJsonArray(Iterable<?> iterable) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Object o : iterable) {
            if (o instanceof Map) {
                arr.put(createJsonObject((Map<String, Object>) o));
                continue;
            }
            if (o instanceof Iterable) {
                arr.put(createJsonArray((Iterable<?>) o));
                continue;
            }
            arr.put(o);
        }
        return arr;
    }

    /**
     * The body is encoded as UTF-8 to match the charset declared in Content-Type. Closing the
     * stream completes the body before handleResponse asks for the status code.
     */
    private static void sendRequest(HttpURLConnection connection, String jsonData) throws IOException {
        try (OutputStream os = connection.getOutputStream()) {
            byte[] input = jsonData.getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
            os.flush();
        }
    }

    /**
     * Only status 200 counts as success. Every other code, including other 2xx codes, goes to
     * onError without the body being read.
     */
    private static void handleResponse(HttpURLConnection connection, HttpCallback callback) throws IOException {
        int responseCode = connection.getResponseCode();
        Log.d(TAG, "Response Code: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            StringBuilder response = new StringBuilder();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // readLine drops line breaks, so a body made of the lines a and b reaches
                    // onSuccess as ab.
                    response.append(inputLine);
                }
            }
            String responseString = response.toString();
            Log.d(TAG, "Response Data: " + responseString);

            if (callback != null) {
                mainHandler.post(() -> callback.onSuccess(responseString));
            }
        } else {
            String error = "HTTP error code: " + responseCode;
            Log.e(TAG, error);
            if (callback != null) {
                mainHandler.post(() -> callback.onError(error));
            }
        }
    }

    public static void downloadFile(String urlString, File destFile, DownloadCallback callback) {
        // The callback is invoked here without a null check, so the caller must pass a non-null
        // one.
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            boolean opened = false;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setDoInput(true);
                connection.setUseCaches(false);

                // -1 means the server sent no length, which turns off progress reports below.
                int fileLength = connection.getContentLength();
                Log.d(TAG, "File size: " + fileLength + " bytes");

                int responseCode = connection.getResponseCode();
                // Non-200 codes are thrown as IOException so they share the catch path below. The
                // destination has not been opened yet, so an existing file is left in place.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code: " + responseCode);
                }

                // 创建父目录
                File parentDir = destFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                long total = 0;
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(destFile)) {
                    opened = true;

                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;

                        // 报告进度
                        if (fileLength > 0) {
                            // total is a long, so total * 100 cannot overflow on large files; for
                            // example, 4096 of 8192 bytes gives 50. One report is posted per chunk
                            // read, so the same percentage can arrive several times.
                            int progress = (int) (total * 100 / fileLength);
                            mainHandler.post(() -> callback.onProgress(progress));
                        }
                    }

                    // Reached only once read returns -1, meaning the whole body has been written.
                    mainHandler.post(() -> callback.onSuccess(destFile));
                }
            } catch (Exception e) {
                Log.e(TAG, "Download failed: " + e.getMessage());
                mainHandler.post(() -> callback.onError("Download failed: " + e.getMessage()));
                // A partially written file is removed once it was opened for writing, so onError is
                // not left alongside a truncated file; a failure before that keeps the old file.
                if (opened && destFile.exists()) {
                    destFile.delete();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
    // 释放资源
    public static void release() {
        // Affects every caller of this class: tasks already submitted still run, but the executor
        // rejects any later post or downloadFile call.
        executorService.shutdown();
    }
}
