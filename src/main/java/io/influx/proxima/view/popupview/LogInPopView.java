/*
 * Hosts a full-screen login popup with three pages (Facebook, email sign-in and sign-up), of which
 * showOnePage keeps exactly one visible. Every button is routed by view id through the single
 * onClick. Valid input goes to the LogInManager singleton together with the shared
 * onLogInListener, which forwards events to the caller's OnLogInListener. On success it sets
 * closeNow and calls dismiss() to close for real. The dismiss() override doubles as back
 * navigation, so the closeNow and isResetPsw flags must be set before dismiss() is called for it
 * to close or stay put. The Facebook path runs FBManager login, parses the returned JSON into
 * FBUserInfo and hands it to fbLogIn.
 */
package io.influx.proxima.view.popupview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.influx.library.utils.DataFormatUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.utils.ToastUtils;
import io.influx.proxima.R;
import io.influx.proxima.manager.LogInManager;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.FBUserInfo;
import io.influx.proxima.model.RegisterBean;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LogInPopView extends PopupWindow implements View.OnClickListener {

    private Context         mContext;
    /**
     * Bound to the Looper of the thread that constructs the popup, so posted runnables update the
     * Facebook label and notify mListener on that thread.
     */
    private Handler         handler     = new Handler();
    /**
     * Set to true just before dismiss() to ask for a real close instead of stepping back a page;
     * dismiss() resets it to false.
     */
    private boolean         closeNow    = false;
    /**
     * When true, the next dismiss() call is consumed without closing or changing page; dismiss()
     * clears it and closeNow, and a failed request clears it too.
     */
    private boolean         isResetPsw  = false;

    private TextView        tvFbSignin;
    private TextView        tvToSignin;
    private ImageView       ivSigninBack;
    private TextView        tvToSignup;
    private EditText        etSigninEmail;
    private EditText        etSigninPsw;
    private ImageView       ivSigninEmailFsc;
    private ImageView       ivSigninPswFsc;
    private TextView        tvSignIn;
    private TextView        tvForgotPsw;

    private ImageView       ivSignupBack;
    private EditText        etSignupEmail;
    private EditText        etSignupPsw;
    private ImageView       ivSignupEmailFsc;
    private ImageView       ivSignupPswFsc;
    private TextView        tvSignUp;

    private View            rootLayout;
    private View            vFbSignin;
    private View            vSignin;
    private View            vRegis;
    private View            rootView;
    private OnLogInListener mListener;

    /**
     * The popup is focusable so the email and password fields can take keyboard input, and it
     * resizes for the soft keyboard instead of being covered by it.
     */
    public LogInPopView(Context context) {
        super(context);
        mContext = context;
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.popview_fb_login_2, null);
        }
        setContentView(rootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        setBackgroundDrawable(colorDrawable);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popup_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        // initView must run first, because showOnePage dereferences the three page views it
        // assigns.
        showOnePage(vFbSignin);

        // A tap handled by the root layout closes the popup outright, whatever page is showing,
        // unless a password reset is pending.
        rootLayout = rootView.findViewById(R.id.popview_login_rootlayout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNow = true;
                dismiss();
            }
        });
    }

    /**
     * Looks up the views of all three pages and points every clickable one at this class's
     * onClick. Each input field gets a watcher that shows its clear icon only while the field
     * holds text.
     */
    private void initView() {
        vFbSignin = rootView.findViewById(R.id.layout_popview_login_fb);
        vSignin = rootView.findViewById(R.id.layout_popview_login_signin);
        vRegis = rootView.findViewById(R.id.layout_popview_login_signup);

        tvToSignin = (TextView) rootView.findViewById(R.id.tv_popview_login_signin_bt);
        tvFbSignin = (TextView) rootView.findViewById(R.id.popview_fb_login_login_bt);
        tvToSignin.setOnClickListener(this);
        tvFbSignin.setOnClickListener(this);

        ivSigninBack = (ImageView) rootView.findViewById(R.id.tv_popview_login_signin_back);
        tvToSignup = (TextView) rootView.findViewById(R.id.tv_popview_login_signin_to_signup);
        etSigninEmail = (EditText) rootView.findViewById(R.id.et_popview_login_email);
        etSigninPsw = (EditText) rootView.findViewById(R.id.et_popview_login_password);
        ivSigninEmailFsc = (ImageView) rootView.findViewById(R.id.iv_popview_login_email_clear);
        ivSigninPswFsc = (ImageView) rootView.findViewById(R.id.iv_popview_login_password_clear);
        tvSignIn = (TextView) rootView.findViewById(R.id.tv_popview_login_signin);
        tvForgotPsw = (TextView) rootView.findViewById(R.id.tv_popview_login_reset);
        ivSigninBack.setOnClickListener(this);
        tvToSignup.setOnClickListener(this);
        ivSigninEmailFsc.setOnClickListener(this);
        ivSigninPswFsc.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        tvForgotPsw.setOnClickListener(this);
        etSigninEmail.addTextChangedListener(new MyTextWatch(ivSigninEmailFsc));
        etSigninPsw.addTextChangedListener(new MyTextWatch(ivSigninPswFsc));

        ivSignupBack = (ImageView) rootView.findViewById(R.id.tv_popview_login_signup_back);
        etSignupEmail = (EditText) rootView.findViewById(R.id.et_popview_regis_email);
        etSignupPsw = (EditText) rootView.findViewById(R.id.et_popview_regis_password);
        ivSignupEmailFsc = (ImageView) rootView.findViewById(R.id.iv_popview_regis_email_clear);
        ivSignupPswFsc = (ImageView) rootView.findViewById(R.id.iv_popview_regis_password_clear);
        tvSignUp = (TextView) rootView.findViewById(R.id.tv_popview_regis_signup);
        ivSignupBack.setOnClickListener(this);
        ivSignupEmailFsc.setOnClickListener(this);
        ivSignupPswFsc.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        etSignupEmail.addTextChangedListener(new MyTextWatch(ivSignupEmailFsc));
        etSignupPsw.addTextChangedListener(new MyTextWatch(ivSignupPswFsc));
    }

    /**
     * Anchors the popup to the top of the given view's window, with the y offset taken from
     * OtherUtils.dip2px(100.0F).
     */
    public void show(View view) {
        showAtLocation(view, Gravity.TOP, 0, OtherUtils.dip2px(100.0F));
    }

    /**
     * May be null; every call on mListener in this class checks for null first.
     */
    public void setOnLogInListener(OnLogInListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_popview_login_email_clear:
                etSigninEmail.setText("");
                break;
            case R.id.iv_popview_login_password_clear:
                etSigninPsw.setText("");
                break;
            // The empty check comes before the format check, so an empty field gets its own
            // message instead of the invalid-email one.
            case R.id.tv_popview_login_reset:
                String resetEmail = etSigninEmail.getText().toString();
                if (TextUtils.isEmpty(resetEmail)) {
                    ToastUtils.showLongToast(
                            mContext,
                            "Please enter your email");
                } else if (!DataFormatUtils.checkEmail(resetEmail)) {
                    ToastUtils.showLongToast(
                            mContext,
                            "Please enter a valid email");
                } else {
                    LogInManager.getInstance().resetPs(mContext, resetEmail, onLogInListener);
                    // Set after the request is issued. If the reset reports success, onSucceed's
                    // dismiss() only clears this flag and closeNow, so the popup stays open; if it
                    // fails, onError clears it.
                    isResetPsw = true;
                }
                break;
            case R.id.tv_popview_login_signin:
                String emailStr = etSigninEmail.getText().toString();
                String pswdStr = etSigninPsw.getText().toString();
                // The email format is checked first, then the password. A 3-character password
                // such as "abc" is rejected, while "abcd" passes because only lengths under 4
                // fail.
                if (!DataFormatUtils.checkEmail(emailStr)) {
                    ToastUtils.showLongToast(
                            mContext,
                            "Please enter a valid email");
                } else {
                    if (TextUtils.isEmpty(pswdStr)
                            || pswdStr.length() < 4) {
                        ToastUtils.showLongToast(
                                mContext,
                                "Please enter password(More than four " +
                                        "characters)");
                    } else {
                        // For sign-in the third RegisterBean argument is an empty string, while
                        // sign-up passes the password again in that position.
                        RegisterBean registerBean = new RegisterBean(emailStr, pswdStr, "");
                        LogInManager.getInstance().signIn(mContext, registerBean, onLogInListener);
                    }

                }
                break;
            case R.id.popview_fb_login_login_bt:
                // The label switches to the in-progress text here; it is put back either by the
                // manager's onFinish or by this listener's onError.
                tvFbSignin.setText(R.string.facebook_signing);
                // Casting the context to Activity means that building the popup with a
                // non-Activity context only fails when this button is pressed.
                FBManager.getInstance().login((Activity)mContext, new FBManager.FbBingListener() {
                    @Override
                    public void onComplete(String jsonStr, String token) {
                        LogUtils.i("debug", "facebook login onComplete ======" + jsonStr);

                        try {
                            JSONTokener jsonTokener = new JSONTokener(jsonStr);
                            // 此时还是Object类型
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            FBUserInfo fbUserInfo = new FBUserInfo(mContext, jsonObject, token);
                            LogInManager.getInstance().fbLogIn(mContext, fbUserInfo, onLogInListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Inside this anonymous class, this call resolves to
                            // FbBingListener.onError below, not the manager listener's onError.
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        // Posted through the handler so the label and listener updates run on the
                        // popup's thread, whatever thread delivers the Facebook callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onFinish();
                                }
                                tvFbSignin.setText(R.string.popview_facebook_login);
                            }
                        });
                        LogUtils.i("debug", "facebook login onError");
                    }
                });
                break;
            case R.id.iv_popview_regis_email_clear:
                etSignupEmail.setText("");
                break;
            case R.id.iv_popview_regis_password_clear:
                etSignupPsw.setText("");
                break;
            // Applies the same validation as sign-in, but goes to signUp with the password
            // repeated as the second and third RegisterBean arguments.
            case R.id.tv_popview_regis_signup:
                String email = etSignupEmail.getText().toString();
                String password = etSignupPsw.getText().toString();

                LogUtils.i("email=" + email);
                if (!DataFormatUtils.checkEmail(email)) {
                    ToastUtils.showLongToast(
                            mContext,
                            "Please enter a valid email");
                } else {
                    if (TextUtils.isEmpty(password)
                            || password.length() < 4) {
                        ToastUtils.showLongToast(
                                mContext,
                                "Please enter password(More than four " +
                                        "characters)");
                    } else {
                        RegisterBean registerBean = new RegisterBean(email, password, password);
                        LogInManager.getInstance().signUp(mContext, registerBean, onLogInListener);
                    }

                }
                break;
            // The remaining cases move between pages. Forward buttons go Facebook to sign-in to
            // sign-up, and each back arrow returns one step, matching the order dismiss() steps
            // back in.
            case R.id.tv_popview_login_signin_bt:
                showOnePage(vSignin);
                break;
            case R.id.tv_popview_login_signin_back:
                showOnePage(vFbSignin);
                break;
            case R.id.tv_popview_login_signin_to_signup:
                showOnePage(vRegis);
                break;
            case R.id.tv_popview_login_signup_back:
                showOnePage(vSignin);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the paired clear icon after each edit. An empty field, including one just cleared
     * through its icon's setText(""), hides the icon; any text shows it.
     */
    private class MyTextWatch implements TextWatcher {
        ImageView ivFastClean;

        public MyTextWatch(ImageView ivFastClean) {
            this.ivFastClean = ivFastClean;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                ivFastClean.setVisibility(View.GONE);
            } else {
                ivFastClean.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every page is hidden before vShow is made visible, so a view other than the three pages
     * would leave all of them hidden.
     */
    private void showOnePage(View vShow) {
        vFbSignin.setVisibility(View.GONE);
        vSignin.setVisibility(View.GONE);
        vRegis.setVisibility(View.GONE);
        vShow.setVisibility(View.VISIBLE);
    }

    /**
     * Returns 2 for sign-up, 1 for sign-in and 0 otherwise, checking sign-up first. isShown also
     * requires visible ancestors and a window, so while the popup is not displayed this returns 0.
     */
    public int getShownPage() {
        if (vRegis.isShown()) {
            return 2;
        } else if (vSignin.isShown()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Order matters: a pending password reset swallows one call and clears closeNow, then closeNow
     * forces a real close, otherwise the popup steps back one page (sign-up to sign-in to
     * Facebook) and closes only from the Facebook page. Back presses and outside touches arrive
     * here too.
     */
    @Override
    public void dismiss() {
        if (isResetPsw) {
            isResetPsw = false;
            closeNow = false;
        } else if (closeNow) {
            closeNow = false;
            super.dismiss();
        } else if (getShownPage() == 2) {
            showOnePage(vSignin);
        } else if (getShownPage() == 1) {
            showOnePage(vFbSignin);
        } else {
            super.dismiss();
        }
    }



    /**
     * Relays manager callbacks to mListener. onFail does nothing here and onError only clears
     * isResetPsw; onFinish restores the Facebook label.
     */
    private LogInManager.OnLogInListener onLogInListener = new LogInManager
            .OnLogInListener() {
        @Override
        public void onStart() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        // Calls dismiss() with closeNow set, which closes from any page. After a password reset,
        // the isResetPsw branch in dismiss() takes the call instead, and the popup stays on its
        // current page.
        @Override
        public void onSucceed() {
            // A password reset reports success too, but signs no one in.
            if (mListener != null && !isResetPsw) {
                mListener.onSucceed();
            }

            closeNow = true;
            dismiss();
        }

        @Override
        public void onFail(String errorStr) {
        }

        // Only the reset flag is cleared. closeNow and the current page are left alone, so the
        // user stays on the same form.
        @Override
        public void onError() {
            isResetPsw = false;
        }

        @Override
        public void onFinish() {
            // Posted like the Facebook error path, so the caller's onFinish and the label reset
            // run on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                    tvFbSignin.setText(R.string.popview_facebook_login);
                }
            });
        }
    };

    /**
     * Callbacks for the popup's owner: onStart and onFinish are forwarded from the manager, and
     * onSucceed is forwarded only for sign-ins, never for password resets.
     */
    public interface OnLogInListener {
        public void onStart();

        public void onSucceed();

        public void onFinish();
    }

}
