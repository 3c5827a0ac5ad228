/*
 * Full-screen gallery that shows the image URLs passed in the "list" extra as a swipeable pager of
 * zoomable PhotoViews, loaded with Glide and opening at the index given by "click". A
 * "current/total" counter follows the page only when there is more than one image, and tapping any
 * image closes the screen.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.proxima.R;
import io.influx.proxima.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotosActivity extends BaseAppActivity {
    private ViewPager mPager;
    private String[] mlist;
    private TextView mTextView;
    private int click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphotos);
        mlist = getIntent().getExtras().getStringArray("list");
        click = getIntent().getExtras().getInt("click");
        initView();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        // A limit of length minus one keeps every page alive; a single image gives 0, which
        // ViewPager raises to its minimum of 1.
        mPager.setOffscreenPageLimit(mlist.length - 1);
        // A 15 dp gap between pages, converted to pixels with the screen density, e.g. 45 px at
        // density 3.
        mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        mPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return mlist.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView img = new PhotoView(ShowPhotosActivity.this);
                img.enable();
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // With DiskCacheStrategy.ALL, Glide keeps both the source and the resized image on
                // disk.
                Glide.with(ShowPhotosActivity.this).load(mlist[position])
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View) object);
            }
        });
        mTextView = (TextView) findViewById(R.id.num);
        // Positions are zero-based while the counter is one-based: click 0 with 4 images shows
        // "1/4"; with a single image the counter text is never set.
        mPager.setCurrentItem(click);
        if(mlist.length> 1){
            mTextView.setText((click+1) +"/"+mlist.length);
        }

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(mlist.length> 1){
                    mTextView.setText((position+1) +"/"+mlist.length);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<>();
        // Both extras are required: the array of image URLs and the starting index.
        SwapDeclareBean sb1 = new SwapDeclareBean("list", String[].class, true);
        SwapDeclareBean sb2 = new SwapDeclareBean("click", Integer.class, true);
        list.add(sb1);
        list.add(sb2);
        return list;
    }
}
