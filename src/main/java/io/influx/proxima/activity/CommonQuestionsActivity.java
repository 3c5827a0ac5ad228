/*
 * Screen that lists frequently asked questions. initView sets up the title bar's back button and
 * title, shows a loading dialog and requests the FAQ list through CerseApi. On success the JSON
 * reply's "faq" array is turned into FAQ objects and shown through FAQListViewAdapter; on a
 * network or parse failure an error toast is shown. Both callbacks dismiss the loading dialog
 * first.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.FAQListViewAdapter;
import io.influx.proxima.model.FAQ;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 常见问题
 */
public class CommonQuestionsActivity extends BaseAppActivity {
    private ImageButton leftMenu;
    private TextView tvTitle;
    private ListView lvFaq;
    private FAQListViewAdapter faqListViewAdapter;
    private List<FAQ> mlist;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonquestions);
        initView();

    }

    /**
     * Must run after setContentView, because every findViewById here depends on the layout already
     * being set.
     */
    private void initView() {
        leftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        leftMenu.setImageResource(R.drawable.icon_back);
        leftMenu.setVisibility(View.VISIBLE);
        // The left title-bar button is reused as a back button and just finishes the activity.
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.action_questions);
        lvFaq = (ListView) findViewById(R.id.lv_questions_faq);
        loadingDialog = new LoadingDialog(this);
        // The dialog is shown before the request starts and is dismissed in both the success and
        // the error callback.
        loadingDialog.show();
        CerseApi.getFAQList(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("getFAQList", result);
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Replies that are empty or do not start like JSON are ignored silently, with no
                // toast, and the list stays empty.
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))) {
                    mlist = new ArrayList<FAQ>();
                    try {
                        JSONTokener jsonTokener = new JSONTokener(result);
                        // A reply whose top level is an array, for example "[...]", fails this
                        // cast. The exception is caught below and the error toast is shown.
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        // The adapter is set only when a "faq" key exists. A parse error shows the
                        // network error toast, and the list stays empty.
                        if (jsonObject.has("faq")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("faq");
                            // Each array entry is read with optJSONObject and wrapped in an FAQ in
                            // array order, so the list shows the entries in the order the server
                            // sent them.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FAQ faq = new FAQ(jsonArray.optJSONObject(i));
                                mlist.add(faq);
                            }
                            faqListViewAdapter = new FAQListViewAdapter(CommonQuestionsActivity.this, mlist);
                            lvFaq.setAdapter(faqListViewAdapter);
                        }
                    } catch (Exception e) {
                        ToastHelper.makeText(CommonQuestionsActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                                .setIcon(R.drawable.toast_unhappy_face).show();
                    }
                }

            }

            @Override
            public void onErrorMainThread(Exception ex) {
                super.onErrorMainThread(ex);
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ToastHelper.makeText(CommonQuestionsActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT)
                        .setIcon(R.drawable.toast_unhappy_face).show();
            }
        });
    }

    /**
     * No swap filters or declarations are supplied; both this method and getDeclares return null.
     */
    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }
}
