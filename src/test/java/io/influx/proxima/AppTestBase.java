package io.influx.proxima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.influx.library.basic.BasicUser;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.service.CerseApi;

import org.json.JSONObject;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the app's tests: the replacement server on 127.0.0.1:18080
 * (started here when CI has not started it), the main looper and its clock, and
 * starting the screens that the app asks for.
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
}
