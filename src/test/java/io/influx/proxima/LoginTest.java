/*
 * Exercises signing in and registering, both on the log-in screen the splash opens for a
 * logged-out user and in the popup that the user tab shows. openLogin logs out, runs the splash
 * and launches the LoginActivity it starts; account creates a fresh email account through
 * CerseApi, so sign-in tests meet a known password. Successful flows end in landsOnIndexFirstTime,
 * which requires the home screen to be started with the first-login flag and its success dialog
 * shown; refused flows check the toast text and that no screen was started. Emails carry
 * System.nanoTime so each run uses an address not registered before.
 */
package io.influx.proxima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.login.LoginManager;

import io.influx.library.basic.BasicUser;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.LoginActivity;
import io.influx.proxima.activity.SplashActivity;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.view.popupview.LogInPopView;
import io.influx.proxima.view.popupview.LoginSuccessDialog;

public class LoginTest extends AppTestBase {

    /** The log-in screen the app opens for a new user. */
    private static LoginActivity openLogin() {
        // Logging out first makes the splash route to log-in instead of home.
        BasicUser.logOut();
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        Intent next = nextStarted(30000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return launch(LoginActivity.class, next);
    }

    /** IndexActivity opened with the first-login flag, its LoginSuccessDialog shown. */
    private static void landsOnIndexFirstTime() {
        Intent next = nextStarted(30000);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The flag defaults to false when missing, so this fails unless the log-in flow set it.
        assertTrue(next.getBooleanExtra("isFirstLogInOrRegister", false));
        launch(IndexActivity.class, next);
        // Any shown LoginSuccessDialog counts, since other dialogs may be shown on the home screen
        // too.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginSuccessDialog && d.isShowing()), 10000));
        assertTrue(BasicUser.isLogin());
    }

    @Test
    public void registerWithEmail() {
        LoginActivity a = openLogin();
        // The sign-in button reveals the sign-in form, and the switch link then shows the
        // registration form.
        click(a, R.id.tv_activity_login_signin_bt);
        click(a, R.id.tv_activity_login_signin_to_signup);
        String email = "r" + System.nanoTime() + "@example.test";
        type(a, R.id.et_activity_regis_email, email);
        type(a, R.id.et_activity_regis_password, "pass1234");
        click(a, R.id.tv_activity_regis_signup);
        landsOnIndexFirstTime();
        // The app saves the email in shared preferences some time after sign-up, so it is polled.
        assertTrue(waitFor(() -> email.equals(SharePerferenceUtils.getData(a, "email", "")), 15000));
    }

    /** An email account made on the server through the app's API (not signed in on this device). */
    private static String account() {
        String email = "a" + System.nanoTime() + "@example.test";
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read, as captured locals must be effectively final.
        boolean[] done = new boolean[1];
        CerseApi.register(new RegisterBean(email, "pass1234", "pass1234"), new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                done[0] = true;
            }
        });
        // Only onSuccessMainThread sets the flag, so a failed registration makes this wait fail.
        assertTrue(waitFor(() -> done[0], 30000));
        return email;
    }

    private static LoginActivity openSignIn(String email, String password) {
        LoginActivity a = openLogin();
        click(a, R.id.tv_activity_login_signin_bt);
        type(a, R.id.et_activity_login_email, email);
        type(a, R.id.et_activity_login_password, password);
        return a;
    }

    @Test
    public void logInAgainWithEmail() {
        String email = account();
        LoginActivity a = openSignIn(email, "pass1234");
        click(a, R.id.tv_activity_login_signin);
        landsOnIndexFirstTime();
        assertTrue(waitFor(() -> email.equals(SharePerferenceUtils.getData(a, "email", "")), 15000));
    }

    @Test
    public void wrongPasswordIsRefused() {
        // A known account with a wrong password.
        LoginActivity a = openSignIn(account(), "wrong-pass");
        click(a, R.id.tv_activity_login_signin);
        assertTrue(toastShows("Wrong email or password"::equals, 30000));
        // A refused sign-in starts no screen and leaves the user logged out.
        assertNull(nextStarted(500));
        assertFalse(BasicUser.isLogin());
    }

    @Test
    public void emptyEmailIsRefused() {
        // With an empty email both sign-in and reset are refused, each with its own toast.
        LoginActivity a = openSignIn("", "pass1234");
        click(a, R.id.tv_activity_login_signin);
        assertTrue(toastShows("Please enter a valid email"::equals, 30000));
        click(a, R.id.tv_activity_login_reset);
        assertTrue(toastShows("Please enter your email"::equals, 30000));
        assertNull(nextStarted(500));
    }

    @Test
    public void askForPasswordReset() {
        String email = account();
        // Reset needs only the email, so the password field is left empty.
        LoginActivity a = openSignIn(email, "");
        click(a, R.id.tv_activity_login_reset);
        assertTrue(toastShows(("We have sent password reset instructions to " + email)::equals, 30000));
        assertNull(nextStarted(500));
        // The log-in screen stays open after the reset request.
        assertFalse(a.isFinishing());
    }

    @Test
    public void failedSignInIsToldAndFailedResetLetsSignInGoOn() throws Exception {
        LoginActivity a = openSignIn(account(), "pass1234");
        // While offline the sign-in fails with the network-error toast and a reset is tried as
        // well; back online, the same form must still sign in, so neither failure may leave the
        // screen stuck.
        offline(() -> {
            click(a, R.id.tv_activity_login_signin);
            assertTrue(toastShows(app().getString(R.string.toast_network_error)::equals, 30000));
            click(a, R.id.tv_activity_login_reset);
            run(1500);
        });
        click(a, R.id.tv_activity_login_signin);
        landsOnIndexFirstTime();
    }

    @Test
    public void logInWithFacebook() {
        LoginActivity a = openLogin();
        click(a, R.id.activity_fb_login_login_bt);
        landsOnIndexFirstTime();
        // The saved fb_name must equal LoginManager.LOCAL_USER_NAME, the name this Facebook login
        // yields.
        assertTrue(waitFor(() -> LoginManager.LOCAL_USER_NAME.equals(SharePerferenceUtils.getData(a, "fb_name", "")), 15000));
    }

    /** The log-in popup that a logged-out user meets on the user tab. */
    private static LogInPopView openPopup() {
        // Skipping log-in still opens the home screen, as a logged-out user.
        click(openLogin(), R.id.activity_fb_login_skip_bt);
        IndexActivity index = launch(IndexActivity.class, nextStarted(30000));
        click(index, R.id.index_act_user_tab);
        // For a logged-out user the user tab opens this popup instead of switching tabs.
        LogInPopView pop = (LogInPopView) shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    private static boolean popupCloses(LogInPopView pop, int button) {
        pop.getContentView().findViewById(button).performClick();
        // True only when the popup closed and a user is signed in; a closed popup alone is not
        // enough.
        return waitFor(() -> !pop.isShowing(), 30000) && BasicUser.isLogin();
    }

    @Test
    public void popupSignIn() {
        String email = account();
        LogInPopView pop = openPopup();
        View v = pop.getContentView();
        v.findViewById(R.id.tv_popview_login_signin_bt).performClick();
        ((EditText) v.findViewById(R.id.et_popview_login_email)).setText(email);
        ((EditText) v.findViewById(R.id.et_popview_login_password)).setText("pass1234");
        // The popup form fields are set directly, as its sign-in form is in the popup's own
        // content view.
        assertTrue(popupCloses(pop, R.id.tv_popview_login_signin));
    }

    @Test
    public void popupRegister() {
        LogInPopView pop = openPopup();
        View v = pop.getContentView();
        v.findViewById(R.id.tv_popview_login_signin_bt).performClick();
        v.findViewById(R.id.tv_popview_login_signin_to_signup).performClick();
        ((EditText) v.findViewById(R.id.et_popview_regis_email)).setText("p" + System.nanoTime() + "@example.test");
        ((EditText) v.findViewById(R.id.et_popview_regis_password)).setText("pass1234");
        // A fresh nanoTime address registers a new account, which signs the user in and closes the
        // popup.
        assertTrue(popupCloses(pop, R.id.tv_popview_regis_signup));
    }

    @Test
    public void popupResetSignsNoOneIn() {
        String email = account();
        LogInPopView pop = openPopup();
        View v = pop.getContentView();
        v.findViewById(R.id.tv_popview_login_signin_bt).performClick();
        ((EditText) v.findViewById(R.id.et_popview_login_email)).setText(email);
        v.findViewById(R.id.tv_popview_login_reset).performClick();
        assertTrue(toastShows(("We have sent password reset instructions to " + email)::equals, 30000));
        run(500);
        // Tapping the popup's root layout dismisses it.
        v.findViewById(R.id.popview_login_rootlayout).performClick();
        assertFalse(pop.isShowing());
        // Since reset signed no one in, the user tab offers the popup again, and it must be a new
        // popup rather than this one shown again.
        click((IndexActivity) v.getContext(), R.id.index_act_user_tab);
        assertNotSame(pop, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void popupFacebook() {
        assertTrue(popupCloses(openPopup(), R.id.popview_fb_login_login_bt));
    }

    @Test
    public void registerTakenEmailIsRefused() {
        String email = account();
        LoginActivity a = openLogin();
        click(a, R.id.tv_activity_login_signin_bt);
        click(a, R.id.tv_activity_login_signin_to_signup);
        type(a, R.id.et_activity_regis_email, email);
        type(a, R.id.et_activity_regis_password, "other123");
        // The email belongs to an existing account, so registering it again with another password
        // is refused.
        click(a, R.id.tv_activity_regis_signup);
        assertTrue(toastShows("This email is already registered, please sign in"::equals, 30000));
        assertNull(nextStarted(500));
    }
}
