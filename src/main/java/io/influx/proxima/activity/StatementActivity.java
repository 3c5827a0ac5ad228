/*
 * Shows a statement page: the title bar gets a back button and a fixed title, and the body text is
 * filled from the returnsInfo request.
 */
package io.influx.proxima.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.service.CerseApi;

import java.util.List;

public class StatementActivity extends BaseAppActivity {

	private ImageButton leftMenu;
	private TextView tvTitle, tvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement);

		initView();
	}

	private void initView() {
		// The shared title-bar button is reused as back: its icon is swapped, and a click finishes
		// the activity.
		leftMenu = (ImageButton)findViewById(R.id.ibtn_titlebar_leftmenu);
		leftMenu.setImageResource(R.drawable.icon_back);
		leftMenu.setVisibility(View.VISIBLE);
		leftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tvTitle = (TextView)findViewById(R.id.tv_titlebar_maintitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.action_statement);
		tvInfo = (TextView)findViewById(R.id.tv_statement_info);
		// The reply replaces the body only when it is non-empty, so an empty reply leaves the
		// layout's own text. The raw string is shown as is, with no parsing.
		CerseApi.returnsInfo(new StringHttpRequestListener(){

			@Override
			public void onSuccessMainThread() {
				super.onSuccessMainThread();
				LogUtils.i("returnsInfo", result);
				if (!TextUtils.isEmpty(result)) {
					tvInfo.setText(result);
				}
			}});
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

}
