/*
 * Pages through a product's photos, one page per FocusProducts item, and each page shows a
 * progress bar until Glide delivers its picture. Tapping a photo opens ShowPhotosActivity with
 * every photo URL, collected into strList in the constructor, along with the tapped photo's index.
 * setInfiniteLoop(true) reports Integer.MAX_VALUE pages, and getPosition maps them back onto the
 * list with a modulo.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import io.influx.library.custom.autoscollviewpager.RecyclingPagerAdapter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.proxima.R;
import io.influx.proxima.activity.ShowPhotosActivity;
import io.influx.proxima.model.FocusProducts;

import java.util.List;

/**
 * Pager适配器
 */
public class ProductsViewPagerAdapter extends RecyclingPagerAdapter {
    public Context mContext;
    private List<FocusProducts> mlist;
    private boolean isInfiniteLoop;
    private int size;
    private ViewHolder holder;
    /**
     * Snapshot of every picture URL in list order, taken at construction, so its indexes match the
     * values from getPosition.
     */
    private String[] strList;

    public ProductsViewPagerAdapter(Context context, List<FocusProducts> mlist) {
        mContext = context;
        this.mlist = mlist;
        // The constructor needs a non-null list; its size is also kept as the modulo divisor for
        // looping.
        size = mlist.size();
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
        // With 3 photos, page 7 maps to 7 % 3 = 1, the second photo.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        // A fresh page is inflated on every call instead of using the recycled view, so each page
        // starts with its progress bar visible.
        view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_products_viewpager, null);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.iv_item_products_viewpager);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pgb_item_products_viewpager);
        // The target lets the superclass put the drawable into the ImageView and then hides the
        // progress bar once the picture is ready.
        Glide.with(mContext).load(mlist.get(getPosition(position)).getPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                progressBar.setVisibility(View.GONE);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwapParamBean spb = new SwapParamBean();
                spb.setKey("list");
                // Passes the whole URL array plus the photo's index in it, wrapped like the pager
                // position, which the viewer receives under the keys "list" and "click".
                spb.setValue(strList);
                SwapParamBean spb2 = new SwapParamBean();
                spb2.setKey("click");
                spb2.setValue(getPosition(position));
                SwapHandle.startActivity(mContext, ShowPhotosActivity.class, spb, spb2);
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
    public ProductsViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
