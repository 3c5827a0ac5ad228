/*
 * Shows cart products as list rows and turns taps on those rows into cart updates. Each row shows
 * the product image, name, amount, a discounted price and a struck-through list price. The row is
 * marked selected when the product's seleted string is "1". The minus and plus handlers change the
 * amount in the shared list, save it with CartDBService.updateCart and hand the whole list to
 * YourCartActivity.onItemEdited. A tap on the row flips the selection in the model and the
 * database, calls checkSelectAll and redraws. The list is held by reference: refreshAdapter swaps
 * it, and DeleteItemClick removes entries from it after a database delete.
 */
package io.influx.proxima.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.proxima.R;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.alertview.AlertView;
import io.influx.proxima.view.alertview.OnItemClickListener;

import java.util.List;

/**
 * Yourcart页面列表视图适配器
 */

public class YourCartListViewAdapterTest extends BaseAdapter {
    //activity
    public Activity mActivity;
    /**
     * Held by reference and changed in place by the row handlers and by DeleteItemClick, so the
     * caller sees every change.
     */
    private List<IndexProducts> mlist;
    private LayoutInflater inflater;
    private CartDBService cartDBService;
    private AlertView alertView;
    /**
     * Set by setEditView, which also redraws, and read back through isEditState.
     */
    private boolean isEdit = false;

    public YourCartListViewAdapterTest(Activity activity, List<IndexProducts> list) {
        this.mActivity = activity;
        this.mlist = list;
        inflater = LayoutInflater.from(activity);
        // A single database helper, built from the activity and shared by every row handler and by
        // the delete listener.
        cartDBService = new CartDBService(activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view draws no rows.
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, boxed, rather than the product at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, but every field and listener below is set again for
        // this position, so nothing from the previous item stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_yourcart_info, null);
        }
        // The selected flag of this layout mirrors the product's seleted string; the click handler
        // below flips both together.
        final View stateLayout = convertView.findViewById(R.id.rl_main_layout);
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_discount_price = (TextView) convertView.findViewById(R.id.tv_discount_price);
        TextView tv_full_price = (TextView) convertView.findViewById(R.id.tv_full_price);
        TextView tv_reduce = (TextView) convertView.findViewById(R.id.tv_reduce);
        TextView tv_add = (TextView) convertView.findViewById(R.id.tv_add);
        final TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);

        // Only the exact string "1" marks the row selected; "0" or any other value clears it.
        if (getCount() > 0 && mlist.get(position).getSeleted().equals("1")) {
            stateLayout.setSelected(true);
        } else {
            stateLayout.setSelected(false);
        }

        Glide.with(mActivity).load(mlist.get(position).getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_icon);
        tv_title.setText(mlist.get(position).getName());
        // The amount text is parsed back with Integer.parseInt by both quantity handlers, so it
        // must be a plain decimal integer.
        tv_num.setText(mlist.get(position).getAmount());
        tv_discount_price.setText("$" + mlist.get(position).getPrice());
        // setFlags replaces every paint flag with strike-through alone, so flags set earlier on
        // this paint are dropped.
        tv_full_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_full_price.setText("$" + mlist.get(position).getList_price());

        //商品数量减少
        tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read from the shown text, not from the model; for example, "3"
                // becomes 2.
                int iNum = Integer.parseInt(tv_num.getText().toString());
                // One is the floor: a toast is shown and nothing is written to the view, the model
                // or the database.
                if (iNum == 1) {
                    ToastHelper.makeText(mActivity, "At less 1 jewelry", ToastHelper.LENGTH_SHORT).show();
                    return;
                } else {
                    iNum--;
                    tv_num.setText("" + iNum);
                    // The model is updated before onItemEdited runs, so the activity receives a
                    // list that already holds the new amount.
                    mlist.get(position).setAmount("" + iNum);
                    cartDBService.updateCart(mlist.get(position).getId(), "" + iNum);
                    if (mActivity instanceof YourCartActivity) {
                        ((YourCartActivity) mActivity).onItemEdited(mlist);
                    }
                }
            }
        });

        //商品数量增加
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no upper bound: "5" becomes "6", and the new amount is written the same
                // way as a decrease.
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
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is flipped in the list item, in the database and in the view; any
                // value other than "1" becomes "1".
                if (getCount() > 0 && mlist.get(position).getSeleted().equals("1")) {
                    mlist.get(position).setSeleted("0");
                    cartDBService.updateItemSeleted(mlist.get(position).getId(), false);
                    stateLayout.setSelected(false);
                } else {
                    mlist.get(position).setSeleted("1");
                    cartDBService.updateItemSeleted(mlist.get(position).getId(), true);
                    stateLayout.setSelected(true);
                }
                // checkSelectAll receives the full list after the flip, so it can work out whether
                // every item is now selected.
                if (mActivity instanceof YourCartActivity) {
                    ((YourCartActivity) mActivity).checkSelectAll(mlist);
                }
                // Redraws every row from the list, so the row's state comes from the model and not
                // only from the setSelected call above.
                YourCartListViewAdapterTest.this.notifyDataSetChanged();
            }
        });
        // Setting a listener makes the count clickable, so taps on it are consumed and do nothing.
        tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }

        });
        return convertView;
    }


    /**
     * Swaps in the new list and redraws; later handler calls work on this new list.
     */
    public void refreshAdapter(List<IndexProducts> list) {
        this.mlist = list;
        notifyDataSetChanged();
    }

    public void setEditView(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public boolean isEditState() {
        return isEdit;
    }

    /**
     * AlertView listener tied to one product and its index in the list. Button 0 deletes the
     * product from the database, removes that index, redraws and notifies the activity; any other
     * button does nothing. The index must still point at this product when the button is clicked.
     */
    class DeleteItemClick implements OnItemClickListener {
        private IndexProducts indexProducts;
        private int index;

        public DeleteItemClick(IndexProducts indexProducts, int index) {
            this.indexProducts = indexProducts;
            this.index = index;
        }

        @Override
        public void onItemClick(Object o, int position) {
            switch (position) {
                case 0:
                    try {
                        // The database delete runs first, so if it throws, the catch skips the
                        // list removal and the row stays.
                        cartDBService.deleteCart(indexProducts.getId());
                        mlist.remove(index);
                        notifyDataSetChanged();
                        if (mActivity instanceof YourCartActivity) {
                            ((YourCartActivity) mActivity).onItemEdited(mlist);
                        }
                    } catch (Exception e) {

                    }
            }
        }
    }
}
