/*
 * A dialog sliding up from the bottom that shows a Facebook like view for a page and a share
 * button preset with a download link. The constructor calls FBManager.init, measures the screen
 * height, configures the two Facebook widgets, and hooks the background tap to
 * dismissWithAnimator. A first-draw listener slides the layout up from below the screen, and
 * dismissWithAnimator slides it back down before calling dismiss.
 */
package io.influx.proxima.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import io.influx.proxima.R;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.service.CerseApi;

public class ShareDialog extends Dialog {
    private Context mContext;
    private CustomRelativeLayout layout;
    private RelativeLayout bg;
    private ShareButton sb;
    private LikeView likeView;

    private int mScreenHeight;

    public ShareDialog(final Context context) {
        super(context, R.style.DrawerItemDialog);
        // A touch outside the window cancels the dialog directly, without the exit animation that
        // background taps and the back key go through.
        setCanceledOnTouchOutside(true);

        mContext=context;
        setContentView(R.layout.dialog_drawer_share);
        FBManager.init();
        //Setting mScreenHeight
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // heightPixels is the display height in pixels, used as the base of both slide distances.
        mScreenHeight = dm.heightPixels;
        bg = (RelativeLayout)findViewById(R.id.dialog_send_email_bg);
        layout = (CustomRelativeLayout)findViewById(R.id.dialog_send_email_layout);
        sb = (ShareButton) findViewById(R.id.dialog_sb_fb);
        likeView = (LikeView) findViewById(R.id.dialog_like_page);
        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setObjectIdAndType(CerseApi.LIKEFB_URL, LikeView.ObjectType.PAGE);
        // The share button posts a link to SHAREDOWNLOAD_URL, while the like view targets
        // LIKEFB_URL as a page object.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(CerseApi.SHAREDOWNLOAD_URL)).build();
        sb.setShareContent(shareLinkContent);
        layout.setOnFirstDrawListener(new EnterAnimationOnFirstDraw());
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimator();
            }
        });
    }

    class EnterAnimationOnFirstDraw implements CustomRelativeLayout.OnFirstDrawListener{

        @Override
        public void execute(CustomRelativeLayout view, Canvas canvas) {
            ObjectAnimator oa1;
            AnimatorSet enterAnimator = new AnimatorSet();

            // Starts one layout height below the screen bottom, e.g. 1920 + 600 = 2520 for a 600
            // px layout, and rises to the laid-out y in 300 ms.
            oa1=ObjectAnimator.ofFloat(view,
                    "y",
                    new float[]{mScreenHeight + layout.getHeight(), view.getY()}).setDuration(300);

            enterAnimator.play(oa1);
            enterAnimator.start();
        }
    }

    public void dismissWithAnimator() {
        ObjectAnimator oa1;
        AnimatorSet exitAnimator = new AnimatorSet();

        oa1=ObjectAnimator.ofFloat(layout,
                "y",
                new float[]{layout.getY(), mScreenHeight + layout.getHeight()}).setDuration(300);

        exitAnimator.play(oa1);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing waits for the slide, so the layout is seen leaving.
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
        // Consumes the first back press so it runs the exit animation rather than an immediate
        // cancel; key repeats go to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismissWithAnimator();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
