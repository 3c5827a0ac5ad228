package io.influx.proxima.view.special;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Adapter for {@link VerticalViewPager}. Subclasses may keep the page the pager shows in
 * mCurrentView.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {

    protected View mCurrentView;

    /**
     * Every page is rebuilt on notifyDataSetChanged, so refreshed data shows on pages already
     * made.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
