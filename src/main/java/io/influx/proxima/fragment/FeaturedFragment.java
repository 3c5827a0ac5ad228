/*
 * Shows featured items in a vertical pager with pull-to-refresh and a cart red dot in the title
 * bar. onCreateView builds the loading dialog, binds views and fires the first request in
 * initData, wires clicks and refresh in initAction, then registers a cart observer. Each request
 * shows the dialog, parses the ITEMS array into mDatas, hands it to showPage and dismisses the
 * dialog in onFinally. onResume calls notifyChanged so the observer re-queries the cart and
 * toggles the dot, and onDestroyView unregisters it.
 */
package io.influx.proxima.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.activity.YourCartActivity;
import io.influx.proxima.adapter.FeaturedVPAdapter;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.db.CartObserver;
import io.influx.proxima.model.FeaturedBean;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.view.loadingview.LoadingDialog;
import io.influx.proxima.view.special.SupperRefreshView;
import io.influx.proxima.view.special.UpdateSuperView;
import io.influx.proxima.view.special.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeaturedFragment extends Fragment {
    private View mView;
    private VerticalViewPager mContentViewPager;
    private SupperRefreshView mContainRefreshView;
    private FeaturedVPAdapter mPagerAdapter;
    private LoadingDialog loadingDialog;
    private List<FeaturedBean> mDatas;
    private ImageButton mRightMenu;
    private View vReddot;
    private CartDBService cartDBService;
    /**
     * Runs on each cartDBService notification: a non-empty queryCart result shows the red dot,
     * while a null or empty one hides it but keeps its space.
     */
    private CartObserver cartObserver=new CartObserver(){
        @Override
        public void onChanged() {
            super.onChanged();
            List<IndexProducts> ipList=cartDBService.queryCart(null);
            if(ipList!=null&&ipList.size()>0){
                vReddot.setVisibility(View.VISIBLE);
            }else{
                vReddot.setVisibility(View.INVISIBLE);
            }
        }
    };
    private ImageView mSillView;
    public FeaturedFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_featured, null);
        // The dialog must exist before initData, because initData starts the request and the
        // request shows the dialog.
        loadingDialog = new LoadingDialog(getActivity());
        initData();
        initAction();

        cartDBService=new CartDBService(getActivity());
        cartDBService.registerObserver(cartObserver);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires the observer on every resume so the dot reflects cart changes made while another
        // screen, such as the cart activity, was in front.
        cartDBService.notifyChanged();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps later cart notifications from touching vReddot of the
        // discarded view.
        cartDBService.unregisterObserver(cartObserver);
        super.onDestroyView();
    }

    private void initData() {
        mContentViewPager = (VerticalViewPager) mView.findViewById(R.id.pager_featured_content);
        mContainRefreshView = (SupperRefreshView) mView.findViewById(R.id.sp_featured_refresh);

        vReddot=mView.findViewById(R.id.view_title_reddot);
        mRightMenu = (ImageButton) mView.findViewById(R.id.ibtn_titlebar_rightmenu);
        mRightMenu.setImageResource(R.drawable.icon_titlebar_pocket);
        mRightMenu.setVisibility(View.VISIBLE);

        mSillView=(ImageView)mView.findViewById(R.id.iv_titlebar_mainview);
        mSillView.setImageDrawable(getResources().getDrawable(R.drawable.img_sill));
        mSillView.setVisibility(View.VISIBLE);

        // The same list object is cleared and refilled on every load and is the one passed to the
        // adapter.
        mDatas = new ArrayList<>();
        getFeaturedInfoList();
    }

    private void initAction() {
        mRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(getActivity(), YourCartActivity.class);
            }
        });
        mContainRefreshView.setOnRefreshAndLoadListener(new UpdateSuperView.RefreshAndLoadListener() {
            @Override
            public void onRefresh() {
                getFeaturedInfoList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    private void getFeaturedInfoList() {
        // Shown for the first load and for every pull-to-refresh; onFinally below dismisses it.
        loadingDialog.show();
        CerseApi.getFeaturedInfoList(new StringHttpRequestListener(){
            @Override
            public void onSuccessMainThread() {
                LogUtils.i("FeaturedFragment","featured = " + result);
                mContainRefreshView.stopRefresh();
                if (!TextUtils.isEmpty(result)) {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    // mDatas is emptied before parsing; if ITEMS is missing, empty or malformed,
                    // showPage is skipped, so the pager is not notified of the cleared list.
                    mDatas.clear();
                    try {
                        // A body whose top-level value is not an object fails this cast and lands
                        // in the catch below.
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        JSONArray jsonArray = jsonObject.optJSONArray("ITEMS");
                        int length = jsonArray.length();
                        if (length == 0) {
                            return;
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonAObject = jsonArray.optJSONObject(i);
                            FeaturedBean featuredObj = new FeaturedBean(jsonAObject);
                            mDatas.add(featuredObj);
                        }
                        showPage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                // A failed request only ends the refresh spinner; the current pages stay as they
                // are.
                mContainRefreshView.stopRefresh();
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                loadingDialog.dismissLDialog();
            }
        });
    }

    /**
     * Builds the adapter on the first successful load and passes later lists through setDatas; the
     * pager gets the adapter once and is only notified on later calls.
     */
    private void showPage() {
        if (mPagerAdapter == null) {
            mPagerAdapter = new FeaturedVPAdapter(mDatas, getActivity());
        } else {
            mPagerAdapter.setDatas(mDatas);
        }
        if (mContentViewPager.getAdapter() == null) {
            mContentViewPager.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }


}
