/*
 * Runs the checkout-and-pay screen. At start it loads the payment mode, the shipping address and a
 * server checkout of the items to buy. On confirm it creates an order and starts payment in one of
 * four modes. Items come from a "list" extra (direct purchase) or from the selected cart rows. An
 * "oid" extra means the order already exists, so only pay() is needed. totalLoadTime and loadTime,
 * compared in checkInitOk(), decide when the content is revealed. Payment state is shared through
 * StaticDeclare. Calls run checkOut() → confirm() → pay(). PayPal and Play purchases come back
 * through onActivityResult, and the card-in-browser mode comes back through onResume.
 */
package io.influx.proxima.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import io.influx.library.basic.BasicAppCompatActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicUser;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.MathUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.PayListViewAdapter;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.googlepay.IabBroadcastReceiver;
import io.influx.proxima.googlepay.IabHelper;
import io.influx.proxima.googlepay.IabResult;
import io.influx.proxima.googlepay.Inventory;
import io.influx.proxima.googlepay.Purchase;
import io.influx.proxima.googlepay.SkuDetails;
import io.influx.proxima.model.CheckOut;
import io.influx.proxima.model.Confirm;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.model.PayMode;
import io.influx.proxima.model.PaypalInfo;
import io.influx.proxima.model.ShippingAddress;
import io.influx.proxima.model.YourOrder;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.PaypalUtils;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.utils.WindowUtils;
import io.influx.proxima.view.loadingview.LoadingDialog;
import io.influx.proxima.view.popupview.LogInPopView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens for its own clicks and for the billing helper's purchase-update broadcast. The IabHelper
 * it uses sits in a static field, so it outlives one instance until onDestroy disposes it.
 */
public class PayActivity extends BaseAppActivity implements View.OnClickListener,
        IabBroadcastReceiver.IabBroadcastListener {

    // Paypal support
    public static final int REQUEST_CODE_PAYPAL_PAYMENT = 100; // paypal pay result
    /**
     * Request code for EditPaymentActivity; a RESULT_OK reply redraws the chosen mode from
     * StaticDeclare.MOD through fillMod().
     */
    private static final int request_payment_code = 101; // payment mod result
    /**
     * Request code for EditAddressActivity; RESULT_OK redraws StaticDeclare.SHIPPING_ADDRESS
     * through fillAddress().
     */
    private static final int request_address_code = 102; // address result
    /**
     * Read only by the PayPal branch of pay(). 0 charges a fixed 0.01 in the server's currency; 1
     * charges the server's price_total.
     */
    private int testMode = 1; // 1 real,  0 test
    private View rootView;
    private ImageButton leftmenu;
    private TextView titleView;
    private ImageButton rightmenu;
    /**
     * Number of start-up loads to wait for. onCreate starts it at 3 (pay modes, address, checkout)
     * and subtracts one for each part already known.
     */
    private int totalLoadTime = 3;
    /**
     * Count of finished start-up loads, raised once per checkInitOk() call.
     */
    private int loadTime = 0;
    private ListView listView;
    private RelativeLayout topBarBg;
    private View footerView, headerView;
    private TextView confirmButton;
    private TextView subtotalTv; // total price
    private TextView taxesTv;// total tax
    private TextView expressTv;// shipping price
    private TextView totalTv;// total price
    /**
     * Shared dialog for start-up loads and for the confirm and pay requests; checkInitOk(),
     * confirm() failures and pay()'s onFinally close it.
     */
    private LoadingDialog loading;
    /**
     * Parsed checkout reply. fillPrice() reads its subtotal, taxes, shipping and total, and sets
     * nothing while it is null.
     */
    private CheckOut checkOut;
    private PayListViewAdapter payListViewAdapter;
    /**
     * Items shown and bought. Filled from the "list" extra or from the selected cart rows, then
     * refreshed from the checkout reply.
     */
    private List<IndexProducts> mlist;
    /**
     * Enabled pay modes from the last getPayMode() reply.
     */
    private List<PayMode> plist;
    /**
     * Order id, from the "oid" extra for an existing order or from the confirm() reply. pay(), the
     * IAP payload and the order-detail screens all read it.
     */
    private String oid = null;
    private PaypalInfo paypalInfo;
    private TextView paymentEditBt;
    private TextView addressEditBt;
    /**
     * JSON of the product list from the last checkout reply. confirm() sends it and refuses to run
     * while it is empty.
     */
    private String strCJson;
    private TextView paymentCrediCardcardNo;
    private ImageView paymentCrediCardcardType;
    private TextView addressName;
    private TextView addressPhone;
    private TextView addressAddress;
    private ImageView paymentOtherIcon;
    private TextView paymentOtherName;
    private RelativeLayout paymentCrediCardLayout;
    private RelativeLayout paymentOtherLayout;
    /**
     * Built with this activity as its context. Reads the selected cart rows and rewrites the cart
     * after checkout or payment.
     */
    private CartDBService cartDBService = new CartDBService(this);
    private boolean isClean = true; //Is it needed to clear cart
    /**
     * Separate dialog that covers only the checkCart() request and is closed in its onFinally.
     */
    private LoadingDialog initLoading;

    // GooglePlay
    private static IabHelper mHelper = null; // google server handler
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Whether fillMod() has built a billing helper for the IAP mode on this screen.
     */
    private boolean IS_GOOGLE_INITED = false; // Is google inited
    /**
     * Created with the activity, so it posts to the main thread. onClick uses it to run the
     * confirm step after the click returns.
     */
    private Handler handler = new Handler();
    /**
     * Holds one SKU, the product id built in pay(). The inventory query and the purchase flow read
     * element 0.
     */
    private List<String> mAdditionalSkuList;
    /**
     * Details found for that SKU by the inventory query. While null, pay() runs the full setup
     * instead of launching a purchase directly.
     */
    private SkuDetails skuDetails;
    /**
     * Trade number from the IAP pay() reply. It is joined with oid into the purchase payload and
     * saved with the bill.
     */
    private String tradeNo = null;
    /**
     * Last key passed to initGooglePlay(), reused when it is later called with an empty key.
     */
    private String strBase64PKey = null;
    /**
     * Set to the mode once a CC or CCW payment has started; onResume acts on it only when it is
     * CCW.
     */
    private String strPayFailTag = null;

    /**
     * Builds the screen and starts each load it needs. Worked count: with the pay mode and the
     * address cached, no "msg" and no "oid", totalLoadTime drops from 3 to 1. Only checkOut() then
     * calls checkInitOk(), and loadTime 1 ≥ 1 reveals the content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_pay, null);
        setContentView(rootView);
        // Read before any load starts, because the branches below and the oid test at the end
        // depend on it.
        oid = getIntent().getStringExtra("oid");
        // Init UI
        initViews();
        // Init dialog
        loading = new LoadingDialog(this);
        // Init total loading waiting time
        totalLoadTime = 3;
        // Check Pay-Mode
        if (!TextUtils.isEmpty(StaticDeclare.MOD[0])) {
            // A mode is already chosen in StaticDeclare.MOD, so no request is made and one fewer
            // load is awaited.
            totalLoadTime--;
            fillMod();
        } else {
            // getPayMode() reports back through checkInitOk() on success or network error.
            getPayMode();
        }
        // Check Shipping Address
        if (StaticDeclare.SHIPPING_ADDRESS != null && TextUtils.isEmpty(getIntent().getStringExtra("msg"))) {
            totalLoadTime--;
            fillAddress();
        } else {
            getAddress();
        }
        // receive intent params
        if (getIntent().getStringExtra("list") != null) {
            // A passed list means a direct purchase, so paying later leaves the stored cart
            // untouched.
            isClean = false;
            StaticDeclare.directIndexProducts.clear();
            mlist = new ArrayList<>();
            try {
                // json
                JSONTokener jsonTokener = new JSONTokener(getIntent().getStringExtra("list"));
                LogUtils.i("getIntent().getStringExtra", "" + getIntent().getStringExtra("list"));
                // The extra must hold a JSON array of product objects. Any other shape throws into
                // the catch below and leaves mlist partly or wholly empty.
                JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
                // json to IndexProduct
                StringBuffer sb = new StringBuffer(512);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.optJSONObject(i);
                    IndexProducts order = new IndexProducts(job);
                    String id = order.getPid();
                    // Each product adds its pid, or its id when pid is empty. For items with pid
                    // "12" and with only id "15", the string grows to "12,15,".
                    if (TextUtils.isEmpty(id)) {

                        id = order.getId();
                    }
                    sb.append(id + ",");
                    mlist.add(order);
                }
                // Drops the trailing comma, so "12,15," becomes "12,15"; an empty array leaves an
                // empty string.
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.lastIndexOf(","));
                // Asks the server to re-check these products before they are shown.
                checkCart(sb.toString());

                // check price
                if (getIntent().getStringExtra("msg") != null) {
                    // A "msg" extra holds YourOrder JSON whose totals and address are shown as
                    // sent, each total with a "$" prefix.
                    String jsonMsg = getIntent().getStringExtra("msg");
                    YourOrder yourOrder = JsonUtils.getGson().fromJson(jsonMsg, YourOrder.class);
                    expressTv.setText("$" + yourOrder.getShipping_total());
                    taxesTv.setText("$" + yourOrder.getTaxes_total());
                    subtotalTv.setText("$" + yourOrder.getProduct_total());
                    totalTv.setText("$" + yourOrder.getPrice_total());
                    addressName.setText(yourOrder.getFirst_name() + " " + yourOrder.getLast_name());
                    addressPhone.setText(yourOrder.getPhone());
                    addressAddress.setText(yourOrder.getCity() + ", " + yourOrder.getState() + ", " + yourOrder.getCountry() + "\n" + yourOrder.getAddress());
                } else {
                    // Without "msg" the totals come from checkOut, which is still null here.
                    // fillPrice() sets no text until the checkout reply calls it again.
                    fillPrice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An existing order skips checkout: one fewer load is awaited and the address can no
        // longer be changed.
        if (!TextUtils.isEmpty(oid)) {
            totalLoadTime--;
            addressEditBt.setVisibility(View.GONE);
        } else {
            // With no oid, the checkout request counts as one of the awaited loads.
            checkOut();
        }
        // If every part was already known (total 0), the content shows at once; otherwise the
        // dialog stays until checkInitOk() reaches the total.
        if (loadTime < totalLoadTime) {
            loading.show();
        } else {
            findViewById(R.id.activity_pay_content_layout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Init UI
     */
    private void initViews() {
        // Binds the title bar, list, header and footer. The price, payment and address views all
        // live in the footer layout.
        leftmenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        titleView = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        rightmenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);
        topBarBg = (RelativeLayout) findViewById(R.id.in_title);
        // Clears the bar's padding and gives it a fixed 50 dp height, converted to pixels for the
        // device.
        topBarBg.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 50.0f));
        topBarBg.setLayoutParams(params);
        leftmenu.setImageResource(R.drawable.icon_back);
        leftmenu.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Payment");
        rightmenu.setVisibility(View.GONE);
        leftmenu.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.activity_pay_comfirm);
        confirmButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.activity_pay_list_view);
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_pay_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_pay_footer, null);
        subtotalTv = (TextView) footerView.findViewById(R.id.activity_pay_footer_subtotal_value);
        taxesTv = (TextView) footerView.findViewById(R.id.activity_pay_footer_taxes_value);
        expressTv = (TextView) footerView.findViewById(R.id.activity_pay_footer_express_value);
        totalTv = (TextView) footerView.findViewById(R.id.activity_pay_footer_total_value);
        // Payment section
        paymentEditBt = (TextView) footerView.findViewById(R.id.activity_pay_footer_payment_edit_bt);
        paymentEditBt.setText("");
        // The same "Change" text is appended to both the payment and the address edit buttons
        // after their text is cleared.
        SpannableString spanText = new SpannableString("Change");
        paymentEditBt.append(spanText);
        paymentCrediCardLayout = (RelativeLayout) footerView.findViewById(R.id.activity_pay_footer_payment_credi_card_layout);
        paymentCrediCardcardNo = (TextView) footerView.findViewById(R.id.activity_pay_footer_payment_credi_cardcard_no);
        paymentCrediCardcardType = (ImageView) footerView.findViewById(R.id.activity_pay_footer_payment_credi_cardcard_type);
        paymentOtherLayout = (RelativeLayout) footerView.findViewById(R.id.activity_pay_footer_payment_other_layout);
        paymentOtherIcon = (ImageView) footerView.findViewById(R.id.activity_pay_footer_payment_other_icon);
        paymentOtherName = (TextView) footerView.findViewById(R.id.activity_pay_footer_payment_other_name);
        // Address section
        addressEditBt = (TextView) footerView.findViewById(R.id.activity_pay_footer_address_edit_bt);
        addressName = (TextView) footerView.findViewById(R.id.activity_pay_footer_address_name);
        addressPhone = (TextView) footerView.findViewById(R.id.activity_pay_footer_address_phone);
        addressAddress = (TextView) footerView.findViewById(R.id.activity_pay_footer_address_address);
        addressEditBt.setText("");
        addressEditBt.append(spanText);
        // Load footer and header
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        paymentEditBt.setOnClickListener(this);
        addressEditBt.setOnClickListener(this);
    }

    /**
     * Fill address message
     */
    private void fillAddress() {
        // Repeats onCreate's test, so a later call, such as after the address editor returns,
        // never overwrites an address that came with the "msg" extra.
        if (StaticDeclare.SHIPPING_ADDRESS != null && TextUtils.isEmpty(getIntent().getStringExtra("msg"))) {
            addressName.setText(StaticDeclare.SHIPPING_ADDRESS.getFirst_name() + " " + StaticDeclare.SHIPPING_ADDRESS.getLast_name());
            addressPhone.setText(StaticDeclare.SHIPPING_ADDRESS.getPhone());
            addressAddress.setText(StaticDeclare.SHIPPING_ADDRESS.getCity() + ", " + StaticDeclare.SHIPPING_ADDRESS.getState() + ", " + StaticDeclare.SHIPPING_ADDRESS.getCountry() + "\n" + StaticDeclare.SHIPPING_ADDRESS.getAddress());
        }
    }

    /**
     * Confirm with an oid checks only the payment mode before pay(). Without one, the item list
     * must be non-empty, the user logged in, and both the address and payment checks must return
     * null before confirm() runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pay_comfirm:
                // checkShippingAddress gives null when complete, "all", or a field name that the
                // toast below puts into its message.
                String addrPrompt = StaticDeclare.checkShippingAddress(StaticDeclare.SHIPPING_ADDRESS);
                // checkCreditCardPay gives null when payment can go ahead, "mode" when none is
                // chosen, or "card" for an unsupported card type.
                String cardPrompt = StaticDeclare.checkCreditCardPay(StaticDeclare.MOD);

                // An existing order only needs to be paid
                if (!TextUtils.isEmpty(oid)) {
                    // A card result other than null, "mode" or "card" shows nothing and does not
                    // pay.
                    if (cardPrompt == null) {
                        loading.show();
                        pay();
                    } else if (cardPrompt.equals("mode")) {
                        ToastHelper.makeText(PayActivity.this, "Please select your payment mode", ToastHelper.LENGTH_SHORT).show();
                    } else if (cardPrompt.equals("card")) {
                        ToastHelper.makeText(PayActivity.this, "Sorry, only visa、master or jcb credit card be supported", ToastHelper.LENGTH_SHORT).show();
                    }
                    return;
                } else {
                    // An empty or missing item list stops here with a toast.
                    if (mlist != null && mlist.size() != 0) {

                    } else {
                        ToastHelper.makeText(this, "The shopping cart is empty.", ToastHelper.LENGTH_LONG).show();
                        return;
                    }
                }

                if (BasicUser.isLogin()) {
                    if (addrPrompt == null && cardPrompt == null) {
                        // Posted to the main handler, so the statistics call, the dialog and
                        // confirm() run after this click returns.
                        handler.post(new Runnable() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                // Statistics
                                CerseApi.eventSet(1, null, null);
                                loading.show();
                                // confirm() needs strCJson from a finished checkout; without it
                                // the user is asked to try again.
                                confirm();
                            }
                        });
                    } else {
                        if (cardPrompt != null && cardPrompt.equals("mode")) {
                            ToastHelper.makeText(PayActivity.this, "Please select your payment mode", ToastHelper.LENGTH_SHORT).show();
                        } else if (cardPrompt != null && cardPrompt.equals("card")) {
                            ToastHelper.makeText(PayActivity.this, "Sorry, only visa、master or jcb credit card be supported", ToastHelper.LENGTH_SHORT).show();
                        } else {
                            if (addrPrompt != null && addrPrompt.equals("all")) {
                                ToastHelper.makeText(PayActivity.this, "Please complete your address information", ToastHelper.LENGTH_SHORT).show();
                            } else {
                                ToastHelper.makeText(PayActivity.this, "Please fill " + addrPrompt + " and save address information", ToastHelper.LENGTH_SHORT).show();
                            }

                        }
                    }
                } else {
                    // Not logged in: the login popup shows and the window dims to 0.2 alpha. The
                    // loading dialog covers the login request, and onDismiss restores full
                    // opacity. The confirm itself is not repeated after login.
                    LogInPopView logInPopView = new LogInPopView(PayActivity.this);
                    logInPopView.show(rootView);
                    setBackgroundAlpha(0.2f);
                    logInPopView.setOnLogInListener(new LogInPopView.OnLogInListener() {
                        @Override
                        public void onStart() {
                            loading.show();
                        }

                        @Override
                        public void onSucceed() {

                        }

                        @Override
                        public void onFinish() {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    });
                    logInPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setBackgroundAlpha(1f);
                        }
                    });
                }
                break;
            case R.id.activity_pay_footer_payment_edit_bt:
                // Both editors return through onActivityResult, which redraws their section from
                // StaticDeclare on RESULT_OK.
                SwapHandle.startActivityForResult(this, EditPaymentActivity.class, request_payment_code);
                break;
            case R.id.activity_pay_footer_address_edit_bt:
                SwapHandle.startActivityForResult(this, EditAddressActivity.class, request_address_code);
                break;
            case R.id.ibtn_titlebar_leftmenu:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Clears the immediate-buy flag whenever the screen leaves view. checkOut() reads the flag
        // when its reply arrives and syncs the cart only while it is false.
        StaticDeclare.IMMEDIATELY_BUY = false;
        super.onStop();
    }

    /**
     * 结账
     */
    public void checkOut() {
        // 创建消费确认集合
        if (mlist == null || mlist.size() <= 0) {
            // With no passed list, the selected cart rows are used.
            mlist = cartDBService.querySeletedItems();
        }
        // Each item becomes a Confirm holding its id and amount, and the list is sent as Gson
        // JSON.
        List<Confirm> clist = new ArrayList<Confirm>();
        for (int i = 0; i < mlist.size(); i++) {
            Confirm confirm = new Confirm();
            confirm.setPid(mlist.get(i).getId());
            confirm.setAmount(mlist.get(i).getAmount());
            clist.add(confirm);
        }
        Gson gson = new Gson();
        String strJson = gson.toJson(clist);
        // On a JSON-object reply, the server's amounts and prices replace the local ones and the
        // list and totals are drawn. checkInitOk() is called only after the items are drawn or on
        // a network error.
        CerseApi.checkOut(strJson, new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("checkOut result=", result);
                if (!TextUtils.isEmpty(result)) {
                    if (result.startsWith("{") || result.startsWith("[")) {
                        JSONTokener jsonTokener;
                        try {
                            jsonTokener = new JSONTokener(result);
                            List<IndexProducts> checkList = new ArrayList<>();
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            checkOut = new CheckOut(jsonObject);
                            Gson gson = new Gson();
                            // The server's product list is serialised again so confirm() can send
                            // it and the loop below can read it as plain JSON.
                            strCJson = gson.toJson(checkOut.getMlist());
                            LogUtils.i("checkOut.json", "" + strCJson);
                            JSONTokener jsonTokeners = new JSONTokener(strCJson);
                            JSONArray jsonArray = (JSONArray) jsonTokeners.nextValue();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jb = jsonArray.getJSONObject(i);
                                // Matching is by id against each server pid; items the server did
                                // not return keep their local amount.
                                for (int j = 0; j < mlist.size(); j++) {
                                    if (TextUtils.equals(mlist.get(j).getId(), jb.optString("pid"))) {
                                        mlist.get(j).setAmount(jb.optString("amount"));
                                    }
                                }
                                IndexProducts ip = new IndexProducts();
                                ip.setId(jb.optString("pid"));
                                ip.setAmount(jb.optString("amount"));
                                ip.setPrice(jb.optString("price"));
                                checkList.add(ip);
                            }
                            // For cart purchases, the local cart is rewritten from the server list
                            // and reloaded. During an immediate buy, mlist keeps the passed items
                            // with updated amounts.
                            if (!StaticDeclare.IMMEDIATELY_BUY) {
                                // 同步购物车
                                cartDBService.syncCart(checkList);
                                // 更新界面
                                mlist = cartDBService.querySeletedItems();
                            }
                            // checkList is never null here. An empty server list means nothing can
                            // be bought, so the screen closes after a toast.
                            if (checkList != null && checkList.size() > 0) {
                                if (payListViewAdapter == null) {
                                    payListViewAdapter = new PayListViewAdapter(PayActivity.this, mlist);
                                    listView.setAdapter(payListViewAdapter);
                                } else {
                                    payListViewAdapter.update(mlist);
                                }
                                fillPrice();
                                checkInitOk();
                            } else {
                                ToastHelper.makeText(PayActivity.this, getString(R.string.activity_pay_goods_emtry), ToastHelper.LENGTH_LONG).show();
                                PayActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                ToastHelper.makeText(PayActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
                // A network error still counts as a finished load, so the content is revealed.
                checkInitOk();
            }
        });

    }

    /**
     * Fill price
     */
    private void fillPrice() {
        // freight
        float totalPrice = 0f;
        // Shipping per item is the base plus an extra charge for each unit after the first. With
        // base 5, plus 2 and amount 3, that is 5 + 2×2 = 9.
        for (IndexProducts p : mlist) {
            totalPrice += Float.parseFloat(p.getShipping_plus()) * (Integer.parseInt(p.getAmount()) - 1) + Float.parseFloat(p.getShipping_base());
        }
        try {
            // Shown totals come only from the checkout reply; any parse error leaves the earlier
            // text in place.
            if (checkOut != null) {
                subtotalTv.setText("$" + MathUtils.exactFloat(Float.valueOf(checkOut.getSubtotal()), 2));
                taxesTv.setText("$" + MathUtils.exactFloat(Float.valueOf(checkOut.getTaxes()), 2));
                expressTv.setText("$" + MathUtils.exactFloat(Float.valueOf(checkOut.getShipping()), 2));
                totalTv.setText("$" + MathUtils.exactFloat(Float.valueOf(checkOut.getTotal()), 2));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Verify product status
     */
    private void checkCart(String ids) {
        // Shows its own dialog and asks the server for current data on the comma-separated ids. On
        // result "1" it redraws mlist and shows any server message; the dialog closes in
        // onFinally.
        initLoading = new LoadingDialog(PayActivity.this);
        initLoading.show();
        LogUtils.i("checkCart", "ids = " + ids);
        CerseApi.updateProducts(ids, new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("updateProducts", "updateCart : " + result);
                if (!TextUtils.isEmpty(result)) {
                    if (result.startsWith("{") || result.startsWith("[")) {
                        try {
                            JSONTokener jsonTokener = new JSONTokener(result);
                            JSONObject jo = (JSONObject) jsonTokener.nextValue();
                            float totalPriceCheck = 0;
                            // Result "1" means the check passed; any other result only shows the
                            // server's msg, if there is one.
                            if (jo.has("result") && TextUtils.equals(jo.optString("result"), "1")) {
                                if (jo.has("ITEMS")) {
                                    JSONArray jsonArray = jo.optJSONArray("ITEMS");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        IndexProducts pro = new IndexProducts(jsonObject);
                                        float parseFloat = Float.parseFloat(pro.getShipping_plus());
                                        // Running sum per returned item: (amount − 1) ×
                                        // shipping_plus + shipping_base, with the amount taken
                                        // from mlist at the same index. The sum is only logged.
                                        totalPriceCheck = totalPriceCheck
                                                + (Integer.parseInt(mlist.get(i).getAmount()) - 1)
                                                * parseFloat
                                                + Float.parseFloat(pro.getShipping_base());
                                        LogUtils.i("totalPriceCheck", "pro.id = "
                                                + pro.getId()
                                                + "  totalPriceCheck = "
                                                + totalPriceCheck);
                                    }
                                    // 更新商品列表
                                    if (payListViewAdapter == null) {
                                        // The adapter shows mlist, not the server items; those are
                                        // read only for the shipping sum.
                                        payListViewAdapter = new PayListViewAdapter(PayActivity.this, mlist);
                                        listView.setAdapter(payListViewAdapter);
                                    } else {
                                        payListViewAdapter.update(mlist);
                                    }
                                }
                                if (jo.has("msg") && !TextUtils.isEmpty(jo.optString("msg"))) {
                                    ToastHelper.makeText(PayActivity.this, "" + jo.optString("msg"), ToastHelper.LENGTH_SHORT).show();
                                }
                            } else {
                                if (jo.has("msg") && !TextUtils.isEmpty(jo.optString("msg"))) {
                                    ToastHelper.makeText(PayActivity.this, "" + jo.optString("msg"), ToastHelper.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // A reply that parses badly, or whose fields fail to parse, shows a
                            // generic server error.
                            ToastHelper.makeText(PayActivity.this, "Server error, please try again.", ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
                        }

                    }

                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                ToastHelper.makeText(PayActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Runs after every answer or error, so the check's dialog never outlasts it
                initLoading.dismissLDialog();
            }
        });
    }

    /**
     * Get address
     */
    private void getAddress() {
        // Fetches the saved address and caches it in StaticDeclare.SHIPPING_ADDRESS when the reply
        // looks like JSON. It then draws the address and counts the load either way.
        CerseApi.requestShippingAddress(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("getAddress", "getAddress = " + result);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("msg"))) {
                }
                if (result != null) {
                    if (result.startsWith("{") || result.startsWith("[")) {
                        StaticDeclare.SHIPPING_ADDRESS = JsonUtils.getGson().fromJson(result, ShippingAddress.class);
                    }
                }
                // fillAddress() still skips drawing when a "msg" extra supplied the address.
                fillAddress();
                checkInitOk();
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                checkInitOk();
            }
        });

    }

    /**
     * Get payment way
     */
    private void getPayMode() {
        // Keeps the enabled modes (enable "1"), records a card number and the Play key from them,
        // and sets StaticDeclare.MOD from the mode marked default.
        CerseApi.payMode(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("getPayMode", "getPayMode = " + result);
                if (TextUtils.isEmpty(result)) {
                    ToastHelper.makeText(PayActivity.this, "Service error", ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
                }
                plist = new ArrayList<>();
                JSONTokener jsonTokener = new JSONTokener(result);
                try {
                    JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        PayMode payMode = new PayMode(jsonObject);
                        // Disabled modes are skipped entirely, so a disabled default never becomes
                        // MOD.
                        if (TextUtils.equals("1", payMode.getEnable())) {
                            plist.add(payMode);

                            // For the card mode, the masked number and brand icon are drawn at
                            // once; fillMod() redraws them when CC is the chosen mode.
                            if (payMode.getMode().equals("CC")) {
                                // setting card
                                if (payMode.getPaymentInfo() != null) {
                                    if (payMode.getPaymentInfo().getCardNo() != null) {
                                        // MOD[1] takes the saved card number even when CC is not
                                        // the default.
                                        StaticDeclare.MOD[1] = payMode.getPaymentInfo().getCardNo();
                                        paymentCrediCardcardNo.setText(getEncryptedCardNo(StaticDeclare.MOD[1]));
                                        String cardType = StaticDeclare.checkCreditCard(StaticDeclare.MOD[1]);
                                        if (cardType != null && cardType.equals("visa")) {
                                            paymentCrediCardcardType.setImageResource(R.drawable.support_visa);
                                        } else if (cardType != null && cardType.equals("master")) {
                                            paymentCrediCardcardType.setImageResource(R.drawable.support_master);
                                        } else if (cardType != null && cardType.equals("jcb")) {
                                            paymentCrediCardcardType.setImageResource(R.drawable.support_jcb);
                                        } else if (cardType != null && cardType.equals("amex")) {
                                            paymentCrediCardcardType.setImageResource(R.drawable.support_amex);
                                        } else if (cardType != null && cardType.equals("other")) {
                                            paymentCrediCardcardType.setImageResource(R.drawable.support_other);
                                        }
                                    }
                                }
                            } else if (TextUtils.equals("IAP", payMode.getMode())) {
                                // The Play key is kept both in StaticDeclare.GOOGLE_INIT_KEY,
                                // which fillMod() uses to build the billing helper, and in shared
                                // preferences under gp_server_key.
                                if (!TextUtils.isEmpty(payMode.getpKey())) {
                                    StaticDeclare.GOOGLE_INIT_KEY = payMode.getpKey();
                                    SharePerferenceUtils.saveData(PayActivity.this, "gp_server_key", payMode.getpKey());
                                }
                            }
                            // When several enabled modes are marked default, the last one in the
                            // reply wins.
                            if (payMode.getDefaultMode().equals("1")) {
                                if (payMode.getMode().equals("CC")) {
                                    StaticDeclare.MOD[0] = "CC";
                                    if (payMode.getPaymentInfo() != null) {
                                        StaticDeclare.MOD[1] = payMode.getPaymentInfo().getCardNo();
                                    }
                                } else if (payMode.getMode().equals("CCW")) {
                                    StaticDeclare.MOD[0] = "CCW";
                                } else if (payMode.getMode().equals("PP")) {
                                    StaticDeclare.MOD[0] = "PP";
                                } else if (payMode.getMode().equals("IAP")) {
                                    StaticDeclare.MOD[0] = "IAP";
                                }
                            }
                        }
                    }
                    // fillMod() must follow the loop because it reads MOD[0]. If no enabled
                    // default was found, MOD[0] keeps whatever it held before.
                    fillMod();
                    checkInitOk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // A network error counts as a finished load.
                checkInitOk();
            }
        });
    }

    /**
     * Record loading time, a failed load included, and show the page once every load has ended
     */
    private void checkInitOk() {
        // Worked count with totalLoadTime 2: the first call leaves loadTime 1 and the dialog up.
        // The second reaches 2, closes the dialog and shows the content. Any later call repeats
        // the reveal.
        loadTime++;
        if (loadTime >= totalLoadTime) {
            loading.dismissLDialog();
            findViewById(R.id.activity_pay_content_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirm to spend
     */
    private void confirm() {
        // Needs the product JSON from a finished checkout. The server answers result "1" with a
        // new oid, which pay() then uses.
        if (TextUtils.isEmpty(strCJson)) {
            ToastHelper.makeText(PayActivity.this, "Please try again.", ToastHelper.LENGTH_SHORT).show();
            return;
        }
        CerseApi.confirm(strCJson, new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("confirm", result);
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.has("result") && TextUtils.equals("1", jsonObject.optString("result"))) {
                        // The new oid replaces the field, so the following pay(), the IAP payload
                        // and the order screens all refer to this order.
                        oid = jsonObject.optString("oid");
                        pay();
                    } else {
                        // A failure closes the dialog that onClick opened; on success, pay()
                        // closes it in its onFinally.
                        loading.dismissLDialog();
                        ToastHelper.makeText(PayActivity.this, "" + jsonObject.optString("msg"), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading.dismissLDialog();
                    ToastHelper.makeText(PayActivity.this, "Server error, please try again.", ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                loading.dismissLDialog();
                ToastHelper.makeText(PayActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }

        });
    }

    /**
     * Show payment method
     */
    private void fillMod() {
        // Shows one of two footer layouts by MOD[0]: the card layout with masked number and brand
        // icon for CC, or the generic layout with icon and label for CCW, PP and IAP. Other values
        // leave both layouts as they were.
        if (StaticDeclare.MOD[0].equals("CC")) {
            paymentCrediCardLayout.setVisibility(View.VISIBLE);
            paymentOtherLayout.setVisibility(View.GONE);
            paymentCrediCardcardNo.setText(getEncryptedCardNo(StaticDeclare.MOD[1]));
            // A brand that checkCreditCard does not recognise (null) leaves the earlier icon in
            // place.
            String cardType = StaticDeclare.checkCreditCard(StaticDeclare.MOD[1]);
            if (cardType != null && cardType.equals("visa")) {
                paymentCrediCardcardType.setImageResource(R.drawable.support_visa);
            } else if (cardType != null && cardType.equals("master")) {
                paymentCrediCardcardType.setImageResource(R.drawable.support_master);
            } else if (cardType != null && cardType.equals("jcb")) {
                paymentCrediCardcardType.setImageResource(R.drawable.support_jcb);
            } else if (cardType != null && cardType.equals("other")) {
                paymentCrediCardcardType.setImageResource(R.drawable.support_other);
            }
        } else if (StaticDeclare.MOD[0].equals("CCW")) {
            paymentCrediCardLayout.setVisibility(View.GONE);
            paymentOtherLayout.setVisibility(View.VISIBLE);
            paymentOtherIcon.setImageResource(R.drawable.cart_paypal_card);
            paymentOtherName.setText("Paypal Credit Card");
        } else if (StaticDeclare.MOD[0].equals("PP")) {
            paymentCrediCardLayout.setVisibility(View.GONE);
            paymentOtherLayout.setVisibility(View.VISIBLE);
            paymentOtherIcon.setImageResource(R.drawable.cart_paypal);
            paymentOtherName.setText("Paypal Pay Online");
        } else if (StaticDeclare.MOD[0].equals("IAP")) {
            // Is google inited?
            if (!IS_GOOGLE_INITED && !TextUtils.isEmpty(StaticDeclare.GOOGLE_INIT_KEY)) {
                // The helper is built here from the key that getPayMode() stored; setup and
                // purchase wait until pay() asks for them.
                initGooglePlay(StaticDeclare.GOOGLE_INIT_KEY);
                IS_GOOGLE_INITED = true;
            } else {
                // Reached when the helper was already built or no key is known. It clears the
                // flag, so the next IAP display builds a fresh helper if a key is then present.
                IS_GOOGLE_INITED = false;
            }
            paymentCrediCardLayout.setVisibility(View.GONE);
            paymentOtherLayout.setVisibility(View.VISIBLE);
            paymentOtherIcon.setImageResource(R.drawable.cart_google_play);
            paymentOtherName.setText("Google Pay Online");
        }
    }


    /**
     * Get the masked card number
     *
     * @param cardNo Card of complete code
     * @return Masked card number or a hint text
     */
    private String getEncryptedCardNo(String cardNo) {
        // Keeps only the last four digits, so a 16-digit number ending 1234 becomes "**** 1234".
        // An empty number, or one checkCreditCard does not recognise, gives a hint text instead.
        if (TextUtils.isEmpty(cardNo)) {
            return "Credit card number is null";
        } else {
            if (StaticDeclare.checkCreditCard(cardNo) != null) {
                return "**** " + cardNo.substring(cardNo.length() - 4, cardNo.length());
            } else {
                return "Invalid credit card number";
            }
        }
    }


    // google pay will call back method
    IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        // Billing setup result: failure sends the user to the order list. Success registers for
        // purchase-update broadcasts and queries the inventory for the single SKU in
        // mAdditionalSkuList.
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                payFailIntoOrder();
                LogUtils.d("GPLAY", "Setup failed.");
                return;
            } else {
                LogUtils.d("GPLAY", "Setup finished.");
            }
            // Stops if onDestroy has already disposed the helper.
            if (mHelper == null)
                return;
            // The receiver is kept in a field so onDestroy can unregister it.
            mBroadcastReceiver = new IabBroadcastReceiver(PayActivity.this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            registerReceiver(mBroadcastReceiver, broadcastFilter);
            LogUtils.d("GPLAY", "Setup successful. Querying inventory.");
            mHelper.queryInventoryAsync(true, mAdditionalSkuList, mQueryInventoryFinishedListener);
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success, any purchase of this SKU still owned from before is saved, reported and
        // consumed. A new purchase is then launched with request code 10001 and a payload of
        // tradeNo, a separator and oid.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                LogUtils.d("GPLAY", "result error");
                ToastHelper.makeText(PayActivity.this, getString(R.string.toast_network_error), 1000).setIcon(R.drawable.toast_unhappy_face).show();
            } else if (mAdditionalSkuList.size() == 0) {

            } else {
                try {
                    skuDetails = inventory.getSkuDetails(mAdditionalSkuList.get(0));
                    if (skuDetails != null) {
                        LogUtils.d("GPLAY", "skuDetails.toString() = " + skuDetails.toString());
                        // Play will not sell an owned managed product again until it is consumed,
                        // so a leftover purchase is consumed before the new flow.
                        Purchase purchase = inventory.getPurchase(mAdditionalSkuList.get(0));
                        if (purchase != null) {
                            LogUtils.d("GPLAY", "purchase 进行消耗");
                            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                // The payload splits back into trade number and order id: "T9",
                                // the separator and "55" give ["T9", "55"].
                                String[] list = purchase.getDeveloperPayload().split("--influx--");
                                saveSPBillData(purchase.getSignature(), purchase.getOriginalJson(), list[0], list[1]);
                                callbackToServer(purchase.getSignature(), purchase.getOriginalJson(), list[0], list[1]);
                            }
                            // Consume the purchase still owned
                            mHelper.consumeAsync(purchase, null);
                        }
                    }
                } catch (Exception e) {

                }
                // The new payload ties this purchase to the current trade number and oid, which
                // the consume step later splits back out.
                try {
                    // Set an extra parameter service callback
                    String strExtraData = tradeNo + "--influx--" + oid;
                    // Take a pay
                    mHelper.launchPurchaseFlow(PayActivity.this,
                            mAdditionalSkuList.get(0),
                            10001, mPurchaseFinishedListener, strExtraData);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Purchase result: a failure shows the billing message. A success is consumed first, then
     * saved locally and reported with the trade number and oid from its payload.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if (result.isFailure()) {
                LogUtils.d("GPLAY", "OnIabPurchaseFinishedListener error = " + result.getMessage() + " response==" + result.getResponse());
                ToastHelper.makeText(PayActivity.this, "" + result.getMessage(), 1000).setIcon(R.drawable.toast_unhappy_face).show();
            } else {
                // Consume the purchase, then report it to the server
                mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // The helper may have been disposed while the consume was running.
                        if (mHelper == null)
                            return;
                        if (result.isSuccess()) {
                            LogUtils.d("GPLAY", "Consumption successful. Provisioning.");
                            // A purchase without a payload is consumed but not reported here.
                            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                String[] list = purchase.getDeveloperPayload().split("--influx--");
                                saveSPBillData(purchase.getSignature(), purchase.getOriginalJson(), list[0], list[1]);
                                callbackToServer(purchase.getSignature(), purchase.getOriginalJson(), list[0], list[1]);
                            }
                        } else {
                            LogUtils.d("GPLAY", "Error while consuming: " + result);
                        }
                    }
                });
            }
        }
    };

    /**
     * 初始化GooglePlay
     */
    private void initGooglePlay(String base64EncodedPublicKey) {
        // Any earlier helper is disposed before a new one replaces it.
        if (mHelper != null)
            mHelper.dispose();
        try {
            // An empty key falls back to the key from the previous call.
            if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
                strBase64PKey = base64EncodedPublicKey;
                mHelper = new IabHelper(this, base64EncodedPublicKey);
            } else {
                mHelper = new IabHelper(this, strBase64PKey);
            }
            // Debug logging follows the app-wide log switch.
            mHelper.enableDebugLogging(BasicAppInfo.getInstance().isOpenLog());
        } catch (Exception e) {

        }


    }

    /**
     * 启动google play
     */
    private void setupGooglePlay() {
        // With no helper (fillMod() never built one), payment cannot start, so the user goes to
        // the order list. Otherwise setup runs asynchronously and continues in
        // mIabSetupFinishedListener.
        if (mHelper == null) {
            ToastHelper.makeText(this, "without     private List<String> mAdditionalSkuList;\n" +
                    "play server", 2500).show();
            payFailIntoOrder();
        } else {
            LogUtils.d("GPLAY", "Starting setup.");
            try {
                mHelper.startSetup(mIabSetupFinishedListener);
            } catch (Exception e) {
                ToastHelper.makeText(this, "GooglePlay Server Error", 1000).show();
                payFailIntoOrder();
            }
        }
    }

    /**
     * 保存账单到本地
     */
    private void saveSPBillData(String strDataSignature, String strPurchaseData, String strTradeNo, String strOid) {
        // Writes the four purchase values to shared preferences under fixed keys. The server
        // callbacks overwrite them with empty strings once the reply has result and msg, so
        // non-empty values mark a report that got no such answer.
        SharePerferenceUtils.saveData(this, "iba_signature", strDataSignature);
        SharePerferenceUtils.saveData(this, "iba_purchase", strPurchaseData);
        SharePerferenceUtils.saveData(this, "iba_tradeno", strTradeNo);
        SharePerferenceUtils.saveData(this, "iba_oid", strOid);
    }

    /**
     * Purchase-update broadcasts are only logged; purchases are handled through the listeners
     * above.
     */
    @Override
    public void receivedBroadcast() {
        LogUtils.d("GPLAY", "receivedBroadcast");
    }

    /**
     * Disposes and clears the static helper, so listeners that check mHelper stop. Also
     * unregisters the broadcast receiver if setup registered it, and closes the loading dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        if (loading != null) {
            loading.dismissLDialog();
        }
    }

    /**
     * Sends oid and StaticDeclare.MOD to the server, then starts the mode's payment: the PayPal
     * screen, a card page in a popup, a browser page, or a Play purchase. A reply with result "0"
     * only shows its msg. Any other reply goes on to the mode branch, where CC and CCW also
     * require result "1".
     */
    public void pay() {
        CerseApi.pay(oid, StaticDeclare.MOD, new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("pay", result);
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.has("result") && TextUtils.equals(jsonObject.optString("result"), "0")) {
                        ToastHelper.makeText(PayActivity.this, "" + jsonObject.optString("msg"), 1000).show();
                    } else {
                        if (TextUtils.equals("PP", StaticDeclare.MOD[0])) {
                            // For PayPal, the reply supplies the pid for PaypalUtils.init, plus
                            // the total, currency, description and trade number.
                            paypalInfo = new PaypalInfo(jsonObject);
                            LogUtils.i("intent paypal", "pid=" + paypalInfo.getPid() + "price=" + paypalInfo.getPrice_total() + "currency=" + paypalInfo.getCurrency() + "description" + paypalInfo.getDescription());
                            PayPalConfiguration config = PaypalUtils.init(paypalInfo.getPid());
                            PayPalPayment thingToBuy = null;

                            if (testMode == 0) {
                                thingToBuy = new PayPalPayment(new BigDecimal("0.01"),
                                        paypalInfo.getCurrency(), paypalInfo.getDescription(),
                                        PayPalPayment.PAYMENT_INTENT_SALE);
                            } else if (testMode == 1) {
                                // BigDecimal is built from the server's text, so a total such as
                                // "12.50" keeps its exact decimal value.
                                thingToBuy = new PayPalPayment(new BigDecimal(paypalInfo.getPrice_total()),
                                        paypalInfo.getCurrency(), paypalInfo.getDescription(),
                                        PayPalPayment.PAYMENT_INTENT_SALE);
                            }
                            // invoice_number
                            thingToBuy.invoiceNumber(paypalInfo.getTrade_no());

                            // The result comes back to onActivityResult under
                            // REQUEST_CODE_PAYPAL_PAYMENT.
                            Intent intent = new Intent(PayActivity.this, PaymentActivity.class);
                            intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, config);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                            startActivityForResult(intent, REQUEST_CODE_PAYPAL_PAYMENT);
                        } else if (TextUtils.equals("CC", StaticDeclare.MOD[0])) {
                            if (jsonObject.has("result") && TextUtils.equals("1", jsonObject.optString("result"))) {
                                // For cart purchases, the cart is synced and pushed to the server
                                // as soon as the card payment is accepted, before verification.
                                if (isClean) {
                                    // Sync database to clear cart
                                    cartDBService.syncCart(null);
                                    // Updata cart to Service
                                    updataCartTS();
                                }
                                // Marks the card path; onResume acts only on CCW.
                                strPayFailTag = "CC";
                                String strUrl = jsonObject.optString("payment_url");
                                // The payment page opens in a popup while the order details screen
                                // starts with a pending-verification note.
                                WindowUtils.showPopupWindow(PayActivity.this, strUrl);

                                SwapParamBean sb = new SwapParamBean("oid", oid);
                                SwapParamBean sb2 = new SwapParamBean("from", Integer.valueOf(1));
                                SwapParamBean sb3 = new SwapParamBean("cc", "Payment pending verification.");
                                SwapHandle.startActivity(PayActivity.this, OrderDetailsActivity.class, sb, sb2, sb3);
                            }
                        } else if (TextUtils.equals("CCW", StaticDeclare.MOD[0])) {
                            if (jsonObject.has("result") && TextUtils.equals("1", jsonObject.optString("result"))) {
                                strPayFailTag = "CCW";
                                // The page opens in the in-app browser. Coming back here triggers
                                // onResume, which goes to the order list because the tag is CCW.
                                BrowserParams bp = new BrowserParams(jsonObject.optString("payment_page"));
                                SwapParamBean spb = new SwapParamBean("browser_param", bp);
                                SwapHandle.startActivity(PayActivity.this, BrowserActivity.class, spb);
                            }
                        } else if (TextUtils.equals("IAP", StaticDeclare.MOD[0])) {
                            // The Play product id is the app package name, an underscore and the
                            // server's productvalue; productvalue "p499" gives the package name
                            // followed by "_p499".
                            String strProductId = BasicAppInfo.getInstance().getAppPackageName() + "_" + jsonObject.optString("productvalue");
                            final String testProductId = "io.influx.proxima_price4.99";
                            // Stored before setup so the purchase payload built later includes it.
                            tradeNo = jsonObject.optString("trade_no");
                            LogUtils.i("strProductId", "strProductId = " + strProductId);
                            LogUtils.i("testProductId", "testProductId = " + testProductId);
                            // With no SKU list or details yet, this builds the one-item list,
                            // saves the product id and runs setup, which queries the inventory and
                            // then launches the purchase. Once details are known, later payments
                            // launch at once on a worker thread.
                            if (mAdditionalSkuList == null || skuDetails == null) {
                                mAdditionalSkuList = new ArrayList<String>();
                                mAdditionalSkuList.add(strProductId);
                                SharePerferenceUtils.saveData(PayActivity.this, "gp_server_productId", strProductId);
                                setupGooglePlay();
                            } else {

                                // launchPurchaseFlow runs off the main thread here, while the
                                // setup path calls it from the inventory listener.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        SharePerferenceUtils.saveData(PayActivity.this, "gp_server_productId", strProductId);
                                        // Same payload format as the setup path: trade number,
                                        // separator, oid.
                                        String strExtraData = tradeNo + "--influx--" + oid;
                                        mHelper.launchPurchaseFlow(PayActivity.this,
                                                mAdditionalSkuList.get(0),
                                                10001, mPurchaseFinishedListener, strExtraData);
                                    }
                                }).start();

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Runs after any reply or error and closes the dialog opened by onClick or
                // confirm().
                loading.dismissLDialog();
            }

            @Override
            public void onErrorMainThread(Exception e) {
                // Only a toast; onFinally still closes the dialog.
                ToastHelper.makeText(PayActivity.this, getString(R.string.toast_network_error), 1000).setIcon(R.drawable.toast_unhappy_face).show();
            }

        });
    }

    /**
     * Pay fail, into order page
     */
    private void payFailIntoOrder() {
        // Opens the order list and finishes each activity in BasicAppCompatActivity.activityList
        // whose class is not IndexActivity.
        SwapHandle.startActivity(PayActivity.this, YourOrderActivity.class);
        for (Activity ac : BasicAppCompatActivity.activityList) {
            if (!ac.getClass().getName().equals(IndexActivity.class.getName())) {
                ac.finish();
            }
        }
    }

    /**
     * After a successful payment show loading, disable confirming and clear the cart if needed.
     */
    private void payCompleteShow() {
        // The handler uses the calling thread's looper (the main thread in onActivityResult), so
        // the dialog and button change run after the current result handling.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                loading.show();
                confirmButton.setEnabled(false);
                if (isClean) {
                    // Sync database to clear cart
                    cartDBService.syncCart(null);
                    // Updata cart to Service
                    updataCartTS();
                }
            }
        });
    }

    @Override
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole window: 0.2 dims it behind the login popup and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code. The two editors redraw on RESULT_OK, and PayPal results lead to
        // order details or the order list. Any other code is offered to the billing helper before
        // the default handling.
        if (requestCode == request_payment_code) {// payment code
            if (resultCode == Activity.RESULT_OK) {
                fillMod();
            }
        } else if (requestCode == request_address_code) {// address code
            if (resultCode == Activity.RESULT_OK) {
                fillAddress();
            }
        } else if (requestCode == REQUEST_CODE_PAYPAL_PAYMENT) {
            // RESULT_OK alone does not decide success; the confirmation extra below does.
            if (resultCode == Activity.RESULT_OK) {
                payCompleteShow();
                // If 'getPaymentConfirmation' equals null, means failure.
                // And the reason can’t be known. So convenient to check and handle these failed transactions to wait or cancel
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                // A confirmation opens the order details with from=1 and closes this screen.
                if (confirm != null) {
                    ToastHelper.makeText(PayActivity.this, "Success!", 1000).show();
                    Class<OrderDetailsActivity> c = OrderDetailsActivity.class;
                    SwapParamBean sb = new SwapParamBean("oid", oid);
                    SwapParamBean sb2 = new SwapParamBean("from", Integer.valueOf(1));
                    SwapHandle.startActivity(PayActivity.this, c, sb, sb2);
                    PayActivity.this.finish();
                    LogUtils.i("paypal", "支付成功");
                } else {
                    ToastHelper.makeText(PayActivity.this, "pay fail", 1000).show();
                    LogUtils.i("paypal", "失败1");
                    payFailIntoOrder();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled PayPal payment also goes to the order list.
                LogUtils.i("paypal", "取消");
                payFailIntoOrder();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                LogUtils.i("paypal", "失败2");
                payFailIntoOrder();
            }

        } else {
            // Only results the helper reports as handled have their billing extras read; the rest
            // fall through to the default handling.
            if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
                if (data != null) {
                    // A non-empty signature marks a finished purchase. Its data are saved locally
                    // before the server report, so they stay stored if the report fails.
                    String strDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    if (!TextUtils.isEmpty(strDataSignature)) {
                        payCompleteShow();
                        LogUtils.d("GPLAY", "onActivityResult handled by IABUtil. -- Data signature = " + strDataSignature);
                        String strPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        LogUtils.d("GPLAY", "onActivityResult handled by IABUtil. -- Data purchase = " + strPurchaseData);
                        saveSPBillData(strDataSignature, strPurchaseData, tradeNo, oid);
                        completeAndCallbackToServer(strDataSignature, strPurchaseData, tradeNo, oid);
                    } else {
                        payFailIntoOrder();
                    }
                } else {
                    payFailIntoOrder();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Report the purchase to the server, then open the order details
     */
    private void completeAndCallbackToServer(String strDataSignature, String strPurchaseData, String strTradeNo, String strOid) {
        // Sends the signature, the Base64 of the purchase JSON, mode IAP, the trade number and
        // oid. Any parsed reply opens the order details and closes this screen, but the saved bill
        // is cleared only when the reply has both result and msg. A network error goes to the
        // order list and keeps the saved bill.
        CerseApi.payPurchase(strDataSignature, Base64.encodeToString(strPurchaseData.getBytes(), Base64.DEFAULT), "IAP", strTradeNo, strOid, new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("payPurchase", "payPurchase = " + result);
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.has("result") && TextUtils.equals(jsonObject.optString("result"), "0")) {
                    }
                    if (jsonObject.has("result") && jsonObject.has("msg")) {
                        saveSPBillData("", "", "", "");
                        SharePerferenceUtils.saveData(PayActivity.this, "gp_server_productId", "");
                    }
                    SwapParamBean sb = new SwapParamBean("oid", oid);
                    SwapParamBean sb2 = new SwapParamBean("from", Integer.valueOf(1));
                    SwapHandle.startActivity(PayActivity.this, OrderDetailsActivity.class, sb, sb2);
                    PayActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the reply is not a JSON object, a plain text search for the result and
                    // msg keys decides whether to clear and move on; otherwise only a toast is
                    // shown.
                    if (result.indexOf("\"result\":") != -1 && result.indexOf("\"msg\":") != -1) {
                        saveSPBillData("", "", "", "");
                        SharePerferenceUtils.saveData(PayActivity.this, "gp_server_productId", "");
                        SwapParamBean sb = new SwapParamBean("oid", oid);
                        SwapParamBean sb2 = new SwapParamBean("from", Integer.valueOf(1));
                        SwapHandle.startActivity(PayActivity.this, OrderDetailsActivity.class, sb, sb2);
                        PayActivity.this.finish();
                    } else {
                        ToastHelper.makeText(PayActivity.this, "server error", 1000).show();
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                payFailIntoOrder();
            }


        });
    }

    /**
     * 如果成功进行回调
     */
    private void callbackToServer(String strDataSignature, String strPurchaseData, String strTradeNo, String strOid) {
        // Same report as completeAndCallbackToServer but with no navigation. The billing listeners
        // use it, and it only clears the saved bill when the server answers with result and msg.
        CerseApi.payPurchase(strDataSignature, Base64.encodeToString(strPurchaseData.getBytes(), Base64.DEFAULT), "IAP", strTradeNo, strOid, new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("payPurchase", "payPurchase = " + result);
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.has("result") && jsonObject.has("msg")) {
                        saveSPBillData("", "", "", "");
                        SharePerferenceUtils.saveData(PayActivity.this, "gp_server_productId", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The text fallback clears the four bill values only.
                    if (result.indexOf("\"result\":") != -1 && result.indexOf("\"msg\":") != -1) {
                        saveSPBillData("", "", "", "");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the CCW payment page goes to the order page
        if (TextUtils.equals(strPayFailTag, "CCW")) {
            // Coming back after the CCW payment page opened sends the user to the order list; the
            // tag is not cleared here.
            payFailIntoOrder();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);

        }
    }

    /**
     * Updata cart
     */
    private void updataCartTS() {
        // Pushes the current cart to the server as Confirm JSON, or as an empty string for an
        // empty cart; the reply is only logged.
        CerseApi.updataCartToService(getCartJsonString(), new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("updataCartToService", "" + result);
                if (!TextUtils.isEmpty(result) && !result.startsWith("{") && result.startsWith("[")) {
                }
            }
        });
    }

    /**
     * Getting cart json_string
     */
    private String getCartJsonString() {
        List<IndexProducts> updataCartList = cartDBService.queryCart(null);
        String s;
        // Built from every row queryCart(null) returns. An empty result gives an empty string
        // rather than a JSON array.
        if (updataCartList.size() > 0) {
            List<Confirm> clist = new ArrayList<Confirm>();
            for (int i = 0; i < updataCartList.size(); i++) {
                Confirm confirm = new Confirm();
                confirm.setPid(updataCartList.get(i).getId());
                confirm.setAmount(updataCartList.get(i).getAmount());
                clist.add(confirm);
            }
            Gson gson = new Gson();
            s = gson.toJson(clist);
        } else {
            s = "";
        }
        return s;
    }


    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    /**
     * Declares the three String extras this screen reads (oid, list and msg), each with false as
     * the bean's last argument.
     */
    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<>();
        list.add(new SwapDeclareBean("oid", String.class, false));
        list.add(new SwapDeclareBean("list", String.class, false));
        list.add(new SwapDeclareBean("msg", String.class, false));
        return list;
    }
}
