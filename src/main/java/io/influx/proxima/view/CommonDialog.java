/*
 * A two-button message dialog fragment. Callers store the message and each button's label and
 * click listener through the setters, then call show, and onCreateView copies those stored values
 * onto the inflated views. Because the values are only read in onCreateView, a setter called after
 * the view is built takes effect only the next time the view is created. One root view is inflated
 * and kept across recreations.
 */
package io.influx.proxima.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.influx.proxima.R;

public class CommonDialog extends DialogFragment{
    /**
     * Fixed fragment tag passed by show(FragmentManager), so every instance is added under the
     * same tag.
     */
    public static final String tag = "CommonDialogFragment";

    private String message;
    private String leftBtnText;
    private String rightBtnText;

    private TextView tvMessage;
    private TextView tvLeftBtn;
    private TextView tvRightBtn;
    private View layoutBtn;
    private View rootView;

    private View.OnClickListener leftBtnListener;
    private View.OnClickListener rightBtnListener;

    public CommonDialog() {
        // Set in the constructor so the style is in place before the dialog is created;
        // STYLE_NO_TITLE removes the window's title area.
        setStyle(STYLE_NO_TITLE, R.style.CommonDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused on later onCreateView calls, taken out of the
        // window of the dialog that showed it before.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_common_dialog, container);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        tvMessage = (TextView)rootView.findViewById(R.id.view_common_dialog_msg_tv);
        tvLeftBtn = (TextView)rootView.findViewById(R.id.view_common_dialog_left_btn_tv);
        tvRightBtn = (TextView)rootView.findViewById(R.id.view_common_dialog_right_btn_tv);
        layoutBtn = rootView.findViewById(R.id.view_common_dialog__btn_layout);

        tvMessage.setText(message);

        // The button row and a button are only made visible when that button has non-empty text;
        // with no text on either side, the layout's own visibility stands.
        if (leftBtnText != null && !leftBtnText.isEmpty()) {
            layoutBtn.setVisibility(View.VISIBLE);
            tvLeftBtn.setVisibility(View.VISIBLE);
            tvLeftBtn.setText(leftBtnText);
        }

        // A listener is attached even when its button text is null or empty.
        if (leftBtnListener != null) {
            tvLeftBtn.setOnClickListener(leftBtnListener);
        }

        if (rightBtnText != null && !rightBtnText.isEmpty()) {
            layoutBtn.setVisibility(View.VISIBLE);
            tvRightBtn.setVisibility(View.VISIBLE);
            tvRightBtn.setText(rightBtnText);
        }

        if (rightBtnListener != null) {
            tvRightBtn.setOnClickListener(rightBtnListener);
        }

        return rootView;
    }

    public void show(FragmentManager fm) {
        show(fm, tag);
    }

    public void setContent(String content) {
        this.message = content;
    }

    public void setOnLeftButtonClick(String btnText,View.OnClickListener listener) {
        leftBtnText = btnText;
        this.leftBtnListener = listener;
    }

    public void setOnRightButtonClick(String btnText,View.OnClickListener listener) {
        rightBtnText = btnText;
        rightBtnListener = listener;
    }
}
