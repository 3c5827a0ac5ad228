/*
 * Shows a modal loading dialog whose text animates with jumping dots. By default it turns the
 * first back press into closing both the dialog and the last activity in
 * BasicAppCompatActivity.activityList. The constructor inflates the layout and attaches the dots,
 * while onCreate later sets the content view and stops outside touches from cancelling the dialog.
 */
package io.influx.proxima.view.loadingview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.proxima.R;
import io.influx.proxima.view.jumpingview.JumpingBeans;

public class LoadingDialog extends AlertDialog {
    public Context mContext;
    private View view;
    private JumpingBeans jumpingBeans;
    private TextView tvLoadingJump;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        // The layout is inflated in the constructor rather than in onCreate so that initView can
        // find the text view and attach the dots before the dialog is first shown.
        view = LayoutInflater.from(this.mContext).inflate(R.layout.view_loading_dialog, null);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        initSetting();

    }

    /**
     * Checking isShowing first means a call on a hidden or already dismissed dialog does nothing.
     */
    public void dismissLDialog() {

        if (isShowing()) {
            this.dismiss();
        }
    }

    private void initSetting() {
        this.setCanceledOnTouchOutside(false);

    }

    private void initView() {
        tvLoadingJump = (TextView) view.findViewById(R.id.loading_dialog_jump_tv);
        jumpingBeans = JumpingBeans.with(tvLoadingJump).appendJumpingDots().build();
        tvLoadingJump.setVisibility(View.VISIBLE);
    }

    private void controller() {

    }

    @SuppressWarnings("deprecation")
    public void setColor(int color) {

    }

    /**
     * 默认false<br>
     */
    private boolean defaultOnKeyDown = false;

    /**
     * <br>Param BOOLEAN<br>
     * true: the back key is handled by default;
     * false: the back key dismisses the dialog and finishes the top activity
     */
    public void setDefaultOnKeyDown(boolean defaultOnKeyDown) {
        this.defaultOnKeyDown = defaultOnKeyDown;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dispatch_key_event;
        if (defaultOnKeyDown) {
            dispatch_key_event = super.onKeyDown(keyCode, event);
        } else {
            // Only the first back event counts: a held key repeats with a count above zero, and
            // those go to the default handling, as do all other keys. Returning true marks the
            // press as consumed, so the default back handling does not dismiss the dialog again.
            // If activityList is null or empty, only the dialog closes.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
                    && isShowing()) {
                this.dismissLDialog();
                if (BasicAppCompatActivity.activityList != null
                        && BasicAppCompatActivity.activityList.size() > 0) {
                    BasicAppCompatActivity.activityList
                            .get(BasicAppCompatActivity.activityList.size() - 1).finish();
                }
                dispatch_key_event = true;
            } else {
                dispatch_key_event = super.onKeyDown(keyCode, event);
            }
        }
        return dispatch_key_event;
    }

    public interface OnCustomDialogListener {
        void back(String name);
    }

}
