/*
 * Base activity that adds analytics, background detection and touch heat-map support to every
 * screen that extends it. onCreate starts the analytics tools and may log a screen event looked up
 * by class name. onPause and onResume track when the app leaves or returns to the foreground
 * through the isAppRunInBackground flag. Subclasses call reportAndDrawPoints for each tracked
 * CoverView: in report mode it records normalized tap positions through App, and in heat-map mode
 * it finds stored points for the page and view and hands them to the view to draw.
 */
package io.influx.proxima.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appsee.Appsee;

import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.proxima.App;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.PageTouchPoints;
import io.influx.proxima.service.ReportService;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.view.CoverView;

import java.util.Arrays;
import java.util.List;

public abstract class BaseAppActivity extends BasicAppCompatActivity {
    private static final String TAG = "BaseAppActivity";
    /**
     * Set in onPause when another package's activity is on top, and cleared on every onResume, so
     * onResume can tell a return from the background apart from a normal resume.
     */
    public boolean isAppRunInBackground = false;

    private static final String POINT_COLOR = "#80ff0000";//alpha[00-ff]
    private static final int POINT_WIDTH = 6;
    /**
     * Created lazily by getPaint and reused for every later draw by this activity.
     */
    private Paint mPaint;

    /**
     * Static, so one Canvas is shared by all instances of every subclass. drawPointsOld binds it
     * to a view's bitmap, draws and then unbinds it, all inside a Runnable posted to the view.
     */
    private static final Canvas mCanvas = new Canvas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FBManager.init();
        LogUtils.i("onCreate className:" + this.getClass().getSimpleName());
        // Appsee is started only when a key is configured; with an empty key the session is never
        // started.
        if (!TextUtils.isEmpty(StaticDeclare.APPSEE_KEY)) { //if have appsee key so start appsee
            Appsee.start(StaticDeclare.APPSEE_KEY);
        }

        // When useCustomEvent is false, the screen event name comes from a string resource named
        // "fb_" plus the class's simple name, for example "fb_CommonQuestionsActivity". If no such
        // resource exists, getResId gives 0 and no event is logged.
        if (!useCustomEvent) { //if don't use custom event so it's add fb auto screen
            int resId = OtherUtils.getResId("fb_" + getClass().getSimpleName(), "string");
            if (resId != 0) {
                String eventStr = getString(resId);
                LogUtils.i("onCreate eventStr:" + eventStr);
                FBManager.getInstance().loggerEvent(this, eventStr);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check runs after super.onPause, when the top task may already belong to another app.
        // In that case the flag is set and a report is started.
        if (isAppRunInBackground()) { //App from Foreground to background
            isAppRunInBackground = true;
            ReportService.startReport(this);
        }
        FBManager.getInstance().setAnalyticsOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAppRunInBackground) {
            LogUtils.i(TAG, "APP from background to Foreground");
        }
        // The flag is cleared after the log, so the message appears only on the first resume after
        // going to the background.
        isAppRunInBackground = false;
        FBManager.getInstance().setAnalyticsOnResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FBManager.getInstance().setOnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FBManager.getInstance().setOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // lp.alpha is the alpha of the whole window, so this fades all of the window's content,
        // not just its background.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        getWindow().setAttributes(lp);
    }


    private Paint getPaint() {
        if (mPaint != null) {
            return mPaint;
        }
        // Round joins and caps make each point drawn with this paint a round dot, 6 dp wide after
        // conversion to pixels for the current screen density.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor(POINT_COLOR));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POINT_WIDTH, getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(width);
        return mPaint;
    }

    /**
     * 报告带有层级关系的view的触摸点以及画图
     *
     * @param page  当前页面名称
     * @param _view 需要报告的view
     * @param tag   view的tag
     */
    public void reportAndDrawPoints(CoverView _view, String page, String tag) {
        CoverView vParent = _view;
        if (vParent != null) {
            // The touch listener is attached before drawing. setReportTouchPointEvent only
            // attaches it in report mode and drawPoints only draws in heat-map mode, so at most
            // one of the two takes effect.
            setReportTouchPointEvent(page, vParent, tag);
            //draw
            boolean isDraw = drawPoints(page, vParent, tag);
            // A false result means heat-map mode is off, the view is GONE, or no stored points
            // match. The background colour is then cleared. setBackgroundDrawable is given null,
            // which on an ImageView that already has an image clears the image instead of the
            // background.
            if (!isDraw) { //if unit have not draw, reset view background
                vParent.setBackgroundColor(0);
                setBackgroundDrawable(vParent, null);
            }
        }
    }

    /**
     * 设置report touch事件
     *
     * @param page 当前页面
     * @param view 需要设置的view
     * @param tag  view的tag
     */
    private void setReportTouchPointEvent(final String page, @NonNull final CoverView view, final String tag) {
        // Taps are recorded only when reporting is needed and the heat map is not being shown.
        if (App.getInstance().isNeedReport() && !App.getInstance().isShowHeatMap()) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int w = v.getWidth();
                    int h = v.getHeight();
                    // Only ACTION_DOWN is recorded, once per gesture. Zero-size views are skipped
                    // so the division below cannot divide by zero.
                    if ((w != 0 && h != 0) && event.getAction() == MotionEvent.ACTION_DOWN) {
                        //计算百分比坐标
                        float x = event.getX() / w;
                        float y = event.getY() / h;
                        Object idObj = view.getTag();
                        // The view's tag is the id that drawPoints later matches against. Views
                        // without a tag are never reported.
                        if (idObj != null) {
                            App.getInstance().addTouchPoint(page,
                                    idObj.toString(), tag, x + "", y + "",
                                    getCurrentTimeMillis());
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click and
                    // touch handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * drawPoints to view
     *
     * @param page 当前页面名称
     * @param view 需要画图的view
     * @param tag  view的tag
     */
    public boolean drawPoints(final String page, @NonNull final CoverView view, final String tag) {
        // Drawing is skipped when heat-map mode is off or the view is GONE. Then false is returned
        // and the caller clears the view's background.
        if (App.getInstance().isShowHeatMap() && view.getVisibility() != View.GONE) {
            PageTouchPoints pagePoints = getPagePoints(page);
            if (pagePoints != null && pagePoints.touch_points != null) {
                for (final PageTouchPoints.ViewPoint viewPoint : pagePoints.touch_points) {
                    Object objId = view.getTag();
                    // The first stored entry whose id equals the view's tag string and whose tag
                    // equals the tag argument is used. Entries with an empty id never match.
                    if (!TextUtils.isEmpty(viewPoint.view.id) && objId != null
                            && TextUtils.equals(objId.toString(), viewPoint.view.id)
                            && TextUtils.equals(tag, viewPoint.view.tag)) { //如果id和tag相等
                        // Drawing is posted so it runs after layout, when width and height are
                        // known. A posted run that finds a zero size does nothing, but true has
                        // already been returned.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                int w = view.getWidth();
                                int h = view.getHeight();
                                if ((w == 0 || h == 0)) return;
                                List<PageTouchPoints.ViewPoint.TouchPoint> dataList = viewPoint.points;
                                if (!dataList.isEmpty()) {
                                    // The min and max values start from the first point so the
                                    // bounding box covers only real points. A value that fails to
                                    // parse becomes -1, which places that point off the view.
                                    float minX = w * stringToFloat(dataList.get(0).x);
                                    float maxX = minX;
                                    float minY = h * stringToFloat(dataList.get(0).y);
                                    float maxY = minY;
                                    float[] pts = new float[dataList.size() * 2];
                                    for (int i = 0; i < dataList.size(); i++) {
                                        // pts holds interleaved x,y pairs scaled from fractions to
                                        // pixels. For example, with w=200, h=100 and points
                                        // (0.1,0.5) and (0.9,0.2), pts is [20,50,180,20] and the
                                        // box is (20,20,180,50).
                                        pts[i * 2] = w * stringToFloat(dataList.get(i).x);
                                        if (pts[i * 2] < minX) minX = pts[i * 2];
                                        if (pts[i * 2] > maxX) maxX = pts[i * 2];
                                        pts[i * 2 + 1] = h * stringToFloat(dataList.get(i).y);
                                        if (pts[i * 2 + 1] < minY) minY = pts[i * 2 + 1];
                                        if (pts[i * 2 + 1] > maxY) maxY = pts[i * 2 + 1];
                                    }
                                    // The bounding rectangle is truncated to int and passed to the
                                    // view together with the points.
                                    view.setPoints(pts, new Rect((int) minX, (int) minY, (int) maxX, (int) maxY));
                                    Log.i(TAG, "draw success:" +
                                            Arrays.toString(pts) + ", (" + (int) minX + "," + (int) minY + "," + (int) maxX + "," + (int) maxY + ")");
                                }
                            }
                        });
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Deprecated
    public boolean drawPointsOld(final String page, @NonNull final View view, final String tag) {
        //drawPoints
        if (App.getInstance().isShowHeatMap() && view.getVisibility() != View.GONE) {
            PageTouchPoints pagePoints = getPagePoints(page);
            if (pagePoints != null && pagePoints.touch_points != null) {
                for (final PageTouchPoints.ViewPoint viewPoint : pagePoints.touch_points) {
                    Object objId = view.getTag();
                    if (!TextUtils.isEmpty(viewPoint.view.id) && objId != null
                            && TextUtils.equals(objId.toString(), viewPoint.view.id)
                            && TextUtils.equals(tag, viewPoint.view.tag)) { //如果id和tag相等
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // This binds the shared mCanvas to a new bitmap that becomes the
                                // view's background, so the drawPoints call below paints straight
                                // into that background.
                                setCanvasBitmap(view);

                                int w = view.getWidth();
                                int h = view.getHeight();
                                if ((w == 0 || h == 0)) return;
                                List<PageTouchPoints.ViewPoint.TouchPoint> dataList = viewPoint.points;
                                if (!dataList.isEmpty()) {
                                    float minX = w * stringToFloat(dataList.get(0).x);
                                    float maxX = minX;
                                    float minY = h * stringToFloat(dataList.get(0).y);
                                    float maxY = minY;
                                    float[] pts = new float[dataList.size() * 2];
                                    for (int i = 0; i < dataList.size(); i++) {
                                        pts[i * 2] = w * stringToFloat(dataList.get(i).x);
                                        if (pts[i * 2] < minX) minX = pts[i * 2];
                                        if (pts[i * 2] > maxX) maxX = pts[i * 2];
                                        pts[i * 2 + 1] = h * stringToFloat(dataList.get(i).y);
                                        if (pts[i * 2 + 1] < minY) minY = pts[i * 2 + 1];
                                        if (pts[i * 2 + 1] > maxY) maxY = pts[i * 2 + 1];
                                    }

                                    mCanvas.drawPoints(pts, getPaint());
                                    // Only the bounding box of the points is invalidated, which is
                                    // enough to redraw the area they cover.
                                    view.invalidate((int) minX, (int) minY, (int) maxX, (int) maxY);
                                    Log.i(TAG, "draw success:" +
                                            Arrays.toString(pts) + ", (" + (int) minX + "," + (int) minY + "," + (int) maxX + "," + (int) maxY + ")");
                                }
                                //置空，释放bitmap
                                mCanvas.setBitmap(null);
                            }
                        });
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private float stringToFloat(String value) {
        // -1 is returned when parsing fails, so one bad coordinate does not stop the others from
        // being drawn.
        float result = -1f;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Linear search that returns the first entry whose page name matches, or null when none does.
     */
    private PageTouchPoints getPagePoints(String pageName) {
        List<PageTouchPoints> pagePointsList = App.getInstance().getPagePoints();
        for (PageTouchPoints pagePoints : pagePointsList) {
            if (TextUtils.equals(pagePoints.page, pageName)) {
                return pagePoints;
            }
        }
        return null;
    }

    /**
     * 为view设置画布
     *
     * @param view 需要设置画图的view
     */
    private boolean setCanvasBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            Log.e(TAG, "view width or height = 0");
            return false;
        }
        Bitmap bitmap = null;
        // ARGB_4444 keeps transparency at half the memory of ARGB_8888. A retry count of 1 allows
        // two allocation attempts before giving up.
        bitmap = createBitmapSafely(view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_4444,
                1);
        if (bitmap != null) {
            mCanvas.setBitmap(bitmap);
            // The new bitmap is cleared to transparent so only the drawn points show over whatever
            // is behind the view.
            mCanvas.drawColor(Color.TRANSPARENT);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(bitmapDrawable);
            } else {
                view.setBackgroundDrawable(bitmapDrawable);
            }
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    private boolean setCanvasBitmapOld(View view) {
        Bitmap bitmap = null;
        Drawable drawable;
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            drawable = imageView.getDrawable();
            if (drawable == null) {
                drawable = view.getBackground();
            }
        } else {
            drawable = view.getBackground();
        }
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = bitmapDrawable2Bitmap(drawable);
                if (bitmap != null) mCanvas.setBitmap(bitmap);
            } else if (drawable instanceof ColorDrawable) {
                bitmap = createBitmapSafely(view.getWidth(),
                        view.getHeight(),
                        Bitmap.Config.ARGB_8888, 1);
                if (bitmap != null) {
                    mCanvas.setBitmap(bitmap);
                }
                mCanvas.drawColor(((ColorDrawable) drawable).getColor());
            } else {
                Log.w(TAG, "view has background, but not BitmapDrawable/ColorDrawable");
            }
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            if (bitmap == null) {
                bitmap = createBitmapSafely(view.getWidth(),
                        view.getHeight(),
                        Bitmap.Config.ARGB_8888, 1);
                mCanvas.setBitmap(bitmap);
            }
            BitmapDrawable canvasDrawable = new BitmapDrawable(getResources(), bitmap);
            setBackgroundDrawable(view, canvasDrawable);
            return true;
        } else {
            Log.e(TAG, "view width or height = 0");
            return false;
        }
    }

    /**
     * view设置资源适配版
     *
     * @param view     需要设置资源的view
     * @param drawable 要设置的资源
     */
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(@NonNull View view, Drawable drawable) {
        // An ImageView that already shows an image gets the drawable as its image instead of its
        // background; an ImageView without an image, and any other view, gets it as its
        // background.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null) {
                imageView.setImageDrawable(drawable);
                return;
            }
        }
        // View.setBackground needs API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private Bitmap bitmapDrawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
            // A Canvas can only draw into a mutable bitmap, so an immutable one is copied as
            // ARGB_8888 first.
            if (bitmap != null && !bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return bitmap;
    }

    private Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "create bitmap error for oom");
            // Each OutOfMemoryError asks for garbage collection and retries with retryCount one
            // lower. Starting from 1, that means two attempts, then null.
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    private long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private boolean isAppRunInBackground() {
        //应用是否在后台
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);// 获取应用程序管理器
        // Only the single topmost task is requested. Its top activity's package is compared with
        // this app's package to decide whether another app is now in front.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1); // 获取正在运行的任务栈/正在运行的Activity列表
        if (!list.isEmpty()) {
            ActivityManager.RunningTaskInfo info = list.get(0);// 得到正在执行的Activity
            ComponentName cn = info.topActivity; // 得到Activity的类名
            if (!cn.getPackageName().equals(this.getPackageName())) { //说明应用程序后台运行了
                return true;
            }
        }
        return false;
    }
}
