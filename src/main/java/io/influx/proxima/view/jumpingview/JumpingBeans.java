package io.influx.proxima.view.jumpingview;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Appends "..." to a TextView and makes the three dots jump one after another, over and over,
 * as a loading hint. The dots move only while the TextView is attached to a window.
 */
public final class JumpingBeans {

    private static final int LOOP_DURATION = 1300;
    private static final int DOT_DELAY = 130;

    private final JumpingSpan[] spans;

    private JumpingBeans(JumpingSpan[] spans) {
        this.spans = spans;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    private void start() {
        for (JumpingSpan span : spans) {
            span.animator.start();
        }
    }

    private void stop() {
        for (JumpingSpan span : spans) {
            span.animator.cancel();
            span.shift = 0;
        }
    }

    public static final class Builder {
        private final TextView textView;
        private int dots = 0;

        private Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = 3;
            return this;
        }

        public JumpingBeans build() {
            SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
            JumpingSpan[] spans = new JumpingSpan[dots];
            for (int i = 0; i < dots; i++) {
                spans[i] = new JumpingSpan(textView, i * DOT_DELAY);
                text.append('.');
                text.setSpan(spans[i], text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(text);
            final JumpingBeans beans = new JumpingBeans(spans);
            // Running only while attached keeps a hidden dialog or a finished screen from
            // animating, and lets the view be collected.
            textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    beans.start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    beans.stop();
                }
            });
            if (textView.isAttachedToWindow()) {
                beans.start();
            }
            return beans;
        }
    }

    /**
     * Raises its character by a shift that the animator moves up and back down once per loop.
     */
    private static final class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {
        private final TextView textView;
        private final ValueAnimator animator;
        private int shift = 0;

        JumpingSpan(TextView textView, int delay) {
            this.textView = textView;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(LOOP_DURATION);
            animator.setStartDelay(delay);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (Float) animation.getAnimatedValue();
            // The jump takes the first half of each loop; the dot rests for the second half.
            shift = fraction < 0.5f
                    ? -(int) (Math.sin(Math.PI * fraction * 2) * textView.getTextSize() / 3)
                    : 0;
            textView.invalidate();
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            // The line keeps its measured height; a jump stays within the line's ascent.
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
