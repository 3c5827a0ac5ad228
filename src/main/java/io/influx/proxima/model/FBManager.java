/*
 * Wraps Facebook login and app-event logging behind one lazily created shared object. The
 * constructor initializes the SDK, starts two trackers that only log changes, and registers one
 * login callback. login stores a listener and starts a read-permission login, and the activity
 * result must be passed through setOnActivityResult for that callback to run. The callback then
 * reports to the listener on the static instance, through a Graph profile request on success or
 * onError on cancel or failure, and clears it. The analytics methods pass the app id from
 * resources to the event logger.
 */
package io.influx.proxima.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;
import io.influx.proxima.R;

import java.util.Arrays;

import org.json.JSONObject;

public class FBManager {

    /**
     * Created on the first getInstance call; the login callbacks read the listener through this
     * field, not through the object that registered them.
     */
    private static FBManager instance = null;

    /**
     * Set by login and cleared after each login outcome is reported, so at most one caller waits
     * at a time.
     */
    private FbBingListener listener;

    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public static synchronized FBManager getInstance() {
        if(instance == null) {
            instance = new FBManager();
        }
        return instance;
    }

    private CallbackManager callbackManager;

    public FBManager(){
        try {
            // A failure here is printed and ignored, and construction goes on to build the
            // trackers and register the callback.
            FacebookSdk.sdkInitialize(BasicApplication.getInstance());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both trackers only log the old and new values; nothing in this class reacts to a profile
        // or token change beyond that.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                LogUtils.i("share", "login oldProfile=" + oldProfile);
                LogUtils.i("share", "login currentProfile=" + currentProfile);
            }
        };

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                LogUtils.i("share", "login oldAccessToken=" + oldAccessToken);
                LogUtils.i("share", "login currentAccessToken=" + currentAccessToken);
            }
        };

        // This manager receives login results only when setOnActivityResult forwards the activity
        // result to it.
        callbackManager = CallbackManager.Factory.create();

        // Registered once here; every outcome, whether success, cancel or error, ends by clearing
        // the listener, so a later login starts clean.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult result) {
                        LogUtils.i("share", "login onSuccess");
                        LogUtils.i("share", "result=" + result.toString());

                        // A successful login is followed by a Graph "me" request. The listener is
                        // called only when that request completes, with the profile JSON and the
                        // login token, or with onError when the request brings no profile.
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        LogUtils.i("share", "GraphRequest response=" + response.toString());
                                        LogUtils.i("share", "GraphRequest object=" + object);
                                        if (instance.listener != null) {
                                            if (object == null) {
                                                instance.listener.onError();
                                            } else {
                                                // The token comes from the login result;
                                                // concatenating with "" turns a null token into the
                                                // text null.
                                                instance.listener.onComplete(object.toString(), "" + result.getAccessToken().getToken());
                                            }
                                        }
                                        instance.listener = null;
                                    }
                                });


                        Bundle parameters = new Bundle();
                        // The fields parameter chooses which profile fields the request returns,
                        // and the JSON text handed to onComplete holds what came back.
                        parameters.putString("fields", "id,name,link,email,gender,picture");
                        request.setParameters(parameters);
                        // The request runs in the background, so onSuccess returns before the
                        // listener hears anything.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.i("share", "login onCancel");
                        // A cancelled login is reported as onError, the same as a failure, so the
                        // listener cannot tell the two apart.
                        if (instance.listener != null) {
                            instance.listener.onError();
                        }
                        instance.listener = null;
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogUtils.i("share", "login onError");
                        LogUtils.i("share", "error=" + error.getMessage());
                        if (instance.listener != null) {
                            instance.listener.onError();
                        }
                        instance.listener = null;
                    }
                });

    }

    /**
     * Creates the manager early, so the SDK is initialized and the login callback registered
     * before any login call.
     */
    public static void init() {
        getInstance();
    }

    /**
     * onComplete gets the profile JSON as text plus the access token string; onError carries no
     * detail. Only one of the two runs for each login outcome.
     */
    public interface FbBingListener {
        void onComplete(String object, String token);

        void onError();
    }

    /**
     * Replaces any earlier listener, so only the latest one receives the result; it is dropped once
     * told, so the manager keeps no caller. Requests the public_profile and email read permissions.
     */
    public void login(Activity activity, FbBingListener listener) {
        instance.listener = listener;
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile", "email"));
    }

    /**
     * Ends the SDK login session; no listener is called.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the hosting activity's onActivityResult with its unchanged arguments, or
     * the login callback never runs and the listener is never told.
     */
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the Facebook profile and access token trackers.
     */
    public void setOnDestroy() {
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
    }

    /**
     * Reads the app id from resources on each call and pairs with setAnalyticsOnPause over the
     * same activity's lifecycle.
     */
    public void setAnalyticsOnResume(Context context) {
        AppEventsLogger.activateApp(context, context.getString(R.string.facebook_app_id));
    }

    public void setAnalyticsOnPause(Context context) {
        AppEventsLogger.deactivateApp(context, context.getString(R.string.facebook_app_id));
    }

    /**
     * Builds a new logger on each call and logs the event name with no parameters.
     */
    public void loggerEvent(Context context, String event) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event);
    }

}
