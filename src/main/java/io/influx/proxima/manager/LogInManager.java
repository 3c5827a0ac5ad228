/*
 * Runs sign-in, sign-up, Facebook registration and password reset against CerseApi and reports
 * progress to an OnLogInListener. One lazily created instance keeps the latest context and
 * listener in fields. Each entry point overwrites them before starting its request, so the shared
 * stringHttpRequestListener reports to the caller that started last. After a successful login it
 * stores the user id, checks first-time shopping if that check has not yet completed, and calls
 * profile(), which saves the email, nickname and avatar that UserFragment reads. Callers get
 * onStart first and onFinish from onFinally, with at most one of onSucceed, onFail or onError
 * between them.
 */
package io.influx.proxima.manager;

import android.content.Context;
import android.text.TextUtils;

import io.influx.library.basic.BasicApplication;
import io.influx.library.basic.BasicUser;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.model.FBUserInfo;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogInManager {

    /**
     * Set by every entry point and used for the toasts, so a callback arriving later uses
     * whichever context was stored last.
     */
    private Context mContext;
    /**
     * Callers may pass null, and every callback checks for it before use.
     */
    private OnLogInListener mListener = null;

    private static LogInManager instance = null;

    /**
     * onStart fires as soon as a request is started. onFinish fires once the request ends, after
     * the outcome callback.
     */
    public interface OnLogInListener {
        void onStart();

        void onSucceed();

        void onFinish();

        void onFail(String message);

        void onError();
    }

    /**
     * Created on the first call, and later calls return that same object.
     */
    public static LogInManager getInstance() {
        if (instance == null) {
            instance = new LogInManager();
        }
        return instance;
    }


    /**
     * Facebook users go through the register endpoint with their Facebook profile. The request is
     * answered by the shared listener below.
     */
    public void fbLogIn(Context context, FBUserInfo fbUserInfo, OnLogInListener listener) {
        this.mListener = listener;
        this.mContext = context;
        if (mListener != null) {
            mListener.onStart();
        }
        CerseApi.register(fbUserInfo, stringHttpRequestListener);
        // The flag is saved as soon as the request starts, whatever the outcome. UserFragment uses
        // it to hide the password row.
        SharePerferenceUtils.saveData(mContext,"isFacebookSign",true);
    }

    public void signIn(Context context, RegisterBean registerBean, OnLogInListener listener) {
        this.mListener = listener;
        this.mContext = context;
        if (mListener != null) {
            mListener.onStart();
        }
        // Email sign-in uses the login endpoint, while signUp uses register. Both mark the account
        // as not a Facebook sign-in.
        CerseApi.login(registerBean, stringHttpRequestListener);
        SharePerferenceUtils.saveData(mContext,"isFacebookSign",false);
    }

    public void signUp(Context context, RegisterBean registerBean, OnLogInListener listener) {
        this.mListener = listener;
        this.mContext = context;
        if (mListener != null) {
            mListener.onStart();
        }
        CerseApi.register(registerBean, stringHttpRequestListener);
        SharePerferenceUtils.saveData(mContext,"isFacebookSign",false);
    }

    /**
     * Uses its own listener instead of the shared one, so a reset never stores a user id or
     * fetches the profile.
     */
    public void resetPs(Context context, String resetEmail, OnLogInListener listener) {
        this.mContext = context;
        this.mListener = listener;
        if (mListener != null) {
            mListener.onStart();
        }
        CerseApi.resetPassword(resetEmail, new StringHttpRequestListener() {

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                if (mListener != null) {
                    mListener.onError();
                }
                ToastHelper.makeText(mContext, mContext.getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                        .setIcon(R.drawable.toast_unhappy_face)
                        .show();

            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("reset psw result=" + result);
                // Any body starting with "{" or "[" counts as success. onSucceed is reached after
                // the try block even when parsing failed and no toast appeared.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        String message = jsonObject.optString("msg");
                        ToastHelper.makeText(mContext,message,ToastHelper.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mListener != null) {
                        mListener.onSucceed();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onError();
                    }
                    ToastHelper.makeText(mContext, mContext.getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                            .setIcon(R.drawable.toast_unhappy_face)
                            .show();
                }

            }

            @Override
            public void onFinally() throws Exception {
                // onFinish runs here on every outcome, after onSucceed or onError.
                super.onFinally();
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        });
    }

    /**
     * A "result" of "1" means success. The user id is saved and onSucceed is called only when a
     * "profile" object is present, yet profile() is fetched for every "1". Any other result calls
     * onFail with the server's "msg". A parse or cast failure, a body that isn't JSON, or a request
     * that fails calls onError. onFinish always follows.
     */
    private StringHttpRequestListener stringHttpRequestListener = new StringHttpRequestListener() {
        @Override
        public void onErrorMainThread(Exception e) {
            super.onErrorMainThread(e);
            if (mListener != null) {
                mListener.onError();
            }
            // mContext must already be set by an entry point, or getString fails here.
            ToastHelper.makeText(mContext, mContext.getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                    .setIcon(R.drawable.toast_unhappy_face)
                    .show();
        }

        @Override
        public void onSuccessMainThread() {
            super.onSuccessMainThread();
            LogUtils.i("result=" + result);
            if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String msg = jsonObject.optString("msg");
                    // optString returns "" for a missing field. A body without "result" therefore
                    // takes the onFail path with whatever "msg" holds.
                    if (jsonObject.optString("result").equals("1")) {
                        if (jsonObject.has("profile")) {
                            BasicUser.saveUserId(jsonObject.optJSONObject("profile").optString("uid"));
                            // checkFirstTimeShopping sets the completion flag in its onFinally, so
                            // later logins skip the check once one has finished.
                            if(!StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING){
                                checkFirstTimeShopping();
                            }
                            if (mListener != null) {
                                mListener.onSucceed();
                            }
                            ToastHelper.makeText(mContext, "Success", ToastHelper.LENGTH_SHORT).show();
                        }
                        // Runs after the success toast when a profile is present, and also when it
                        // is absent.
                        profile();
                    } else {
                        if (mListener != null) {
                            mListener.onFail(msg);
                        }
                        ToastHelper.makeText(mContext, msg, ToastHelper.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.makeText(mContext, "Failed.Please try again", ToastHelper.LENGTH_SHORT).show();
                    if (mListener != null) {
                        mListener.onError();
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.onError();
                }
                ToastHelper.makeText(mContext, "Failed.Please try again", ToastHelper.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinally() throws Exception {
            super.onFinally();
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    };


    /**
     * Sets the static first-time-shopping flag from the server's "paymented" field. For example,
     * {"paymented":"1"} sets it to false, while "0", a missing field, an empty body, a non-JSON
     * body or a failed request all set it to true.
     */
    public void checkFirstTimeShopping() {
        CerseApi.checkFirstTimeShopping(new StringHttpRequestListener() {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                super.onSuccess(connection);
                LogUtils.i("hema","-------" +result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                        Map<String,String> stringMap = JsonUtils.getGson().fromJson(result,Map.class);
                        if (stringMap !=null && stringMap.get("paymented") !=null && stringMap.get("paymented").toString().equals("1")){
                            StaticDeclare.IS_FIRST_TIME_SHOPPING = false;
                        }else{
                            StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
                        }
                }else{
                    StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
                }

            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Marks the check complete on every outcome, so the login handler never starts it
                // again.
                StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING = true;
            }
        });
    }

    /**
     * Fetches the profile and, when "result" is "1", saves the email, nickname and avatar under
     * the keys UserFragment reads. It uses the application instance rather than mContext, so it
     * works without an entry point having set one. Parse failures are only logged, and a failed
     * request leaves the stored values unchanged.
     */
    public void profile() {
        CerseApi.profile(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("profile", result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        if(TextUtils.equals("1",jsonObject.optString("result"))){
                            SharePerferenceUtils.saveData(BasicApplication.getInstance(), "email", jsonObject.optString("email"));
                            SharePerferenceUtils.saveData(BasicApplication.getInstance(), "fb_name", jsonObject.optString("nickname"));
                            SharePerferenceUtils.saveData(BasicApplication.getInstance(), "fb_picture", jsonObject.optString("avator"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
