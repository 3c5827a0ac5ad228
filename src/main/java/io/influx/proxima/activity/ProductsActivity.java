/*
 * Shows one product's detail page. On create it reads the product id and picture URL from the
 * launching intent, fetches the detail JSON, and fills in the name, prices, discount, a picture
 * pager and an HTML description. Two buttons act on the loaded IndexProducts: buy-now puts it
 * alone in StaticDeclare.directIndexProducts and opens the address form or the pay screen
 * depending on global first-time-shopping flags, while add-to-cart writes it to the cart database
 * and plays a fly-to-cart animation from the last touch point. A cart observer, registered in
 * onCreate and removed in onDestroy, toggles the title-bar red dot, and onResume forces it to
 * refresh.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.basic.BasicUser;
import io.influx.library.custom.autoscollviewpager.AutoScrollViewPager;
import io.influx.library.custom.browser.content.BroWebViewClient;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.ProductsViewPagerAdapter;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.db.CartObserver;
import io.influx.proxima.model.Coord;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.FocusProducts;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.AddtoCartAnimUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.ImageMarkView;
import io.influx.proxima.view.jumpingview.JumpingBeans;
import io.influx.proxima.view.loadingview.LoadingDialog;
import io.influx.proxima.view.popupview.LogInPopView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductsActivity extends BaseAppActivity {

    /**
     * Modal dialog shown while the login popup reports that its request is in progress.
     */
    private LoadingDialog loading;
    private ViewGroup rootViewGroup;
    private View rootView;
    /**
     * Created when the activity is constructed, so it is bound to the main thread; posted
     * runnables run there after the current click handler returns.
     */
    private Handler handler = new Handler();

    private TextView tvTitle;
    private View vReddot;
    private View flCartAndDot;
    private ImageButton leftMenu;
    private ImageButton rightMenu;

    /**
     * Pictures shown by the pager, one FocusProducts per URL, rebuilt each time a detail response
     * is parsed.
     */
    private List<FocusProducts> mlist;
    private AutoScrollViewPager autoScrollViewPager;
    private ProductsViewPagerAdapter viewpagerAdapter;
    private ImageMarkView imvDot;
    private TextView tvName;
    private TextView tvNowPrice;
    private TextView tvPrice;
    private TextView tvDiscount;
    private TextView tvDirect;
    private TextView tvAdd;
    private TextView tvDes;
    private WebView wv;
    private TextView tvJumpingLoading;
    private JumpingBeans jumpingBeans;

    private CartDBService cartDBService = new CartDBService(this);

    /**
     * Values of the required "ID" and "PIC" extras; proPic is the image that flies to the cart.
     */
    private String proID, proPic;

    /**
     * Parsed detail response, null until getDetail succeeds; both buttons refuse to act while it
     * is null.
     */
    private IndexProducts iProducts;

    /**
     * Filled in onCreate before initView, which needs the screen width.
     */
    private DisplayMetrics dm;

    /**
     * Where the most recent finger lift happened, recorded by dispatchTouchEvent; the add-to-cart
     * animation starts from this point.
     */
    private Coord coord = new Coord();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_products, null);
        setContentView(rootView);

        loading = new LoadingDialog(this);
        loading.setDefaultOnKeyDown(true);

        // getExtras() is used without a null check, so the activity must be launched with both
        // extras.
        proID = getIntent().getExtras().getString("ID");
        proPic = getIntent().getExtras().getString("PIC");

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);

        // The check runs once per process: its onFinally sets this flag, so later product pages
        // skip it.
        if (!StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING) {
            checkFirstTimeShopping();
        }

        // initView must run first because it binds the views that controller attaches listeners
        // to, and it also starts the detail request.
        initView();
        controller();

        cartDBService = new CartDBService(this);
        // The observer touches vReddot, so it is registered only after initView; onResume then
        // triggers its first refresh.
        cartDBService.registerObserver(cartObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the red dot so that cart changes made on other screens while this one was
        // hidden are shown.
        cartDBService.notifyChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before destruction so the database service stops calling back into this
        // activity.
        cartDBService.unregisterObserver(cartObserver);
        super.onDestroy();
    }

    private void initView() {
        rootViewGroup = (ViewGroup) findViewById(R.id.activity_products_id);
        leftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        leftMenu.setImageResource(R.drawable.icon_back);
        leftMenu.setVisibility(View.VISIBLE);
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);
        rightMenu.setImageResource(R.drawable.icon_titlebar_pocket);
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(ProductsActivity.this, YourCartActivity.class);
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_product);
        vReddot = findViewById(R.id.view_title_reddot);
        flCartAndDot = findViewById(R.id.fl_titlebar_rightmenu_reddot);

        // square picture pager, as wide as the screen
        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.vp_products_pic);
        // The params type assumes a RelativeLayout parent; width and height both equal
        // dm.widthPixels, e.g. 1080 by 1080 on a screen 1080 px wide.
        autoScrollViewPager.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels));

        imvDot = (ImageMarkView) findViewById(R.id.imv_products_dot);

        tvName = (TextView) findViewById(R.id.tv_products_name_2);
        tvNowPrice = (TextView) findViewById(R.id.tv_products_nowprice_2);
        tvPrice = (TextView) findViewById(R.id.tv_products_price_2);
        tvDiscount = (TextView) findViewById(R.id.tv_products_discount_2);
        tvDirect = (TextView) findViewById(R.id.tv_products_direct);
        tvAdd = (TextView) findViewById(R.id.tv_products_add);
        tvDes = (TextView) findViewById(R.id.tv_products_des);
        wv = (WebView) findViewById(R.id.wv_products_des);

        tvJumpingLoading = (TextView) findViewById(R.id.tv_products_jumploading);
        // Animated dots appended to the loading label, which is hidden once the detail has been
        // parsed.
        jumpingBeans = JumpingBeans.with(tvJumpingLoading).appendJumpingDots().build();
        tvJumpingLoading.setVisibility(View.VISIBLE);

        // Fired here, so every view above is already bound by the time the response arrives.
        getDetail(proID);
    }

    private void controller() {
        tvDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused while the detail is missing or the first-time-shopping check has not
                // finished, because the branch below depends on both.
                if (iProducts == null || !StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING) {
                    ToastHelper.makeText(ProductsActivity.this, "please try again", ToastHelper.LENGTH_SHORT).show();
                    return;
                }
                final String id = getIntent().getExtras().getString("ID");
                // Posted so the analytics call starts after this click handler returns; its result
                // is only logged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CerseApi.eventSet(0, id, new StringHttpRequestListener() {
                            @Override
                            public void onSuccessMainThread() {
                                super.onSuccessMainThread();
                                LogUtils.i("eventSet", "" + result);
                            }
                        });

                    }
                });
                // The buy-now list always holds exactly this one product with amount "1", separate
                // from the cart.
                StaticDeclare.directIndexProducts.clear();
                iProducts.setAmount("1");
                StaticDeclare.directIndexProducts.add(iProducts);
                if (BasicUser.isLogin()) {
                    // A first-time buyer with no saved address (null, or a result of "0") is sent
                    // to the address editor first; everyone else goes straight to payment, with
                    // the one-item list serialized as JSON under "list".
                    if (StaticDeclare.IS_FIRST_TIME_SHOPPING && (StaticDeclare.SHIPPING_ADDRESS == null || TextUtils.equals("0", StaticDeclare.SHIPPING_ADDRESS.getResult()))) {
                        SwapParamBean spb = new SwapParamBean("edit_address_first_time_shopping_name", true);
                        SwapHandle.startActivity(ProductsActivity.this, EditAddressActivity.class, spb);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CerseApi.eventSet(1, null, new StringHttpRequestListener() {
                                    @Override
                                    public void onSuccessMainThread() {
                                        super.onSuccessMainThread();
                                        LogUtils.i("eventSet", "" + result);
                                    }
                                });

                            }
                        });
                        SwapParamBean spb = new SwapParamBean("list", JsonUtils.getGson().toJson(StaticDeclare.directIndexProducts));
                        SwapHandle.startActivity(ProductsActivity.this, PayActivity.class, spb);
                    }

                    // Set in both logged-in branches, after the next screen has been requested.
                    StaticDeclare.IMMEDIATELY_BUY = true;
                    FBManager.getInstance().loggerEvent(ProductsActivity.this, getString(R.string.Action_Buy));


                } else {
                    // Not logged in: a login popup is shown and the window is dimmed to 0.2 until
                    // the popup is dismissed; onSucceed does nothing, so the user has to tap buy
                    // again after logging in.
                    LogInPopView logInPopView = new LogInPopView(ProductsActivity.this);
                    logInPopView.show(rootView);
                    setBackgroundAlpha(0.2f);
                    logInPopView.setOnLogInListener(new LogInPopView.OnLogInListener() {
                        @Override
                        public void onStart() {
                            loading.show();
                        }

                        @Override
                        public void onFinish() {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }

                        @Override
                        public void onSucceed() {

                        }
                    });

                    logInPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setBackgroundAlpha(1f);
                        }
                    });
                }
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be added until the detail has loaded.
                if (iProducts == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CerseApi.eventSet(0, proID, new StringHttpRequestListener() {
                            @Override
                            public void onSuccessMainThread() {
                                super.onSuccessMainThread();
                                LogUtils.i("eventSet", "" + result);
                            }
                        });

                    }
                });


                IndexProducts ip = iProducts;

                // Looks the product up by id; a non-empty result means it already has a cart row.
                List<IndexProducts> ipList = cartDBService.queryCart(proID);

                // already in the cart: increase the amount, otherwise add it
                if (ipList.size() > 0) {
                    // The amount is stored as a decimal string and bumped by one, e.g. "2" becomes
                    // "3".
                    String s = ipList.get(0).getAmount();
                    int amount = Integer.parseInt(s);
                    s = "" + (amount + 1);
                    cartDBService.updateCart(proID, s);
                } else {
                    // First time in the cart: a new row is created from the loaded product.
                    cartDBService.insertCart(ip);
                }

                FBManager.getInstance().loggerEvent(ProductsActivity.this, getString(R.string.Action_AddtoCart));

                // The picture flies from the tap to the cart; the confirmation toast appears only
                // after the shake that follows ends.
                AddtoCartAnimUtils.startAnim(ProductsActivity.this, rootViewGroup, proPic, (int) coord.getX(), (int) coord.getY(), new AddtoCartAnimUtils.OnAnimListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd() {
                        // The cart icon shakes once the picture lands, and the end of the shake
                        // shows the toast.
                        shakeButton();
                    }
                });
            }
        });
    }

    @Override
    public void setBackgroundAlpha(float bgAlpha) {
        // Dims or restores the whole window: 0.2 while the login popup is open, 1 after it is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is recorded, so coord holds where the last tap ended, such as the release
        // point on the add button; every event is still passed on to super unchanged.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            coord.setX(ev.getX());
            coord.setY(ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Binds the pager to list and sizes the dot indicator to the list's length, starting at the
     * first dot.
     */
    private void initViewPager(final List<FocusProducts> list) {
        viewpagerAdapter = new ProductsViewPagerAdapter(this, list);
        autoScrollViewPager.setAdapter(viewpagerAdapter);

        imvDot.setMarkCount(list.size());
        imvDot.setMark(0);
        autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the dot in range when the pager reports positions beyond the
                // list, e.g. position 7 with 3 pictures marks dot 1; getDetail always passes at
                // least one entry, so the divisor is never zero.
                imvDot.setMark(position % list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Fetches the product detail and, on the main thread, parses it into iProducts and fills the
     * page. An empty or non-JSON body is ignored without any message, which leaves the loading
     * label visible.
     */
    private void getDetail(String id) {

        CerseApi.detailInfo(id, new StringHttpRequestListener() {

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();

                LogUtils.i("detailInfo", result);

                if(TextUtils.isEmpty(result) || !(result.startsWith("{") || result.startsWith("["))){
                    return;
                }

                JSONTokener jsonTokener = new JSONTokener(result);
                try {
                    // The cast expects an object; a top-level array passes the check above but
                    // fails here and is caught below.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    iProducts = new IndexProducts(jsonObject);

                    LogUtils.i("detailInfo", "pic = " + iProducts.getPic());

                    tvName.setText(iProducts.getName());
                    tvNowPrice.setText("$" + iProducts.getPrice());
                    tvPrice.setText("$" + iProducts.getList_price());

                    mlist = new ArrayList<>();
                    // getPics holds a JSON array of picture URLs; when it is exactly "[]" the
                    // single main picture is used, so the pager always has at least one page.
                    if (!TextUtils.equals("[]", iProducts.getPics())) {
                        JSONTokener j = new JSONTokener(iProducts.getPics());
                        JSONArray jsonArray = (JSONArray) j.nextValue();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FocusProducts fp = new FocusProducts(null);
                            fp.setPic(jsonArray.optString(i));
                            mlist.add(fp);
                        }
                        initViewPager(mlist);
                    } else {
                        FocusProducts fp = new FocusProducts(null);
                        fp.setPic(iProducts.getPic());
                        mlist.add(fp);
                        initViewPager(mlist);
                    }

                    // "Off" is appended directly after the discount value, with no space.
                    tvDiscount.setText(iProducts.getDiscount() + "Off");

                    tvJumpingLoading.setVisibility(View.GONE);


                    // The description HTML is loaded from the string with no base URL; tapped
                    // links go through BroWebViewClient, which logs each URL first.
                    wv.loadDataWithBaseURL(null, iProducts.getDescription_css(), "text/html", "utf-8", null);
                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.setWebChromeClient(new WebChromeClient());
                    wv.setWebViewClient(new BroWebViewClient(ProductsActivity.this) {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            LogUtils.i("shouldOverrideUrlLoading url=" + url);
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    });
                    wv.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    // Any parse or view error is printed, and the page keeps whatever was filled
                    // in before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // A network failure shows a toast, and the loading label stays visible.
                ToastHelper.makeText(ProductsActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                        .setIcon(R.drawable.toast_unhappy_face).show();
            }
        });
    }

    /**
     * Asks the server whether this user has paid before. IS_FIRST_TIME_SHOPPING falls back to true
     * whenever there is doubt: an empty or non-JSON body, a missing "paymented" key, any other
     * value, or a request error. onFinally marks the check complete in every case, which unblocks
     * the buy-now button.
     */
    public void checkFirstTimeShopping() {
        CerseApi.checkFirstTimeShopping(new StringHttpRequestListener() {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                super.onSuccess(connection);
                LogUtils.i("hema", "-------" + result);
                if (TextUtils.isEmpty(result) || !(result.startsWith("{") || result.startsWith("["))) {
                    StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
                    return;
                }
                Map<String, String> stringMap = JsonUtils.getGson().fromJson(result, Map.class);
                // Only text exactly equal to "1" counts as a previous payment; Gson parses a JSON
                // number 1 into the Double 1.0, whose text "1.0" does not match.
                if (stringMap == null || stringMap.get("paymented") == null || !stringMap.get("paymented").toString().equals("1")) {
                    StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
                } else {
                    StaticDeclare.IS_FIRST_TIME_SHOPPING = false;
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                StaticDeclare.IS_FIRST_TIME_SHOPPING = true;
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                StaticDeclare.IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING = true;
            }
        });
    }

    /**
     * On any cart change it queries all rows (null id) and shows the red dot when at least one
     * exists; otherwise it hides the dot with INVISIBLE, so the layout keeps its space.
     */
    private CartObserver cartObserver = new CartObserver() {
        @Override
        public void onChanged() {

            super.onChanged();

            List<IndexProducts> ipList = cartDBService.queryCart(null);

            // red dot marks a non-empty cart
            if (ipList != null && ipList.size() > 0) {
                vReddot.setVisibility(View.VISIBLE);
            } else {
                vReddot.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Plays the shake_y animation on the cart icon and its dot together, holding the final frame;
     * the add-to-cart toast appears when the animation ends.
     */
    public void shakeButton() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_y);
        shake.reset();
        shake.setFillAfter(true);
        flCartAndDot.startAnimation(shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ToastHelper.makeText(ProductsActivity.this, getString(R.string.activity_products_addtocart_toast), ToastHelper.LENGTH_SHORT).setBackground(R.drawable.bg_toast_red).setIcon(R.drawable.toast_happy_face).show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        // Declares the two required string extras, "ID" and "PIC", that onCreate reads.
        List<SwapDeclareBean> list = new ArrayList<>();
        SwapDeclareBean sb = new SwapDeclareBean("ID", String.class, true);
        SwapDeclareBean sb2 = new SwapDeclareBean("PIC", String.class, true);
        list.add(sb);
        list.add(sb2);
        return list;
    }
}
