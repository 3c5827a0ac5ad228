/*
 * Builds and sends one HTTP request through HttpURLConnection and reports its outcome to an
 * HttpRequestListener. Params collected by addTextParam and addAppInfoParams are URL-encoded once
 * by buildQuery. connect then puts that string in the URL for GET and writes it as the body for
 * any other method. send runs execute on the shared ThreadPoolUtils pool and posts the main-thread
 * callbacks through a lazily made Handler. syncSend runs everything on its caller's thread. A
 * status outside 200 to 299 counts as a failure.
 */
package io.influx.library.web;

import android.os.Handler;
import android.os.Looper;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicUser;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request with text params kept in insertion order. POST sends them as a form body, GET
 * in the query string. A null param value is sent as an empty value.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * Timeouts in milliseconds: 15 s to connect, 30 s to read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static Handler mainHandler;

    private final String method;
    private final String url;
    private final Map<String, String> headers;

    /**
     * Name/value pairs guarded by their own lock, so params may be added from one thread while
     * another builds the query; duplicate names are kept, e.g. a=1&a=2.
     */
    private final List<String[]> params = new ArrayList<String[]>();

    public HttpRequest(String method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.headers = headers;
    }

    public void addTextParam(String name, String value) {
        synchronized (params) {
            params.add(new String[]{name, value});
        }
    }

    /**
     * Adds the user and app/device identity that the server reads from every request.
     */
    public void addAppInfoParams() {
        BasicAppInfo info = BasicAppInfo.getInstance();
        String uid = BasicUser.getUserId();
        // A missing user id is sent as an empty uid; other null values become empty through
        // encode.
        addTextParam("uid", uid == null ? "" : uid);
        addTextParam("udid", info.getAndroidId());
        addTextParam("imei", info.getDeviceId());
        addTextParam("mac", info.getMacAddress());
        addTextParam("app_name", info.getAppName());
        addTextParam("package", info.getAppPackageName());
        addTextParam("version_code", info.getAppVersionCode());
        addTextParam("version_name", info.getAppVersionName());
        addTextParam("channel", info.getAppChannel());
        addTextParam("lang", info.getLanguage());
        addTextParam("country", info.getCountry());
        addTextParam("model", info.getModel());
        addTextParam("os", "android");
    }

    /**
     * The url with every param appended as a URL-encoded query string.
     */
    public String getFullUrl() {
        // E.g. base "/p?x=1" with one param a=1 gives "/p?x=1&a=1".
        return appendQuery(url, buildQuery());
    }

    /**
     * Calls onPrepare here, then sends on a pool thread; see HttpRequestListener for the rest.
     */
    public void send(final HttpRequestListener listener) {
        // onPrepare runs before the query is built, so params it adds to the request it receives
        // are still sent.
        if (listener != null) {
            listener.onPrepare(this);
        }
        // The query is fixed here on the calling thread; params added after send returns do not
        // reach this request.
        final String query = buildQuery();
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                execute(listener, query, false);
            }
        });
    }

    /**
     * Sends on this thread and runs every callback here before returning.
     */
    public void syncSend(HttpRequestListener listener) {
        if (listener != null) {
            listener.onPrepare(this);
        }
        execute(listener, buildQuery(), true);
    }

    private void execute(final HttpRequestListener listener, String query, boolean sync) {
        Exception error = null;
        HttpURLConnection connection = null;
        try {
            // An exception thrown by onSuccess is also caught below, so onError can follow a
            // partly run onSuccess.
            connection = connect(query);
            int code = connection.getResponseCode();
            // E.g. a 304 or 404 response becomes an IOException and takes the error path.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            if (listener != null) {
                listener.onSuccess(connection);
            }
        } catch (Exception e) {
            error = e;
            LogUtils.e(TAG, url + " : " + e);
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            if (connection != null) {
                // The connection is closed once onSuccess returns, so the listener has to read the
                // body inside onSuccess.
                connection.disconnect();
            }
        }
        if (listener == null) {
            return;
        }
        final Exception finalError = error;
        Runnable mainThreadPart = new Runnable() {
            @Override
            public void run() {
                if (finalError == null) {
                    listener.onSuccessMainThread();
                } else {
                    listener.onErrorMainThread(finalError);
                }
                // Only onFinally's exceptions are caught and logged here; those from the two
                // main-thread callbacks are not.
                try {
                    listener.onFinally();
                } catch (Exception e) {
                    LogUtils.e(TAG, "onFinally : " + e);
                }
            }
        };
        // In sync mode the callbacks run at once on the caller's thread; otherwise they are queued
        // on the main looper.
        if (sync) {
            mainThreadPart.run();
        } else {
            getMainHandler().post(mainThreadPart);
        }
    }

    private HttpURLConnection connect(String query) throws IOException {
        // The method is compared case-insensitively; every method other than GET sends the params
        // as a body.
        boolean isGet = "GET".equalsIgnoreCase(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(isGet ? appendQuery(url, query) : url).openConnection();
        connection.setRequestMethod(method.toUpperCase());
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (!isGet) {
            byte[] body = query.getBytes("UTF-8");
            connection.setDoOutput(true);
            // Set after the caller's headers, so it replaces any Content-Type passed in.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the body's byte count, which is known up front, so the body is
            // streamed without buffering.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private String buildQuery() {
        StringBuilder sb = new StringBuilder();
        synchronized (params) {
            for (String[] param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // E.g. pairs (a, "x y") and (b, null) give "a=x+y&b=".
                sb.append(encode(param[0])).append('=').append(encode(param[1]));
            }
        }
        return sb.toString();
    }

    private static String appendQuery(String url, String query) {
        // An empty query leaves the url untouched, with no trailing "?".
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    private static String encode(String text) {
        try {
            // Null names and values both encode to an empty string.
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized because pool threads of several requests may ask for the handler at the same
     * time.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
