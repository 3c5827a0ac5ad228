/*
 * Collects app metadata from BasicAppConfig and device details from Android system services into
 * one cached instance, then checks it. getInstance needs BasicApplication.onCreate to have run,
 * since it takes its context from there. If the main activity class does not resolve, the cached
 * instance is set back to null and a RuntimeException is thrown, and the next call starts again.
 * The same happens when the package name, version code or version name differs from the installed
 * package.
 */
package io.influx.library.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide snapshot of config values and device identifiers. It is built on the first
 * getInstance call that passes its checks and never refreshed.
 */
public class BasicAppInfo {

    /**
     * Volatile, but only read and written inside the synchronized getInstance.
     */
    private static volatile BasicAppInfo instance = null;

    private String appName;
    private String appPackageName;
    private String appVersionCode;
    private String appVersionName;
    private String appChannel;
    private String appUrlScheme;

    private String androidId;
    private String deviceId;
    private String macAddress;
    private String language;
    private String country;
    private String model;

    private PackageInfo packageInfo;

    private Class<?> mainActivityClass;

    private Class<?> defaultBrowserContentClass;

    private String basicServerUrl;
    private String appServerUrl;

    /**
     * Stays false when the open_log key is missing from the config.
     */
    private boolean openLog = false;

    private BasicAppInfo() {
    }

    /**
     * The annotation only silences lint's permission check for the telephony and Wi-Fi calls
     * below; the permissions must still be held at runtime.
     */
    @SuppressLint("MissingPermission")
    public static synchronized BasicAppInfo getInstance() {
        if (instance == null) {

            // Null until BasicApplication.onCreate has set it, in which case the service lookups
            // below fail.
            Context context = BasicApplication.getInstance();

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();

            // A NameNotFoundException is only printed, leaving packageInfo null for the check at
            // the end.
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Cached before validation; the mismatch branches below reset it to null so a failed
            // build is not kept.
            instance = new BasicAppInfo();
            instance.model = Build.MODEL;

            // Config values are stored as raw strings; Properties.getProperty yields null for any
            // key absent from the file.
            instance.appName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_name);
            instance.appPackageName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_package_name);
            instance.appVersionCode = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_version_code);
            instance.appVersionName = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_version_name);
            instance.appChannel = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_channel);
            instance.appUrlScheme = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_url_scheme);

            instance.basicServerUrl = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.basic_server_url);
            instance.appServerUrl = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_server_url);

            // Identifiers are read once here and kept for the life of the process; setAndroidId is
            // the only setter.
            instance.androidId = Settings.Secure.getString(BasicApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            instance.deviceId = telephonyManager.getDeviceId();
            instance.macAddress = info.getMacAddress();
            // Language and country come from the resources' locale at first call, for example "en"
            // and "US", and are not updated if the device locale later changes.
            instance.language = context.getResources().getConfiguration().locale.getLanguage();
            instance.country = context.getResources().getConfiguration().locale.getCountry();

            /* 是否开启日志开关 */
            if (BasicAppConfig.getInstance().getProperties().get(BasicAppConfig.Keys.open_log) != null) {
                // Boolean.valueOf is true only for "true" in any letter case, so values like "1"
                // or "yes" give false.
                instance.openLog = Boolean.valueOf(BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.open_log));
            }

            /*获取主页地址*/
            String classString = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_main_activity);
            // The class name from app_main_activity is resolved to a Class; a null result aborts
            // construction with a RuntimeException naming that key.
            instance.mainActivityClass = OtherUtils.getClassByName(classString);
            if (instance.mainActivityClass == null) {
                instance = null;
                throw new RuntimeException(BasicAppConfig.Keys.app_main_activity + "配置错误");
            }

            /*获取默认内容页地址*/
            String contentClassString = BasicAppConfig.getInstance().getProperties().getProperty(BasicAppConfig.Keys.app_default_browser_content);
            // Unlike the main activity, a null result here is kept, so
            // getDefaultBrowserContentClass can return null.
            instance.defaultBrowserContentClass = OtherUtils.getClassByName(contentClassString);

            // Stored before the comparison that follows, which reads it from the instance. The
            // package name, version code and version name must all equal the installed values. The
            // version code string is parsed to an int first, so "12" in the config matches an
            // installed versionCode of 12.
            instance.packageInfo = packageInfo;

            // 比较包名、版本号等信息
            if (!instance.appPackageName.equals(instance.packageInfo.packageName) ||
                    Integer.valueOf(instance.appVersionCode) != instance.packageInfo.versionCode ||
                    !instance.appVersionName.equals(instance.packageInfo.versionName)) {
                instance = null;
                throw new RuntimeException("app 包信息不匹配");
            }
        }
        return instance;
    }

    private static List<SwapFilter> getSwapIntercepts(String key) {
        List<SwapFilter> swapIntercepts = null;
        if (key != null) {
            String[] keys = key.split(";");
            if (keys != null && keys.length > 0) {
                swapIntercepts = new ArrayList<SwapFilter>();
                for (String intercept : keys) {
                    try {
                        if (intercept != null && !intercept.trim().equals("")) {
                            Class<?> classInstance = OtherUtils.getClassByName(intercept);
                            Object classObject = classInstance.newInstance();
                            if (classInstance == null || !(classObject instanceof SwapFilter)) {
                                throw new Exception("SwapIntercept 声明错误 : " + intercept);
                            }
                            swapIntercepts.add((SwapFilter) classObject);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return swapIntercepts;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppUrlScheme() {
        return appUrlScheme;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getModel() {
        return model;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public Class<?> getDefaultBrowserContentClass() {
        return defaultBrowserContentClass;
    }

    public String getBasicServerUrl() {
        return basicServerUrl;
    }

    public String getAppServerUrl() {
        return appServerUrl;
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * Overwrites the id read from Settings.Secure for every later caller of getAndroidId.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
