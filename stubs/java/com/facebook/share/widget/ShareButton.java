// Stand-in for the Facebook SDK's share button (a service that can't be had here): a plain Button that records each share.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareButton extends Button {

    /** The content of every click, oldest first. */
    public static final List<ShareLinkContent> SHARED = Collections.synchronizedList(new ArrayList<ShareLinkContent>());

    private ShareLinkContent shareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Share");
        }
    }

    public void setShareContent(ShareLinkContent shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public boolean performClick() {
        if (shareContent != null) {
            SHARED.add(shareContent);
        }
        return super.performClick();
    }
}
