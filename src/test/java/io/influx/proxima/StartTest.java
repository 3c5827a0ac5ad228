/*
 * Checks where the splash screen leads: to login when no user is stored, to the home screen when
 * one is, and nowhere when back is pressed on it. Each test launches SplashActivity and then waits
 * for the next started intent, for up to 15 s or, after back, 6 s.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.influx.library.basic.BasicUser;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.LoginActivity;
import io.influx.proxima.activity.SplashActivity;

public class StartTest extends AppTestBase {
    @Test
    public void newUserIsSentToLogin() {
        // Points must be available from the App instance before the splash starts.
        assertNotNull(App.getInstance().queryPoints());
        launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent next = nextStarted(15000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedUserIsSentToIndex() throws Exception {
        String uid = signUp();
        launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent next = nextStarted(15000);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The id of the signed-up user is restored as the current user.
        assertEquals(uid, BasicUser.getUserId());
    }

    @Test
    public void backOnSplashOpensNothing() {
        launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).onBackPressed();
        // After back, no activity may start within 6 s.
        assertNull(nextStarted(6000));
    }
}
