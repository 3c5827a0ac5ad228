/*
 * Lists the products being paid for, using the same row layout as the order details list: picture,
 * name, quantity, struck-through list price and current price. Recycled rows are reused and every
 * field is rewritten on each bind.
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
import io.influx.proxima.model.IndexProducts;

import java.util.List;

/**
 * 支付商品列表适配器
 */
public class PayListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<IndexProducts> mlist;

    public Context mContext;


    public PayListViewAdapter(Context context, List<IndexProducts> mlist) {
        mContext = context;
        this.mlist = mlist;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        // Requires a non-null list, because size() is called directly.
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the product itself, while getItemId returns only the position.
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pay_list_info, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.item_pay_list_info_icon);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.item_pay_list_info_title);
        TextView tvCount = (TextView) convertView.findViewById(R.id.item_pay_list_info_count);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_pay_list_info_full_price);
        TextView tvDiscounts = (TextView) convertView.findViewById(R.id.tv_pay_list_info_discount_price);

        Glide.with(mContext).load(mlist.get(position).getPic())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
        tvTitle.setText(mlist.get(position).getName());
        // Shows the cart amount, for example "x3" for an amount of "3".
        tvCount.setText("x" + mlist.get(position).getAmount());
        // The paint's flags are replaced, not combined, with strikethrough plus anti-aliasing on
        // every bind.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvPrice.setText("$" + mlist.get(position).getList_price());
        tvDiscounts.setText("$" + mlist.get(position).getPrice());
        return convertView;
    }

    public void update(List<IndexProducts> mlist) {
        // Only replaces the list reference; no change notification is sent from here.
        this.mlist = mlist;
    }
}
