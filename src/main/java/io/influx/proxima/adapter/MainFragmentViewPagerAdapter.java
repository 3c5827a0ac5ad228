/*
 * Supplies banner pages for a pager on the index screen, one page per FocusProducts item. Each
 * page loads its item's picture through Glide, cached on disk with the ALL strategy, and opens the
 * item's URL through SwapHandle when tapped. setInfiniteLoop(true) makes the pager report
 * Integer.MAX_VALUE pages, and getPosition maps each page back onto the list with a modulo.
 */
package io.influx.proxima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.custom.autoscollviewpager.RecyclingPagerAdapter;
import io.influx.library.swap.SwapHandle;
import io.influx.proxima.R;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.model.FocusProducts;

import java.util.List;

/**
 * Pager适配器
 */
public class MainFragmentViewPagerAdapter extends RecyclingPagerAdapter {
    /**
     * Cast from the Activity passed to the constructor, so the adapter must be built from an
     * IndexActivity.
     */
    public IndexActivity mContext;
    private List<FocusProducts> mlist;
    private boolean isInfiniteLoop;
    /**
     * List size captured in the constructor and used as the modulo divisor when looping.
     */
    private int size;
    private ViewHolder holder;
    private String[] strList;
    private String page;

    public MainFragmentViewPagerAdapter(Activity context, List<FocusProducts> mlist, String page) {
        mContext = (IndexActivity) context;
        this.mlist = mlist;
        size = mlist.size();
        this.page = page;
        isInfiniteLoop = false;
        strList = new String[mlist.size()];
        for (int i = 0; i < mlist.size(); i++) {
            strList[i] = mlist.get(i).getPic();
        }
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mlist.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // With 4 banners, page 9 maps to 9 % 4 = 1, the second banner; without looping, the
        // position is used as it is.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        // A recycled page view is reused when one is given; the image and click handler are
        // rebound on every call, so no earlier banner carries over.
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_pager_adapter_mainfragment, null);
        }
        ImageView imageView = (ImageView) view
                .findViewById(R.id.item_pager_adapter_mainfragment_img);
        Glide.with(mContext).load(mlist.get(getPosition(position)).getPic())
                .placeholder(R.drawable.bg_default_banner)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from the list at click time through the same position mapping
                // used for the picture.
                SwapHandle.openUrl(mContext, mlist.get(getPosition(position)).getUrl());
            }
        });
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this adapter so the call can be chained after construction.
     */
    public MainFragmentViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
