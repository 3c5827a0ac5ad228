/*
 * Builds the home screen's category tabs from the server catalog list, one MainFragment page per
 * catalog with its id passed as the "cid" argument. onCreateView reuses the inflated view, binds
 * the title bar and cart button, starts getCatalogs and registers a cart observer that toggles the
 * red dot. A parsed response with result "1" fills pages and clist in the same order and shows the
 * tab strip; a parsed response with another result, or an error, falls back to a single "All" page
 * with cid "0" and hides the strip. initTab then attaches the pages to the pager, and shakeButton,
 * dismissTab and showTab let callers animate the title bar and tab strip.
 */
package io.influx.proxima.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.db.CartObserver;
import io.influx.proxima.model.Catalogs;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首頁分類Tag 列表
 */
public class IndexFragment extends Fragment {
    /**
     * Tab pages in display order; onPageSelected relies on clist holding the matching catalog at
     * each index.
     */
    private FragmentPagerItems pages;
    private View vReddot;
    private ImageButton rightMenu;
    private SmartTabLayout viewPagerTab;

    private View view;
    private RelativeLayout animTabLayout;
    /**
     * Upper bound for the pager's offscreen page limit set in initTab.
     */
    private static final int MAX_CACHE_PAGE = 3;

    private CartDBService cartDBService;
    /**
     * A non-empty queryCart result shows vReddot; a null or empty one hides it.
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
    private List<Catalogs> clist;
    private ImageView mSillView;
    private TextView tvTitle;

    public IndexFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; since a view can have only one
        // parent, it is detached from its old container before being returned again.
        if(view==null){
            view = inflater.inflate(R.layout.fragment_index, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        rightMenu = (ImageButton) view.findViewById(R.id.ibtn_titlebar_rightmenu);
        rightMenu.setImageResource(R.drawable.icon_titlebar_pocket);
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(getActivity(), YourCartActivity.class);
            }
        });
        mSillView=(ImageView)view.findViewById(R.id.iv_titlebar_mainview);
        mSillView.setImageDrawable(getResources().getDrawable(R.drawable.img_sill));
        mSillView.setVisibility(View.VISIBLE);
        vReddot = view.findViewById(R.id.view_title_reddot);

        animTabLayout = (RelativeLayout) view.findViewById(R.id.animtablayout);
        // pages and clist start empty on each onCreateView, so every view creation refetches
        // catalogs and rebuilds the tabs.
        pages = new FragmentPagerItems(getActivity());
        clist = new ArrayList<>();
        getCatalogs();

        cartDBService=new CartDBService(getActivity());
        cartDBService.registerObserver(cartObserver);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        cartDBService.notifyChanged();
    }

    @Override
    public void onDestroyView() {
        cartDBService.unregisterObserver(cartObserver);
        super.onDestroyView();
    }

    /**
     * 伺服器請求 分類產品
     */
    private void getCatalogs() {
        CerseApi.catalogs(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("catalogs", "catalogs = " + result);
                // Skips bodies that cannot be JSON; a body starting with "[" passes here but fails
                // the JSONObject cast below and is swallowed by the catch, leaving no tabs.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    try {
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // Only a result of "1" counts as success; optString also turns a numeric 1
                        // into "1".
                        if (jsonObject.has("result") && TextUtils.equals(jsonObject.optString("result"), "1")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                            int length = jsonArray.length();
                            // When tabs already exist the response is dropped without calling
                            // initTab, so tabs are never appended twice.
                            if (pages.size() != 0) {
                                return;
                            }
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonAObject = jsonArray.optJSONObject(i);
                                Catalogs catalogs = new Catalogs(jsonAObject);
                                // clist and pages grow together, so pager position i maps to
                                // clist.get(i) in onPageSelected.
                                clist.add(catalogs);
                                Bundle bundle = new Bundle();
                                bundle.putString("cid", catalogs.getId());
                                pages.add(FragmentPagerItem.of(catalogs.getCatalog(), MainFragment.class, bundle));
                            }
                            animTabLayout.setVisibility(View.VISIBLE);
                        } else {
                            // The fallback tab is added only when nothing has been added yet;
                            // initTab still runs afterwards even if it was skipped.
                            if (pages.size() < 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("cid", "0");
                                pages.add(FragmentPagerItem.of("All", MainFragment.class, bundle));
                                animTabLayout.setVisibility(View.GONE);
                            }
                        }
                        initTab();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // Same single-tab fallback as a non-success response; initTab runs only when that
                // tab is actually added.
                if (pages.size() < 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", "0");
                    pages.add(FragmentPagerItem.of("All", MainFragment.class, bundle));
                    animTabLayout.setVisibility(View.GONE);
                    initTab();
                }
            }
        });
    }

    /**
     * 初始化 Tab
     */
    public void initTab() {
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // The tab strip, its colours and the selection listener are set up only for two or more
        // tabs; a single page gets no bound tab strip and zero padding.
        if (pages.size() > 1) {
            // Keeps min(MAX_CACHE_PAGE, page count) neighbours alive: 5 tabs give 3, 2 tabs give
            // 2.
            int limit = MAX_CACHE_PAGE;
            if (limit > pages.size()) {
                limit = pages.size();
            }
            viewPager.setOffscreenPageLimit(limit);
            viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
            viewPagerTab.setViewPager(viewPager);
            // The first call skips the reset loop and only highlights tab 0.
            changeTabColor(0, true);
            viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    changeTabColor(position, false);
                    //Catalog統計
                    CerseApi.eventSet(2, clist.get(position).getId(), clist.get(position).getCatalog(), null);
                    FBManager.getInstance().loggerEvent(getActivity(), getString(R.string.Action_Catalog, clist.get(position).getCatalog()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            viewPager.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * 購物車按鈕 震動動畫
     */
    public void shakeButton() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_y);
        shake.reset();
        // Fill-after leaves the button at the animation's last frame instead of snapping back.
        shake.setFillAfter(true);
        rightMenu.startAnimation(shake);
    }

    /**
     * 改變 TAB 顏色
     */
    private void changeTabColor(int position, boolean isFirst) {
        // Non-first calls paint every tab in the inactive colour before highlighting position;
        // each tab view is cast to TextView, so the tab layout must supply TextViews.
        TextView textView;
        if (!isFirst) {
            for (int i = 0; i < pages.size(); i++) {
                textView = (TextView) viewPagerTab.getTabAt(i);
                textView.setTextColor(getActivity().getResources().getColor(R.color.drawer_fonts_color4));
            }
        }
        textView = (TextView) viewPagerTab.getTabAt(position);
        textView.setTextColor(getActivity().getResources().getColor(R.color.main_color));
    }

    /**
     * 隱藏 Tab
     */
    public void dismissTab() {
        // isShown is false when the strip or any ancestor is hidden, so repeated calls do nothing;
        // the strip slides up by 48 dp over 300 ms and is set INVISIBLE, which keeps its layout
        // space unlike GONE.
        if (animTabLayout.isShown()) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -DensityUtils.dip2px(getActivity(), 48f));
            animation.setDuration(300);
            animation.setRepeatCount(0);
            animTabLayout.startAnimation(animation);
            animTabLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 顯示 Tab
     */
    public void showTab() {
        // Mirror of dismissTab: slides the strip down from 48 dp above into place and makes it
        // visible, only when it is not currently shown.
        if (!animTabLayout.isShown()) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, -DensityUtils.dip2px(getActivity(), 48f), 0);
            animation.setDuration(300);
            animation.setRepeatCount(0);
            animTabLayout.startAnimation(animation);
            animTabLayout.setVisibility(View.VISIBLE);
        }
    }
}
