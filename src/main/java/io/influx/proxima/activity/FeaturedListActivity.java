/*
 * Shows a paged list of products for the ids string passed in the launching intent, fetched
 * through CerseApi.getFeaturedList and drawn by FocusListLvAdapter2 under a banner header.
 * onCreate builds the title bar and list, then starts the first request. getFocusList is the one
 * loader, reached from onCreate, a pull-down and scrolling near the bottom. Paging state (page,
 * isLastDatas, isLoadingIndex) is shared between the scroll listener and the request callbacks:
 * each answer moves page to next_index and appends rows to productsList, and onFinally clears the
 * loading state. A cart observer shows or hides the title-bar red dot from the cart contents.
 */
package io.influx.proxima.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.FocusListLvAdapter2;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.db.CartObserver;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.jumpingview.JumpingBeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeaturedListActivity extends BaseAppActivity {

    /**
     * Key the ids extra is declared under; onCreate and getDeclares read
     * FocusListActivity.IDS_KEY, which holds the same text.
     */
    public static final String IDS_KEY = "IDS";

    private View rootView;
    private ImageButton leftMenu;
    private PullToRefreshListView listView;
    private FocusListLvAdapter2 adapter;


    private TextView tvTitle;

    /**
     * Rows appended by every successful page; handed to the adapter on the first answer and again
     * through refreshAdapter afterwards.
     */
    private List<IndexProducts> productsList;

    private TextView tvJumpingLoad;

    private ImageView mSillView;

    private ImageButton rightMenu;


    /**
     * Page cursor sent with each request as a string; starts at "1" and is overwritten whenever an
     * answer carries next_index.
     */
    private String page = "1";

    /**
     * 是否为最后一页数据
     */
    private boolean isLastDatas = false;

    /**
     * 是否正在加载
     */
    private boolean isLoadingIndex = false;

    /**
     * 滚动状态是否为Fling
     */
    private boolean isScrollFling = false;

    /**
     * Created with the activity on the main thread, so the delayed finish and the onFinally
     * cleanup run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Value of the IDS extra; when null or empty, onCreate skips loading and closes the screen.
     */
    private String ids;

    private CartDBService cartDBService;
    /**
     * Recomputes the red dot from the whole cart: visible when queryCart(null) returns at least
     * one item, invisible but still taking space when it returns null or an empty list. vReddot is
     * assigned in initTitlebar, which onCreate runs before this observer is registered.
     */
    private CartObserver cartObserver = new CartObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            List<IndexProducts> ipList = cartDBService.queryCart(null);
            if (ipList != null && ipList.size() > 0) {
                vReddot.setVisibility(View.VISIBLE);
            } else {
                vReddot.setVisibility(View.INVISIBLE);
            }
        }
    };
    private View vReddot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater
                .from(this)
                .inflate(R.layout.layout_featured_activity,
                        null);
        setContentView(rootView);

        // Both must run before any loading, because getFocusList and its callbacks touch listView,
        // tvJumpingLoad and the footer.
        initTitlebar();
        initViews();

        // Created before the first getFocusList so the success callback has a list to append to.
        productsList = new ArrayList<IndexProducts>();

        ids = getIntent().getStringExtra(FocusListActivity.IDS_KEY);

        // With ids present, the jumping-dots text stays up until onFinally hides it; otherwise an
        // abnormal-data toast shows and the screen finishes two seconds later.
        if (!TextUtils.isEmpty(ids)) {
            showJumpingLoad(true);
            getFocusList();
        } else {
            ToastHelper.makeText(this, getString(R.string.toast_abnormal_data), ToastHelper.LENGTH_SHORT).show();
            closeActivityDelayed();
        }

        // Built last; onResume, which Android calls after onCreate, needs this field set.
        cartDBService = new CartDBService(this);
        cartDBService.registerObserver(cartObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the cart service to notify its observers each time the screen returns to the
        // foreground.
        cartDBService.notifyChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the service stops calling into this activity and
        // its views.
        cartDBService.unregisterObserver(cartObserver);
        super.onDestroy();
    }

    private void initViews() {

        tvJumpingLoad = (TextView) findViewById(R.id.activity_focuslist_jumploading_tv);
        JumpingBeans.with(tvJumpingLoad).appendJumpingDots().build();

        listView = (PullToRefreshListView) findViewById(R.id.activity_focuslist_plv);

        // Only the pull-down gesture is enabled; further pages come from the scroll listener
        // below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The banner is added before any adapter is set and is counted in the totalItemCount that
        // onScroll sees.
        addHeaderToListview();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging from page "1" into a fresh list and clears the
                // last-page stop; the adapter keeps the old list until the answer comes.
                productsList = new ArrayList<IndexProducts>();
                isLastDatas = false;
                page = "1";
                getFocusList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFocusList();
            }
        });

        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any non-idle state, touch scrolling included, counts as moving; onScroll loads
                // more only while moving, so onScroll calls that arrive while the list is idle
                // start no request.
                if (scrollState != SCROLL_STATE_IDLE) {
                    isScrollFling = true;
                } else {
                    isScrollFling = false;
                }

            }

            // totalItemCount includes the header and any footer. With 23 items, firstVisibleItem
            // 14 and 4 visible, 5 are left below the screen, so the next page loads. isLoadingIndex
            // blocks a second request until onFinally clears it.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑动到距底部5项以内、未在加载且不是最后一页数据时，加载下一页
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 5 && visibleItemCount > 1 && !isLoadingIndex && isScrollFling && !isLastDatas) {
                    // The footer spinner goes in first; the Runnable posted from onFinally takes
                    // it out again.
                    addFooterToListView();
                    getFocusList();
                }
            }
        });
    }

    /**
     * GONE removes the loading text from layout rather than only hiding it.
     */
    public void showJumpingLoad(boolean open){
        if(open){
            tvJumpingLoad.setVisibility(View.VISIBLE);
        }else{
            tvJumpingLoad.setVisibility(View.GONE);
        }
    }

    public void closeActivityDelayed() {
        // Finishes 2000 ms later on the UI thread, after the abnormal-data toast has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    private void initTitlebar() {
        // 左边按钮被点击后就关闭Activity
        leftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        leftMenu.setImageResource(R.drawable.icon_back);
        leftMenu.setVisibility(View.VISIBLE);

        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 右边的功能按钮
         */
        rightMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);
        rightMenu.setImageResource(R.drawable.icon_titlebar_pocket);
        rightMenu.setVisibility(View.VISIBLE);
        // Opens YourCartActivity through SwapHandle.
        rightMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SwapHandle.startActivity(FeaturedListActivity.this,
                        YourCartActivity.class);
            }
        });

        mSillView = (ImageView) findViewById(R.id.iv_titlebar_mainview);
        mSillView.setImageDrawable(getResources().getDrawable(R.drawable.img_sill));
        mSillView.setVisibility(View.VISIBLE);

        // The red dot keeps its layout visibility until cartObserver first runs.
        vReddot = findViewById(R.id.view_title_reddot);
        
    }

    /**
     * 获取聚焦列表页数据
     */
    public void getFocusList() {
        // Set before the request so onScroll cannot start a second one; only the Runnable in
        // onFinally resets it. The current page value is sent whether the call came from onCreate,
        // a pull-down or scrolling.
        isLoadingIndex = true;
        CerseApi.getFeaturedList(ids, page, new StringHttpRequestListener() {
            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // A failed request only shows a toast; page, list and isLastDatas are left as they
                // were, so the next scroll or pull asks for the same page again.
                ToastHelper.makeText(FeaturedListActivity.this,getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("getFocusList result=" + result);
                // Text that is empty or does not start with a JSON bracket is ignored and adds
                // nothing.
                if (!TextUtils.isEmpty(result)
                        && (result.startsWith("{") || result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        // A top-level array passes the bracket check but fails this cast; the
                        // ClassCastException goes to the catch and no rows are added.
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                        if (jsonObject.has("next_index")) {
                            // The cursor moves before ITEMS is read; without next_index the same
                            // page is requested next time.
                            page = jsonObject.optString("next_index");
                            LogUtils.i("getFocusList page=" + page);
                        }

                        // optJSONArray gives null when ITEMS is missing or not an array; the
                        // length call then throws into the catch, after page has already moved.
                        JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                        // 当数据长度为0时，就给出暂无数据提示
                        int length = jsonArray.length();

                        // An empty page marks the end: the scroll listener stops loading until a
                        // pull-down clears the flag. Example: a page of 8 items, then one of 0,
                        // gives one extra request and the last-one toast.
                        isLastDatas = length <= 0;

                        if (isLastDatas) {
                            ToastHelper.makeText(FeaturedListActivity.this,
                                    getString(R.string.index_list_last_one), ToastHelper.LENGTH_SHORT).show();
                        }

                        for (int i = 0; i < length; i++) {
                            // optJSONObject returns null for an entry that is not an object; that
                            // null is passed to IndexProducts as is.
                            JSONObject jsonAObject = jsonArray.optJSONObject(i);

                            IndexProducts indexProducts = new IndexProducts(jsonAObject);
                            productsList.add(indexProducts);
                        }

                        // The first answer binds the adapter to productsList; later answers hand
                        // productsList over again through refreshAdapter, which is how a list
                        // created by a pull-down reaches the adapter.
                        if (adapter == null) {
                            System.out.println("debug -------------------------------" + productsList.size());
                            adapter = new FocusListLvAdapter2(FeaturedListActivity.this, productsList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.refreshAdapter(productsList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Cleanup is posted to the UI handler: closes the refresh indicator, removes the
                // footer, allows loading again and hides the initial loading text.
                handler.post(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                        removeFooterToListView();
                        isLoadingIndex = false;
                        showJumpingLoad(false);
                    }
                });
            }
        });
    }

    /**
     * 是否添加到Footer的mark
     */
    private boolean isAddFooterViewToLv = false;

    /**
     * Footer的View的对象
     */
    private View footerView;

    /**
     * 添加Footer到ListView
     *
     * com.handmark.pulltorefresh.library.PullToRefreshListView
     */
    private void addFooterToListView() {
        // The flag keeps the footer from being added twice while a load runs; the view is inflated
        // once and reused.
        if (!isAddFooterViewToLv) {

            if (footerView == null) {
                footerView = LayoutInflater.from(this).inflate(R.layout.footer_view_listview, null);
            }
            // The false argument makes the footer unselectable.
            listView.getRefreshableView().addFooterView(footerView,null , false);

            //启动帧动画
            AnimationDrawable animationDrawable = (AnimationDrawable) footerView.findViewById(R.id.footer_view_listview_imgv).getBackground();
            // The cast above needs the footer image to have an AnimationDrawable background in its
            // layout.
            animationDrawable.start();

            isAddFooterViewToLv = true;

        }

    }

    /**
     * 从ListView删除Footer
     *
     * com.handmark.pulltorefresh.library.PullToRefreshListView
     */
    private void removeFooterToListView() {
        // Removes only a footer this activity added, so the call from every onFinally has no
        // effect when no footer is showing.
        if (isAddFooterViewToLv) {

            listView.getRefreshableView().removeFooterView(footerView);

            isAddFooterViewToLv = false;

        }

    }

    private void addHeaderToListview() {
        View vHeader=LayoutInflater.from(this).inflate(R.layout.header_activity_focuslist, null);
        ImageView bannerIv=(ImageView)vHeader.findViewById(R.id.iv_header_activity_focuslist);
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)bannerIv.getLayoutParams();
        // Fits a 640:180 banner into the screen width less two 10 dp margins, with integer
        // division. Example: widthPixels 1080 and dip2px(10) = 30 give (1080 - 60) * 180 / 640 =
        // 286.
        rlp.height=(dm.widthPixels-2*OtherUtils.dip2px(10))*180/640;
        bannerIv.setLayoutParams(rlp);
        bannerIv.setImageResource(R.drawable.focus_list_banner);
        // Added as a non-selectable header, so row positions seen by the list start after it.
        listView.getRefreshableView().addHeaderView(vHeader, null, false);
    }

    @Override
    public List<SwapFilter> getIntercept() {
        // No swap filters are given for this screen.
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> sbList = new ArrayList<SwapDeclareBean>();

        // Declares the one extra onCreate reads, under FocusListActivity's key and as a String.
        SwapDeclareBean sb = new SwapDeclareBean(FocusListActivity.IDS_KEY, String.class, true);
        sbList.add(sb);

        return sbList;
    }
}
