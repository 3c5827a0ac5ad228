/*
 * Central point for activity navigation. startActivity turns SwapParamBean values into typed
 * Intent extras and checks them against the target's SwapDeclare declarations. parseAppUrl splits
 * an app link into a class name and decoded params, converting values to their declared types.
 * openUrl sends a link to the in-app browser, a toast, finishing all activities, startActivity, or
 * another app. Declarations come from a temporary instance of the target built on the main thread.
 */
package io.influx.library.swap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Starts activities with typed extras, and reads app links of the form
 * scheme<fully.qualified.ActivityClass>?key=value&key=value (values URL-encoded).
 */
public class SwapHandle {

    private static final String TAG = "SwapHandle";

    /** Pseudo class of app links that show a toast (params text and duration). */
    private static final String TOAST_CLASS = "toast_class";

    /**
     * Puts each param under its key, typed by the value's runtime type. A null target does
     * nothing; a missing required param is only logged.
     */
    public static void startActivity(Context context, Class<? extends Activity> target, SwapParamBean... params) {
        // A null target comes from openUrl when a link names a class it could not resolve. It is
        // logged and nothing starts.
        if (target == null) {
            LogUtils.e(TAG, "no target activity");
            return;
        }
        Intent intent = new Intent(context, target);
        if (params != null) {
            // Params are added in array order, so a repeated key keeps its last value.
            for (SwapParamBean param : params) {
                putExtra(intent, param.getKey(), param.getValue());
            }
        }
        List<SwapDeclareBean> declares = getDeclares(target);
        if (declares != null) {
            for (SwapDeclareBean declare : declares) {
                // A param sent with a null value still counts as present, because putExtra stores
                // it as a null String extra. A missing param is only logged, and the activity
                // starts anyway.
                if (declare.isRequired() && !intent.hasExtra(declare.getKey())) {
                    LogUtils.e(TAG, target.getName() + " misses required param " + declare.getKey());
                }
            }
        }
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Activity> target, int requestCode) {
        // No params are passed here and no declarations are checked.
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }

    /**
     * Parses an app link into a map with exactly the keys class_name, map_params, taget_class
     * (null for toast_class or an unknown class) and taget_params_array (null without params).
     * Values are typed by the target's declarations; numeric toast_class values are Integers.
     * Returns null when the link cannot be parsed.
     */
    public static Map<String, Object> parseAppUrl(String url) {
        String scheme = BasicAppInfo.getInstance().getAppUrlScheme();
        // The scheme match ignores case; scheme.length() characters are then cut from the original
        // url.
        if (url == null || scheme == null || !url.toLowerCase().startsWith(scheme.toLowerCase())) {
            return null;
        }
        try {
            String rest = url.substring(scheme.length());
            int queryStart = rest.indexOf('?');
            String className = queryStart < 0 ? rest : rest.substring(0, queryStart);
            // Trailing slashes are dropped, so "com.example.DetailActivity/" names the same class.
            // A link that holds only the scheme and slashes returns null.
            while (className.endsWith("/")) {
                className = className.substring(0, className.length() - 1);
            }
            if (className.length() == 0) {
                return null;
            }
            Map<String, String> rawParams = new LinkedHashMap<String, String>();
            if (queryStart >= 0) {
                // Pairs are split on '&' and '=' first and URL-decoded afterwards, so encoded
                // separators survive inside keys and values. Empty pairs from "&&" are skipped,
                // and a pair without '=' gets the value "". A repeated key keeps its first
                // position but takes the last value.
                for (String pair : rest.substring(queryStart + 1).split("&")) {
                    if (pair.length() == 0) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    rawParams.put(key, value);
                }
            }

            Map<String, Object> mapParams = new LinkedHashMap<String, Object>();
            Class<? extends Activity> targetClass = null;
            if (className.equals(TOAST_CLASS)) {
                for (Map.Entry<String, String> entry : rawParams.entrySet()) {
                    String value = entry.getValue();
                    // One to nine digits, with an optional minus, become Integers, so duration can
                    // be compared with Toast.LENGTH_LONG. Ten digits could exceed the int range,
                    // so "1234567890" stays a String.
                    mapParams.put(entry.getKey(), value.matches("-?\\d{1,9}") ? Integer.valueOf(value) : value);
                }
            } else {
                // A class that cannot be resolved or is not an Activity leaves targetClass null.
                // Its params still come back in map_params as raw strings.
                Class<?> cls = OtherUtils.getClassByName(className);
                if (cls != null && Activity.class.isAssignableFrom(cls)) {
                    targetClass = cls.asSubclass(Activity.class);
                } else {
                    LogUtils.e(TAG, "unknown activity class " + className);
                }
                List<SwapDeclareBean> declares = targetClass == null ? null : getDeclares(targetClass);
                for (Map.Entry<String, String> entry : rawParams.entrySet()) {
                    // A value that fails its declared conversion, such as "abc" for an Integer
                    // key, throws. The catch below then makes the whole link return null.
                    mapParams.put(entry.getKey(), toDeclaredType(declares, entry.getKey(), entry.getValue()));
                }
            }

            SwapParamBean[] paramsArray = null;
            if (targetClass != null && mapParams.size() > 0) {
                paramsArray = new SwapParamBean[mapParams.size()];
                int i = 0;
                for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                    paramsArray[i++] = new SwapParamBean(entry.getKey(), entry.getValue());
                }
            }

            // A HashMap, so the four keys come back in no set order; callers read them by name.
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("class_name", className);
            result.put("map_params", mapParams);
            result.put("taget_class", targetClass);
            result.put("taget_params_array", paramsArray);
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot parse " + url + " : " + e);
            return null;
        }
    }

    /**
     * Opens a link: an app link is routed like BroWebViewClient does, http(s) opens in the in-app
     * browser, anything else goes to a matching app. Null or empty links are ignored.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String lowerUrl = url.toLowerCase();
        String scheme = BasicAppInfo.getInstance().getAppUrlScheme();
        // The http(s) test runs before the scheme test, so a web URL opens in BrowserActivity even
        // if the app scheme would also match.
        if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
            startActivity(context, BrowserActivity.class, new SwapParamBean(BrowserActivity.BROWSER_PARAM, new BrowserParams(url)));
        } else if (scheme != null && lowerUrl.startsWith(scheme.toLowerCase())) {
            Map<String, Object> map = parseAppUrl(url);
            if (map == null) {
                return;
            }
            String className = (String) map.get("class_name");
            Map<String, Object> mapParams = (Map<String, Object>) map.get("map_params");
            Class<? extends Activity> targetClass = (Class<? extends Activity>) map.get("taget_class");
            SwapParamBean[] paramsArray = (SwapParamBean[]) map.get("taget_params_array");
            if (className.equals(TOAST_CLASS)) {
                // A toast needs a text param. duration gives a long toast only when it was parsed
                // to the Integer equal to Toast.LENGTH_LONG (1); any other value gives a short
                // one.
                if (mapParams.get("text") != null) {
                    Object duration = mapParams.get("duration");
                    Toast.makeText(BasicApplication.getInstance(), mapParams.get("text").toString(),
                            Integer.valueOf(Toast.LENGTH_LONG).equals(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            } else if (className.equals(BasicAppInfo.getInstance().getMainActivityClass().getName())) {
                // A link that names the main activity class finishes every tracked activity
                // instead of starting a new one. The loop runs over a copy, so changes to
                // activityList while activities finish cannot disturb it.
                for (Activity activity : new ArrayList<Activity>(BasicActivity.activityList)) {
                    activity.finish();
                }
            } else if (paramsArray != null) {
                startActivity(context, targetClass, paramsArray);
            } else {
                // When targetClass is null, this call reaches startActivity's null check, which
                // only logs.
                startActivity(context, targetClass);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A link that no installed app can view is ignored, so no ActivityNotFoundException is
            // thrown.
            if (OtherUtils.isIntentAvailable(intent)) {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            // The cast picks the String overload, so a null value becomes an extra that is present
            // and reads back as null.
            intent.putExtra(key, (String) null);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            intent.putExtra(key, ((Boolean) value).booleanValue());
        } else if (value instanceof String[]) {
            intent.putExtra(key, (String[]) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else {
            LogUtils.e(TAG, "param " + key + " has an unsupported type " + value.getClass().getName());
        }
    }

    /**
     * A link value converted to the type declared for its key: Integer, Boolean, String[]
     * (comma-separated) or else String.
     */
    private static Object toDeclaredType(List<SwapDeclareBean> declares, String key, String value) {
        if (declares != null) {
            for (SwapDeclareBean declare : declares) {
                if (key.equals(declare.getKey())) {
                    // Only the first declaration with a matching key counts. Integer values are
                    // trimmed, so " 7" gives 7. Boolean gives true only for "true" in any case,
                    // and false for anything else.
                    if (declare.getType() == Integer.class) {
                        return Integer.valueOf(value.trim());
                    } else if (declare.getType() == Boolean.class) {
                        return Boolean.valueOf(value.trim());
                    } else if (declare.getType() == String[].class) {
                        // The split does not trim: "a, b" gives "a" and " b".
                        return value.split(",");
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * The target's declarations, read from an instance made with its no-arg constructor on the
     * main thread; null when it declares none or cannot be made.
     */
    private static List<SwapDeclareBean> getDeclares(final Class<? extends Activity> target) {
        // A target that does not implement SwapDeclare declares nothing, so its params are neither
        // checked nor converted.
        if (!SwapDeclare.class.isAssignableFrom(target)) {
            return null;
        }
        Callable<List<SwapDeclareBean>> read = new Callable<List<SwapDeclareBean>>() {
            @Override
            public List<SwapDeclareBean> call() throws Exception {
                // Needs a public no-arg constructor on the target; the instance is used only for
                // this call.
                return ((SwapDeclare) target.newInstance()).getDeclares();
            }
        };
        try {
            // On the main thread the read runs directly. From any other thread it is posted to the
            // main looper, and the caller blocks in get until it has run.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return read.call();
            }
            FutureTask<List<SwapDeclareBean>> task = new FutureTask<List<SwapDeclareBean>>(read);
            new Handler(Looper.getMainLooper()).post(task);
            return task.get();
        } catch (Throwable t) {
            LogUtils.e(TAG, "cannot read the declarations of " + target.getName() + " : " + t);
            return null;
        }
    }
}
