/*
 * Shows one order fetched from the server by the "oid" extra, and then a FAQ list that is
 * requested only after the order loads. initView reads the intent extras, sets up the title bar,
 * shows a loading dialog and sends the order-details request. Its success callback builds
 * OrderDetails, fills the views and calls getFAQList. controller wires the navigation and payment
 * buttons. The "from" extra, read once in initView, decides which status rows appear and whether
 * leaving closes every tracked activity except IndexActivity or just this one. getDeclares lists
 * the intent keys the screen reads.
 */
package io.influx.proxima.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.FAQListViewAdapter;
import io.influx.proxima.adapter.OrderDetailsListViewAdapter;
import io.influx.proxima.model.FAQ;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.OrderDetails;
import io.influx.proxima.model.YourOrder;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.ListViewForScroll;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderDetailsActivity extends BaseAppActivity {

    private ImageButton ibtnLeftMenu, ibtnRightMenu;
    private TextView tvTitle;

    private ListViewForScroll lvInfo, lvFAQ;
    private TextView tvFAQ;
    private TextView tvOrderId, tvMsg1, tvEms;
    private TextView tvTotalPrice, tvOtherStatus;
    private RelativeLayout rlIsPackingOut = null;//是否inpackup+ 订单是否已出
    private RelativeLayout rlBottom;
    private TextView tvMyOrders, tvContinue, tvPayment;
    private View rlyPayment;

    /**
     * Stays null until the details request succeeds; the payment button's handler reads it, and
     * the payment row is made visible only inside that success path.
     */
    private OrderDetails orderDetails;
    private List<YourOrder.Order> orderlist;
    private OrderDetailsListViewAdapter orderDetailsListViewAdapter;
    private List<FAQ> faqlist;
    private FAQListViewAdapter faqListViewAdapter;

    private LoadingDialog loadingDialog;
    private int from = 0;//1:从支付界面跳转过来;2:从my orders跳转过来
    public static final int FROMPAYMENT = 1;//1:从支付界面跳转过来
    public static final int FROMMYORDER = 2;//2:从my orders跳转过来

    private RelativeLayout rlTitleBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);

        initView();
        controller();

    }

    private void initView() {
        // Held final so both the message-board click handler and the details request can use the
        // same order id.
        final String oid = getIntent().getExtras().getString("oid");
        ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);
        ibtnRightMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);
        ibtnRightMenu.setImageResource(R.drawable.icon_more_message);
        ibtnRightMenu.setVisibility(View.VISIBLE);
        ibtnRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message board for this order, passing the same "oid" on.
                SwapParamBean sb = new SwapParamBean("oid", oid);
                SwapHandle.startActivity(OrderDetailsActivity.this, MsgBoardActivity.class, sb);

            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Details");


        lvInfo = (ListViewForScroll) findViewById(R.id.lv_orderdetails_info);
        lvFAQ= (ListViewForScroll) findViewById(R.id.lv_orderdetails_faq);
        tvFAQ= (TextView) findViewById(R.id.tv_orderdetails_faq);
        tvFAQ.setVisibility(View.GONE);

        tvOrderId = (TextView) findViewById(R.id.tv_orderdetails_oid);
        tvMsg1 = (TextView) findViewById(R.id.tv_orderdetails_msg1);
        tvEms = (TextView) findViewById(R.id.tv_orderdetails_ems);
        tvTotalPrice = (TextView) findViewById(R.id.tv_orderdetails_totalprice);
        tvOtherStatus = (TextView) findViewById(R.id.tv_orderdetails_top_isother);
        rlIsPackingOut = (RelativeLayout) findViewById(R.id.rl_orderdetails_top_ispackpout);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_orderdetails_bottom);
        tvMyOrders = (TextView) findViewById(R.id.tv_orderdetails_myorders);
        tvContinue = (TextView) findViewById(R.id.tv_orderdetails_continue);
        tvPayment = (TextView) findViewById(R.id.tv_orderdetails_payment);
        rlyPayment=findViewById(R.id.rly_orderdetails_payment);
        // Shown before the request is sent; both the success and the error callback dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setDefaultOnKeyDown(true);
        loadingDialog.show();

        // Bundle.getInt returns 0 when the key is absent, which matches neither constant, so the
        // screen then acts as a plain page whose back action only finishes itself.
        from = getIntent().getExtras().getInt("from");
        // When arriving from payment, the banner shows the "cc" extra if it is non-empty,
        // otherwise a default success text. The bottom bar with My Orders and Continue is
        // revealed, and an event is logged through FBManager.
        if (from == FROMPAYMENT) {
            tvOtherStatus.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("cc"))) {
                tvOtherStatus.setText("" + getIntent().getStringExtra("cc"));
            } else {
                tvOtherStatus.setText("Payment successful...");
            }
            rlBottom.setVisibility(View.VISIBLE);
            FBManager.getInstance().loggerEvent(OrderDetailsActivity.this, getString(R.string.fb_ShoppingCompleteActivity));
        }
        // All view filling happens in this callback on the main thread; until it returns, the list
        // and text views keep their layout defaults.
        CerseApi.orderDetails(oid, new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                loadingDialog.dismissLDialog();
                LogUtils.i("orderDetails", "" + result);
                // The FAQ request starts only after the order request succeeds, so a failed order
                // load never shows FAQs.
                getFAQList();
                orderDetails = new OrderDetails(OrderDetailsActivity.this, result);
                orderlist = orderDetails.getOlist();
                if (orderlist != null) {
                    orderDetailsListViewAdapter = new OrderDetailsListViewAdapter(OrderDetailsActivity.this, orderlist);
                    lvInfo.setAdapter(orderDetailsListViewAdapter);
                }
                tvOrderId.setText(getString(R.string.order_details_orderid, orderDetails.getId()));
                // Any non-null status other than "0" marks tvEms as selected; status "0" is the
                // value that the next branch treats as pending payment.
                if (orderDetails.getStatus() != null && !TextUtils.equals(orderDetails.getStatus(), "0")) {
                    tvEms.setSelected(true);
                }
                // Example: from=2 with status "0" shows "Pending payment" and the payment row;
                // from=2 with status "3" shows the packing-out row; from=1 takes neither branch.
                if (from == FROMMYORDER && TextUtils.equals("0", orderDetails.getStatus())) {
                    tvOtherStatus.setVisibility(View.VISIBLE);
                    tvOtherStatus.setText("Pending payment");
                    rlyPayment.setVisibility(View.VISIBLE);
                } else if (from == FROMMYORDER && !TextUtils.equals("0", orderDetails.getStatus())) {
                    rlIsPackingOut.setVisibility(View.VISIBLE);
                }
                tvTotalPrice.setText("Total: $" + orderDetails.getPrice_total());

                // The first status string goes to tvMsg1 and the second to tvEms; the length
                // checks mean an array of length 1 sets only tvMsg1 and an empty array sets
                // nothing.
                String[] arr = orderDetails.getArrStatus();
                if (arr != null) {
                    if (arr.length > 0)
                        tvMsg1.setText(arr[0]);
                    if (arr.length > 1)
                        tvEms.setText(arr[1]);
                }
                // Skips both an empty value and the literal text "null". Otherwise the number is
                // appended in blue after the status text already in tvEms, so the view reads as
                // status line plus courier number.
                if (!TextUtils.isEmpty(orderDetails.getCourier_number()) && !TextUtils.equals("null", orderDetails.getCourier_number())) {
                    final String ems = orderDetails.getCourier_number();
                    SpannableString spanString = new SpannableString(ems);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
                    spanString.setSpan(span, 0, ems.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvEms.append(spanString);

                    tvEms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the courier number is copied, not the whole text of tvEms; the
                            // non-empty check is always met here, because the number was just
                            // appended.
                            if (!TextUtils.isEmpty(tvEms.getText().toString())) {
                                copy(OrderDetailsActivity.this, ems);
                                ToastHelper.makeText(OrderDetailsActivity.this, "Add into the clipboard.", ToastHelper.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }

            // On failure the loading dialog is closed and a network-error toast is shown; no retry
            // is made and the detail views stay unfilled.
            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                loadingDialog.dismissLDialog();
                ToastHelper.makeText(OrderDetailsActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                        .setIcon(R.drawable.toast_unhappy_face)
                        .show();
            }
        });
    }

    private void controller() {
        // Mirrors onBackPressed, so the title-bar back button and the system back key behave the
        // same for each value of "from".
        ibtnLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from == FROMPAYMENT)
                    //从支付界面跳转过来
                    finishAllActivity();
                else
                    finish();

            }
        });
        // Starts the order list, then closes the tracked activities other than IndexActivity,
        // including this one.
        tvMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwapHandle.startActivity(OrderDetailsActivity.this, YourOrderActivity.class);
                finishAllActivity();
            }
        });
        // Closes every tracked activity except IndexActivity, which returns the user to it.
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAllActivity();
            }
        });
        tvPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //payment go  to continue payment
                SwapParamBean sb = new SwapParamBean();
                sb.setKey("oid");
                sb.setValue(orderDetails.getId());

                SwapParamBean sb2 = new SwapParamBean();
                sb2.setKey("list");
                sb2.setValue(orderDetails.getUnit().toString());

                SwapParamBean sb3 = new SwapParamBean();
                sb3.setKey("msg");
                sb3.setValue(getIntent().getStringExtra("msg"));

                SwapHandle.startActivity(OrderDetailsActivity.this, PayActivity.class, sb, sb2, sb3);
            }
        });
    }

    /**
     * Trims the text before writing it, so leading or trailing spaces in the courier number are
     * not placed on the clipboard.
     */
    public void copy(Context context, String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    /**
     * 关闭除IndexActivity以外的所有页面
     */
    private void finishAllActivity() {
        // Matches by class name, so every IndexActivity instance in the list is kept and all
        // others are finished.
        for (Activity ac : BasicAppCompatActivity.activityList) {
            if (!ac.getClass().getName().equals(IndexActivity.class.getName()))
                ac.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Coming from payment, back closes the whole flow down to IndexActivity instead of
        // returning to the payment screens.
        if (from == FROMPAYMENT)
            //从支付界面跳转过来
            finishAllActivity();
        else {
            super.onBackPressed();
        }
    }


    private void getFAQList() {
        // Errors are only passed to the superclass, so a failed FAQ request leaves the FAQ header
        // hidden, as set in initView.
        CerseApi.getFAQList(new StringHttpRequestListener() {
            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("FAQ list=" + result);
                // Parsing is attempted only on a non-empty body that starts like JSON; anything
                // else is ignored.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    faqlist = new ArrayList<FAQ>();
                    // Any parse error is swallowed, which leaves the FAQ section hidden and the
                    // order details untouched.
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // The header and list are shown whenever a "faq" array is present, so an
                        // empty array shows the header over an empty list.
                        if (jsonObject.has("faq") && jsonObject.optJSONArray("faq") != null) {
                            JSONArray jsonArray = jsonObject.optJSONArray("faq");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FAQ faq = new FAQ(jsonArray.optJSONObject(i));
                                faqlist.add(faq);
                            }

                            tvFAQ.setVisibility(View.VISIBLE);
                            faqListViewAdapter = new FAQListViewAdapter(OrderDetailsActivity.this, faqlist);
                            lvFAQ.setAdapter(faqListViewAdapter);
                        }

                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Returns null rather than a list, meaning no swap filters are supplied for this screen.
     */
    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    /**
     * Declares four keys: "oid" as String and "from" as Integer, both with true, and "cc" and
     * "msg" as String, both with false. These are the extras read in initView and in the payment
     * handler.
     */
    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<>();
        SwapDeclareBean sb = new SwapDeclareBean("oid", String.class, true);
        SwapDeclareBean sb2 = new SwapDeclareBean("from", Integer.class, true);
        SwapDeclareBean sb3 = new SwapDeclareBean("cc", String.class, false);
        SwapDeclareBean sb4 = new SwapDeclareBean("msg", String.class, false);
        list.add(sb);
        list.add(sb2);
        list.add(sb3);
        list.add(sb4);
        return list;
    }
}
