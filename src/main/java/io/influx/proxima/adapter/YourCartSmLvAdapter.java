/*
 * Binds cart products to rows of a swipe-menu list. Each row shows the product image, name,
 * amount, a discounted price and a struck-through list price. The plus and minus taps land on the
 * separate tv_add_click and tv_reduce_click views. Each tap changes the amount in the shared list,
 * saves it through CartDBService and passes the list to YourCartActivity.onItemEdited. A tap on
 * the select image or on the product image goes to dealOnClick, which flips the selection, saves
 * it, notifies the activity and redraws. The minus controls are disabled while the count reads
 * exactly "1". That state is set when the row is bound and kept current by a text watcher that is
 * attached once for each inflated row.
 */
package io.influx.proxima.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.proxima.R;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.utils.ToastHelper;

import java.util.List;

/**
 * Yourcart页面列表视图适配器
 * 支持滑动
 */

public class YourCartSmLvAdapter extends BaseSwipListAdapter {
    //activity
    public Activity mActivity;
    /**
     * Shared with the caller and changed in place by the handlers; refreshAdapter replaces it.
     */
    private List<IndexProducts> mlist;
    private LayoutInflater inflater;
    private CartDBService cartDBService;

    public YourCartSmLvAdapter(Activity activity, List<IndexProducts> list) {
        this.mActivity = activity;
        this.mlist = list;
        inflater = LayoutInflater.from(activity);
        cartDBService = new CartDBService(activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int getCount() {
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public IndexProducts getItem(int position) {
        // Returns the product itself, so List.get throws if the position is out of range.
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled; every field and handler below is reset for the current item, except
        // the quantity watcher, which a row gets once.
        boolean isNewRow = convertView == null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_yourcart_info, null);
        }
        final View stateLayout = convertView.findViewById(R.id.rl_main_layout);
        // One of the two views that toggle selection, through dealOnClick; the selected state
        // itself is kept on stateLayout.
        ImageView stateImage = (ImageView) convertView.findViewById(R.id.iv_yourcart_info_select);
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_discount_price = (TextView) convertView.findViewById(R.id.tv_discount_price);
        TextView tv_full_price = (TextView) convertView.findViewById(R.id.tv_full_price);
        final TextView tv_reduce = (TextView) convertView.findViewById(R.id.tv_reduce);
        final TextView tv_add = (TextView) convertView.findViewById(R.id.tv_add);
        final TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        // The click listeners are set on these two views; tv_add and tv_reduce only have their
        // enabled state kept in step.
        final View tv_add_click = convertView.findViewById(R.id.tv_add_click);
        final View tv_reduce_click = convertView.findViewById(R.id.tv_reduce_click);

        if (getCount() > 0 && mlist.get(position).getSeleted().equals("1")) {
            stateLayout.setSelected(true);
        } else {
            stateLayout.setSelected(false);
        }

        Glide.with(mActivity).load(mlist.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_icon);
        tv_title.setText(mlist.get(position).getName());
        // Both quantity handlers parse this text back with Integer.parseInt, so the amount must be
        // a decimal integer.
        tv_num.setText(mlist.get(position).getAmount());
        tv_discount_price.setText("$" + mlist.get(position).getPrice());
        // setFlags replaces the whole flag set with strike-through alone.
        tv_full_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_full_price.setText("$" + mlist.get(position).getList_price());

        //商品数量减少
        tv_reduce_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int iNum = Integer.parseInt(tv_num.getText().toString());
                // The count never drops below 1: a toast is shown and nothing changes.
                if (iNum == 1) {
                    ToastHelper.makeText(mActivity, "At less 1 jewelry", ToastHelper.LENGTH_SHORT).show();
                    return;
                } else {
                    iNum--;
                    tv_num.setText("" + iNum);
                    // The amount is written to the model before the database and the activity
                    // callback, so onItemEdited sees the new value.
                    mlist.get(position).setAmount("" + iNum);
                    cartDBService.updateCart(mlist.get(position).getId(), "" + iNum);
                    if (mActivity instanceof YourCartActivity) {
                        ((YourCartActivity) mActivity).onItemEdited(mlist);
                    }
                }
            }
        });

        //商品数量增加
        tv_add_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The increase has no cap; "5" becomes "6", and it is saved the same way as a
                // decrease.
                int iNum = Integer.parseInt(tv_num.getText().toString());
                iNum++;
                tv_num.setText("" + iNum);
                mlist.get(position).setAmount("" + iNum);
                cartDBService.updateCart(mlist.get(position).getId(), "" + iNum);
                if (mActivity instanceof YourCartActivity) {
                    ((YourCartActivity) mActivity).onItemEdited(mlist);
                }
            }
        });

        //状态切换
        stateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select image and the product image both go through dealOnClick, so both
                // toggle in exactly the same way.
                dealOnClick(stateLayout, position);
            }
        });

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealOnClick(stateLayout, position);
            }
        });

        //数量为1时，不可减少
        if (tv_num.getText().toString().equals("1")) {
            tv_reduce.setEnabled(false);
            tv_reduce_click.setEnabled(false);
        } else {
            tv_reduce.setEnabled(true);
            tv_reduce_click.setEnabled(true);
        }

        //数量修改监听
        if (isNewRow) tv_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // It only touches its own row's views, so it stays right when the row is recycled.
                // Only exactly "1" disables minus.
                if (editable.toString().equals("1")) {
                    tv_reduce.setEnabled(false);
                    tv_reduce_click.setEnabled(false);
                } else {
                    tv_reduce.setEnabled(true);
                    tv_reduce_click.setEnabled(true);
                }
            }
        });

        return convertView;
    }

    /**
     * 选中事件处理
     * @param stateLayout 布局
     * @param position 位置
     */

    private void dealOnClick(final View stateLayout, int position) {
        // Selection is stored as the string "1" or "0". Here it is flipped in the list, in the
        // database and on stateLayout.
        if (getCount() > 0 && mlist.get(position).getSeleted().equals("1")) {
            mlist.get(position).setSeleted("0");
            cartDBService.updateItemSeleted(mlist.get(position).getId(), false);
            stateLayout.setSelected(false);
        } else {
            mlist.get(position).setSeleted("1");
            cartDBService.updateItemSeleted(mlist.get(position).getId(), true);
            stateLayout.setSelected(true);
        }
        // checkSelectAll receives the updated list, and onItemEdited then receives the same list.
        if (mActivity instanceof YourCartActivity) {
            ((YourCartActivity) mActivity).checkSelectAll(mlist);
        }
        ((YourCartActivity) mActivity).onItemEdited(mlist);
        // Rebinds every visible row from the list, so the selection and the minus state come from
        // the model.
        YourCartSmLvAdapter.this.notifyDataSetChanged();
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Leaves swipe enabling to BaseSwipListAdapter's own default for every position.
        return super.getSwipEnableByPosition(position);
    }

    /**
     * Replaces the list reference and redraws; later taps act on the new list.
     */
    public void refreshAdapter(List<IndexProducts> list) {
        this.mlist = list;
        notifyDataSetChanged();
    }
}
