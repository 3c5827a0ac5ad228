package io.influx.library.web.listener.impl;

import io.influx.library.utils.FileUtils;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Saves the response body into a file; a partly written file is deleted on error.
 */
public class DownloadHttpRequestListener extends HttpRequestListener {

    private final File file;

    public DownloadHttpRequestListener(File file) {
        this.file = file;
    }

    @Override
    public void onSuccess(HttpURLConnection connection) throws Exception {
        FileUtils.writeToFile(file, connection.getInputStream());
    }

    @Override
    public void onError(Exception e) {
        file.delete();
    }
}
