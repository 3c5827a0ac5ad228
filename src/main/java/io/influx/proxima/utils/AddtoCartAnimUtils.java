/*
 * Plays an add-to-cart effect: a copy of the product image moves from a start point to the
 * top-right of the screen while it shrinks. startAnim adds a temporary 60dp ImageView to the given
 * ViewGroup, has Glide load the image into it and runs four animators together for 800 ms. When
 * they end, the view is removed and the optional OnAnimListener gets onEnd; it gets onStart when
 * they begin.
 */
package io.influx.proxima.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.utils.OtherUtils;

public class AddtoCartAnimUtils {
    public static void startAnim(Activity act, final ViewGroup viewGroup, String imgUrl, int startX, int startY, final OnAnimListener listener){
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Moves the start left by half the 60dp image width, so the image is centered on startX,
        // and up by 80dp.
        startX -= OtherUtils.dip2px(30);
        startY -= OtherUtils.dip2px(80);
        // Example: with a 1080px-wide screen and a density of 3, endX = 1080 - 180 = 900. The 60dp
        // view then ends flush with the right edge, and endY places it 10dp above the top.
        int endX = dm.widthPixels-OtherUtils.dip2px(60);
        int endY = OtherUtils.dip2px(-10);

        final ImageView cartAnim = new ImageView(act);
        cartAnim.setAlpha(0.7f);
        cartAnim.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(OtherUtils.dip2px(60),OtherUtils.dip2px(60));
        cartAnim.setLayoutParams(layoutParams);
        Glide.with(act)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(cartAnim);

        viewGroup.addView(cartAnim);

        // "X" and "Y" animate the view's absolute position in its parent; the scale goes down to
        // 30% around the view's pivot.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(cartAnim,"X",startX,endX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(cartAnim,"Y",startY,endY);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(cartAnim,"scaleX",1,0.3f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(cartAnim,"scaleY",1,0.3f);

        AnimatorSet animationSet = new AnimatorSet();
        // Every other animator is tied with translationX, so all four start together, and
        // setDuration gives each of them 800 ms.
        animationSet.play(translationX);
        animationSet.play(translationY).with(translationX);
        animationSet.play(scaleXAnim).with(translationX);
        animationSet.play(scaleYAnim).with(translationX);
        animationSet.setDuration(800);
        animationSet.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                if(listener != null)
                    listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Posted to a Handler on the current thread's looper, so the view is removed and
                // onEnd runs after the animator's end callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.removeView(cartAnim);
                        if(listener != null)
                            listener.onEnd();
                    }
                });
            }

            // Nothing here, because an Animator that is cancelled still calls onAnimationEnd,
            // which removes the view.
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationSet.start();


    }

    public interface OnAnimListener{
        void onStart();
        void onEnd();
    }
}
