/*
 * Shows the shopping bag from the local cart database in a swipe list, where the one swipe action
 * deletes a row after confirmation. Selection lives in the database: each change writes flags
 * through CartDBService and re-queries into mlist. After that, checkSelectAll sets the select-all
 * and checkout states and onItemEdited recomputes the totals, so both must follow every re-query.
 * Every visit starts with all rows selected. Checkout needs a login, or else a login popup dims
 * the window, and the current cart is uploaded as JSON on every stop.
 */
package io.influx.proxima.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import io.influx.library.basic.BasicUser;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.MathUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.YourCartSmLvAdapter;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.Confirm;
import io.influx.proxima.model.FBManager;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.CommonDialog;
import io.influx.proxima.view.loadingview.LoadingDialog;
import io.influx.proxima.view.popupview.LogInPopView;

import java.util.ArrayList;
import java.util.List;

public class YourCartActivity extends BaseAppActivity implements View.OnClickListener {

	private RelativeLayout rlTitleBg;
	private ImageButton ibtnLeftMenu, ibtnRightMenu;
	private TextView tvTitle, totalText, totalGoodsTv;
	private TextView btnCheckOut;
	private View vCheckout, vSelectAll;

	/**
	 * Kept after inflation so the login popup can be anchored to the page root.
	 */
	private View rootView;
	private SwipeMenuListView lvInfo;
	private YourCartSmLvAdapter mAdapter;

	private List<IndexProducts> mlist;
	/**
	 * Built during field initialization with this activity as context; every read and write of
	 * cart rows goes through it.
	 */
	private CartDBService cartDBService = new CartDBService(this);

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (rootView == null) {
			rootView = LayoutInflater.from(this).inflate(R.layout.activity_yourcart, null);
		}
		setContentView(rootView);
		// Shown only while a login started from the checkout popup is in progress.
		loading = new LoadingDialog(this);
		loading.setDefaultOnKeyDown(true);
		initView();
		controller();
		initAnims();
	}

	private LoadingDialog loading;

	private void initView() {
		rlTitleBg = (RelativeLayout)findViewById(R.id.in_title);
		rlTitleBg.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		        DensityUtils.dip2px(this, 50.0f));
		rlTitleBg.setLayoutParams(params);

		ibtnLeftMenu = (ImageButton)findViewById(R.id.ibtn_titlebar_leftmenu);
		ibtnLeftMenu.setImageResource(R.drawable.icon_back);
		ibtnLeftMenu.setVisibility(View.VISIBLE);

		ibtnRightMenu = (ImageButton)findViewById(R.id.ibtn_titlebar_rightmenu);
		ibtnRightMenu.setVisibility(View.GONE);

		tvTitle = (TextView)findViewById(R.id.tv_titlebar_maintitle);
		tvTitle.setText("Shopping Bag");
		tvTitle.setVisibility(View.VISIBLE);

		btnCheckOut = (TextView)findViewById(R.id.btn_yourcart_checkout);

		totalText = (TextView)findViewById(R.id.activity_yourcart_total);
		totalGoodsTv = (TextView)findViewById(R.id.activity_yourcart_total_goods);

		vCheckout = findViewById(R.id.rly_yourcart_checkout);
		vSelectAll = findViewById(R.id.activity_yourcart_selectall_rl);

		RelativeLayout rlEmptyView = (RelativeLayout)findViewById(R.id.rl_cart_empty_view);
		lvInfo = (SwipeMenuListView)findViewById(R.id.lv_yourcart_info);
		// The list shows rlEmptyView when the adapter has no rows, and tapping it closes the bag.
		lvInfo.setEmptyView(rlEmptyView);
		rlEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mlist = cartDBService.queryCart(null);
		mAdapter = new YourCartSmLvAdapter(this, mlist);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setMenuCreator(createItemMenu());
		lvInfo.setOnMenuItemClickListener(onMenuItemClickListener);
		// Each open or close of a swipe menu plays a short nudge on the row's content view. The
		// animations are built lazily if they are missing.
		lvInfo.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
				View animView = lvInfo.getChildContentView(position);
				if (null == swipeOpenAnim)
					initAnims();
				animView.startAnimation(swipeOpenAnim);
			}

			@Override
			public void onMenuClose(int position) {
				View animView = lvInfo.getChildContentView(position);
				if (null == swipeCloseAnim)
					initAnims();
				animView.startAnimation(swipeCloseAnim);
			}
		});
		// Marks every row selected in the database before the first totals, so the bag always
		// opens fully selected. Select-all, checkout and totals are then derived from the
		// re-queried list.
		selectAll(true);
		checkSelectAll(mlist);
		onItemEdited(mlist);

		startDeleteSampleAnimation();
	}

	private TranslateAnimation swipeOpenAnim = null;
	private TranslateAnimation swipeCloseAnim = null;

	private void initAnims() {
		// Example: an offset of 10 dp over 50 ms with one reverse repeat moves the row 10 dp and
		// back in about 100 ms. The open nudge goes left; the close nudge goes right after a 50 ms
		// start offset.
		int offsetX = OtherUtils.dip2px(10);
		int duration = 50;
		swipeOpenAnim = new TranslateAnimation(0, 0 - offsetX, 0, 0);
		swipeOpenAnim.setDuration(duration);
		swipeOpenAnim.setRepeatCount(1);
		swipeOpenAnim.setRepeatMode(Animation.REVERSE);

		swipeCloseAnim = new TranslateAnimation(0, offsetX, 0, 0);
		swipeCloseAnim.setDuration(duration);
		swipeCloseAnim.setRepeatCount(1);
		swipeCloseAnim.setStartOffset(50);
		swipeCloseAnim.setRepeatMode(Animation.REVERSE);
	}

	public SwipeMenuCreator createItemMenu() {

		// The menu has one item, so it arrives as index 0 in the click listener below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x33, 0x33, 0x33)));
				deleteItem.setWidth(OtherUtils.dip2px(56));
				deleteItem.setIcon(R.drawable.yourcart_delete);
				menu.addMenuItem(deleteItem);

			}
		};
		return creator;
	}

	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
			// Only index 0 exists, the delete item. Deletion waits for the dialog's right button,
			// and Cancel only dismisses.
			switch (index) {
			case 0:

				final CommonDialog commonDialog = new CommonDialog();
				commonDialog.setContent("Whether to delermine deletes");
				commonDialog.setOnLeftButtonClick("Cancel", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						commonDialog.dismiss();
					}
				});
				commonDialog.setOnRightButtonClick("Delete", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deletes by the id of the row at this position, then re-queries instead
						// of removing the row locally; checkout and select-all follow the rows left.
						cartDBService.deleteCart(mlist.get(position).getId());
						mlist = cartDBService.queryCart(null);
						mAdapter.refreshAdapter(mlist);
						checkSelectAll(mlist);
						onItemEdited(mlist);
						commonDialog.dismiss();
						ToastHelper.makeText(YourCartActivity.this, "Delete success", ToastHelper.LENGTH_SHORT).setBackground(R.drawable.bg_toast_red).setIcon(R.drawable.toast_happy_face).show();
					}
				});
				commonDialog.show(getSupportFragmentManager());

				break;
			}
			return false;
		}
	};

	private void startDeleteSampleAnimation() {
		// 第一次进入显示
		if (null != mlist && mlist.size() > 0 && TextUtils.isEmpty((String)SharePerferenceUtils.getData(this, "DeleteSample", ""))) {

			lvInfo.postDelayed(new Runnable() {
				@Override
				public void run() {
					lvInfo.smoothOpenMenu(0);
				}
			}, 350);

			lvInfo.postDelayed(new Runnable() {
				@Override
				public void run() {
					lvInfo.smoothCloseMenu();
				}
			}, 600);
			SharePerferenceUtils.saveData(this, "DeleteSample", System.currentTimeMillis() + "");
		}
	}

	private void controller() {
		ibtnLeftMenu.setOnClickListener(this);
		btnCheckOut.setOnClickListener(this);
		vSelectAll.setOnClickListener(this);
	}

	/**
	 * Sums amounts over all rows, and for rows whose seleted flag is "1" also sums the count and
	 * price times amount. Example: a selected row with amount 2 and price 1.50, plus an unselected
	 * row with amount 1, gives allCount 3, count 2 and price 3.0, shown as "Total:$3.0" and
	 * "(2)Goods". A row whose number fails to parse ends the loop, and the sums so far are kept.
	 */
	public void onItemEdited(List<IndexProducts> ipList) {
		int allCount = 0, count = 0;
		float price = 0;
		try {
			for (IndexProducts ip : ipList) {
				allCount += Integer.parseInt(ip.getAmount());
				if (ip.getSeleted().equals("1")) {
					count += Integer.parseInt(ip.getAmount());
					price += Float.parseFloat(ip.getPrice()) * Integer.parseInt(ip.getAmount());
				}
			}
		} catch (Exception ex) {
		}
		price = MathUtils.exactFloat(price, 2);
		totalText.setText("Total:$" + price);
		totalGoodsTv.setText("(" + count + ")Goods");
		// The checkout bar and select-all hide once the bag holds no items; nothing in this method
		// shows them again.
		if (allCount <= 0) {
			vCheckout.setVisibility(View.GONE);
			vSelectAll.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when no row has seleted "0", and enables checkout only when some row has "1".
	 * An empty list counts as both all selected and none selected, so select-all is marked and
	 * checkout is disabled.
	 */
	public boolean checkSelectAll(List<IndexProducts> ipList) {
		boolean allSelected = true, noneSelected = true;
		for (IndexProducts ip : ipList) {
			if (ip.getSeleted().equals("0"))
				allSelected = false;
			if (ip.getSeleted().equals("1"))
				noneSelected = false;
		}
		vSelectAll.setSelected(allSelected);
		if (noneSelected) {
			btnCheckOut.setEnabled(false);
		} else {
			btnCheckOut.setEnabled(true);
		}
		return allSelected;
	}

	/**
	 * Iterates the current mlist and writes each flag, then re-queries so mlist and the adapter
	 * match the database. Callers still need checkSelectAll and onItemEdited.
	 */
	public void selectAll(boolean all) {
		for (IndexProducts ip : mlist) {
			cartDBService.updateItemSeleted(ip.getId(), all);
		}
		mlist = cartDBService.queryCart(null);
		mAdapter.refreshAdapter(mlist);
	}

	private String getCartJsonString() {
		// Reads the database rather than mlist, and sends every row, selected or not, with its id
		// as pid and its amount. An empty cart gives an empty string, not an empty array.
		List<IndexProducts> updataCartList = cartDBService.queryCart(null);
		String s = "";
		if (updataCartList.size() > 0) {
			List<Confirm> clist = new ArrayList<Confirm>();
			for (int i = 0; i < updataCartList.size(); i++) {
				Confirm confirm = new Confirm();
				confirm.setPid(updataCartList.get(i).getId());
				confirm.setAmount(updataCartList.get(i).getAmount());
				clist.add(confirm);
			}
			Gson gson = new Gson();
			s = gson.toJson(clist);
		}
		return s;
	}

	@Override
	protected void onStop() {
		// Uploads before super.onStop on every stop, including when checkout opens another screen.
		updataCartTS();
		super.onStop();
	}

	private void updataCartTS() {// 页面停止时向服务器提交一次当前购物车数据
		CerseApi.updataCartToService(getCartJsonString(), new StringHttpRequestListener() {
			@Override
			public void onSuccessMainThread() {
				super.onSuccessMainThread();
				LogUtils.i("updataCartToService", "" + result);
				if (!TextUtils.isEmpty(result) && !result.startsWith("{") && result.startsWith("[")) {
				}
			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_titlebar_leftmenu:
			finish();
			break;
		case R.id.btn_yourcart_checkout:
			// Logged-in users go to PayActivity with a checkout event posted, or, while
			// IS_FIRST_TIME_SHOPPING is set, to EditAddressActivity flagged as first time. The
			// checkout action is logged in both cases.
			if (BasicUser.isLogin()) {
				if (!StaticDeclare.IS_FIRST_TIME_SHOPPING) {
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
					SwapHandle.startActivity(this, PayActivity.class);
				} else {
					SwapHandle.startActivity(this, EditAddressActivity.class, new SwapParamBean("edit_address_first_time_shopping_name", true));
				}

				FBManager.getInstance().loggerEvent(this, getString(R.string.Action_CheckOut));

			} else {
				// Without login, a popup over rootView dims the window to 0.2 alpha. The loading
				// dialog covers the login request, and the dismiss listener restores full alpha.
				final LogInPopView logInPopView = new LogInPopView(this);
				logInPopView.show(rootView);
				setBackgroundAlpha(0.2f);
				logInPopView.setOnLogInListener(new LogInPopView.OnLogInListener() {

					@Override
					public void onSucceed() {
					}

					@Override
					public void onStart() {
						loading.show();
					}

					@Override
					public void onFinish() {
						if (loading.isShowing())
							loading.dismiss();
					}
				});
				logInPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setBackgroundAlpha(1f);
					}
				});
			}
			break;
		case R.id.activity_yourcart_selectall_rl:
			// Toggles: when every row is selected, all are deselected; otherwise all are selected,
			// so a partial selection becomes full. Both states are then recomputed from the
			// re-queried list.
			if (checkSelectAll(mlist))
				selectAll(false);
			else
				selectAll(true);
			checkSelectAll(mlist);
			onItemEdited(mlist);
			break;
		}
	}

	// 设置整个页面透明度
	@Override
	public void setBackgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole window, not just the content view.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		finish();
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
