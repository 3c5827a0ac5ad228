package io.influx.library.utils;

import android.content.Context;

import io.influx.library.basic.BasicApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A file in the app's private storage: base/dirName/fileName, or base/fileName when dirName is
     * null. The base is the cache dir when isCache is set (files that may be fetched again),
     * otherwise the files dir; with isExternal the app's external dirs are used when mounted. The
     * parent dir is created; the file itself need not exist.
     */
    public static File getPrivateFile(String dirName, String fileName, boolean isCache, boolean isExternal) {
        Context context = BasicApplication.getInstance();
        File base = null;
        if (isExternal) {
            base = isCache ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = isCache ? context.getCacheDir() : context.getFilesDir();
        }
        File dir = dirName == null ? base : new File(base, dirName);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or unreadable. Lines are joined
     * with '\n' when keepLineBreaks is set, otherwise without a separator.
     */
    public static String readStringFromFile(File file, boolean keepLineBreaks) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (keepLineBreaks && !first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Overwrites the file with the stream's contents, creating the parent dirs, and closes the
     * stream.
     */
    public static void writeToFile(File file, InputStream in) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    public static InputStream loadFileFromAsset(String name) throws IOException {
        return BasicApplication.getInstance().getAssets().open(name);
    }
}
