/*
 * Checks the app's background work: push messages become notifications and heads-up windows, a
 * daily alarm reminds about a non-empty cart, recorded touches are uploaded when the user leaves
 * the app, server heat-map points are drawn on views, and crash logs are sent at the next start.
 * Five of the seven tests first sign up and reach the home screen through startHome. The
 * application context and its notification manager are shared by all of them. Notifications are
 * checked under id 1, so a later push replaces an earlier one.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

import io.influx.library.basic.BasicAppConfig;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.crash.CrashHandler;
import io.influx.library.utils.FileUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.MsgBoardActivity;
import io.influx.proxima.activity.SplashActivity;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.model.PageTouchPoints;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.service.ReportService;
import io.influx.proxima.utils.SharePerferenceUtils;

public class BackgroundTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Signs up first, so the splash screen routes to home as a signed-in user. Whatever activity
     * the splash starts within 15 s is then launched as IndexActivity with that intent.
     */
    private IndexActivity startHome() throws Exception {
        signUp();
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        Intent home = nextStarted(15000);
        return launch(IndexActivity.class, home);
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensItsScreen() throws Exception {
        startHome();
        final String msg = "{\"content\":\"Your order has a reply\",\"action\":{\"type\":\"0\","
                + "\"action\":\"proxima://io.influx.proxima.activity.MsgBoardActivity?oid=7\",\"class\":\"MsgBoardActivity\"}}";
        // Delivery is retried inside waitFor for up to 10 s, until the push layer accepts the
        // message.
        assertTrue(waitFor(() -> XGPushManager.deliverTextMessage(app, "", msg), 10000));
        run(300);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("Your order has a reply", shadowOf(n).getContentText());
        boolean headsUp = false;
        // The heads-up banner is a separate window, so every view held by the window manager is
        // searched for the banner text.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            headsUp |= v.findViewById(R.id.library_headsup_text) != null
                    && "Your order has a reply".equals(((TextView) v.findViewById(R.id.library_headsup_text)).getText().toString());
        assertTrue(headsUp);

        // Firing the tap's intent starts a view intent for the message's link. The activity that
        // resolves that link is launched, and it must forward to MsgBoardActivity with oid 7 taken
        // from the link's query.
        n.contentIntent.send();
        Intent view = nextStarted(2000);
        String handler = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        launch(Class.forName(handler).asSubclass(Activity.class), view);
        Intent opened = nextStarted(2000);
        assertEquals(MsgBoardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("oid"));

        // a push for a product names no class: it notifies too, and the reply count stays at one
        assertTrue(XGPushManager.deliverTextMessage(app, "", "{\"content\":\"Back in stock\",\"action\":{\"type\":\"1\","
                + "\"action\":\"proxima://io.influx.proxima.activity.ProductsActivity?ID=2\"}}"));
        run(300);
        assertEquals("Back in stock", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        assertEquals(1, SharePerferenceUtils.getData(app, "push_msgboard", 0));
        IndexActivity home = launch(IndexActivity.class, new Intent(app, IndexActivity.class));
        // The pending reply count shows as the red dot on home's tab.
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_tab_reddot).getVisibility());
    }

    @Test
    public void pushWithoutALinkStillNotifies() throws Exception {
        startHome();
        final String msg = "{\"content\":\"Sale starts today\",\"action\":{\"type\":\"0\",\"class\":\"IndexActivity\"}}";
        assertTrue(waitFor(() -> XGPushManager.deliverTextMessage(app, "", msg), 10000));
        run(300);
        assertEquals("Sale starts today", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
    }

    /**
     * The first firing comes while the cart is empty, so no notification may appear. Only after
     * one item is inserted does the next firing notify.
     */
    @Test
    public void reminderAlarmNotifiesOnlyAboutANonEmptyCart() throws Exception {
        startHome();
        run(1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        run(300);
        assertNull(shadowOf(notifications).getNotification(1));

        IndexProducts lamp = new IndexProducts();
        lamp.setId("1");
        lamp.setName("Lamp");
        new CartDBService(app).insertCart(lamp);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        run(300);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("You left items in your cart. Check out now before they sell out!", shadowOf(n).getContentText());
        // The reminder's tap must open the cart screen.
        assertEquals(YourCartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void touchesAreStoredAndUploadedWhenLeavingTheApp() throws Exception {
        // Points on the server from earlier runs are told apart by their time, which must be at or
        // after this start.
        long start = System.currentTimeMillis();
        startHome();
        assertTrue(waitFor(() -> App.getInstance().isNeedReport(), 10000));
        // the home screen opened again (as after a log-in) now records touches
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup();
        run(300);
        View tab = home.get().findViewById(R.id.index_act_home_tab);
        // A touch at a quarter of the tab's width is stored locally as the one recorded point.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tab.getWidth() / 4f, tab.getHeight() / 2f, 0));
        assertEquals(1, App.getInstance().queryPoints().size());

        // With a launcher reported as the top task, pausing home counts as leaving the app, and
        // that starts ReportService.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        home.pause();
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReportService.class.getName(), report.getComponent().getClassName());
        // Robolectric only records the started service, so it is created and run here by hand.
        Robolectric.buildService(ReportService.class, report).create().startCommand(0, 1);
        // the user comes back and touches again while the upload's answer is on its way
        long sent = App.getInstance().queryPoints().get(0).getT();
        HttpRequest heat = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        heat.addTextParam("controller", "heatmap");
        heat.addTextParam("action", "getdata");
        heat.addAppInfoParams();
        StringHttpRequestListener got = new StringHttpRequestListener();
        // Polls the server every 50 ms, up to 200 times (about 10 s), until its heat-map data
        // contains the uploaded point's time.
        for (int i = 0; i < 200 && (got.result == null || !got.result.contains("" + sent)); i++) {
            Thread.sleep(50);
            heat.syncSend(got);
        }
        home.resume();
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tab.getWidth() * 3 / 4f, tab.getHeight() / 2f, 0));
        // Waits until the count is no longer two. It must end at one, holding the new
        // three-quarter touch, which means the uploaded point was dropped and the later one kept.
        assertTrue(waitFor(() -> App.getInstance().queryPoints().size() != 2, 10000));
        assertEquals(1, App.getInstance().queryPoints().size());
        assertEquals("0.75", App.getInstance().queryPoints().get(0).getX());

        final String[] data = new String[1];
        CerseApi.getPoints(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                data[0] = result;
            }
        });
        assertTrue(waitFor(() -> data[0] != null, 10000));
        // The fetched points are parsed into the app's page list. The earlier touch must be there
        // under IndexActivity and index_act_home_tab with x 0.25.
        App.getInstance().addPagePoints(data[0]);
        boolean found = false;
        for (PageTouchPoints page : App.getInstance().getPagePoints())
            for (PageTouchPoints.ViewPoint vp : page.touch_points)
                for (PageTouchPoints.ViewPoint.TouchPoint p : vp.points)
                    found |= "IndexActivity".equals(page.page) && "index_act_home_tab".equals(vp.view.id) && p.t >= start && "0.25".equals(p.x);
        assertTrue(found);
    }

    /** The heat-map build: app_config's show_heat_map is on. */
    public static class HeatMapApp extends App {
        @Override
        public void onCreate() {
            try { // the config is read before the app has started, so it is loaded here
                BasicAppConfig.getInstance().getProperties().load(getAssets().open("app_config.properties"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            BasicAppConfig.getInstance().getProperties().setProperty("show_heat_map", "true");
            super.onCreate();
            BasicAppConfig.getInstance().getProperties().setProperty("show_heat_map", "false");
        }
    }

    /**
     * Native graphics are needed so that drawing into a bitmap yields real pixel values.
     */
    @Test
    @Config(application = HeatMapApp.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverPointsAreDrawnOnTheirViews() throws Exception {
        final boolean[] saved = new boolean[1];
        // Stores one point at the centre of the more tab on the server before the app starts, so
        // the app loads it at start-up.
        CerseApi.reportPoints("[{\"page\":\"IndexActivity\",\"touch_points\":[{\"view\":{\"tag\":\"\",\"id\":\"index_act_more_tab\"},"
                + "\"points\":[{\"x\":\"0.5\",\"y\":\"0.5\",\"t\":1}]}]}]", new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                saved[0] = true;
            }
        });
        assertTrue(waitFor(() -> saved[0], 10000));
        IndexActivity home = startHome();
        run(500);
        View tab = home.findViewById(R.id.index_act_more_tab);
        Bitmap shown = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(shown));
        // The centre pixel's red channel must be full, where the point is drawn. The top-left
        // pixel must stay fully transparent (0), so the mark covers the centre and not the whole
        // tab.
        assertEquals(0xff, (shown.getPixel(tab.getWidth() / 2, tab.getHeight() / 2) >> 16) & 0xff);
        assertEquals(0, shown.getPixel(0, 0));
    }

    @Test
    public void crashIsLoggedAndSentAtTheNextStart() throws Exception {
        File log = FileUtils.getPrivateFile("log", "crashLog", false, false);
        // An uncaught exception on a plain thread goes to the process's default handler, which
        // writes the crash log.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // the handler has written the log and waits to end the process: end the thread instead
        assertTrue(waitFor(() -> crashing.getState() == Thread.State.TIMED_WAITING, 5000));
        crashing.stop();
        assertTrue(FileUtils.readStringFromFile(log, true).contains("java.lang.IllegalStateException: boom"));

        // Initialising the handler again stands for the next start: the log is sent, and the test
        // passes once the file is gone.
        CrashHandler.getInstance().init();
        assertTrue(waitFor(() -> !log.exists(), 10000));
    }

    @Test
    public void aLogTheServerRefusesStaysForTheNextTry() throws Exception {
        File log = FileUtils.getPrivateFile("log", "crashLog", false, false);
        // Two entries are written, one with only name and reason and one that also carries a
        // message.
        FileUtils.writeToFile(log, new ByteArrayInputStream(("[{\"name\":\"java.lang.Error\",\"reason\":\"half\"},"
                + "{\"name\":\"java.lang.Error\",\"reason\":\"whole\",\"message\":\"at X.y(X.java:1)\"}]").getBytes()));
        CrashHandler.getInstance().init();
        // The complete entry must leave the file while the partial one stays for the next try.
        assertTrue(waitFor(() -> !FileUtils.readStringFromFile(log, true).contains("whole"), 10000));
        assertTrue(FileUtils.readStringFromFile(log, true).contains("half"));
    }
}
