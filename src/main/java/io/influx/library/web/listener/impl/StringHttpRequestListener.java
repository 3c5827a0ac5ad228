package io.influx.library.web.listener.impl;

import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the response body as UTF-8 text into result (null until read, and after a failed
 * connection). One instance may serve several requests: result is reset by each onPrepare.
 */
public class StringHttpRequestListener extends HttpRequestListener {

    public String result;

    @Override
    public void onPrepare(HttpRequest httpRequest) {
        result = null;
    }

    @Override
    public void onSuccess(HttpURLConnection connection) throws Exception {
        result = null;
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), "UTF-8");
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            result = text;
        } finally {
            in.close();
        }
    }
}
