/*
 * Picks an animation resource for a gravity and direction: Gravity.BOTTOM gives slide animations,
 * Gravity.CENTER gives fade ones, and any other value, including combined flags such as
 * BOTTOM|CENTER_HORIZONTAL, returns INVALID (-1).
 */
package io.influx.proxima.view.alertview;

import android.view.Gravity;

import io.influx.proxima.R;

public class AlertAnimateUtil {
    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean isInAnimation) {
        int animId = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                animId = isInAnimation ? R.anim.slide_in_bottom :
                        R.anim.slide_out_bottom;
                break;
            case Gravity.CENTER:
                animId = isInAnimation ? R.anim.fade_in_center :
                        R.anim.fade_out_center;
                break;
        }
        return animId;
    }
}
