/*
 * Loads app_config.properties from the assets once, on the first getInstance call, and keeps it in
 * a single shared Properties object; Keys lists the property names that BasicAppInfo reads from
 * it.
 */
package io.influx.library.basic;

import io.influx.library.utils.FileUtils;

import java.io.InputStream;
import java.util.Properties;

public class BasicAppConfig {

    private static volatile BasicAppConfig instance = null;

    private Properties properties = new Properties();

    private BasicAppConfig() {
    }

    /**
     * Synchronized so concurrent first calls load the file once. If loading throws, the error is
     * only printed and the instance is still cached with whatever was read, so the file is never
     * reloaded.
     */
    public static synchronized BasicAppConfig getInstance() {
        if (instance == null) {
            Properties prop = new Properties();
            try (InputStream in = FileUtils.loadFileFromAsset("app_config.properties")) {
                prop.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = new BasicAppConfig();
            instance.properties = prop;
        }
        return instance;
    }

    public class Keys {
        public static final String app_name = "app_name";
        public static final String app_package_name = "app_package_name";
        public static final String app_version_code = "app_version_code";
        public static final String app_version_name = "app_version_name";
        public static final String app_channel = "app_channel";
        public static final String app_url_scheme = "app_url_scheme";
        public static final String app_main_activity = "app_main_activity";
        public static final String app_default_browser_content = "app_default_browser_content";
        public static final String app_server_url = "app_server_url";
        public static final String basic_server_url = "basic_server_url";
        public static final String open_log = "open_log";
        public static final String show_heat_map = "show_heat_map";
        public static final String flurry_api_key = "flurry_api_key";
    }

    /**
     * Returns the shared object itself, so any change made through it is seen by every later
     * reader.
     */
    public Properties getProperties() {
        return properties;
    }
}
