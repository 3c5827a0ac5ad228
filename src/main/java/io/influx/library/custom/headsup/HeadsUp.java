package io.influx.library.custom.headsup;

import android.app.Notification;
import android.content.Context;

/**
 * A notification that HeadsUpManager also shows for a few seconds in a floating window. A sticky
 * one stays in the status bar after the window goes; otherwise the notification goes with it.
 */
public class HeadsUp {

    private Notification notification;
    private CharSequence title;
    private CharSequence text;
    private boolean sticky;

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    Notification getNotification() {
        return notification;
    }

    CharSequence getTitle() {
        return title;
    }

    CharSequence getText() {
        return text;
    }

    boolean isSticky() {
        return sticky;
    }

    public static class Builder extends Notification.Builder {

        private CharSequence title;
        private CharSequence text;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Notification.Builder setContentTitle(CharSequence title) {
            this.title = title;
            return super.setContentTitle(title);
        }

        @Override
        public Notification.Builder setContentText(CharSequence text) {
            this.text = text;
            return super.setContentText(text);
        }

        public HeadsUp buildHeadUp() {
            HeadsUp headsUp = new HeadsUp();
            headsUp.notification = getNotification();
            headsUp.title = title;
            headsUp.text = text;
            return headsUp;
        }
    }
}
