/*
 * An Android activity that hosts four fragment tabs and runs the app's startup work. onCreate
 * first shows a maintenance notice and ends the process if the init data is not JSON, then builds
 * the tabs, syncs the local cart with the server once when it is empty, and loads the shipping
 * address into a static holder. onResume rebinds the user tab to the login state, refreshes the
 * cart and red-dot hints, and retries a pending purchase report. That retry runs in a fixed chain:
 * billing setup, then an inventory query, then saving and posting the purchase to the server, then
 * consuming it. cartDBService, indexFragment and mHelper are shared across these callbacks.
 */
package io.influx.proxima.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicUser;
import io.influx.library.custom.adpush.AdPushPopupController;
import io.influx.library.initial.InitCallBack;
import io.influx.library.initial.Initial;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.fragment.FeaturedFragment;
import io.influx.proxima.fragment.IndexFragment;
import io.influx.proxima.fragment.MoreFragment;
import io.influx.proxima.fragment.UserFragment;
import io.influx.proxima.googlepay.IabBroadcastReceiver;
import io.influx.proxima.googlepay.IabHelper;
import io.influx.proxima.googlepay.IabResult;
import io.influx.proxima.googlepay.Inventory;
import io.influx.proxima.googlepay.Purchase;
import io.influx.proxima.googlepay.SkuDetails;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.model.ShippingAddress;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.AlarmUtils;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.view.CoverView;
import io.influx.proxima.view.FragmentTabHost;
import io.influx.proxima.view.loadingview.LoadingDialog;
import io.influx.proxima.view.popupview.LogInPopView;
import io.influx.proxima.view.popupview.LoginSuccessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首页Activity
 */

public class IndexActivity extends BaseAppActivity {
    /**
     * Page name passed to reportAndDrawPoints for each of the three tab overlays.
     */
    private static final String PAGE = "IndexActivity";

    private FragmentTabHost mTabHost;  // 底部TabHost
    private IndexFragment indexFragment;
    private View vRedDot;
    private View rootView;
    /**
     * Overlay on the user tab; its click listener is replaced whenever the login state is
     * re-checked.
     */
    private CoverView userTab;
    /**
     * Reloaded from the database in onResume and in syncCartS, so it holds whatever the last query
     * returned.
     */
    private List<IndexProducts> cartList;
    private CartDBService cartDBService;
    private LoadingDialog loading;
    /**
     * Handles only what == 10, which onCreate sends 500 ms after start when the first-login flag
     * is set. It shows the login-success dialog and dims the window to 0.2; dismissing the dialog
     * restores it to 1. Any exception is printed and swallowed, so a failure here leaves the
     * activity running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                try {
                    final LoginSuccessDialog lsDialog = new LoginSuccessDialog(IndexActivity.this);
                    lsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lsDialog.dismiss();
                        }
                    });
                    lsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setBackgroundAlpha(1f);
                        }
                    });
                    lsDialog.show();
                    IndexActivity.this.setBackgroundAlpha(0.2f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in rootView because the login popup uses it as its anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_index,null);
        setContentView(rootView);
        // InitialCallback.execute is empty, so the super call adds nothing; all work is in this
        // override.
        Initial.initAsyncData(null, new InitialCallback() {
            @Override
            public void execute(String result) {
                super.execute(result);
                LogUtils.i("initAsyncData result=" + result);
                // A result counts as valid only if it is non-empty and starts with "{" or "["; for
                // example, "" or "error" both bring up the notice.
                if((TextUtils.isEmpty(result) || (!result.startsWith("{") && !result.startsWith("[")))){
                    AlertDialog alertDialog = new AlertDialog.Builder(IndexActivity.this)
                            .setTitle("Notice")
                            .setMessage("Sorry.The server is under maintenance, please visit again few hours later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    // Outside touches are disabled, but any dismissal, including the OK button,
                    // ends the whole process.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }
            }
        });
        AdPushPopupController.popupAdController();   //  启动广告 or 官方push 弹窗
        AlarmUtils.setAlarmToDoIt(this);
        LogUtils.i("AlarmUtils","开启通知");
        // cartDBService and loading must exist before initView, because initTabs calls syncCartS,
        // which reads the cart database, and the login popup shows loading.
        cartDBService = new CartDBService(this);
        loading = new LoadingDialog(this);
        initView();
        // The same key is declared in getDeclares with a default of false.
        boolean isFirst = getIntent().getBooleanExtra("isFirstLogInOrRegister",false);
        if (isFirst) {
            handler.sendEmptyMessageDelayed(10,500);
        }
        // Runs on every create, independent of the cart sync.
        getAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on each resume because login may have changed on another screen.
        if(BasicUser.isLogin()){
            setUserTabOnClickListener(true);
        }else{
            setUserTabOnClickListener(false);
        }
        cartList = cartDBService.queryCart(null);
        // Any cart rows shake the index fragment's button; the fragment may still be null, which
        // is why it is checked.
        if (cartList.size() > 0 && indexFragment != null) indexFragment.shakeButton();
        // push_msgboard is read as an Integer count that defaults to 0. INVISIBLE keeps the dot's
        // layout space when it is hidden.
        if((Integer)SharePerferenceUtils.getData(this, "push_msgboard",0) > 0){
            vRedDot.setVisibility(View.VISIBLE);
        }else{
            vRedDot.setVisibility(View.INVISIBLE);
        }
        /** --------------  后台没处理成功的时候 继续处理  -------- */
        String strKey = (String) SharePerferenceUtils.getData(IndexActivity.this, "gp_server_key", "");
        String strProductId = (String) SharePerferenceUtils.getData(IndexActivity.this, "gp_server_productId", "");
        // Both values are present only while a purchase report has not been acknowledged.
        // completeAndCallbackToServer2 clears the product id, so later resumes skip this block.
        if(!(TextUtils.isEmpty(strKey) || TextUtils.isEmpty(strProductId))){
            // The list holds exactly one SKU, and the inventory listener reads only index 0.
            mAdditionalSkuList = new ArrayList<String>();
            mAdditionalSkuList.add(strProductId);
            initGooglePlay(strKey);
        }
    }

    private void initView() {
        initTabs();
        // vRedDot must be found here, in onCreate, because onResume uses it right afterwards.
        vRedDot = findViewById(R.id.view_tab_reddot);
    }

    /**
     * The order of the addTab calls sets the tab indices: 0 index, 1 featured, 2 user, 3 more.
     * setCurrentTab(2) elsewhere therefore opens UserFragment.
     */
    private void initTabs() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        View tabIndex = getLayoutInflater().inflate(R.layout.view_tabhost_button_index, null);
        View tabUser = getLayoutInflater().inflate(R.layout.view_tabhost_button_user, null);
        View tabMore = getLayoutInflater().inflate(R.layout.view_tabhost_button_more, null);
        View tabFeatured = getLayoutInflater().inflate(R.layout.view_tabhost_button_featured, null);

        mTabHost.addTab(mTabHost.newTabSpec("tabIndex").setIndicator(tabIndex), IndexFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tabFeatured").setIndicator(tabFeatured), FeaturedFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tabUser").setIndicator(tabUser), UserFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tabMore").setIndicator(tabMore), MoreFragment.class, null);
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        CoverView homeTab = (CoverView) findViewById(R.id.index_act_home_tab);
        userTab = (CoverView) findViewById(R.id.index_act_user_tab);
        CoverView moreTab = (CoverView) findViewById(R.id.index_act_more_tab);
        // These tags identify each overlay to reportAndDrawPoints.
        homeTab.setTag("index_act_home_tab");
        userTab.setTag("index_act_user_tab");
        moreTab.setTag("index_act_more_tab");
        reportAndDrawPoints(homeTab, PAGE, "");
        reportAndDrawPoints(userTab, PAGE, "");
        reportAndDrawPoints(moreTab, PAGE, "");
        // Starts in the logged-out mode; onResume then binds the real state.
        setUserTabOnClickListener(false);
        // May return null if the fragment is not attached yet, so every use is null-checked.
        this.indexFragment = (IndexFragment)getSupportFragmentManager().findFragmentByTag("tabIndex");
        syncCartS();
    }

    /**
     * When logged in, a tap switches to tab 2. When logged out, a tap opens the login popup over
     * rootView and dims the window; the loading dialog spans onStart to onFinish. Dismissing the
     * popup restores full alpha.
     */
    private void setUserTabOnClickListener(boolean isLogin){
        if(isLogin){
            userTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabHost.setCurrentTab(2);
                }
            });
        }else{
            userTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LogInPopView logInPopView = new LogInPopView(IndexActivity.this);
                    logInPopView.show(rootView);
                    setBackgroundAlpha(0.2f);
                    logInPopView.setOnLogInListener(new LogInPopView.OnLogInListener() {
                        @Override
                        public void onStart() {
                            loading.show();
                        }

                        @Override
                        public void onFinish() {
                            if (loading.isShowing())
                                loading.dismiss();
                        }

                        @Override
                        public void onSucceed() {
                            // After a successful login, the next tap goes straight to the user tab
                            // without reopening the popup.
                            setUserTabOnClickListener(true);
                        }
                    });
                    logInPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setBackgroundAlpha(1f);
                        }
                    });
                }
            });
        }
    }

    public void goToTabFragment(int position) {
        // position uses the tab indices set in initTabs.
        mTabHost.setCurrentTab(position);
        // The user tab listener follows the current login state, as in onResume.
        setUserTabOnClickListener(BasicUser.isLogin());
    }

    /**
     * 设置页面透明度
     * @param bgAlpha 0.0~1.0
     */
    @Override
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole window and not just the content view, which gives the
        // dimmed look behind dialogs and popups.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void syncCartS() {  //  app启动的时候 同步一次购物车内容
        /** -------------------------------------------------------------------------------
         *  如果本地购物车为空， 说明是首次安装app， 那么要去后台接口拉取当前用户的购物车数据，
         *  存入数据库后再根据拿到的pid更新商品数据
         * ----------------------------------------------------------------------------- **/

        cartList = this.cartDBService.queryCart(null);
        // The sync runs only when the local cart is empty; a non-empty cart is left untouched.
        if(cartList.size() == 0) {
            CerseApi.syncCart(new StringHttpRequestListener() {
                @Override
                public void onSuccessMainThread() {
                    super.onSuccessMainThread();
                    LogUtils.i("syncCart", "" + result);
                    if (!(TextUtils.isEmpty(result) || (!result.startsWith("{") && !result.startsWith("["))
                    )) {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        try {
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            // The check uses optString, so a numeric 1 and the string "1" are both
                            // accepted.
                            if(jsonObject.has("result") && TextUtils.equals("1", jsonObject.optString("result"))){
                                JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                                StringBuffer sb = new StringBuffer(512);
                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                    JSONObject jsonAObject = jsonArray.optJSONObject(i);
                                    // Items without a pid are skipped and are neither stored nor
                                    // sent on to checkCart.
                                    if(jsonAObject.has("pid")) {
                                        sb.append(jsonAObject.optString("pid") + ",");
                                        // 首次安装把购物车数据塞进数据库
                                        cartDBService.syncInsertCart(jsonAObject.optString("pid"),jsonAObject.optString("amount"));
                                    }
                                }
                                // Items with pids 12 and 34 build "12,34,", and this removes the
                                // final comma to give "12,34". With no pids the buffer stays
                                // empty, and checkCart still receives "".
                                if(sb.length() > 0) sb.deleteCharAt(sb.lastIndexOf(",")); //  拿到当前所有pid 去做更新操作
                                // Every exception in parsing is printed and ignored, so a failed
                                // sync leaves only the rows already inserted.
                                checkCart(sb.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Refreshes cart rows for a comma-joined id list. A result of "0", a parse failure or a
     * network error deletes every listed id; otherwise each ITEMS entry overwrites its row. For
     * example, "12,34" splits into "12" and "34", and each is deleted in turn.
     */
    private void checkCart(final String ids) {
        CerseApi.updateProducts(ids, new StringHttpRequestListener(){
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("updateProducts", "updateCart : " + result);
                if(!(TextUtils.isEmpty(result) || (!result.startsWith("{") && !result.startsWith("[")))) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject jo= (JSONObject) jsonTokener.nextValue();
                        // The "0" branch takes priority, so a reply that has both result 0 and
                        // ITEMS deletes the rows and does not update them.
                        if (jo.has("result") && TextUtils.equals("0", jo.optString("result"))){ //  删除 购物车
                            String[] strIds = ids.split(",");
                            for (int i = 0 ; i < strIds.length ; i++) cartDBService.deleteCart(strIds[i]);
                        }else if(jo.has("ITEMS")){ //  更新 購物車數據庫的內容
                            final JSONArray jsonArray = jo.optJSONArray("ITEMS");
                            // The button shakes once per reply, before the rows are written.
                            if (jsonArray.length() > 0 && indexFragment != null) indexFragment.shakeButton();
                            for (int i = 0 ; i < jsonArray.length() ; i++){
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                IndexProducts pro = new IndexProducts(jsonObject);
                                cartDBService.syncUpdataCart(pro);
                            }
                        }
                    }catch (Exception e){
                        // A reply that starts like JSON but fails to parse is treated the same as
                        // a server refusal.
                        String[] strIds = ids.split(",");
                        for (int i = 0 ; i < strIds.length ; i++) cartDBService.deleteCart(strIds[i]);
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                String[] strIds = ids.split(",");
                for (int i = 0 ; i < strIds.length ; i++) cartDBService.deleteCart(strIds[i]);
            }
        });
    }

    /**
     * Stores the parsed address in the static StaticDeclare.SHIPPING_ADDRESS, where other screens
     * can read it. A non-JSON reply leaves the previous value in place.
     */
    private void getAddress(){
        CerseApi.requestShippingAddress(new StringHttpRequestListener(){
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("Index  getAddress", "getAddress = "+result);
                if (result != null && (result.startsWith("{") || result.startsWith("["))) StaticDeclare.SHIPPING_ADDRESS = JsonUtils.getGson().fromJson(result,ShippingAddress.class);
            }
        });
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    /**
     * Declares the intent extra read in onCreate as a Boolean with a default of false.
     */
    @Override
    public List<SwapDeclareBean> getDeclares() {
        SwapDeclareBean sb = new SwapDeclareBean("isFirstLogInOrRegister", Boolean.class,false);
        List<SwapDeclareBean> ls = new ArrayList<SwapDeclareBean>();
        ls.add(sb);
        return ls;
    }

    /** -----------------------------  GOOGLE PLAY  --------------------------------------- */
    class InitialCallback implements InitCallBack {
        @Override
        public void execute(String result) {
        }
    }
    private List<String> mAdditionalSkuList; // 可以传多个商品id  这里只有一个
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    private SkuDetails skuDetails;

    /**
     * Disposes any earlier helper first, because onResume can call this many times. An empty key
     * starts no new setup.
     */
    private void initGooglePlay(String base64EncodedPublicKey){
        if (mHelper != null) mHelper.dispose();
        if(!TextUtils.isEmpty(base64EncodedPublicKey)) {
            mHelper = new IabHelper(IndexActivity.this, base64EncodedPublicKey);
            // Debug logging follows the app's own log setting.
            mHelper.enableDebugLogging(BasicAppInfo.getInstance().isOpenLog());
            mHelper.startSetup(mIabSetupFinishedListener);
        }
    }
    /**
     *  判断是否有支付成功但未完成用户体验的购买
     */
    IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                LogUtils.d("Index GPLAY", "Setup failed.");
            } else {
                LogUtils.d("Index GPLAY", "Setup finished.");
                // mHelper is set to null in onDestroy, so a setup that finishes after the activity
                // is destroyed does nothing.
                if ((mHelper == null)){
                }else {
                    LogUtils.d("Index GPLAY", "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(true, mAdditionalSkuList, mQueryInventoryFinishedListener);
                }
            }
        }
    };

    /**
     * Looks up the details and any owned purchase for the single SKU. Nothing happens unless both
     * exist. All exceptions are swallowed, so a failure leaves the saved data for the next resume.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                LogUtils.d("Index GPLAY", "result error");
            } else {
                if (mAdditionalSkuList.size() == 0)return;
                try{
                    skuDetails = inventory.getSkuDetails(mAdditionalSkuList.get(0));
                    if (skuDetails != null) {
                        LogUtils.d("Index GPLAY", "skuDetails.toString() = "+skuDetails.toString());
                        Purchase purchase = inventory.getPurchase(mAdditionalSkuList.get(0));
                        if(purchase != null){
                            LogUtils.d("Index GPLAY", "purchase 进行消耗");
                            LogUtils.d("Index GPLAY", "purchase.getToken(). = " + purchase.getToken());
                            LogUtils.d("Index GPLAY", "purchase.getSignature(). = " + purchase.getSignature());
                            LogUtils.d("Index GPLAY", "purchase.getOriginalJson(). = " + purchase.getOriginalJson());
                            LogUtils.d("Index GPLAY", "purchase.getOrderId(). = " + purchase.getOrderId());
                            LogUtils.d("Index GPLAY", "purchase.getDeveloperPayload(). = " + purchase.getDeveloperPayload());
                            if(!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                // developerPayload 格式为 "交易号--influx--订单id"，这里不做购买验证，直接交给后台处理
                                String[] list = purchase.getDeveloperPayload().split("--influx--");
                                // The data is saved before the network call, so it is still stored
                                // if the app stops mid-request.
                                saveSPBillData(purchase.getSignature(),purchase.getOriginalJson(),list[0],list[1]);
                                completeAndCallbackToServer2(purchase.getSignature(),purchase.getOriginalJson(),list[0],list[1]);
                            }
                            // The purchase is consumed even when the payload is empty, and the
                            // null listener means no completion callback runs.
                            mHelper.consumeAsync(purchase, null);

                        }
                    }
                }catch (Exception e){
                }
            }
        }
    };

    /**
     * The four values are stored under fixed keys; passing empty strings is how the acknowledged
     * state is recorded.
     */
    private void saveSPBillData(String strDataSignature,String strPurchaseData,String strTradeNo,String strOid){
        SharePerferenceUtils.saveData(this,"iba_signature",strDataSignature);
        SharePerferenceUtils.saveData(this,"iba_purchase",strPurchaseData);
        SharePerferenceUtils.saveData(this,"iba_tradeno",strTradeNo);
        SharePerferenceUtils.saveData(this,"iba_oid",strOid);
    }

    @Override
    protected void onDestroy() {
        // Disposing the helper and setting it to null stops any late setup callback from querying
        // inventory.
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Uses the loading dialog's own dismiss method so it does not outlive the activity.
        if(loading != null) loading.dismissLDialog();
    }

    /**
     * Posts the signature, the Base64 form of the purchase JSON, the fixed type "IAP", the trade
     * number and the order id. Base64.DEFAULT inserts line breaks in long output, and getBytes
     * uses the platform's default charset.
     */
    private void completeAndCallbackToServer2(final String strDataSignature, String strPurchaseData, String strTradeNo, String strOid){
        CerseApi.payPurchase(strDataSignature, Base64.encodeToString(strPurchaseData.getBytes(), Base64.DEFAULT),"IAP",strTradeNo,strOid, new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("payPurchase2" , "payPurchase = " + result);
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    // Any reply that has both keys counts as acknowledged, whatever their values.
                    // It clears the saved bill data and the product id, which stops onResume from
                    // retrying; gp_server_key is left as is.
                    if (jsonObject.has("result") && jsonObject.has("msg")) {
                        saveSPBillData("","","","");
                        SharePerferenceUtils.saveData(IndexActivity.this, "gp_server_productId", "");
                    }
                }catch (Exception e){  //  解析失败时 按字符串内容再判断一次
                    e.printStackTrace();
                    // Fallback for replies that are not a JSON object. For example, text
                    // containing "result": and "msg": still counts as acknowledged, while anything
                    // else is only logged and is retried on the next resume.
                    if(result.indexOf("\"result\":") != -1 && result.indexOf("\"msg\":") != -1){
                        saveSPBillData("","","","");
                        SharePerferenceUtils.saveData(IndexActivity.this, "gp_server_productId", "");
                    }else{

                        LogUtils.i("payPurchase2" , "payPurchase error = " + result);
                    }
                }
            }
        });
    }

}
