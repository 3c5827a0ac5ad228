// Stand-in for the Facebook SDK's like view (a service that can't be had here): a plain labelled view that records each like.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LikeView extends TextView {

    /** The object id of every click, oldest first. */
    public static final List<String> LIKED = Collections.synchronizedList(new ArrayList<String>());

    public enum Style { STANDARD }

    public enum ObjectType { PAGE }

    private String objectId;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Like");
        }
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
    }

    @Override
    public boolean performClick() {
        LIKED.add(objectId);
        return super.performClick();
    }
}
