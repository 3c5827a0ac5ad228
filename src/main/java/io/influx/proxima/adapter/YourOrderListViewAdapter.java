/*
 * Shows a user's orders, one newly inflated row per order. Each row has the status, creation time,
 * total price, amount and up to two product lines. A "More" link appears when an order has more
 * than two products. When the status is "0", the status label can be tapped and opens an
 * AlertView; confirming it starts PayActivity with the order id, its units text and the order as
 * JSON. Tapping the order body opens OrderDetailsActivity with the order id, a "from" value of 2
 * and the same JSON. The last dialog shown is kept in mAlertView, so the host can check it with
 * isAlertShowing and close it with closeAlertView.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.JsonUtils;
import io.influx.proxima.R;
import io.influx.proxima.activity.OrderDetailsActivity;
import io.influx.proxima.activity.PayActivity;
import io.influx.proxima.model.CheckOut;
import io.influx.proxima.model.YourOrder;
import io.influx.proxima.view.alertview.AlertView;
import io.influx.proxima.view.alertview.OnDismissListener;
import io.influx.proxima.view.alertview.OnItemClickListener;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.List;

/**
 * YourOrder页面信息展示适配器
 */

public class YourOrderListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<YourOrder> mlist;
    private CheckOut checkOut;
    private LayoutInflater inflater;
    /**
     * Replaced each time the status of an unpaid order is tapped, so only the newest dialog is
     * tracked.
     */
    private AlertView mAlertView;
    private LoadingDialog loadingDialog;
    private String strCJson;

    public YourOrderListViewAdapter(Context context, List<YourOrder> list){
        this.mContext = context;
        this.mlist = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mlist != null? mlist.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed index, not the YourOrder at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so listeners and product
        // lines never carry over from another order.
        View v = inflater.inflate(R.layout.item_yourorder_info, null);
        LinearLayout ll_item_orderlayout = (LinearLayout) v.findViewById(R.id.ll_item_orderlayout);
        LinearLayout ll_item_orderall = (LinearLayout) v.findViewById(R.id.ll_item_orderall);
        TextView tv_item_orderstatus = (TextView) v.findViewById(R.id.tv_item_orderstatus);
        TextView tv_item_time = (TextView) v.findViewById(R.id.tv_item_time);
        TextView tv_item_ordercomplete = (TextView) v.findViewById(R.id.tv_item_ordercomplete);
        TextView tv_item_totalnum = (TextView) v.findViewById(R.id.tv_item_totalnum);
        TextView tv_item_amountnum = (TextView) v.findViewById(R.id.tv_item_amountnum);
        RelativeLayout rl_item_othermore = (RelativeLayout) v.findViewById(R.id.rl_item_othermore);
        TextView tv_item_more = (TextView) v.findViewById(R.id.tv_item_more);

        // TextUtils.equals also handles a null status, which falls to the else branch and shows
        // the plain label.
        if(TextUtils.equals("0", mlist.get(position).getStatus())){ //订单状态为0时显示支付入口
            tv_item_orderstatus.setVisibility(View.VISIBLE);
            tv_item_orderstatus.setText(mlist.get(position).getStatus_label());
            tv_item_orderstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a click reported as -1 starts payment; any other index falls through
                    // and nothing is done.
                    mAlertView = new AlertView("Tips", "If you have paid, do not repeat the payment", "Continue", null,
                            new String[]{"Cancel"}, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position1) {   //这里需要判断，点击事件虽然是取消，但是position修改成了-1
                            if (position1 == -1) {
                                SwapParamBean sb = new SwapParamBean();
                                sb.setKey("oid");
                                // position is the outer row index captured by the closure, not
                                // position1 from the dialog.
                                sb.setValue(mlist.get(position).getId());
                                SwapParamBean sb2 = new SwapParamBean();
                                sb2.setKey("list");
                                // The units are passed as the text that their toString() produces.
                                sb2.setValue(mlist.get(position).getUnits().toString());
                                SwapParamBean sb3 = new SwapParamBean();
                                sb3.setKey("msg");
                                // The whole order is serialized with Gson under "msg", and the
                                // details screen below is given the same JSON.
                                sb3.setValue(JsonUtils.getGson().toJson(mlist.get(position)));
                                SwapHandle.startActivity(mContext, PayActivity.class, sb, sb2, sb3);
                            }
                        }
                    }).setCancelable(true).setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(Object o) {

                        }
                    });
                    mAlertView.show();
                }
            });
        } else {
            // Any status other than "0" shows a label that cannot be tapped, in its own view.
            tv_item_ordercomplete.setVisibility(View.VISIBLE);
            tv_item_ordercomplete.setText(mlist.get(position).getStatus_label());
        }

        ll_item_orderall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwapParamBean sb = new SwapParamBean("oid",mlist.get(position).getId());
                // The "from" parameter is passed as the integer 2, not as a string.
                SwapParamBean sb2 = new SwapParamBean("from", 2);
                SwapParamBean sb3 = new SwapParamBean("msg",JsonUtils.getGson().toJson(mlist.get(position)));
                SwapHandle.startActivity(mContext, OrderDetailsActivity.class, sb, sb2, sb3);
            }
        });
        //时间，总价，总数
        tv_item_time.setText(mlist.get(position).getCreated());
        tv_item_totalnum.setText("$" + mlist.get(position).getPrice_total());
        tv_item_amountnum.setText(mlist.get(position).getAmount());

        //订单内容显示，最多显示两个商品

            if (mlist.get(position).getMlist() != null && ll_item_orderlayout.getChildCount() == 0) {
                List<YourOrder.Order> olist = mlist.get(position).getMlist();
                for (int j = 0; j < olist.size(); j++) {
                    View children = inflater.inflate(R.layout.item_order_info, null);
                    ImageView iv_icon = (ImageView) children.findViewById(R.id.iv_icon);
                    TextView tv_title = (TextView) children.findViewById(R.id.tv_title);
                    TextView tv_num = (TextView) children.findViewById(R.id.tv_num);
                    TextView tv_discount_price = (TextView) children.findViewById(R.id.tv_pay_list_info_discount_price);
                    TextView tv_full_price = (TextView) children.findViewById(R.id.tv_pay_list_info_full_price);
                    View view_line = children.findViewById(R.id.view_line);
                    View view_order_line = children.findViewById(R.id.view_order_line);
                    // The defaults for each line are separator shown and order line hidden; the
                    // checks below then hide the separator where needed.
                    view_line.setVisibility(View.VISIBLE);
                    view_order_line.setVisibility(View.INVISIBLE);

                    //只有一条时去掉下划线
                    if (olist.size() == 1) {
                        view_line.setVisibility(View.INVISIBLE);
                    }
                    //只有两条时，最后一条去下划线
                    if (olist.size() < 3 && j == 1) {
                        view_line.setVisibility(View.INVISIBLE);
                    }

                    Glide.with(mContext).load(olist.get(j).getoPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_icon);
                    tv_title.setText(olist.get(j).getoName());
                    tv_num.setText("x" + olist.get(j).getoAmount());
                    // The view named for the discount price shows the list price struck through;
                    // the view named full price shows oPrice. setFlags replaces the flags with
                    // strike-through plus anti-aliasing.
                    tv_discount_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    tv_discount_price.setText("$" + olist.get(j).getOlistPrice());
                    tv_full_price.setText("$" + olist.get(j).getoPrice());

                    ll_item_orderlayout.addView(children);
                    //超过两条只显示前面两条，但是要显示更多按钮，用于跳转
                    if (j == 1 && olist.size() > 2) {
                        rl_item_othermore.setVisibility(View.VISIBLE);
                        SpannableString spanText = new SpannableString("More");
                        spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Appends an underlined "More" span after any text the layout already
                        // gives the view.
                        tv_item_more.append(spanText);
                        break;
                    }
                }
            }

            return v;
    }

    public boolean isAlertShowing(){
        // True only when a dialog has been created and is still on screen.
        if(mAlertView != null && mAlertView.isShowing()){
            return true;
        } else {
            return false;
        }
    }

    public void closeAlertView(){
        // Requires that a dialog was created first, by tapping an unpaid status; otherwise
        // mAlertView is null when it is dereferenced here.
        if(mAlertView.isShowing()){
            mAlertView.dismiss();
        }
    }

    /**
     * Replaces the list rather than appending to it, then redraws.
     */
    public void addData(List<YourOrder> list){
        this.mlist = list;
        notifyDataSetChanged();
    }
}
