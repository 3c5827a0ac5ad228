/*
 * A dialog that lets the user send a preset e-mail and animates itself in and out. The constructor
 * inflates the layout, records the screen height, and wires both the send button and the
 * background to dismissWithAnimator. A first-draw listener on the custom layout starts the entry
 * animation. dismissWithAnimator slides the layout down past the bottom edge while narrowing it,
 * and calls dismiss only once that animation ends, so the back key and taps go through it rather
 * than closing the dialog at once.
 */
package io.influx.proxima.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import io.influx.proxima.R;
import io.influx.proxima.utils.ToastHelper;

public class SendEmailDialog extends Dialog {
    private Context mContext;
    private Button sendButton;
    private CustomRelativeLayout layout;
    private RelativeLayout bg;
    private Intent intent;


    /**
     * Screen height in pixels from the default display, used as the distance the exit animation
     * moves the layout down.
     */
    private int mScreenHeight;

    public SendEmailDialog(final Context context) {
        super(context, R.style.DrawerItemDialog);
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        mContext=context;
        setContentView(R.layout.dialog_send_email);
        bg=(RelativeLayout)findViewById(R.id.dialog_send_email_bg);
        layout=(CustomRelativeLayout)findViewById(R.id.dialog_send_email_layout);
        sendButton=(Button)findViewById(R.id.dialog_send_email_send_bt);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXTRA_EMAIL must be a String array, which getStringArray supplies. The rfc822
                // type limits the chooser to mail apps; without one the user is told so.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("message/rfc822") ;
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, context.getResources().getStringArray(R.array.arr_email));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.str_email_content));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastHelper.makeText(context, "No e-mail app found", ToastHelper.LENGTH_LONG).show();
                }
                // Runs after startActivity whether or not it succeeded, so the dialog closes in
                // both cases.
                dismissWithAnimator();
            }
        });
        layout.setOnFirstDrawListener(new EnterAnimationOnFirstDraw());
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimator();
            }
        });
    }
    /**
     * Registered as the layout's first-draw listener in the constructor; execute receives the
     * layout and plays two 300 ms animations together.
     */
    class EnterAnimationOnFirstDraw implements CustomRelativeLayout.OnFirstDrawListener{

        @Override
        public void execute(CustomRelativeLayout view, Canvas canvas) {
            ObjectAnimator oa1,oa2;
            AnimatorSet enterAnimator = new AnimatorSet();

            // Y moves from minus its laid-out position to that position: a layout at y=400 starts
            // at -400 and drops into place, while scaleX grows from 0.8 to 1 alongside it.
            oa1=ObjectAnimator.ofFloat(view,
                    "y",
                    new float[]{0 - view.getY(), view.getY()}).setDuration(300);
            oa2=ObjectAnimator.ofFloat(view,
                    "scaleX",
                    new float[]{0.8f,1}).setDuration(300);

            enterAnimator.play(oa1).with(oa2);
            enterAnimator.start();
        }
    }

    public void dismissWithAnimator() {
        ObjectAnimator oa1,oa2;
        AnimatorSet exitAnimator = new AnimatorSet();

        oa1=ObjectAnimator.ofFloat(layout,
                "y",
                new float[]{layout.getY(), mScreenHeight + layout.getY()}).setDuration(300);

        oa2=ObjectAnimator.ofFloat(layout,
                "scaleX",
                new float[]{1f,0.8f}).setDuration(300);

        exitAnimator.play(oa1).with(oa2);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismiss waits for the slide to finish, so the layout is seen leaving the screen.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        exitAnimator.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of back is handled here; it is consumed so the dialog animates
        // out instead of being cancelled at once. Repeated key-downs from a held key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismissWithAnimator();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
