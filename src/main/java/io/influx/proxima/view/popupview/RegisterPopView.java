/*
 * Presents a sign-up-only popup. It reuses a layout that also holds a sign-in section, which stays
 * hidden. Valid input goes to CerseApi.register; the JSON reply decides success, and a reply
 * carrying a profile object saves its uid, notifies the listener and closes the popup. After every
 * reply parsed as a JSON object, profile() fetches the account details and stores email, nickname
 * and avatar in shared preferences. The owner gets startRegister before each request and
 * finishRegister with the outcome once the reply is handled.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.library.basic.BasicUser;
import io.influx.library.utils.DataFormatUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.NavigabarUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.utils.ToastUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.model.RegisterBean;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterPopView extends PopupWindow {

    private View            rootView;
    private TextView        tvSignUp;
    private View            showView;
    private EditText        etEmailRs;
    private EditText        etPswdRs;
    private ImageView       ivFsClrE;
    private ImageView       ivFsClrP;
    private ImageView closeBt;
    private Context mContext;
    private Activity mActivity;
    private View vSignin;
    private View vRegis;
    private OnActionListener mListener;

    /**
     * One handler serves the close icon, both clear icons and the sign-up button, dispatched by
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener
            () {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popview_fb_login_close_tv:
                    dismiss();
                    break;
                case R.id.iv_popview_regis_email_clear:
                    etEmailRs.setText("");
                    break;
                case R.id.iv_popview_regis_password_clear:
                    etPswdRs.setText("");
                    break;
                case R.id.tv_popview_regis_signup:
                    String email = etEmailRs.getText().toString();
                    String password = etPswdRs.getText().toString();

                    LogUtils.i("email=" + email);
                    // Validation matches the login popup: a valid email first, then a password of
                    // at least 4 characters, so "abc" is rejected and "abcd" is accepted.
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
                            // The password fills both the second and third RegisterBean arguments.
                            RegisterBean registerBean = new RegisterBean(email, password, password);
                            register(registerBean);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The context is cast to Activity right away, so this popup must be built from an Activity.
     * Unlike the login popup, its height wraps its content.
     */
    public RegisterPopView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.popview_fb_login, null);
        }
        setContentView(rootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        setBackgroundDrawable(colorDrawable);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popup_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    /**
     * The layout holds both a sign-in and a register section; only the register section is made
     * visible here.
     */
    private void initView() {
        vSignin = rootView.findViewById(R.id.lly_popview_signin);
        vRegis = rootView.findViewById(R.id.lly_popview_register);
        closeBt = (ImageView) rootView.findViewById(R.id.popview_fb_login_close_tv);
        closeBt.setOnClickListener(onClickListener);
        etEmailRs = (EditText) rootView.findViewById(R.id.et_popview_regis_email);
        etPswdRs = (EditText) rootView.findViewById(R.id.et_popview_regis_password);
        tvSignUp = (TextView) rootView.findViewById(R.id.tv_popview_regis_signup);
        tvSignUp.setOnClickListener(onClickListener);

        vSignin.setVisibility(View.GONE);
        vRegis.setVisibility(View.VISIBLE);

        ivFsClrE = (ImageView) rootView.findViewById(R.id.iv_popview_regis_email_clear);
        ivFsClrP = (ImageView) rootView.findViewById(R.id.iv_popview_regis_password_clear);
        ivFsClrE.setOnClickListener(onClickListener);
        ivFsClrP.setOnClickListener(onClickListener);
        // Each watcher shows its field's clear icon while the field has text and hides it when the
        // field is empty.
        etEmailRs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    ivFsClrE.setVisibility(View.GONE);
                } else {
                    ivFsClrE.setVisibility(View.VISIBLE);
                }
            }
        });
        etPswdRs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    ivFsClrP.setVisibility(View.GONE);
                } else {
                    ivFsClrP.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Keeps the anchor view in showView and places the popup at the top of its window, with the y
     * offset from OtherUtils.dip2px(100.0F).
     */
    public void show(View view) {
        showView = view;
        NavigabarUtils.getNavigationBarHeight(mActivity);
        showAtLocation(view, Gravity.TOP, 0, OtherUtils.dip2px(100.0F));
    }

    /**
     * Notifies the listener before the request is sent. The result is handled in
     * onSuccessMainThread, which reads the response text from the inherited result field.
     */
    private void register(RegisterBean registerBean) {
        if (mListener != null) {
            mListener.startRegister();
        }
        CerseApi.register(registerBean, new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("register", result);
                // Only text starting with "{" or "[" is parsed; anything else, including an empty
                // reply, is reported as a failure with a toast.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result
                        .startsWith("["))) {
                    try {

                        JSONTokener jsonTokener = new JSONTokener(result);
                        // 此时还是Object类型
                        JSONObject jsonObject = (JSONObject) jsonTokener
                                .nextValue();

                        // A "profile" object marks success. Without it the listener hears false,
                        // no toast is shown and the popup stays open.
                        if (jsonObject.has("profile")) {
                            BasicUser.saveUserId(jsonObject.optJSONObject
                                    ("profile").optString("uid"));
                            if (mListener != null) {
                                mListener.finishRegister(true);
                            }
                            Toast.makeText(mContext, "Sign up successfully", Toast
                                    .LENGTH_SHORT).show();
                            RegisterPopView.this.dismiss();
                        } else {
                            if (mListener != null) {
                                mListener.finishRegister(false);
                            }
                        }
                        // Runs whether or not "profile" was present, as long as the reply parsed
                        // as a JSON object.
                        RegisterPopView.this.profile();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Failed.Please try again", Toast
                                .LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.finishRegister(false);
                        }
                    }
                } else {
                    if (mListener != null) {
                        mListener.finishRegister(false);
                    }
                    Toast.makeText(mContext, "Failed.Please try again", Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        // Written as soon as the request is issued, before any reply arrives.
        SharePerferenceUtils.saveData(mContext, "isFacebookSign", false);
    }

    /**
     * Requests the current account's profile. On a reply parsed as a JSON object, it saves email,
     * nickname and avatar under the "email", "fb_name" and "fb_picture" keys.
     */
    public void profile() {
        CerseApi.profile(new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("profile", result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith
                        ("["))) {
                    try {

                        JSONTokener jsonTokener = new JSONTokener(result);
                        // 此时还是Object类型
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                        // Values are stored only when "result" is the string "1". optString yields
                        // an empty string for any missing field, so absent fields are saved as
                        // empty.
                        if (TextUtils.equals("1", jsonObject.optString("result"))) {
                            SharePerferenceUtils.saveData(mContext, "email", jsonObject
                                    .optString("email"));
                            SharePerferenceUtils.saveData(mContext, "fb_name", jsonObject
                                    .optString("nickname"));
                            SharePerferenceUtils.saveData(mContext, "fb_picture", jsonObject
                                    .optString("avator"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    /**
     * Lets the owner react around a sign-up: startRegister before the request, and
     * finishRegister(true) only when the reply carries a profile object.
     */
    public interface OnActionListener {
        public void startRegister();

        public void finishRegister(boolean succeed);
    }
}
