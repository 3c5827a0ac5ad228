// Stand-in for the Facebook SDK (a sign-in service that can't be had here): signs in one local test user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Login result delivery: logInWithReadPermissions starts no activity. It marks the login pending
 * and posts on the main looper callbackManager.onActivityResult(REQUEST_CODE, RESULT_OK, null) on
 * the last registered CallbackManager; that call signs in the local user and calls onSuccess
 * (a RESULT_CANCELED result calls onCancel). A pending login is delivered once, so an earlier call
 * of onActivityResult with REQUEST_CODE by the host takes its place.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xFB01;

    public static final String LOCAL_USER_ID = "fb-local-user";
    public static final String LOCAL_USER_NAME = "Local Facebook User";
    public static final String LOCAL_USER_EMAIL = "fb.local@example.test";

    private static LoginManager instance;

    private CallbackManager callbackManager;
    private Set<String> pendingPermissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                Set<String> permissions = takePending();
                if (permissions == null) {
                    return false;
                }
                if (resultCode == Activity.RESULT_OK) {
                    AccessToken token = new AccessToken("local-token-" + LOCAL_USER_ID, LOCAL_USER_ID);
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_USER_NAME));
                    callback.onSuccess(new LoginResult(token, permissions));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        synchronized (this) {
            pendingPermissions = new LinkedHashSet<String>(permissions);
        }
        final CallbackManager target = callbackManager;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private synchronized Set<String> takePending() {
        Set<String> permissions = pendingPermissions;
        pendingPermissions = null;
        return permissions;
    }
}
