// Stands in for the handmark PullToRefresh library, which isn't served here: a small working replacement.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The ListView takes this view's XML attributes (divider and the like).
 * With setAutoLoadData(true), scrolling to the list's end calls the pull-up callback, once for
 * each new number of rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private boolean autoLoadData = false;
    private int autoLoadedCount = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // Not the XML id, which stays with this layout.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        return count == 0
                || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setAutoLoadData(boolean autoLoadData) {
        this.autoLoadData = autoLoadData;
    }

    private void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (autoLoadData && totalItemCount > 0 && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != autoLoadedCount && refreshFromEnd()) {
            autoLoadedCount = totalItemCount;
        }
    }

    /**
     * ListView that keeps its own scroll watch for auto loading and passes every scroll event on
     * to the listener set by callers.
     */
    private class InternalListView extends ListView {
        private OnScrollListener callerListener;

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            super.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (callerListener != null) callerListener.onScrollStateChanged(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (callerListener != null) callerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }

        @Override
        public void setOnScrollListener(OnScrollListener listener) {
            callerListener = listener;
        }
    }
}
