/*
 * Hosts the Facebook, email sign-in and email sign-up screens as three sibling layouts in one
 * inflated view. showOnePage keeps one of them visible, and onBackPressed walks back from sign-up
 * to sign-in to the Facebook page. Every Facebook, sign-in, sign-up and password-reset request
 * goes through LogInManager with the same onLogInListener. That listener shows the loading dialog
 * on start, hides it on finish and, on success, posts message 10 to the handler. The handler then
 * opens IndexActivity and finishes, unless isResetPsw marks the request as a reset, in which case
 * the user stays here. MyTextWatch shows each field's clear icon only while that field has text.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.DataFormatUtils;
import io.influx.library.utils.LogUtils;
import io.influx.proxima.R;
import io.influx.proxima.manager.LogInManager;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.FBUserInfo;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BaseAppActivity implements View.OnClickListener {

    private View rootView;
    private View vParent;

    private View vFbSignin;
    private View vSignin;
    private View vRegis;

    private TextView tvToSignin;
    private TextView tvFbSignin;
    private TextView tvSkip;
    private ImageView ivSigninBack;
    private TextView tvToSignup;
    private EditText etSigninEmail;
    private EditText etSigninPsw;
    private ImageView ivSigninEmailFsc;
    private ImageView ivSigninPswFsc;
    private TextView tvSignIn;
    private TextView tvForgotPsw;
    private ImageView ivSignupBack;
    private EditText etSignupEmail;
    private EditText etSignupPsw;
    private ImageView ivSignupEmailFsc;
    private ImageView ivSignupPswFsc;
    private TextView tvSignUp;

    /**
     * Set after a password-reset request so that the shared listener's success signal does not
     * send the user on to IndexActivity. The handler clears it again, and so does onError when
     * the reset fails.
     */
    private boolean isResetPsw = false;

    /**
     * Created on the thread that builds the activity, so it handles messages on the same thread as
     * the click handlers; a message posted while onClick runs is handled only after onClick
     * returns.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 10 is the only one acted on; onSucceed sends it 100 ms after success.
            if (msg.what == 10){
                if (isResetPsw == false){
                    // Passes isFirstLogInOrRegister=true to IndexActivity through SwapHandle;
                    // finish() removes this screen so Back from the index does not return here.
                    SwapParamBean sb = new SwapParamBean("isFirstLogInOrRegister", true);
                    SwapHandle.startActivity(LoginActivity.this, IndexActivity.class, sb);
                    finish();
                } else {
                    // A finished reset consumes the flag here, so the next success from sign-in or
                    // sign-up navigates normally.
                    isResetPsw = false;
                }
            }

        }
    };

    private LoadingDialog loadingDialog;
    /**
     * Shared by all four LogInManager calls in onClick, so a change here affects Facebook login,
     * sign-in, sign-up and reset alike.
     */
    private LogInManager.OnLogInListener onLogInListener = new LogInManager.OnLogInListener() {
        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onSucceed() {
            // Success becomes message 10 instead of navigating at once, so the choice between
            // leaving and staying is made on the handler's thread, where isResetPsw is read.
            handler.sendEmptyMessageDelayed(10, 100);
        }

        @Override
        public void onFail(String message) {

        }

        @Override
        public void onError() {
            // A failed reset sends no success signal, so the flag is cleared here instead.
            isResetPsw = false;
        }

        // Posted to the handler because it touches views; it also puts back the Facebook button
        // text that onClick replaced with the signing message, whichever request finished.
        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    tvFbSignin.setText(R.string.popview_facebook_login);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Inflated with a null parent and kept in rootView so initView can look up the views of
        // all three pages from it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_login_2,null);
        setContentView(rootView);
        vParent = findViewById(R.id.rootview_activity_login);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setDefaultOnKeyDown(true);

        initView();

        // The Facebook page is the start page; the other two are reached only through clicks.
        showOnePage(vFbSignin);
    }
    /**
     * Looks up each page's views and wires them: every clickable view shares onClick, which
     * dispatches on view id, and each text field gets its own MyTextWatch bound to its clear icon.
     */
    private void initView(){
        vFbSignin = rootView.findViewById(R.id.layout_activity_login_fb);
        vSignin = rootView.findViewById(R.id.layout_activity_login_signin);
        vRegis = rootView.findViewById(R.id.layout_activity_login_signup);

        tvToSignin = (TextView) rootView.findViewById(R.id.tv_activity_login_signin_bt);
        tvFbSignin = (TextView) rootView.findViewById(R.id.activity_fb_login_login_bt);
        tvSkip = (TextView) rootView.findViewById(R.id.activity_fb_login_skip_bt);

        tvToSignin.setOnClickListener(this);
        tvFbSignin.setOnClickListener(this);
        tvSkip.setOnClickListener(this);

        ivSigninBack = (ImageView) rootView.findViewById(R.id.tv_activity_login_signin_back);
        tvToSignup = (TextView) rootView.findViewById(R.id.tv_activity_login_signin_to_signup);
        etSigninEmail = (EditText) rootView.findViewById(R.id.et_activity_login_email);
        etSigninPsw = (EditText) rootView.findViewById(R.id.et_activity_login_password);
        ivSigninEmailFsc = (ImageView) rootView.findViewById(R.id.iv_activity_login_email_clear);
        ivSigninPswFsc = (ImageView) rootView.findViewById(R.id.iv_activity_login_password_clear);
        tvSignIn = (TextView) rootView.findViewById(R.id.tv_activity_login_signin);
        tvForgotPsw = (TextView) rootView.findViewById(R.id.tv_activity_login_reset);

        ivSigninBack.setOnClickListener(this);
        tvToSignup.setOnClickListener(this);
        ivSigninEmailFsc.setOnClickListener(this);
        ivSigninPswFsc.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        tvForgotPsw.setOnClickListener(this);

        etSigninEmail.addTextChangedListener(new MyTextWatch(ivSigninEmailFsc));
        etSigninPsw.addTextChangedListener(new MyTextWatch(ivSigninPswFsc));

        ivSignupBack = (ImageView) rootView.findViewById(R.id.tv_activity_login_signup_back);
        etSignupEmail = (EditText) rootView.findViewById(R.id.et_activity_regis_email);
        etSignupPsw = (EditText) rootView.findViewById(R.id.et_activity_regis_password);
        ivSignupEmailFsc = (ImageView) rootView.findViewById(R.id.iv_activity_regis_email_clear);
        ivSignupPswFsc = (ImageView) rootView.findViewById(R.id.iv_activity_regis_password_clear);
        tvSignUp = (TextView) rootView.findViewById(R.id.tv_activity_regis_signup);

        ivSignupBack.setOnClickListener(this);
        ivSignupEmailFsc.setOnClickListener(this);
        ivSignupPswFsc.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);

        etSignupEmail.addTextChangedListener(new MyTextWatch(ivSignupEmailFsc));
        etSignupPsw.addTextChangedListener(new MyTextWatch(ivSignupPswFsc));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_activity_login_signin_bt:
                showOnePage(vSignin);
                break;
            case R.id.activity_fb_login_login_bt:
                // The label shows the signing text until onFinish or the Facebook onError below
                // restores the normal label.
                tvFbSignin.setText(R.string.facebook_signing);

                // FBManager hands back the Facebook profile JSON and a token; these become an
                // FBUserInfo sent to fbLogIn, whose outcome then arrives through onLogInListener.
                FBManager.getInstance().login(LoginActivity.this, new FBManager.FbBingListener() {
                    @Override
                    public void onComplete(String strjson, String token) {
                        LogUtils.i("casey", "facebook login onComplete ======" + strjson);
                        try {
                            JSONTokener jsonTokener = new JSONTokener(strjson);
                            // Assumes the top-level JSON value is an object. Any other value
                            // throws, and the catch below restores the label through onError.
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                            FBUserInfo fbUserInfo = new FBUserInfo(LoginActivity.this, jsonObject, token);

                            LogInManager.getInstance().fbLogIn(LoginActivity.this, fbUserInfo, onLogInListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Calls the callback's own onError, so a parse failure restores the
                            // button label the same way a Facebook failure does.
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        // Posted to the handler so the label is changed on the thread that created
                        // the views.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvFbSignin.setText(R.string.popview_facebook_login);
                            }
                        });
                        LogUtils.i("casey", "facebook login onError");
                    }
                });
                break;
            // Skipping opens IndexActivity without the isFirstLogInOrRegister parameter.
            case R.id.activity_fb_login_skip_bt:
                SwapHandle.startActivity(LoginActivity.this, IndexActivity.class);
                finish();
                break;

            case R.id.tv_activity_login_signin_back:
                showOnePage(vFbSignin);
                break;
            case R.id.tv_activity_login_signin_to_signup:
                showOnePage(vRegis);
                break;
            case R.id.iv_activity_login_email_clear:
                etSigninEmail.setText("");
                break;
            case R.id.iv_activity_login_password_clear:
                etSigninPsw.setText("");
                break;
            case R.id.tv_activity_login_signin:
                // Checks run in order and stop at the first failure with a toast: the email must
                // pass DataFormatUtils.checkEmail, then the password needs at least four
                // characters, so "abc" is rejected and "abcd" is accepted.
                String emailStr = etSigninEmail.getText().toString();
                String pswdStr = etSigninPsw.getText().toString();

                if(!DataFormatUtils.checkEmail(emailStr)){
                    ToastHelper.makeText(LoginActivity.this, "Please enter a valid email", ToastHelper.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(pswdStr) || pswdStr.length()<4){
                    ToastHelper.makeText(LoginActivity.this, "Please enter password(More than four characters)", ToastHelper.LENGTH_LONG).show();
                    return;
                }
                // Sign-in sends an empty third field, while sign-up sends the password a second
                // time there.
                RegisterBean registerBean = new RegisterBean(emailStr, pswdStr, "");
                LogInManager.getInstance().signIn(LoginActivity.this, registerBean, onLogInListener);

                break;
            case R.id.tv_activity_login_reset:
                // Reset reads the sign-in email field; empty input gets its own message before the
                // format check runs.
                String resetEmail = etSigninEmail.getText().toString();
                if(TextUtils.isEmpty(resetEmail)){
                    ToastHelper.makeText(LoginActivity.this, "Please enter your email", ToastHelper.LENGTH_LONG).show();
                    return;
                }
                if(!DataFormatUtils.checkEmail(resetEmail)){
                    ToastHelper.makeText(LoginActivity.this, "Please enter a valid email", ToastHelper.LENGTH_LONG).show();
                    return;
                }
                LogInManager.getInstance().resetPs(LoginActivity.this, resetEmail, onLogInListener);
                // Set right after the request starts; because the handler reads it only when
                // message 10 is handled, which cannot happen before this onClick returns, the flag
                // is already true by then.
                isResetPsw = true;
                break;
            case R.id.tv_activity_login_signup_back:
                showOnePage(vSignin);
                break;
            case R.id.iv_activity_regis_email_clear:
                etSignupEmail.setText("");
                break;
            case R.id.iv_activity_regis_password_clear:
                etSignupPsw.setText("");
                break;
            // Same checks and messages as sign-in, applied to the sign-up fields.
            case R.id.tv_activity_regis_signup:
                String email = etSignupEmail.getText().toString();
                String password = etSignupPsw.getText().toString();
                LogUtils.i("email=" + email);
                if(!DataFormatUtils.checkEmail(email)){
                    ToastHelper.makeText(LoginActivity.this, "Please enter a valid email", ToastHelper.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(password) || password.length()<4){
                    ToastHelper.makeText(LoginActivity.this, "Please enter password(More than four characters)", ToastHelper.LENGTH_LONG).show();
                    return;
                }
                RegisterBean registerBean2 = new RegisterBean(email, password, password);
                LogInManager.getInstance().signUp(LoginActivity.this, registerBean2, onLogInListener);
                break;
        }
    }

    /**
     * Hides all three pages and then shows the given one; onBackPressed relies on this to tell
     * which page is current.
     */
    private void showOnePage(View vShow){
        vFbSignin.setVisibility(View.GONE);
        vSignin.setVisibility(View.GONE);
        vRegis.setVisibility(View.GONE);
        vShow.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        // isShown is true only for the visible page, so Back steps from sign-up to sign-in to
        // Facebook; from the Facebook page it opens IndexActivity and closes this screen.
        if (vRegis.isShown()){
            showOnePage(vSignin);
        } else if (vSignin.isShown()){
            showOnePage(vFbSignin);
        } else {
            SwapHandle.startActivity(LoginActivity.this, IndexActivity.class);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }

    /**
     * Toggles one clear icon from afterTextChanged: GONE while the field is empty, including right
     * after that icon empties it through setText(""), and VISIBLE otherwise.
     */
    private class MyTextWatch implements TextWatcher {
        ImageView ivFastClean;

        public MyTextWatch(ImageView ivClean) {
            this.ivFastClean = ivClean;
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


}
