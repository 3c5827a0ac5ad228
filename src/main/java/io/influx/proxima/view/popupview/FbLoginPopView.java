/*
 * Shows a popup near the top of the screen for signing in by email and password or through
 * FBManager, and reports progress to an optional OnActionListener. Every clickable view routes to
 * one onClickListener, which validates input and starts a CerseApi login, register or
 * password-reset request. Login and register share stringHttpRequestListener. On result "1" it
 * fetches the profile into shared preferences, and when the reply carries a profile it also saves
 * the user id, may run checkFirstTimeShopping, reports success and dismisses. The constructor
 * casts its context to Activity, so it must be given one.
 */
package io.influx.proxima.view.popupview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.library.basic.BasicUser;
import io.influx.library.utils.DataFormatUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.NavigabarUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.utils.ToastUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.FBUserInfo;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FbLoginPopView extends PopupWindow {

    private Context mContext;

    private Activity mActivity;

    private View rootView;

    private View showView;
    private TextView btnLogin;
    private ImageView closeBt;
    private EditText etEmail;
    private EditText etPswd;
    private TextView tvRegister;
    private TextView tvSignin;
    private TextView tvResetPsw;

    private ImageView ivFsClrE, ivFsClrP;
    private View vSignin, vRegis;
    /**
     * mListener may stay null; every call on it is null-checked, so the popup works without one.
     */
    private OnActionListener mListener;

    public FbLoginPopView(Context context) {
        super(context);
        this.mContext = context;
        // The same context is kept twice. The cast throws ClassCastException for any context that
        // is not an Activity, and FBManager.login is given the Activity form.
        this.mActivity = (Activity) context;
        // rootView is always null in a fresh instance, so each popup inflates its own layout once.
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.popview_fb_login, null);
        }
        this.setContentView(rootView);

        //设置PopWindow的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopWindow的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置此参数获得焦点，否则无法点击
        this.setFocusable(true);
        //设置PopWindow的背景色
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(colorDrawable);
        //设置外部可点击，默认是false
        this.setOutsideTouchable(true);
        //设置PopWindow弹出和关闭时的动画
        this.setAnimationStyle(R.style.popup_anim_style);

        // ADJUST_RESIZE lets the popup window resize when the soft keyboard opens, so the email
        // and password fields stay reachable.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initView();
    }

    private void initView() {
        vSignin = rootView.findViewById(R.id.lly_popview_signin);
        vRegis = rootView.findViewById(R.id.lly_popview_register);
        btnLogin = (TextView) (rootView.findViewById(R.id.popview_fb_login_login_bt));
        closeBt = (ImageView) rootView.findViewById(R.id.popview_fb_login_close_tv);
        etEmail = (EditText) rootView.findViewById(R.id.et_popview_login_email);
        etPswd = (EditText) rootView.findViewById(R.id.et_popview_login_password);
        tvRegister = (TextView) rootView.findViewById(R.id.tv_popview_login_register);
        tvResetPsw = (TextView) rootView.findViewById(R.id.tv_popview_login_reset);
        tvSignin = (TextView) rootView.findViewById(R.id.tv_popview_login_signin);
        tvRegister.setOnClickListener(onClickListener);
        tvResetPsw.setOnClickListener(onClickListener);
        btnLogin.setOnClickListener(onClickListener);
        closeBt.setOnClickListener(onClickListener);
        tvSignin.setOnClickListener(onClickListener);
        ivFsClrE = (ImageView) rootView.findViewById(R.id.iv_popview_login_email_clear);
        ivFsClrP = (ImageView) rootView.findViewById(R.id.iv_popview_login_password_clear);
        ivFsClrE.setOnClickListener(onClickListener);
        ivFsClrP.setOnClickListener(onClickListener);

        // The sign-in panel starts shown and the register panel starts hidden.
        vSignin.setVisibility(View.VISIBLE);
        vRegis.setVisibility(View.GONE);

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text. Tapping the icon calls
                // setText(""), which fires this watcher again and hides the icon.
                if (s.toString().isEmpty()) {
                    ivFsClrE.setVisibility(View.GONE);
                } else {
                    ivFsClrE.setVisibility(View.VISIBLE);
                }
            }
        });
        etPswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password field and its clear icon follow the same rule.
                if (s.toString().isEmpty()) {
                    ivFsClrP.setVisibility(View.GONE);
                } else {
                    ivFsClrP.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views are told apart by id; an id with no case does nothing.
            switch (view.getId()) {
                case R.id.popview_fb_login_close_tv:
                    dismiss();
                    break;
                case R.id.popview_fb_login_login_bt:
                    // The label is restored in stringHttpRequestListener, after register or login,
                    // or here when the Facebook login fails or its reply cannot be read.
                    btnLogin.setText(R.string.facebook_signing);
                    // FBManager answers either with onComplete, carrying a JSON string and a
                    // token, or with onError.
                    FBManager.getInstance().login(mActivity, new FBManager.FbBingListener() {
                        @Override
                        public void onComplete(String json, String token) {
                            LogUtils.i("felix", "facebook login onComplete ======" + json);

                            // Any failure while turning the reply into an FBUserInfo is sent to
                            // this listener's own onError, so the user sees the same toast and the
                            // label is restored. Such failures include malformed JSON, a top-level
                            // value that is not an object, and an exception from the FBUserInfo
                            // constructor.
                            try {
                                JSONTokener jsonTokener = new JSONTokener(json);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                FBUserInfo fbUserInfo = new FBUserInfo(mContext, jsonObject, token);
                                // Only a readable reply reaches register, which sends it to the
                                // server; after that the label waits for
                                // stringHttpRequestListener.
                                register(fbUserInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError();
                            }
                        }

                        @Override
                        public void onError() {
                            LogUtils.i("felix", "facebook login onError");
                            ToastUtils.showShortToast(mContext, "Failed.Please try again");
                            btnLogin.setText(R.string.popview_facebook_login);
                        }
                    });
                    break;
                case R.id.iv_popview_login_email_clear:
                    etEmail.setText("");
                    break;
                case R.id.iv_popview_login_password_clear:
                    etPswd.setText("");
                    break;
                case R.id.tv_popview_login_reset:
                    // Empty input is checked before the format so it gets its own message. Only a
                    // well-formed email reaches resetPs, and both early returns end the click just
                    // as break would.
                    String resetEmail = etEmail.getText().toString();
                    if (TextUtils.isEmpty(resetEmail)) {
                        ToastUtils.showLongToast(mContext, "Please enter your email");
                        return;
                    } else if (!DataFormatUtils.checkEmail(resetEmail)) {
                        ToastUtils.showLongToast(mContext, "Please enter a valid email");
                        return;
                    } else {
                        resetPs(resetEmail);
                    }
                    break;
                case R.id.tv_popview_login_register:
                    // The register link reports through clickRegister.
                    if (mListener != null)
                        mListener.clickRegister();
                    break;
                case R.id.tv_popview_login_signin:

                    String emailStr = etEmail.getText().toString();
                    String pswdStr = etPswd.getText().toString();
                    // The email format is checked first, then the password, which must be at least
                    // four characters: "abcd" passes and "abc" is rejected with a toast.
                    if (!DataFormatUtils.checkEmail(emailStr)) {
                        ToastUtils.showLongToast(mContext, "Please enter a valid email");
                    } else if (TextUtils.isEmpty(pswdStr) || pswdStr.length() < 4) {
                        ToastUtils.showLongToast(mContext, "Please enter password(More than four characters)");
                    } else {
                        RegisterBean registerBean = new RegisterBean(emailStr, pswdStr, "");

                        login(registerBean);
                    }

                    break;
            }
        }
    };

    /**
     * Sends a password-reset request for the given email and brackets it with startRegister and
     * finishRegister, so the listener's progress display covers it too. The server's "msg" is
     * shown as a toast; if the reply has no msg the toast is empty, because optString returns ""
     * for a missing key.
     */
    private void resetPs(String resetEmail) {
        if (mListener != null) {
            mListener.startRegister();
        }
        CerseApi.resetPassword(resetEmail, new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                if (mListener != null)
                    mListener.finishRegister();
                LogUtils.i("reset psw result=" + result);
                // Only a non-empty reply that begins with "{" or "[" is parsed; anything else is
                // treated as a network problem.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        String message = jsonObject.optString("msg");

                        ToastUtils.showLongToast(mContext, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showShortToast(mContext, "Network anomaly.Please try again");
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                if (mListener != null)
                    mListener.finishRegister();
                ToastUtils.showShortToast(mContext,"Network anomaly.Please try again");
            }
        });
    }

    /**
     * Keeps the anchor view and shows the popup at the top of its window, pushed down by
     * OtherUtils.dip2px(100); the anchor only supplies the window to attach to.
     */
    public void show(View view) {
        showView = view;
        NavigabarUtils.getNavigationBarHeight(mActivity);
        showAtLocation(view, Gravity.TOP, 0, OtherUtils.dip2px(100));
    }

    /**
     * Registers the FBManager user and records isFacebookSign as true as soon as the request is
     * sent, before any reply. login records false the same way, and the replies to both go to
     * stringHttpRequestListener.
     */
    private void register(FBUserInfo fbUserInfo) {
        if (mListener != null)
            mListener.startRegister();
        CerseApi.register(fbUserInfo, stringHttpRequestListener);
        SharePerferenceUtils.saveData(mContext, "isFacebookSign", true);
    }

    private void login(RegisterBean registerBean) {
        if (mListener != null)
            mListener.startRegister();
        CerseApi.login(registerBean, stringHttpRequestListener);
        SharePerferenceUtils.saveData(mContext, "isFacebookSign", false);
    }

    /**
     * Shared by register and login. result "1" with a profile saves the uid, shows Success,
     * notifies and dismisses. Any other result shows the server msg, and a failed request a
     * network toast.
     */
    private StringHttpRequestListener stringHttpRequestListener = new StringHttpRequestListener() {
        // A failed login or register request ends the progress report, shows a network toast and
        // restores the button label.
        @Override
        public void onErrorMainThread(Exception e) {
            super.onErrorMainThread(e);
            if (mListener != null)
                mListener.finishRegister();
            ToastUtils.showShortToast(mContext, "Network anomaly.Please try again");
            btnLogin.setText(R.string.popview_facebook_login);
        }

        @Override
        public void onSuccessMainThread() {
            super.onSuccessMainThread();
            LogUtils.i("register", result);
            if (mListener != null)
                mListener.finishRegister();
            // A reply that starts with "[" passes this test but parses to an array, so the
            // JSONObject cast throws and the catch shows the failure toast.
            if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String msg = jsonObject.optString("msg");

                    // optString turns a numeric result into text, so both "result":"1" and
                    // "result":1 count as success. A missing result gives "" and falls through to
                    // the msg toast.
                    if (jsonObject.optString("result").equals("1")) {

                        // Only a reply with a profile object saves the uid, reports onSuccess and
                        // dismisses. A result of "1" without one leaves the popup open, though
                        // profile() below still runs.
                        if (jsonObject.has("profile")) {
                            BasicUser.saveUserId(jsonObject.optJSONObject("profile").optString("uid"));
                            // The flag is set to true only in checkFirstTimeShopping's onFinally,
                            // so once one check has finished, later logins in the same process
                            // skip it.
                            if (!StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING){
                                checkFirstTimeShopping();
                            }
                            Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                            if (mListener != null) {
                                mListener.onSuccess();
                            }
                            dismiss();
                        }

                        profile();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Failed.Please try again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Failed.Please try again", Toast.LENGTH_SHORT).show();
            }
            // The label is restored here after every parsed or unparsed reply, whatever the server
            // answered.
            btnLogin.setText(R.string.popview_facebook_login);
        }
    };

    /**
     * 获取个人资料
     */
    public void profile() {
        // Fetches the profile and, only when its result is "1", stores email, nickname and avator
        // under the preference keys "email", "fb_name" and "fb_picture". Any other reply, or a
        // parse error, leaves the stored values unchanged.
        CerseApi.profile(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("profile", result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        if (TextUtils.equals("1", jsonObject.optString("result"))) {
                            SharePerferenceUtils.saveData(mContext, "email", jsonObject.optString("email"));
                            SharePerferenceUtils.saveData(mContext, "fb_name", jsonObject.optString("nickname"));
                            SharePerferenceUtils.saveData(mContext, "fb_picture", jsonObject.optString("avator"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void checkFirstTimeShopping() {
        // Sets StaticDeclare.IS_FIRST_TIME_SHOPPING from the server's reply. It becomes false only
        // when "paymented" reads "1", as in {"paymented":"1"}; a missing key, any other value, a
        // non-JSON reply or a request error sets it to true.
        CerseApi.checkFirstTimeShopping(new StringHttpRequestListener() {
            @Override
            public void onSuccess(HttpURLConnection urlConnection) throws Exception {
                super.onSuccess(urlConnection);
                LogUtils.i("hema", "-------" + result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    Map<String, String> map = JsonUtils.getGson().fromJson(result, Map.class);
                    if (map != null && map.get("paymented") != null && map.get("paymented").toString().equals("1")) {//已经付款
                        StaticDeclare.IS_FIRST_TIME_SHOPPING = false;
                    } else {
                        StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
                    }
                } else {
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
                // Marking the check complete here is what stops stringHttpRequestListener from
                // starting it again.
                StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING = true;
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off, since each call site
     * checks for null.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.mListener = listener;
    }

    /**
     * clickRegister comes from the register link, and startRegister and finishRegister bracket
     * each login, register and reset request. onSuccess follows a login or register whose reply
     * carries a profile, just before the popup dismisses.
     */
    public interface OnActionListener {
        void clickRegister();

        void startRegister();

        void finishRegister();

        void onSuccess();
    }
}
