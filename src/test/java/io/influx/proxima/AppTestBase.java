package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicUser;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.service.CerseApi;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The host's part for the app's tests: the replacement server on 127.0.0.1:18080
 * (started here when CI has not started it), the main looper and its clock, and
 * starting the screens that the app asks for, and the steps that several tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final int PORT = 18080;

    @BeforeClass
    public static void startServer() throws Exception {
        if (serverUp()) return;
        final Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "" + PORT)
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverUp(); i++) Thread.sleep(100);
    }

    /** Test code may set the store to paid (PaidStore): every test ends with it unpaid again. */
    @After
    public void unpaidStore() {
        IInAppBillingService.Stub.service = new BillingServiceStandIn();
    }

    private static boolean serverUp() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (advancing its clock) and lets HTTP workers finish until cond holds. */
    protected static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the app run for ms of real time. */
    protected static void run(long ms) {
        waitFor(() -> false, ms);
    }

    /** The next activity the app started, waited for up to ms; null if none. */
    protected static Intent nextStarted(long ms) {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return found[0];
    }

    /** Registers a new email account on the server and stores its uid as the signed-in user. */
    protected static String signUp() throws Exception {
        final String email = "u" + System.nanoTime() + "@example.test";
        final String[] body = new String[1];
        CerseApi.register(new RegisterBean(email, "secret1", "secret1"), new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                body[0] = result;
            }
        });
        waitFor(() -> body[0] != null, 10000);
        String uid = new JSONObject(body[0]).getJSONObject("profile").getString("uid");
        BasicUser.saveUserId(uid);
        return uid;
    }

    /** Creates, starts and resumes an activity of the given class for the intent, as the system would. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The application of the running test (Robolectric makes a new one for each test). */
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started, waited for up to 10 s, which must be of class cls. */
    protected static Intent started(Class<?> cls) {
        Intent next = nextStarted(10000);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether the app's toast window (ToastHelper) shows a text that matches, waited for up to ms. */
    protected static boolean toastShows(Predicate<String> text, long ms) {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return waitFor(() -> {
            for (View v : wm.getViews()) {
                TextView tv = v.findViewById(R.id.toast_view_tv);
                if (tv != null && text.test(tv.getText().toString())) return true;
            }
            return false;
        }, ms);
    }

    protected static void touch(View v, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag down the middle of the view from y0 to y1 (px, in the view): steps moves stepMs apart, let go at upMs. */
    protected static void drag(View v, float y0, float y1, int steps, long stepMs, long upMs) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + upMs, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** The server's JSON answer to a call the app makes. */
    protected static JSONObject call(Consumer<StringHttpRequestListener> api) throws Exception {
        StringHttpRequestListener l = new StringHttpRequestListener();
        api.accept(l);
        assertTrue(waitFor(() -> l.result != null, 10000));
        return new JSONObject(l.result);
    }

    /** Saves the signed-in user's shipping address on the server. */
    protected static void saveAddress() throws Exception {
        call(l -> CerseApi.requestAddress("Ann", "Lee", "", "ann@example.test", "1 Main St", "Austin", "United States", "Texas", "73301", "5551234", "S", l));
    }

    /** A new user with a shipping address and n pending orders of product 4 ($6.49), as the app confirms them; oldest first. */
    protected static List<JSONObject> orders(int n) throws Exception {
        signUp();
        saveAddress();
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < n; i++) made.add(call(l -> CerseApi.confirm("[{\"pid\":\"4\",\"amount\":\"1\"}]", l)));
        return made;
    }

    /** Runs steps with the app's server address on a port where nothing listens, as when the network is down. */
    protected static void offline(Runnable steps) throws Exception {
        Field url = BasicAppInfo.class.getDeclaredField("appServerUrl");
        url.setAccessible(true);
        Object up = url.get(BasicAppInfo.getInstance());
        url.set(BasicAppInfo.getInstance(), "http://127.0.0.1:1/app");
        try {
            steps.run();
        } finally {
            url.set(BasicAppInfo.getInstance(), up);
        }
    }
}
