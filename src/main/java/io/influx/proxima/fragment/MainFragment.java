/*
 * Shows one tab's product list for the category id `cid` taken from the fragment arguments, loaded
 * page by page through `CerseApi.initIndex`. The tab at position 0 also fetches focus items into
 * an auto-scrolling, infinitely looping pager, which becomes the list header once data arrives.
 * `getListInfo` is the single entry for list loads. Its callbacks share `page`, `productsList`,
 * `mainFragmentListViewAdapter` and the `isLoadingIndex` and `isLastDatas` flags with the scroll
 * and pull-to-refresh listeners. Those flags decide when another page may be requested and when
 * the list starts over.
 */
package io.influx.proxima.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.library.custom.autoscollviewpager.AutoScrollViewPager;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.MainFragmentListViewAdapter;
import io.influx.proxima.adapter.MainFragmentViewPagerAdapter;
import io.influx.proxima.model.FocusProducts;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.ImageMarkView;
import io.influx.proxima.view.jumpingview.JumpingBeans;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance serves one tab. Its category id comes from `getArguments()`, so the fragment must
 * be created with a "cid" argument and the pager-item position data.
 */
public class MainFragment extends Fragment {

    private PullToRefreshListView lvInfo;
    private MainFragmentViewPagerAdapter mainFragmentViewPagerAdapter;
    private MainFragmentListViewAdapter mainFragmentListViewAdapter;
    private AutoScrollViewPager autoScrollViewPager;
    private ImageMarkView imvDot;
    /**
     * Holds the index to request next, as a string. "1" makes the next request start a fresh list.
     * After a successful load it takes the server's "next_index" value.
     */
    private String page = "1";
    private List<FocusProducts> focusList;
    private List<IndexProducts> productsList;
    private String cid;
    private TextView tvJumpingLoading;
    private JumpingBeans jumpingBeans;
    private Handler handler = new Handler();
    private boolean scrollFlag = false;// 标记是否滑动
    private boolean hasMeasured = false;
    int alpha = 0;
    private String pageName;
    private RelativeLayout relativeLayout;
    private View headerView;
    private int lastVisibleItemPosition;// 标记上次滑动位置
    /**
     * True while the list is in any non-idle scroll state. `onScroll` loads more only when this is
     * set, so `onScroll` calls from layout passes, such as after `setAdapter`, start no request.
     */
    private boolean isScrollFling = false;
    /**
     * Set when a response carries an empty ITEMS array. Only a pull-down clears it again.
     */
    private boolean isLastDatas = false;
    private View footerView;
    private IndexFragment indexFragment;
    /**
     * Set by `getListInfo` and cleared in the posted cleanup of the current request. This keeps
     * scroll loading to one request at a time.
     */
    private boolean isLoadingIndex = false;
    /**
     * Tracks whether `footerView` is attached, so repeated add or remove calls do nothing.
     */
    private boolean isAddFooterViewToLv = false;
    /**
     * Static, so one toast object is shared by every instance. It is created with the activity of
     * the first fragment that shows a message.
     */
    private static ToastHelper mToast = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view to
        // `container` itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab's position among the pager items. Only position 0 builds the focus header below.
        int fragmentPage = FragmentPagerItem.getPosition(getArguments());
        indexFragment = (IndexFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("tabIndex");

        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_main_layout);

        lvInfo = (PullToRefreshListView) view.findViewById(R.id.lv_main_info);
        lvInfo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tvJumpingLoading = (TextView) view.findViewById(R.id.tv_main_jumploading);
        jumpingBeans = JumpingBeans.with(tvJumpingLoading).appendJumpingDots().build();
        tvJumpingLoading.setVisibility(View.VISIBLE);
        // Resets to the first page so that a recreated view makes a new list instead of appending
        // to the old one.
        page = "1";

        // get cid
        cid = getArguments().getString("cid");
        pageName = "MainFragment_" + cid;
        // The first load starts before the refresh and scroll listeners are set. Its results
        // arrive later through the main-thread callbacks.
        getListInfo(cid);

        // For cid "0", `rl_main_layout` is collapsed to zero height at full width.
        if (TextUtils.equals("0", cid)) {// setHeight of relativeLayout

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            relativeLayout.setLayoutParams(params);
        }

        if (fragmentPage == 0) {// header

            // Inflated without a parent. It only joins the list in `getFocusInfo`, and only after
            // at least one focus item has loaded.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_main_header, null);
            autoScrollViewPager = (AutoScrollViewPager) headerView
                    .findViewById(R.id.vp_main_focus);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) autoScrollViewPager
                    .getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The banner is half the screen width, for example 540 px tall on a 1080 px wide
            // display.
            rlp.height = dm.widthPixels / 2;
            autoScrollViewPager.setLayoutParams(rlp);

            imvDot = (ImageMarkView) headerView.findViewById(R.id.imv_main_dot);
            autoScrollViewPager.setVisibility(View.VISIBLE);
            imvDot.setVisibility(View.VISIBLE);

            getFocusInfo();

            // setListener
            autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // 改变dot位置
                    imvDot.setMark(position % focusList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The listener returns true so drawing goes ahead. It only flips `hasMeasured` on the
            // first pre-draw.
            ViewTreeObserver vto = headerView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    if (!hasMeasured) {

                        hasMeasured = true;
                    }
                    return true;
                }
            });
        }

        // setListener
        lvInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting `page` makes the new request's `onPrepare` replace `productsList`. Any
                // older request still pending then drops its answer.
                isLastDatas = false;
                page = "1";
                getListInfo(cid);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests whatever index `page` holds. With the mode set to `PULL_FROM_START`,
                // paging comes mainly from `onScroll`.
                getListInfo(cid);
            }
        });
        lvInfo.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滚动标志位
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
                if (scrollState != SCROLL_STATE_IDLE) {
                    isScrollFling = true;
                } else {
                    isScrollFling = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Load more when 5 or fewer items remain below the visible ones, e.g. 20 total
                // with items 10 to 14 visible. onScroll fires repeatedly, so isLoadingIndex stops a
                // second request while one is pending. isLastDatas stops requests after an empty
                // page.
                if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= 5 && visibleItemCount > 1 && !isLoadingIndex && isScrollFling && !isLastDatas) {
                    // The footer is attached before the request so the loading animation shows.
                    // The request's cleanup removes it again.
                    addFooterToListView();
                    getListInfo(cid);
                }
            }
        });
        lvInfo.setOnItemClickListener(null);
    }

    /**
     * Fetches the focus items, creating a fresh `focusList` in `onPrepare`. On success it builds
     * the pager adapter and dot marks, then attaches `headerView` to the list. An empty ITEMS
     * array adds no header. A missing array throws inside the try, and the exception is caught and
     * printed, with the same result.
     */
    private void getFocusInfo() {
        CerseApi.initFocus(new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                focusList = new ArrayList<>();
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("renyi", "initFocus result=" + result);
                // Only bodies starting with "{" or "[" are parsed. A "[" body then fails the
                // `JSONObject` cast and lands in the catch.
                if (!TextUtils.isEmpty(result)
                        && (result.startsWith("{") || result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                        int length = jsonArray.length();
                        if (length != 0) {// 有焦点图数据
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonAObject = jsonArray.optJSONObject(i);
                                FocusProducts focusProducts = new FocusProducts(jsonAObject);
                                focusList.add(focusProducts);
                            }
                            mainFragmentViewPagerAdapter = new MainFragmentViewPagerAdapter(
                                    getActivity(),
                                    focusList, pageName);
                            autoScrollViewPager
                                    .setAdapter(mainFragmentViewPagerAdapter.setInfiniteLoop(true));
                            // One dot per focus item, with the first one marked to match pager
                            // position 0.
                            imvDot.setMarkCount(focusList.size());
                            imvDot.setMark(0);

                            lvInfo.getRefreshableView().addHeaderView(headerView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests the current page for cid. On page "1" the list is replaced, otherwise new items are
     * appended. isLoadingIndex stays set until the latest request's onFinally clears it, on success
     * or error.
     */
    public void getListInfo(String cid) {

        // Set before the request goes out. A concurrent `onScroll` sees it at once and sends no
        // second request.
        isLoadingIndex = true;

        CerseApi.initIndex(cid, page, new StringHttpRequestListener() {
            // The list this request fills. A pull-down sent meanwhile starts a new one, and this
            // answer is then dropped.
            private List<IndexProducts> requestList;

            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                if (TextUtils.equals(page, "1")) {
                    productsList = new ArrayList<>();
                    mainFragmentListViewAdapter = null;
                }
                // Captures the list this request will fill. That list is new after a page-1 reset
                // and shared with earlier requests otherwise.
                requestList = productsList;
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("renyi", result);
                if (requestList != productsList)
                    return;

                if (!TextUtils.isEmpty(result)
                        && (result.startsWith("{") || result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // If "next_index" is absent, `page` keeps its value, so the next load asks
                        // for the same index again.
                        if (jsonObject.has("next_index")) {
                            page = jsonObject.optString("next_index");
                        }

                        JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                        int length = jsonArray.length();
                        // An empty page marks the end of the data and shows a short toast, since a
                        // duration of 0 maps to `LENGTH_SHORT`.
                        isLastDatas = length > 0 ? false : true;
                        if (isLastDatas) {
                            showToast(getString(R.string.index_list_last_one), 0);
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonAObject = jsonArray.optJSONObject(i);
                            IndexProducts indexProducts = new IndexProducts(jsonAObject);
                            productsList.add(indexProducts);
                        }
                        // The adapter is null right after a page-1 reset, so a new one is built
                        // and set. Otherwise the same growing list is handed to `refreshAdapter`.
                        if (mainFragmentListViewAdapter == null) {

                            mainFragmentListViewAdapter = new MainFragmentListViewAdapter(
                                    getActivity(),
                                    productsList, pageName);
                            lvInfo.setAdapter(mainFragmentListViewAdapter);
                        } else {
                            mainFragmentListViewAdapter.refreshAdapter(productsList);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                // Errors only reach the superclass. Resetting the loading state is left to
                // `onFinally`.
                super.onErrorMainThread(e);
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                if (requestList != productsList)
                    return;

                // Cleanup runs after every request that is still current, successful or not; a
                // dropped one leaves it to the newer request. It ends the pull-to-refresh
                // animation, drops the loading footer, re-enables scroll loading and hides the
                // initial loading text.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("page", page);
                        lvInfo.onRefreshComplete();
                        removeFooterToListView();
                        isLoadingIndex = false;
                        tvJumpingLoading.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Attaches the animated loading footer at most once per load. `footerView` is inflated lazily
     * and reused. It is added as non-selectable, and its background `AnimationDrawable` is started
     * each time it is attached.
     */
    private void addFooterToListView() {
        if (!isAddFooterViewToLv) {
            if (footerView == null)
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_listview, null);
            lvInfo.getRefreshableView().addFooterView(footerView, null, false);
            AnimationDrawable ad = (AnimationDrawable) footerView.findViewById(R.id.footer_view_listview_imgv).getBackground();
            ad.start();
            isAddFooterViewToLv = true;
        }
    }

    /**
     * Detaches the footer only if it is attached, so calling this after every request is harmless.
     */
    private void removeFooterToListView() {
        if (isAddFooterViewToLv) {
            lvInfo.getRefreshableView().removeFooterView(footerView);
            isAddFooterViewToLv = false;
        }
    }

    /**
     * Maps a duration code to a `ToastHelper` length. 0 becomes `LENGTH_SHORT`, 1 becomes
     * `LENGTH_LONG`, and any other value passes through unchanged.
     */
    public void showToast(String text, int duration) {
        if (duration == 0) {
            duration = ToastHelper.LENGTH_SHORT;
        }
        if (duration == 1) {
            duration = ToastHelper.LENGTH_LONG;
        }
        // The toast object is reused, so a new message replaces the content and duration of the
        // shared instance rather than creating another toast.
        if (mToast == null) {
            mToast = ToastHelper.makeText(getActivity(), text, duration);
        } else {
            mToast.setContent(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
