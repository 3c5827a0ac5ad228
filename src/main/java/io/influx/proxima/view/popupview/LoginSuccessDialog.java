/*
 * Shows a login-success dialog whose single go button runs the click listener supplied through
 * setOnClickListener. Tapping outside does not close it.
 */
package io.influx.proxima.view.popupview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import io.influx.proxima.R;

public class LoginSuccessDialog extends AlertDialog {
    public Context mContext;
    private   TextView           tvGo          ;
    private   View.OnClickListener onClickListener;

    public LoginSuccessDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_login_success);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.loginsuccess_dialog_anim_style);
        tvGo = (TextView)findViewById(R.id.tv_dialog_login_success_go);
        // The listener is attached only here, when the dialog is first created, so
        // setOnClickListener has to be called before the dialog is first shown to take effect.
        tvGo.setOnClickListener(onClickListener);
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
