// Stands in for the baoyz SwipeMenuListView library, which isn't served here: a small working replacement.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left under a finger to show a menu of buttons on their right. A row
 * left more than half open opens fully, otherwise it closes. Only one row is open at a time: a
 * touch on another row just closes it. A menu button click calls the listener, and the menu
 * closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private static final int ANIMATION_DURATION = 200;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    private SwipeMenuLayout touchLayout;
    private SwipeMenuLayout openLayout;
    private float downX, downY;
    private int startOffset;
    private boolean swiping, scrolling, swallowing;

    /**
     * Unlike the baoyz library, which also has a constructor taking only a Context and one taking
     * a style attribute, this stub can only be built with a Context and attributes, as when
     * inflated from a layout.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unlike the baoyz library, whose wrapper is a WrapperListAdapter, this wrapper is a plain
        // BaseAdapter, so code that calls getAdapter() cannot unwrap it to reach the caller's
        // adapter.
        super.setAdapter(new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.onMenuStateChangeListener = listener;
    }

    /**
     * The row's own view, as the adapter made it, for a row on screen.
     */
    public View getChildContentView(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? ((SwipeMenuLayout) child).content : child;
    }

    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            if (openLayout != null && openLayout != child) animateMenu(openLayout, false);
            animateMenu((SwipeMenuLayout) child, true);
        }
    }

    public void smoothCloseMenu() {
        if (openLayout != null) animateMenu(openLayout, false);
    }

    private void animateMenu(final SwipeMenuLayout layout, boolean open) {
        ValueAnimator animator = ValueAnimator.ofInt(layout.offset, open ? layout.menuWidth : 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
        boolean changed = open != (openLayout == layout);
        if (open) {
            openLayout = layout;
        } else if (openLayout == layout) {
            openLayout = null;
        }
        if (changed && onMenuStateChangeListener != null) {
            if (open) {
                onMenuStateChangeListener.onMenuOpen(layout.position);
            } else {
                onMenuStateChangeListener.onMenuClose(layout.position);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            scrolling = false;
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // A touch outside the open row only closes it; the rest of that gesture is dropped.
            swallowing = openLayout != null && openLayout != touchLayout;
            if (swallowing) smoothCloseMenu();
        }
        return swallowing || super.dispatchTouchEvent(ev);
    }

    /**
     * Decides once per gesture, after the finger passes the touch slop, between a vertical scroll
     * and a sideways swipe of the touched row.
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (!swiping && !scrolling && touchLayout != null && touchLayout.swipeEnabled) {
            if (Math.abs(ev.getY() - downY) > touchSlop) {
                scrolling = true;
            } else if (Math.abs(ev.getX() - downX) > touchSlop) {
                swiping = true;
                startOffset = touchLayout.offset;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean wasSwiping = swiping;
                if (checkSwipe(ev)) {
                    if (!wasSwiping) {
                        // The list stops treating the gesture as a press or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    int offset = startOffset - (int) (ev.getX() - downX);
                    touchLayout.setOffset(Math.max(0, Math.min(offset, touchLayout.menuWidth)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Unlike the baoyz library, which also opens the menu after a quick fling,
                    // this stub decides only by how far the row is open. For example, with a
                    // 200-pixel menu, an offset of 101 opens it and an offset of 100 closes it.
                    animateMenu(touchLayout, touchLayout.offset > touchLayout.menuWidth / 2);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Puts each row of the caller's adapter into a SwipeMenuLayout.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            View content = adapter.getView(position, layout == null ? null : layout.content, parent);
            if (layout == null || layout.content != content) {
                SwipeMenu menu = new SwipeMenu();
                // Unlike the baoyz library, which sets the row's view type on each new menu for
                // the creator to read, this stub's menu carries no view type, so the creator
                // cannot build different menus for different row types.
                if (menuCreator != null) menuCreator.create(menu);
                layout = new SwipeMenuLayout(content, menu);
            } else if (layout.position != position) {
                // A recycled row comes back closed.
                if (openLayout == layout) openLayout = null;
                layout.setOffset(0);
            }
            layout.position = position;
            layout.swipeEnabled = !(adapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
            return layout;
        }
    }

    /**
     * A row: the adapter's view over its full width, and the menu buttons just right of it.
     * Both slide left together by the open offset.
     */
    private class SwipeMenuLayout extends ViewGroup {
        final View content;
        final LinearLayout menuView;
        int position;
        int offset = 0;
        int menuWidth = 0;
        boolean swipeEnabled = true;

        SwipeMenuLayout(View content, final SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, params == null ? LayoutParams.WRAP_CONTENT : params.height));
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setImageDrawable(item.icon);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) smoothCloseMenu();
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        void setOffset(int offset) {
            this.offset = offset;
            content.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            menuView.layout(r - l, 0, r - l + menuWidth, b - t);
        }
    }
}
