/*
 * Builds pages of featured items for a VerticalViewPager, each with a picture, a title and text.
 * Every page is inflated fresh in instantiateItem, added to the container and returned as its own
 * key. isViewFromObject therefore compares by identity, and destroyItem removes that same view.
 * The picture is sized from the screen width read once in the constructor, loaded through Picasso,
 * and opens the item's URL through SwapHandle when tapped.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.OtherUtils;
import io.influx.proxima.R;
import io.influx.proxima.model.FeaturedBean;
import io.influx.proxima.view.special.VerticalPagerAdapter;
import io.influx.proxima.view.special.VerticalViewPager;

import java.util.List;

public class FeaturedVPAdapter extends VerticalPagerAdapter {

    private Context mContext;
    private DisplayMetrics dm;
    private List<FeaturedBean> mDatas;
    private int mPicLeftMargin;

    public FeaturedVPAdapter(List<FeaturedBean> data, Context mContext) {
        super();
        this.mContext = mContext;
        this.mDatas = data;
        this.mPicLeftMargin = OtherUtils.dip2px(11.25f);
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context
                .WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Replaces the list without notifying; the pager learns of the change only when
     * notifyDataSetChanged is called.
     */
    public void setDatas(List<FeaturedBean> data) {
        this.mDatas = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key and the view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final FeaturedBean ftbean = mDatas.get(position);
        View view = View.inflate(mContext, R.layout.item_vp_featured, null);
        ImageView ivPic = (ImageView) view.findViewById(R.id.iv_vp_pic);
        TextView tvIntroduce = (TextView) view.findViewById(R.id.tv_vp_introduce);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_vp_title);

        // fit() resizes the image to the ImageView's measured size, which follows from the layout
        // params set below.
        Picasso
                .with(mContext)
                .load(ftbean.getPic())
                .placeholder(R.drawable.bg_featured)
                .fit()
                .into(ivPic);
        tvIntroduce.setText(ftbean.getText());
        tvTitle.setText(ftbean.getTitle());

        // Same sizing as the featured list rows: screen width minus both margins, with height 8/6
        // of the width. On a 720 px screen with a 23 px margin this gives 674 by 898.
        int width = dm.widthPixels - mPicLeftMargin * 2;
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(width,
                width * 8 / 6);
        rl.leftMargin = mPicLeftMargin;
        rl.topMargin = mPicLeftMargin;
        ivPic.setLayoutParams(rl);
        // ftbean is final, so the click handler opens the URL of the page it was built for.
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.openUrl(mContext, ftbean.getUrl());
            }
        });
        ((VerticalViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the page currently shown in mCurrentView, a field of VerticalPagerAdapter.
        mCurrentView = (View) object;
    }

}
