/*
 * Shows the items of one order in a list. Each row holds the item's picture, its name, the
 * quantity as "x" followed by the amount, a struck-through list price and the current price, with
 * both prices prefixed by "$". refreshAdapter can replace the list later.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.proxima.R;
import io.influx.proxima.model.YourOrder;

import java.util.List;

/**
 * 订单详情适配器
 */
public class OrderDetailsListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<YourOrder.Order> mlist;

    public Context mContext;


    public OrderDetailsListViewAdapter(Context context, List<YourOrder.Order> mlist) {
        mContext = context;
        this.mlist = mlist;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the order item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Recycled rows are reused as they are; every field below is rewritten on each call,
            // so nothing from the previous item remains.
            view = inflater.inflate(R.layout.item_pay_list_info, null);
        }
        ImageView iv = (ImageView) view.findViewById(R.id.item_pay_list_info_icon);
        TextView tvTitle = (TextView) view.findViewById(R.id.item_pay_list_info_title);
        TextView tvCount = (TextView) view.findViewById(R.id.item_pay_list_info_count);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_pay_list_info_full_price);
        TextView tvDiscounts = (TextView) view.findViewById(R.id.tv_pay_list_info_discount_price);

        Glide.with(mContext).load(mlist.get(i).getoPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
        tvTitle.setText(mlist.get(i).getoName());
        tvCount.setText("x" + mlist.get(i).getoAmount());
        // setFlags replaces the paint's flags with strikethrough plus anti-aliasing instead of
        // adding to them, and it runs on every bind.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvPrice.setText("$" + mlist.get(i).getOlistPrice());
        tvDiscounts.setText("$" + mlist.get(i).getoPrice());
        return view;
    }

    public void refreshAdapter(List<YourOrder.Order> mlist) {
        this.mlist = mlist;
        // Notifying after the swap makes the list view ask for the count again and redraw the
        // visible rows.
        notifyDataSetChanged();
    }
}
