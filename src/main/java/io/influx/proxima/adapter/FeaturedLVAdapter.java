/*
 * Builds list rows for featured items, each with a picture and a line of text. The picture is
 * sized from the screen width, which the constructor reads once, and is loaded through Glide with
 * a placeholder. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.utils.OtherUtils;
import io.influx.proxima.R;
import io.influx.proxima.model.FeaturedBean;

import java.util.List;

public class FeaturedLVAdapter extends BaseAdapter {

    private Context mContext;
    private DisplayMetrics dm;
    private List<FeaturedBean> mDatas;
    /**
     * Left and top margin of the picture in pixels, converted from 11.25 dp. The same amount is
     * also taken off the right side when the width is computed.
     */
    private int mPicLeftMargin;

    public FeaturedLVAdapter(List<FeaturedBean> data, Context mContext) {
        super();
        this.mContext = mContext;
        this.mDatas = data;
        this.mPicLeftMargin = OtherUtils.dip2px(11.25f);
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context
                .WINDOW_SERVICE);
        dm = new DisplayMetrics();
        // Screen metrics are read once here, so rows keep this width if the screen size changes
        // later.
        wm.getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Swaps the data list only; the caller must call notifyDataSetChanged for the list to show the
     * change.
     */
    public void setDatas(List<FeaturedBean> data) {
        this.mDatas = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        final FeaturedBean ftbean = mDatas.get(position);
        if (ftbean != null) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_vp_featured,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.ivPic = (ImageView) convertView
                        .findViewById(R.id.iv_vp_pic);
                viewHolder.tvIntroduce = (TextView) convertView.findViewById(R.id.tv_vp_introduce);
                // The holder travels with the view as its tag, so a recycled row skips the
                // findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Width is the screen minus both side margins, and height is 8/6 of that with integer
            // division. On a 1080 px screen with a 34 px margin this gives 1012 by 1349.
            int width = dm.widthPixels - mPicLeftMargin * 2;
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(width,
                    width * 8 / 6);
            rl.leftMargin = mPicLeftMargin;
            rl.topMargin = mPicLeftMargin;
            viewHolder.ivPic.setLayoutParams(rl);

            // Glide replaces any earlier request on this recycled ImageView. SOURCE keeps the
            // downloaded original on disk, and the placeholder shows until the image arrives.
            Glide.with(mContext)
                    .load(ftbean.getPic())
                    .placeholder(R.drawable.bg_featured)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.ivPic);


            viewHolder.tvIntroduce.setText(ftbean.getText());
            view = convertView;
        }
        return view;
    }

    /**
     * Caches the row's two views so that getView need not look them up again.
     */
    class ViewHolder {
        ImageView ivPic;
        TextView tvIntroduce;
    }
}
