/*
 * Feeds a list view on the index screen in which each row shows two products side by side, taken
 * from the shared list at indexes i*2 and i*2+1. The constructor reads the screen width once and
 * converts an 11.25dp margin to pixels, and getView uses both to size each product picture as a
 * square. Each cell loads its picture through Glide and fills in the name, price, discount and
 * badge images. Each cell also gets two actions: opening ProductsActivity with the product's ID
 * and picture, and adding the product to the local cart database after reporting an event through
 * CerseApi. refreshAdapter swaps in a new list and redraws.
 */
package io.influx.proxima.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.activity.IndexActivity;
import io.influx.proxima.activity.ProductsActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.view.CoverView;

import java.util.List;

/**
 * 首页适配器
 */
public class MainFragmentListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Products in display order; row i of the list view shows the entries at i*2 and i*2+1, so
     * this list holds about twice as many items as there are rows.
     */
    private List<IndexProducts> plist;
    /**
     * The constructor casts its Activity argument to this type, so the adapter must be created
     * from an IndexActivity or a ClassCastException is thrown.
     */
    private IndexActivity mContext;
    /**
     * Screen metrics are captured once in the constructor, and every picture size in getView comes
     * from their widthPixels.
     */
    private DisplayMetrics dm;
    /**
     * The gap in pixels between a picture and the screen edge; each picture gets half of this gap
     * on the side facing the other picture.
     */
    private int mPicLeftMargin;
    private String page;
    private CartDBService cartDBService;

    /**
     * Caches the views of one two-cell row so that a recycled row skips findViewById; fields
     * ending in 1 belong to the left product and fields ending in 2 to the right one.
     */
    class ViewHolder {
        RelativeLayout rlBtn1, rlBtn2;
        ImageView ivIcon1, ivIcon2;
        TextView tvDiscount1, tvDiscount2;
        TextView tvName1, tvNowPrice1, tvName2, tvNowPrice2;
        TextView tvAddtoCart1, tvAddtoCart2;
        ImageView ivTag1, ivTag2;
        ImageView ivLow1, ivLow2;
        CoverView touchViewLeft, touchViewRight;
    }

    public MainFragmentListViewAdapter(Activity context, List<IndexProducts> plist, String page) {
        mContext = (IndexActivity) context;
        this.plist = plist;
        inflater = LayoutInflater.from(mContext);
        this.page = page;
        cartDBService = new CartDBService(mContext);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The margin is fixed in dp and converted to pixels only once here, so every row uses the
        // same value.
        mPicLeftMargin = OtherUtils.dip2px(11.25f);
    }

    @Override
    public int getCount() {
        // Two products per row, rounded up: 5 products give (5+1)/2 = 3 rows, and the third row
        // holds only a left cell; a null list gives no rows.
        return plist == null ? 0 : (plist.size() + 1) / 2;
    }

    @Override
    public Object getItem(int i) {
        // Returns the row index itself, not a product; callers that need the products must read
        // the list at i*2 and i*2+1.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            // The row is inflated against the parent but not attached to it, so the parent's
            // layout params apply while the list view still adds the row itself.
            view = inflater.inflate(R.layout.item_index_info2, viewGroup, false);
            holder = new ViewHolder();
            holder.rlBtn1 = (RelativeLayout) view.findViewById(R.id.rl_item_btn1);
            holder.ivIcon1 = (ImageView) view.findViewById(R.id.iv_item_index_icon1);
            holder.tvDiscount1 = (TextView) view.findViewById(R.id.tv_item_discount1);
            holder.tvName1 = (TextView) view.findViewById(R.id.tv_item_index_name1);
            holder.tvNowPrice1 = (TextView) view.findViewById(R.id.tv_item_index_nowprice1);
            holder.ivTag1 = (ImageView) view.findViewById(R.id.iv_item_tag1);
            holder.ivLow1 = (ImageView) view.findViewById(R.id.iv_item_low1);

            holder.rlBtn2 = (RelativeLayout) view.findViewById(R.id.rl_item_btn2);
            holder.ivIcon2 = (ImageView) view.findViewById(R.id.iv_item_index_icon2);
            holder.tvDiscount2 = (TextView) view.findViewById(R.id.tv_item_discount2);
            holder.tvName2 = (TextView) view.findViewById(R.id.tv_item_index_name2);
            holder.tvNowPrice2 = (TextView) view.findViewById(R.id.tv_item_index_nowprice2);
            holder.ivTag2 = (ImageView) view.findViewById(R.id.iv_item_tag2);
            holder.ivLow2 = (ImageView) view.findViewById(R.id.iv_item_low2);

            holder.tvAddtoCart1 = (TextView) view.findViewById(R.id.tv_item_index_addtocart1);
            holder.tvAddtoCart2 = (TextView) view.findViewById(R.id.tv_item_index_addtocart2);

            // The holder is stored on the view, so the else branch can fetch it again when the
            // list hands back a recycled row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Badge images start hidden on every bind, because a recycled row may still show the
        // badges of the product it held before; only the tag checks below turn them back on.
        holder.ivLow1.setVisibility(View.GONE);
        holder.ivTag1.setVisibility(View.GONE);
        holder.ivLow2.setVisibility(View.GONE);
        holder.ivTag2.setVisibility(View.GONE);
        // Each picture is a square whose side is half the screen width minus one and a half
        // margins. With a 1080px screen and a 34px margin, 34*3/2 = 51, so the side is 540 - 51 =
        // 489. Two sides of 489 plus margins of 34+17+17+34 add up to exactly 1080px.
        int wh = dm.widthPixels / 2 - mPicLeftMargin * 3 / 2;
        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(wh, wh);
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(wh, wh);
        rl1.leftMargin = mPicLeftMargin;
        rl1.rightMargin = mPicLeftMargin / 2;
        holder.ivIcon1.setLayoutParams(rl1);
        rl2.leftMargin = mPicLeftMargin / 2;
        rl2.rightMargin = mPicLeftMargin;
        holder.ivIcon2.setLayoutParams(rl2);

        // These listeners capture this call's i and are replaced on every bind, so a recycled row
        // never acts on the product it showed earlier.
        holder.tvAddtoCart1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pid = plist.get(i * 2).getId();
                // Reports the add as an event with type 0. The response is only logged, and the
                // cart update below does not depend on it.
                CerseApi.eventSet(0, pid, new StringHttpRequestListener() {
                    @Override
                    public void onSuccessMainThread() {
                        super.onSuccessMainThread();
                        LogUtils.i("eventSet", result + "");
                    }
                });
                // Adding a product that is already in the cart raises its stored amount by one
                // instead of inserting a second row, so "2" becomes "3". The stored amount must be
                // a decimal integer string, or parseInt throws NumberFormatException.
                List<IndexProducts> productses = cartDBService.queryCart(pid);
                if (productses.size() > 0) {
                    int amount = Integer.parseInt(productses.get(0).getAmount()) + 1;
                    cartDBService.updateCart(pid, amount + "");
                } else {
                    cartDBService.insertCart(plist.get(i * 2));
                }
            }
        });
        holder.tvAddtoCart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cart logic as the left cell, applied to the right product at i*2+1.
                final String pid = plist.get(i * 2 + 1).getId();
                CerseApi.eventSet(0, pid, new StringHttpRequestListener() {
                    @Override
                    public void onSuccessMainThread() {
                        super.onSuccessMainThread();
                        LogUtils.i("eventSet", result + "");
                    }
                });
                List<IndexProducts> productses = cartDBService.queryCart(pid);
                if (productses.size() > 0) {
                    int amount = Integer.parseInt(productses.get(0).getAmount()) + 1;
                    cartDBService.updateCart(pid, amount + "");
                } else {
                    cartDBService.insertCart(plist.get(i * 2 + 1));
                }
            }
        });

        // The left cell is always filled, because for any i below getCount the index i*2 is below
        // the list size; for example, with 4 products the last row is 1 and 2 < 4.
        Glide.with(mContext).load(plist.get(i * 2).getPic())
                .placeholder(R.drawable.image_loading_bg_small)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.ivIcon1);
        holder.tvName1.setText(plist.get(i * 2).getName());
        holder.tvNowPrice1.setText("$" + plist.get(i * 2).getPrice());
        //设置中划线
        SpannableString spanString1 = new SpannableString("$" + plist.get(i * 2).getList_price());
        StrikethroughSpan span1 = new StrikethroughSpan();
        spanString1.setSpan(span1, 0, plist.get(i * 2).getList_price().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvDiscount1.setText(plist.get(i * 2).getDiscount());
        // Tags "1" and "2" get the new or hot badge here; tag "3" gets nothing from this call and
        // is shown as the low image just below.
        getTagMessage(plist.get(i * 2), holder.ivTag1);
        if ("3".equals(plist.get(i * 2).getTag())) {
            Drawable low1 = ContextCompat.getDrawable(mContext, R.drawable.img_featured_low);
            holder.ivLow1.setImageDrawable(low1);
            holder.ivLow1.setVisibility(View.VISIBLE);
        }
        holder.rlBtn1.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                SwapParamBean sb = new SwapParamBean();
                sb.setKey("ID");
                sb.setValue(plist.get(i * 2).getId());
                SwapParamBean sb2 = new SwapParamBean();
                sb2.setKey("PIC");
                sb2.setValue(plist.get(i * 2).getPic());
                // Opens ProductsActivity with the product's ID and picture URL under the keys "ID"
                // and "PIC".
                SwapHandle.startActivity(mContext, ProductsActivity.class, sb, sb2);
            }
        });

        // Only the last row of an odd-sized list fails this check; with 5 products, row 2 has
        // second index 5, and 5 < 5 is false.
        if (i * 2 + 1 < plist.size()) {
            Glide.with(mContext)
                    .load(plist.get(i * 2 + 1).getPic())
                    .placeholder(R.drawable.image_loading_bg_small)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.ivIcon2);
            holder.tvName2.setText(plist.get(i * 2 + 1).getName());
            holder.tvNowPrice2.setText("$" + plist.get(i * 2 + 1).getPrice());
            //设置中划线
            SpannableString spanString2 = new SpannableString("$" + plist.get(i * 2 + 1).getList_price());
            StrikethroughSpan span2 = new StrikethroughSpan();
            spanString2.setSpan(span2, 0, plist.get(i * 2 + 1).getList_price().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvDiscount2.setText(plist.get(i * 2 + 1).getDiscount());
            getTagMessage(plist.get(i * 2 + 1), holder.ivTag2);
            if ("3".equals(plist.get(i * 2 + 1).getTag())) {
                Drawable low2 = ContextCompat.getDrawable(mContext, R.drawable.img_featured_low);
                holder.ivLow2.setImageDrawable(low2);
                holder.ivLow2.setVisibility(View.VISIBLE);
            }
            holder.rlBtn2.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    SwapParamBean sb = new SwapParamBean();
                    sb.setKey("ID");
                    sb.setValue(plist.get(i * 2 + 1).getId());
                    SwapParamBean sb2 = new SwapParamBean();
                    sb2.setKey("PIC");
                    sb2.setValue(plist.get(i * 2 + 1).getPic());
                    SwapHandle.startActivity(mContext, ProductsActivity.class, sb, sb2);
                }
            });

            // Visibility is set in both branches because a recycled row may arrive with this cell
            // still invisible from an earlier last row.
            holder.rlBtn2.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space in the layout.
            holder.rlBtn2.setVisibility(View.INVISIBLE);

        }

        return view;
    }

    /**
     * Puts the badge for a product's tag into ivTag and shows it: "1" gives the new image and "2"
     * the hot image. "0", any other value and null all leave ivTag unchanged, and getView has
     * already hidden it.
     */
    private void getTagMessage(IndexProducts iProducts, ImageView ivTag) {
        String strTag = iProducts.getTag();
        Drawable drawable;
        if (!TextUtils.equals("0", strTag)) {
            if (TextUtils.equals("1", strTag)) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.img_featured_new);
                ivTag.setImageDrawable(drawable);
            } else if (TextUtils.equals("2", strTag)) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.img_featured_hot);
                ivTag.setImageDrawable(drawable);
            } else {
                return;
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            ivTag.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 重设适配器
     *
     * @param list 重设产品列表
     */
    public void refreshAdapter(List<IndexProducts> list) {
        // Replacing the list and notifying makes the list view call getCount again, so the number
        // of rows follows the new size.
        plist = list;
        notifyDataSetChanged();
    }
}
