package io.influx.proxima.view.special;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh container around one content view (the vertical pager of the featured tab):
 * a pull starts only when that view cannot scroll further in the pull's direction.
 */
public class SupperRefreshView extends UpdateSuperView {

    public SupperRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getContent() {
        // The two tips are added first, so the content from the layout is the last child.
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected boolean canRefresh() {
        return !getContent().canScrollVertically(-1);
    }

    @Override
    protected boolean canLoadMore() {
        return !getContent().canScrollVertically(1);
    }
}
