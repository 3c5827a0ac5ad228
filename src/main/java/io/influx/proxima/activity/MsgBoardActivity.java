/*
 * Shows the message board for the oid passed in the intent and lets the user post to it. A
 * pull-to-refresh list, headed by a help text whose link opens CommonQuestionsActivity, loads
 * pages through CerseApi.getMsgBoard. requestMsgList merges each page into msgList, sorts it and
 * hands it to MsgBoardAdapter, while nextPage follows the server's next_index. Sending goes
 * through CerseApi.sendMsgBoard and then reloads page one. The loading dialog shown for a send is
 * dismissed by whichever request ends that sequence.
 */
package io.influx.proxima.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.MsgBoardAdapter;
import io.influx.proxima.model.MessageBoard;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MsgBoardActivity extends BaseAppActivity implements View.OnClickListener {

    private PullToRefreshListView lvMsglist;
    private MsgBoardAdapter mAdapter;
    private ArrayList<MessageBoard> msgList;

    /**
     * Read from the intent extra declared in getDeclares and sent with every fetch and send
     * request.
     */
    private String oid="";
    /**
     * Page cursor sent to the server as text; "1" marks the first page and also makes
     * requestMsgList start a new list.
     */
    private String nextPage = "1";
    private boolean isLoadingIndex = false;
    private boolean isLastDatas = false;

    private RelativeLayout rlTitleBg;

    private ImageButton ibtnLeftMenu;
    private ImageButton ibtnRightMenu;
    private TextView tvTitle;
    private EditText etInput;

    private TextView tvSend;

    private View vHeader;
    private TextView tvHeader;

    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_board);
        oid = getIntent().getStringExtra("oid");

        initTitlebar();
        initViews();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setDefaultOnKeyDown(true);
    }

    private void initViews(){
        etInput = (EditText) findViewById(R.id.et_activity_msgboard_input);
        tvSend = (TextView) findViewById(R.id.tv_activity_msgboard_send);
        tvSend.setOnClickListener(this);

        vHeader = LayoutInflater.from(this).inflate(R.layout.item_header_act_msgboard, null);
        tvHeader = (TextView) vHeader.findViewById(R.id.tv_item_header_act_msgboard);
        tvHeader.setText("");

        // The header is built in three pieces so that only the middle phrase, which comes from the
        // HTML anchor, carries a link span.
        tvHeader.setText("Need help? Please ");
        tvHeader.append(Html.fromHtml("<a href=\"#\" style=\"color:#ff536c\"><u>view our Common Questions</u></a>"));
        tvHeader.append(" to find answers to your questions or leave your message. Our current message response time is 1-2 business days.");
        // LinkMovementMethod is what lets the ClickableSpan set below react to taps inside the
        // TextView.
        tvHeader.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tvHeader.getText();
        // Swap the HTML link spans for spans that open the common questions screen
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tvHeader.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Copies the text, drops every span with clearSpans and adds one DriURLSpan over each
            // URLSpan's range, so the phrase stays a link but a tap opens the app screen instead
            // of following the href.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                DriURLSpan  myURLSpan = new DriURLSpan(this, url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvHeader.setText(style);
        }

        lvMsglist = (PullToRefreshListView) findViewById(R.id.lv_activity_msgboard_msglist);
        mAdapter = new MsgBoardAdapter(this);
        lvMsglist.setAdapter(mAdapter);
        lvMsglist.getRefreshableView().addHeaderView(vHeader);
        // Pulling down fetches nextPage, the next_index from the last response, and merges it into
        // the current list; pulling up resets to page one and rebuilds the list from scratch.
        lvMsglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestMsgList(nextPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage = "1";
                requestMsgList(nextPage);
            }
        });

        lvMsglist.setAutoLoadData(true);
    }

    private void initTitlebar() {
        // Forces the title bar to a height of 50 dp with no padding, with DensityUtils.dip2px
        // converting dp to pixels.
        rlTitleBg = (RelativeLayout) findViewById(R.id.in_title);
        rlTitleBg.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(this,50));
        rlTitleBg.setLayoutParams(params);

        ibtnLeftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);

        ibtnRightMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);

        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setText("Consult");
        tvTitle.setVisibility(View.VISIBLE);

        ibtnLeftMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_activity_msgboard_send:
                String msgSend = etInput.getText().toString();
                // Empty input is ignored: no request is sent and no message is shown.
                if (!TextUtils.isEmpty(msgSend)){
                    requestSendMsgboard(msgSend);
                }
                break;
            case R.id.ibtn_titlebar_leftmenu:
                finish();
                break;
        }
    }

    private void requestMsgList(String page){
        isLoadingIndex = true;
        // Page one starts a fresh list, so its items replace what was shown; any other page adds
        // to the list already held.
        if (page.equals("1")){
            msgList = new ArrayList<MessageBoard>();
        }
        CerseApi.getMsgBoard(oid, page, new StringHttpRequestListener(){
            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);

                // On failure the refresh indicator and any send dialog are cleared and a
                // network-error toast is shown; nextPage keeps its value.
                lvMsglist.onRefreshComplete();
                isLoadingIndex = false;

                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }

                ToastHelper.makeText(MsgBoardActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();

                LogUtils.i("getMsgboard result=" + result);
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Only text starting with { or [ is parsed, and anything else still ends the
                // refresh below. The cast expects an object, so a top-level array throws and is
                // caught.
                if(result!=null && (result.startsWith("{") || result.startsWith("["))) {
                    try {
                        JSONObject jsonObject;
                        JSONTokener jsonTokener = new JSONTokener(result);
                        jsonObject = (JSONObject) jsonTokener.nextValue();

                        // nextPage changes only when the response carries next_index; without it
                        // the next pull down asks for the same page again.
                        if (jsonObject.has("next_index")){
                            nextPage = jsonObject.optString("next_index");
                        }

                        JSONArray itemJsonArray = jsonObject.optJSONArray("ITEMS");
                        if (itemJsonArray != null && itemJsonArray.length() > 0) {
                            ArrayList<MessageBoard> list = new ArrayList<MessageBoard>();
                            for (int i = 0; i < itemJsonArray.length(); i++) {
                                MessageBoard mb = new MessageBoard(itemJsonArray.optJSONObject(i));
                                list.add(mb);
                            }
                            // New items go to the front, then Collections.sort orders the whole
                            // list by MessageBoard's own ordering, so the final order does not
                            // depend on where items were inserted.
                            msgList.addAll(0, list);
                            Collections.sort(msgList);
                            mAdapter.refreshAdapter(msgList);

                            // Stores 0 under push_msgboard in shared preferences after each page
                            // that returned items.
                            SharePerferenceUtils.saveData(MsgBoardActivity.this, "push_msgboard", 0);

                        } else {
                            // A missing or empty ITEMS array only sets isLastDatas; the adapter
                            // keeps showing its current list.
                            isLastDatas = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                lvMsglist.onRefreshComplete();
                isLoadingIndex = false;
            }
        });
    }

    private void requestSendMsgboard(String msg){
        // The dialog stays up through the send and the page-one reload that follows, which
        // dismisses it on success or on error.
        loadingDialog.show();

        CerseApi.sendMsgBoard(oid, msg, new StringHttpRequestListener(){
            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);

                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ToastHelper.makeText(MsgBoardActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }

            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("sendMsgBoard result=" + result);
                if (!TextUtils.isEmpty(result) && (result.startsWith("{") || result.startsWith("["))){
                    try {
                        JSONObject jsonObject;
                        JSONTokener jsonTokener = new JSONTokener(result);
                        jsonObject = (JSONObject) jsonTokener.nextValue();

                        // The input is cleared and the keyboard hidden only when result is "1";
                        // any other value keeps the typed text.
                        if (jsonObject.optString("result").equals("1")) {
                            etInput.setText("");
                            hideKeyboard();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reloads page one after any reply that starts like JSON, whatever its result,
                    // which shows the new message and ends the dialog.
                    requestMsgList("1");

                } else {
                    // A reply that is empty or does not start like JSON skips the reload, so the
                    // dialog has to be dismissed here.
                    ToastHelper.makeText(MsgBoardActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();

                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    public void hideKeyboard() {
        // Hides the soft keyboard through the window token of the view that currently has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(MsgBoardActivity.this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
        // Declares the oid extra that onCreate reads, with type String.
        SwapDeclareBean sb = new SwapDeclareBean("oid", String.class, false);
        list.add(sb);
        return list;
    }

    /**
     * Link span for the header: it opens CommonQuestionsActivity from the activity it holds
     * without using the stored URL, and draws the link in main_color on top of ClickableSpan's
     * default styling.
     */
    private static class DriURLSpan extends ClickableSpan {

        private Activity mActivity;
        private String mUrl;

        public DriURLSpan(Activity activity, String url) {
            mActivity = activity;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mActivity.getResources().getColor(R.color.main_color));
        }

        @Override
        public void onClick(View widget) {
            SwapHandle.startActivity(mActivity, CommonQuestionsActivity.class);
        }
    }
}
