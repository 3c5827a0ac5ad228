/*
 * Uploads recorded touch points in an IntentService: it reads them from storage, groups them by
 * page and then by view, turns them into a JSON array and sends them. startReport checks two App
 * flags and only then starts the service with the report action. onHandleIntent runs reportData on
 * the service's worker thread for that action. The static isReporting flag is shared by reportData
 * and the upload callback: it is set before the request and cleared in onFinally.
 */
package io.influx.proxima.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.App;
import io.influx.proxima.dbgen.DBTouchPoint;
import io.influx.proxima.model.PageTouchPoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportService extends IntentService {
    /**
     * onHandleIntent acts only on intents carrying this exact action.
     */
    private static final String ACTION_REPORT_POINTS = "com.yzg.testheatmap.reportservice.action.REPORT_POINTS";
    /** Set while an upload is on its way; its points stay stored until it succeeds. */
    private static volatile boolean isReporting = false;
    public ReportService() {
        super("ReportService");
    }

    /**
     * Starts nothing while App says no report is needed or while the heat map is shown, so the
     * stored points wait for a later call.
     */
    public static void startReport(Context context){
        if(!App.getInstance().isNeedReport()){
            LogUtils.i("json","not need report");
            return;
        }
        if(App.getInstance().isShowHeatMap()){
            LogUtils.i("json","not report when show heat map");
            return;
        }
        Intent intent = new Intent(context,ReportService.class);
        intent.setAction(ACTION_REPORT_POINTS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action does nothing.
        if(intent != null){
            final String action = intent.getAction();
            if(ACTION_REPORT_POINTS.equals(action)){
                reportData();
            }
        }
    }

    /**
     * Groups the stored points by page, then by view id and tag, keeping the order in which each
     * page and view first appears. The points sent are deleted only in the success callback, and
     * points stored meanwhile stay; after an error the points stay for the next report. While an
     * upload is on its way nothing is sent, so its points are not sent twice.
     */
    private void reportData(){
        // Returns while an earlier upload has not yet reached onFinally.
        if(isReporting)
            return;
        List<DBTouchPoint> dbTouchPoints = App.getInstance().queryPoints();
        if(dbTouchPoints == null||dbTouchPoints.size()==0){
            LogUtils.i("json","report exist for no data");
            return;
        }

        // Stays null until the first point is seen, which also creates the list.
        List<PageTouchPoints> pageTouchPoints = null;

        // Example: points on (page A, view v1), (B, v2), (A, v1), (A, v3) give [A: [v1 with 2
        // points, v3 with 1], B: [v2 with 1]], in order of first appearance.
        for(DBTouchPoint touchPoint:dbTouchPoints){  //遍历数据库中内容，转化成json格式
            PageTouchPoints.ViewPoint.TouchPoint point =
                    new PageTouchPoints.ViewPoint.TouchPoint(touchPoint.getX(),touchPoint.getY(),touchPoint.getT());
            if(pageTouchPoints == null){
                List<PageTouchPoints.ViewPoint> viewPoints = createViewPoints(touchPoint.getVid(),touchPoint.getTag(),point);
                pageTouchPoints = new ArrayList<>();
                pageTouchPoints.add(new PageTouchPoints(touchPoint.getPage(),viewPoints));
            }else{
                PageTouchPoints touchPoints = findPagePoints(pageTouchPoints, touchPoint.getPage());
                if (touchPoints == null){
                    List<PageTouchPoints.ViewPoint> viewPoints = createViewPoints(touchPoint.getVid(), touchPoint.getTag(), point);
                    pageTouchPoints.add(new PageTouchPoints(touchPoint.getPage(), viewPoints));
                }else {
                    List<PageTouchPoints.ViewPoint> viewPoints = touchPoints.touch_points;
                    PageTouchPoints.ViewPoint viewPointHolder = null;
                    // A view matches only when both id and tag are equal; TextUtils.equals counts
                    // two nulls as equal. With no break, the last match wins.
                    for(PageTouchPoints.ViewPoint vp:viewPoints){
                        if(TextUtils.equals(vp.view.id,touchPoint.getVid()) && TextUtils.equals(vp.view.tag,touchPoint.getTag()))
                            viewPointHolder = vp;
                    }
                    if(viewPointHolder == null){
                        PageTouchPoints.ViewPoint viewPoint = createViewPoint(touchPoint.getVid(), touchPoint.getTag(), point);
                        viewPoints.add(viewPoint);
                    }else{
                        viewPointHolder.points.add(point);
                    }
                }
            }
        }
        if(pageTouchPoints == null)
            return;
        String json = makeTouchPointsToJson(pageTouchPoints);
        // Set just before the request so another reportData call in the meantime returns at the
        // top.
        isReporting = true;
        CerseApi.reportPoints(json, new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                LogUtils.i("json","report success");
                // Deletes exactly the list queried above, not whatever is stored now.
                App.getInstance().clearDbPoints(dbTouchPoints);
            }

            @Override
            public void onErrorMainThread(Exception ex) {
                LogUtils.i("json","report error");
            }

            @Override
            public void onFinally() throws Exception {
                isReporting = false;
            }
        });
    }

    /**
     * Wraps the single new view in a fresh mutable list, so later views of the same page can be
     * appended to it in reportData.
     */
    private List<PageTouchPoints.ViewPoint> createViewPoints(String viewId,String tag,@NonNull PageTouchPoints.ViewPoint.TouchPoint point){
        List<PageTouchPoints.ViewPoint.TouchPoint> points = new ArrayList<>();

        points.add(point);
        PageTouchPoints.ViewPoint.TouchView touchView = new PageTouchPoints.ViewPoint.TouchView(tag,viewId);
        PageTouchPoints.ViewPoint viewPoint = new PageTouchPoints.ViewPoint(touchView,points);
        List<PageTouchPoints.ViewPoint> viewPoints = new ArrayList<>();
        viewPoints.add(viewPoint);
        return viewPoints;
    }

    /**
     * Same as createViewPoints, but returns the view alone so it can be added to a page's existing
     * list.
     */
    private PageTouchPoints.ViewPoint createViewPoint(String viewId,String tag,@NonNull PageTouchPoints.ViewPoint.TouchPoint point){
        List<PageTouchPoints.ViewPoint.TouchPoint> points = new ArrayList<>();
        points.add(point);
        PageTouchPoints.ViewPoint.TouchView touchView = new PageTouchPoints.ViewPoint.TouchView(tag,viewId);
        return new PageTouchPoints.ViewPoint(touchView,points);
    }

    /**
     * Linear search by page name; a null page matches a null page. Returns null when there is no
     * match, and reportData then creates a new page entry.
     */
    private PageTouchPoints findPagePoints(List<PageTouchPoints> points,String page){
        for(PageTouchPoints pagePoints:points){
            if(TextUtils.equals(pagePoints.page,page)){
                return pagePoints;
            }
        }
        return null;
    }

    /**
     * Each page goes through Gson and is then parsed into a JSONObject for the array at index i. A
     * page that fails to parse is printed, and its slot is left null when JSONArray pads up to the
     * next index.
     */
    private String makeTouchPointsToJson(List<PageTouchPoints> pageTouchPoints){
        Gson gson = new Gson();
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<pageTouchPoints.size();i++){
            String json = gson.toJson(pageTouchPoints.get(i));
            try {
                JSONObject jsonObject = new JSONObject(json);
                jsonArray.put(i,jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }
}
