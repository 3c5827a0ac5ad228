/*
 * Shows a paged list of orders fetched through CerseApi.myOrder in a pull-to-refresh list. The
 * first page is requested from initView behind a loading dialog; pulling down clears the buffer
 * and restarts at page "1", and pulling up requests the page token that the last response stored.
 * Each response is parsed in the main-thread success callback into mlist. A handler message then
 * makes the first batch create the adapter, and later batches go to that adapter through addData.
 * The refresh listener, the request callbacks and the handler share the handler, page and mlist.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.YourOrderListViewAdapter;
import io.influx.proxima.model.YourOrder;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YourOrderActivity extends BaseAppActivity {

    private RelativeLayout rlTitleBg;
    //标题栏左侧menu
    private ImageButton ibtnLeftMenu;
    //标题栏右侧menu
    private ImageButton ibtnRightMenu;
    //标题栏标题
    private TextView tvTitle;

    //等待加载
    private LoadingDialog loadingDialog;
    /**
     * Text shown when there are no orders to list or when the request fails; hidden until a
     * response arrives.
     */
    private TextView tvEmMsg;

    private PullToRefreshListView lvInfo;
    private YourOrderListViewAdapter mAdapter;
    /**
     * Orders parsed so far. It is null until the first request's onPrepare creates it, and
     * pull-down sets it back to null so the next request starts a fresh list.
     */
    private List<YourOrder> mlist;

    /**
     * Server-issued paging token sent with each request. It starts at "1", is replaced by
     * next_index from each response, and is reset to "1" on pull-down. A response without
     * next_index leaves it unchanged, so a pull-up then asks for the same page again.
     */
    private String page = "1";

    /**
     * Created on the main thread, so both its messages and its posted runnables run there. After
     * each parsed response it refreshes the empty text and the adapter; handleMessage does not
     * look at the message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty list after parsing shows the empty-message text, and a list with orders
            // hides it again.
            if (mlist.size() == 0) {
                tvEmMsg.setVisibility(View.VISIBLE);
            } else {
                tvEmMsg.setVisibility(View.GONE);
            }
            // The first batch builds the adapter over mlist itself; later batches pass mlist to
            // addData on the existing adapter.
            if (mAdapter == null) {
                mAdapter = new YourOrderListViewAdapter(YourOrderActivity.this, mlist);
                lvInfo.setAdapter(mAdapter);
            } else {
                mAdapter.addData(mlist);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yourorder);
        initView();
        controller();
    }

    private void initView() {
        ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);

        ibtnRightMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);

        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setText(R.string.action_orders);
        tvTitle.setVisibility(View.VISIBLE);

        lvInfo = (PullToRefreshListView) findViewById(R.id.lv_yourorder_info);
        // BOTH enables pull-down refresh and pull-up paging, which the listener set below handles.
        lvInfo.setMode(PullToRefreshBase.Mode.BOTH);

        tvEmMsg = (TextView) findViewById(R.id.tv_yourorder_emtymsg);
        tvEmMsg.setVisibility(View.GONE);
        // The dialog stays up until the first request's onFinally dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        getMyOrder(page);

        lvInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Dropping the list here makes onPrepare allocate a new one, so the reload does
                // not add to the old results.
                mlist = null;
                page = "1";
                getMyOrder(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the token from the last response's next_index.
                getMyOrder(page);
            }
        });
    }

    private void controller() {
        ibtnLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Requests the page for token index. The listener fills mlist, updates page, and ends the
     * loading and refresh indicators.
     */
    public void getMyOrder(String index) {
        CerseApi.myOrder(index, new StringHttpRequestListener() {
            @Override
            public void onPrepare(HttpRequest httpRequest) {
                super.onPrepare(httpRequest);
                // Ensures there is a list to append to before the response is parsed.
                if (mlist == null) {
                    mlist = new ArrayList<>();
                }
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("myOrder", result + "");
                // Only text that begins like JSON is parsed. Anything else leaves the list and
                // page unchanged and sends no handler message.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {

                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        // The top level is taken as an object that holds an ITEMS array and an
                        // optional next_index.
                        JSONObject dataJson = (JSONObject) jsonTokener.nextValue();
                        if (dataJson.has("ITEMS")) {
                            JSONArray dataJsonArray = dataJson.optJSONArray("ITEMS");
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                // Each array element becomes one YourOrder, appended after the
                                // orders already in mlist.
                                YourOrder yourOrder = new YourOrder(dataJsonArray.optJSONObject(i));
                                mlist.add(yourOrder);
                            }
                        }
                        if (dataJson.has("next_index")) {
                            page = dataJson.optString("next_index");
                        }
                        // Reached only when parsing succeeds; a JSONException skips this message,
                        // so the list view is not updated.
                        handler.sendEmptyMessage(101);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinally() throws Exception {
                super.onFinally();
                // Posting through the handler runs the dialog dismissal and the refresh completion
                // on the main thread, whichever thread calls onFinally.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissLDialog();
                        lvInfo.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // A failed request shows the empty text and a network-error toast; mlist and page
                // stay as they were.
                tvEmMsg.setVisibility(View.VISIBLE);
                ToastHelper.makeText(YourOrderActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }
        });
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // While the adapter shows an alert, back closes the alert instead of leaving; without an
        // adapter the activity just finishes.
        if (mAdapter != null) {
            if (mAdapter.isAlertShowing()) {
                mAdapter.closeAlertView();
            } else {
                super.onBackPressed();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
