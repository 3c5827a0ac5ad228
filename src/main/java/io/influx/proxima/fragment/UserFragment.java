/*
 * Shows the account tab: a title bar with a sign-out button, the avatar and name kept in shared
 * preferences, and rows that open the cart, orders and address screens or ask for a password-reset
 * email. onCreateView builds the views and sends row clicks to onClick. onHiddenChanged reloads
 * the avatar and name when the tab is shown again while logged in. Both paths call
 * setUpdatePwdVisibility, which shows the password row only for an account that has a saved email
 * and did not sign in through Facebook. The reset path shows a loading dialog, calls
 * CerseApi.resetPassword and toasts the server's "msg" or a network error.
 */
package io.influx.proxima.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.influx.library.basic.BasicUser;
import io.influx.library.glide.GlideCircleTransform;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.activity.EditAddressActivity;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.activity.YourOrderActivity;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.CircleAvatarImageView;
import io.influx.proxima.view.CommonDialog;
import io.influx.proxima.view.loadingview.LoadingDialog;
import io.influx.proxima.view.smallbang.SmallBang;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserFragment extends Fragment implements View.OnClickListener {
    private ImageButton rightMenu;
    private TextView tvTitle;

    private CircleAvatarImageView ivIcon;
    private TextView tvName;
    private TextView tvPocket;
    private TextView tvOrder;
    private TextView tvAddress;
    private TextView tvUpdatePwd;

    private LoadingDialog loadingDialog;

    private static final String PAGE = "UserFragment";

    private SmallBang mSmallBang;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout params on the layout file's root element are not applied;
        // the container decides the size.
        View view = inflater.inflate(R.layout.fragment_user, null);
        mSmallBang = SmallBang.attach2Window(getActivity());
        rightMenu = (ImageButton) view.findViewById(R.id.ibtn_titlebar_rightmenu);
        // The title bar's right button is reused here as the sign-out button, and it is hidden
        // unless made visible.
        rightMenu.setImageResource(R.drawable.icon_user_signout);
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog logOutDialog = new CommonDialog();
                logOutDialog.setContent(getString(R.string.alertview_logout_title));
                logOutDialog.setOnLeftButtonClick(getString(R.string.alertview_logout_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logOutDialog.dismiss();
                    }
                });
                logOutDialog.setOnRightButtonClick(getString(R.string.alertview_logout_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Signs out in this order: clear the user, clear the cached static data,
                        // end the Facebook session, then toast and switch to tab 0, so the next
                        // screen already sees the logged-out state.
                        BasicUser.logOut();
                        StaticDeclare.clearCache();
                        //退出账号时，facebook也要退出
                        FBManager.getInstance().logout();
                        ToastHelper.makeText(getActivity(), getString(R.string.alertview_logout_success), ToastHelper.LENGTH_SHORT).show();
                        ((IndexActivity)getActivity()).goToTabFragment(0);
                        logOutDialog.dismiss();
                    }
                });
                // The dialog is shown through the child fragment manager, so it is tied to this
                // fragment rather than to the activity.
                logOutDialog.show(getChildFragmentManager());
            }
        });
        tvTitle = (TextView) view.findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.tab_user);
        ivIcon = (CircleAvatarImageView) view.findViewById(R.id.iv_user_icon);
        tvName = (TextView) view.findViewById(R.id.tv_user_name);
        tvPocket = (TextView) view.findViewById(R.id.tv_user_pocket);
        tvOrder = (TextView) view.findViewById(R.id.tv_user_orders);
        tvAddress = (TextView) view.findViewById(R.id.tv_user_address);
        tvUpdatePwd = (TextView) view.findViewById(R.id.tv_user_updatepwd);
        // The key falls back to an empty URL when no picture was saved; profile() in LogInManager
        // writes it after a login.
        String avatorUrl = (String) SharePerferenceUtils.getData(getActivity(), "fb_picture", "");
        // This first load uses a center-cropped bitmap. The refresh in onHiddenChanged uses
        // GlideCircleTransform instead.
        Glide.with(getActivity()).load(avatorUrl).asBitmap().centerCrop().into(ivIcon);
        // "--" is shown until a nickname has been saved under "fb_name".
        tvName.setText((String) SharePerferenceUtils.getData(getActivity(), "fb_name", "--"));
        tvPocket.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvUpdatePwd.setOnClickListener(this);
        // Created once here and reused by each resetPs call; the back key may dismiss it.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setDefaultOnKeyDown(true);
        setUpdatePwdVisibility();
        return view;
    }


    @Override
    public void onClick(View v) {
        // One handler serves all four rows, and the row is chosen by view id.
        switch (v.getId()) {
            case R.id.tv_user_pocket:
                SwapHandle.startActivity(getActivity(), YourCartActivity.class);
                break;
            case R.id.tv_user_orders:
                SwapHandle.startActivity(getActivity(), YourOrderActivity.class);
                break;
            case R.id.tv_user_address:
                SwapHandle.startActivity(getActivity(), EditAddressActivity.class);
                break;
            case R.id.tv_user_updatepwd:

               // The email is read when the row is clicked and captured by the dialog's listener.
               // If it is empty, the click does nothing.
               final String email = (String) SharePerferenceUtils.getData(getActivity(), "email", "");
                if (!TextUtils.isEmpty(email)) {
                    final CommonDialog resetDialog = new CommonDialog();
                    resetDialog.setContent("We will send you an email to reset password.");
                    resetDialog.setOnLeftButtonClick("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetDialog.dismiss();
                        }
                    });
                    resetDialog.setOnRightButtonClick("Reset", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the request before the dialog is dismissed; resetPs shows its
                            // own loading dialog.
                            resetPs(email);
                            resetDialog.dismiss();
                        }
                    });
                    resetDialog.show(getChildFragmentManager());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The profile views are refreshed only when the fragment becomes visible while a user is
        // logged in. The password row is re-evaluated on every hide and show.
        if (BasicUser.isLogin() && !hidden) {
            String avatorUrl = (String) SharePerferenceUtils.getData(getActivity(), "fb_picture", "");
            Glide.with(getActivity()).load(avatorUrl).transform(new GlideCircleTransform(getActivity())).into(ivIcon);
            tvName.setText((String) SharePerferenceUtils.getData(getActivity(), "fb_name", "--"));
        }
        setUpdatePwdVisibility();
    }

    public void setUpdatePwdVisibility() {
        // Cast to boolean, so the stored value must be a Boolean; LogInManager writes true for
        // Facebook sign-in and false for email sign-in or sign-up.
        boolean isFacebookSign = (boolean) SharePerferenceUtils.getData(getActivity(), "isFacebookSign", false);
        String email = (String) SharePerferenceUtils.getData(getActivity(), "email", "");
        if (!isFacebookSign&&!email.isEmpty()) {
            tvUpdatePwd.setVisibility(View.VISIBLE);
        }
        else {
            tvUpdatePwd.setVisibility(View.GONE);
        }
    }


    private void resetPs(String resetEmail) {
        // Shown before the request. The success and error callbacks dismiss it only if it is still
        // showing.
        loadingDialog.show();
        CerseApi.resetPassword(resetEmail, new StringHttpRequestListener() {

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.makeText(getActivity(), getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                        .setIcon(R.drawable.toast_unhappy_face)
                        .show();

            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                LogUtils.i("reset psw result=" + result);
                // result is the response body held by StringHttpRequestListener. A body starting
                // with "{" is parsed and its "msg" is toasted; an empty or non-JSON body gets the
                // network-error toast.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // optString gives an empty string when "msg" is absent, so an empty toast
                        // can appear.
                        String message = jsonObject.optString("msg");
                        ToastHelper.makeText(getActivity(),message,ToastHelper.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.makeText(getActivity(), getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                            .setIcon(R.drawable.toast_unhappy_face)
                            .show();
                }

            }
        });
    }
}
