package io.influx.proxima.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.OtherUtils;
import io.influx.proxima.R;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.ShareDialog;

import java.util.List;
import java.util.Map;

/**
 * @title: AboutActivity
 * @description: <p>描述：关于</p>
 */
public class AboutActivity extends BaseAppActivity {
    private ImageButton leftMenu;
    private TextView tvTitle;
    private TextView tvRate;
    private TextView tvStatement;
    private TextView tvShare;
    private WebSettings ws;
    private String strUrl;
    private WebView aboutWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        leftMenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
        leftMenu.setImageResource(R.drawable.icon_back);
        leftMenu.setVisibility(View.VISIBLE);
        leftMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.action_about);
        tvRate = (TextView) findViewById(R.id.tv_about_rate);
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="
                        + getPackageName()));
                // When no app can handle the market link, nothing is started and no message is
                // shown.
                if (OtherUtils.isIntentAvailable(intent)) startActivity(intent);
            }
        });
        tvStatement = (TextView) findViewById(R.id.tv_about_statement);
        tvStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(AboutActivity.this, StatementActivity.class);
            }
        });
        tvShare = (TextView) findViewById(R.id.tv_about_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog share = new ShareDialog(AboutActivity.this);
                share.show();
            }
        });
        aboutWebView = (WebView) findViewById(R.id.wv_about_webView);
        // strUrl is kept so the key handler below can reload the same page.
        strUrl = CerseApi.aboutUs();
        aboutWebView.loadUrl(strUrl);
        ws = aboutWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        aboutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Because the method always returns true, the WebView never follows a link by
                // itself; http and https pages are loaded back into this view explicitly.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else if (url.toLowerCase().startsWith(BasicAppInfo.getInstance().getAppUrlScheme().toLowerCase())) { // 处理App Inner 跳转
                    Map<String, Object> result = SwapHandle.parseAppUrl(url);
                    // The parsed result is used only when it has exactly four entries; otherwise
                    // the URL is loaded into the WebView as it is.
                    if (result != null && result.size() == 4) {
                        String className = (String) result.get("class_name");
                        Map<String, Object> paramsMap = (Map<String, Object>) result
                                .get("map_params");
                        Class targetClass = (Class) result.get("taget_class");
                        SwapParamBean[] paramsArray = (SwapParamBean[]) result
                                .get("taget_params_array");
                        // A toast_class link needs a text parameter; one without text falls to the
                        // branch below and is treated as a class name.
                        if (className.equals("toast_class")
                                && paramsMap.get("text") != null) {
                            String text = paramsMap.get("text").toString();
                            int d = ToastHelper.LENGTH_SHORT;
                            try {
                                // A duration of 1 selects a long toast and any other number keeps
                                // it short; a missing or non-Integer duration throws inside the
                                // try, is swallowed and also keeps it short.
                                if (((Integer) paramsMap.get("duration")) == 1) {
                                    d = ToastHelper.LENGTH_LONG;
                                } else {
                                    d = ToastHelper.LENGTH_SHORT;
                                }
                            } catch (Exception e) {
                            }
                            ToastHelper.makeText(AboutActivity.this,
                                    text, d).show();
                        } else {
                            Class<?> mainClass = BasicAppInfo.getInstance()
                                    .getMainActivityClass();
                            // When the target is the main activity class, nothing is started;
                            // every activity in BasicActivity.activityList is finished instead.
                            if (className.equals(mainClass.getName())) {
                                @SuppressWarnings("unused")
                                Map map = (Map) result.get("map_params");
                                for (Activity ac : BasicActivity.activityList) {
                                    ac.finish();
                                }
                            } else {
                                // Parameters from the link are passed on only when the parser
                                // produced an array.
                                if (paramsArray != null) {
                                    SwapHandle.startActivity(AboutActivity.this,
                                            targetClass, paramsArray);
                                } else {
                                    SwapHandle.startActivity(AboutActivity.this,
                                            targetClass);
                                }
                            }
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } else if (url.startsWith("mailto:")) {
                    // Only to, cc, subject and body are copied. to is always put in a one-element
                    // array, and cc is added the same way only when present, because the e-mail
                    // extras take string arrays.
                    MailTo mt = MailTo.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{mt.getTo()});
                    intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    if (mt.getCc() != null) intent.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                    // This type asks for apps that handle e-mail messages; when none exists,
                    // startActivity throws ActivityNotFoundException and a long toast is shown
                    // instead.
                    intent.setType("message/rfc822");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.makeText(AboutActivity.this, "No e-mail app found", ToastHelper.LENGTH_LONG).show();
                    }
                } else {
                    // Any other scheme, such as tel:, goes to the system; this screen closes after
                    // a successful hand-off and stays open when no app can handle the link.
                    Intent intent = new Intent(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    if (OtherUtils.isIntentAvailable(intent)) {
                        startActivity(intent);
                        AboutActivity.this.finish();
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Every key event offered to the client reloads the original about page; the
                // default handling then returns false, so the WebView still processes the key.
                aboutWebView.loadUrl(strUrl);
                return super.shouldOverrideKeyEvent(view, event);
            }
        });

    }

    /**
     * Both swap hooks return null, so this screen adds no intercept filters or declarations.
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
