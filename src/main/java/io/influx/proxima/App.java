/*
 * Sets up process-wide state when the app starts. On start it requests the getAppsee settings from
 * the server, opens the touch-point database, reads the show_heat_map property and counts started
 * activities to track foreground state. Other code reaches it through getInstance and uses it as a
 * heat-map store. Per-page touch points parsed from JSON are kept in memory. Single touches are
 * written to the database, read back as a list and deleted by passing that list back. isNeedReport
 * reads the Heatmap flag from Initial.commonData.
 */
package io.influx.proxima;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.influx.library.basic.BasicAppConfig;
import io.influx.library.basic.BasicApplication;
import io.influx.library.initial.Initial;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.dbgen.DBTouchPoint;
import io.influx.proxima.dbgen.DBTouchPointDao;
import io.influx.proxima.dbgen.DaoMaster;
import io.influx.proxima.dbgen.DaoSession;
import io.influx.proxima.model.PageTouchPoints;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.StaticDeclare;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class App extends BasicApplication {
    /**
     * Set in onCreate, so getInstance returns null only before the Application is created.
     */
    private static App mInstance;
    private boolean isForeground;
    /**
     * Counts activities that have started but not yet stopped.
     */
    private int activityCount;
    /**
     * Replaced wholesale by addPagePoints; getPagePoints returns this same list object.
     */
    private List<PageTouchPoints> mPagePoints = new ArrayList<>();
    private boolean isShowHeatMap;
    /**
     * Created once by initDb during onCreate; the database methods below rely on it being set.
     */
    private DBTouchPointDao touchPointDao;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps so that anything they trigger can already use
        // getInstance.
        mInstance = this;
        getAppsee();
        initDb();
        getShowHeatMapProperty();
        registerActLifecycleCallbacks();
    }

    private void getShowHeatMapProperty() {
        // With the key absent the flag stays false; Boolean.valueOf gives true only for "true" in
        // any letter case.
        if (null != BasicAppConfig.getInstance().getProperties().get("show_heat_map")) {
            isShowHeatMap = Boolean.valueOf(BasicAppConfig.getInstance().getProperties().getProperty("show_heat_map"));
        }
    }

    public static App getInstance() {
        return mInstance;
    }

    public boolean isAppRunInForeground() {
        return isForeground;
    }

    public void getAppsee() {
        // The request runs asynchronously and only the success callback is overridden, so after a
        // failed request APPSEE_KEY keeps its previous value.
        CerseApi.getAppsee(new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("getAppsee result received");
                // Only bodies that start like JSON are parsed; a top-level array fails the cast to
                // JSONObject, and the catch below prints that exception.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener
                                .nextValue();
                        String appSeeKey = jsonObject.optString("appsee_key");
                        String run = jsonObject.optString("run");
                        // Example: {"run":"1","appsee_key":"k"} sets APPSEE_KEY to "k", while run
                        // "0" or an empty key leaves it as it was.
                        if (!TextUtils.isEmpty(run) && run.equals("1") && !TextUtils.isEmpty(appSeeKey)) {
                            StaticDeclare.APPSEE_KEY = appSeeKey;
                            LogUtils.i("getAppsee APPSEE_KEY set"
                                    + "\nAppSee is openning!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public List<PageTouchPoints> getPagePoints() {
        return mPagePoints;
    }

    public void addPagePoints(String pointsJson) {
        // The list is cleared first, so JSON that cannot be parsed leaves it empty instead of
        // keeping the previous pages.
        mPagePoints.clear();
        List<PageTouchPoints> points = getPointsFromJson(pointsJson);
        if (points != null) {
            mPagePoints.addAll(points);
        }
    }

    public boolean isNeedReport() {
        // True only when commonData holds a Heatmap entry whose string form is exactly "1"; a
        // missing map, a missing key or any other value gives false.
        if (Initial.commonData != null
                && null != Initial.commonData.get("Heatmap")) {
            String heatMap = Initial.commonData.get("Heatmap")
                    .toString();
            if (TextUtils.equals("1", heatMap)) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowHeatMap() {
        return isShowHeatMap;
    }

    private void initDb() {
        if (touchPointDao == null) {
            // Opens or creates the database named TouchHeatMap through the generated DaoMaster
            // helper.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
                    "TouchHeatMap", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            touchPointDao = daoSession.getDBTouchPointDao();
        }
    }

    public void addTouchPoint(String page, String vid, String tag, String xOffset, String yOffset, long time) {
        // A null id lets the DAO assign the row id on insert, and the log line reads that id back
        // from the entity.
        DBTouchPoint touchPoint = new DBTouchPoint(null, page, vid, tag,
                xOffset, yOffset, time);
        touchPointDao.insert(touchPoint);
        Log.d("db", "Inserted, ID: " + touchPoint.getId());
    }

    public List<DBTouchPoint> queryPoints() {
        // Loads every stored touch point in one list, with no filter or ordering.
        return touchPointDao.queryBuilder().build().list();
    }

    /**
     * Deletes the given points only, so points stored after they were read stay.
     */
    public void clearDbPoints(List<DBTouchPoint> points) {
        // Runs the deletion as one transaction.
        touchPointDao.deleteInTx(points);
    }

    private List<PageTouchPoints> getPointsFromJson(String json) {
        // The TypeToken keeps the element type PageTouchPoints for Gson; on a parse exception null
        // is returned, which addPagePoints treats as no points.
        Type type = new TypeToken<ArrayList<PageTouchPoints>>() {
        }.getType();
        List<PageTouchPoints> pageTouchPoints = null;
        try {
            pageTouchPoints = new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtils.e("json", "parse error:json -> List<PageTouchPoints>");
        }
        return pageTouchPoints;
    }

    private void registerActLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // app切换到后台
                activityCount--;
                // Foreground turns false only once every started activity has stopped. Example:
                // going from A to B starts B (count 2) before A stops (count 1), so the flag stays
                // true.
                if (activityCount == 0) {
                    isForeground = false;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // app返回前台
                activityCount++;
                // Any start, including the first after a return from the background, marks the app
                // as in the foreground.
                isForeground = true;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }
}
