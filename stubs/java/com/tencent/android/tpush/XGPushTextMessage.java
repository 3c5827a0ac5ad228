// Stand-in for the XG push SDK (a push service that can't be had here)
package com.tencent.android.tpush;

/**
 * A pass-through (text) message sent to the app.
 */
public class XGPushTextMessage {

    private final String content;

    public XGPushTextMessage(String title, String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
