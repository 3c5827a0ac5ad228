/*
 * Shows IndexProducts two per row, binding each half of row n to product 2n or 2n+1 through a
 * ViewHolder cached in the row view's tag. Image cells are square, sized from the screen width
 * read once in the constructor, less a margin on each side. Each cell shows the picture, name,
 * price, discount and optional badges chosen from the product's tag string, and opens
 * ProductsActivity with ID and PIC when tapped. Each cell also has an add-to-cart button that
 * reports an event through CerseApi and then writes to the local cart through CartDBService,
 * either raising the stored amount by one or inserting the product.
 */
package io.influx.proxima.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.activity.ProductsActivity;
import io.influx.proxima.db.CartDBService;
import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.view.CoverView;

import java.util.List;

public class FocusListLvAdapter2 extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<IndexProducts> plist;
	private DisplayMetrics dm;
	/**
	 * Pixel margin placed on both sides of each image, from OtherUtils.dip2px applied to 15 * 0.75
	 * = 11.25.
	 */
	private int mPicLeftMargin;
	/**
	 * Local cart store, created once per adapter and shared by the add-to-cart buttons of every
	 * row.
	 */
	private CartDBService cartDBService;
	private String page;

	public FocusListLvAdapter2(Activity activity, List<IndexProducts> plist) {
		mContext = activity;
		this.plist = plist;
		inflater = LayoutInflater.from(mContext);
		cartDBService = new CartDBService(mContext);

		WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		mPicLeftMargin = OtherUtils.dip2px(15 * 0.75f);
	}

	@Override
	public int getCount() {
		// Two products per row, rounded up: 7 products give (7+1)/2 = 4 rows.
		return plist == null ? 0 : (plist.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a product.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the root layout params from the XML
			// apply, while the list view stays responsible for attaching the row.
			convertView = inflater.inflate(R.layout.item_index_info2, parent, false);
			holder = new ViewHolder();
			holder.rlBtn1 = (RelativeLayout) convertView.findViewById(R.id.rl_item_btn1);
			holder.ivIcon1 = (ImageView) convertView.findViewById(R.id.iv_item_index_icon1);
			holder.tvDiscount1 = (TextView) convertView.findViewById(R.id.tv_item_discount1);
			holder.tvName1 = (TextView) convertView.findViewById(R.id.tv_item_index_name1);
			holder.tvNowPrice1 = (TextView) convertView.findViewById(R.id.tv_item_index_nowprice1);
			holder.ivTag1 = (ImageView) convertView.findViewById(R.id.iv_item_tag1);
			holder.ivLow1 = (ImageView) convertView.findViewById(R.id.iv_item_low1);

			holder.rlBtn2 = (RelativeLayout) convertView.findViewById(R.id.rl_item_btn2);
			holder.ivIcon2 = (ImageView) convertView.findViewById(R.id.iv_item_index_icon2);
			holder.tvDiscount2 = (TextView) convertView.findViewById(R.id.tv_item_discount2);
			holder.tvName2 = (TextView) convertView.findViewById(R.id.tv_item_index_name2);
			holder.tvNowPrice2 = (TextView) convertView.findViewById(R.id.tv_item_index_nowprice2);
			holder.ivTag2 = (ImageView) convertView.findViewById(R.id.iv_item_tag2);
			holder.ivLow2 = (ImageView) convertView.findViewById(R.id.iv_item_low2);
			holder.tvAddtoCart1 = (TextView) convertView.findViewById(R.id.tv_item_index_addtocart1);
			holder.tvAddtoCart2 = (TextView) convertView.findViewById(R.id.tv_item_index_addtocart2);

			// Storing the holder lets later recycles of this row view skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the badges of whatever it showed before, and both
			// getTagMessage and the tag "3" check only ever make badges visible, so all four are
			// hidden first.
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置默认不显示标签
		holder.ivLow1.setVisibility(View.GONE);
		holder.ivTag1.setVisibility(View.GONE);
		holder.ivLow2.setVisibility(View.GONE);
		holder.ivTag2.setVisibility(View.GONE);

		// 图片正方形
		int twidth = dm.widthPixels / 2 - mPicLeftMargin * 2;
		// Half the screen width less both margins: with a 1080 px screen and a 30 px margin, 540 -
		// 60 = 480 px square. Both image views share this one params object.
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(twidth, twidth);
		rl1.leftMargin = mPicLeftMargin;
		rl1.rightMargin = mPicLeftMargin;
		holder.ivIcon1.setLayoutParams(rl1);

		holder.ivIcon2.setLayoutParams(rl1);

		holder.tvAddtoCart1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product id is read from plist at tap time, so it follows the list currently
				// held by the adapter.
				final String pid = plist.get(position * 2).getId();
				//添加埋点
				CerseApi.eventSet(0, pid, new StringHttpRequestListener() {
					// Only logs the listener's result; nothing below checks the outcome of this
					// event call before the cart is changed.
					@Override
					public void onSuccessMainThread() {
						super.onSuccessMainThread();
						LogUtils.i("eventSet", "" + result);
					}
				});

				//检查数据表中的商品信息
				List<IndexProducts> pdb = cartDBService.queryCart(pid);
				// Any matching row counts as already in the cart, and only the first row's amount
				// is used, e.g. a stored "2" is written back as "3". A non-numeric stored amount
				// makes parseInt throw NumberFormatException.
				if (pdb.size() > 0) {
					int updateamount = Integer.parseInt(pdb.get(0).getAmount()) + 1;
					// 如果购物车数据库中存在,在原有数量上+1
					cartDBService.updateCart(pid, "" + updateamount);
				} else {
					// 购物车数据库中不存在该商品,则向购物车插入
					cartDBService.insertCart(plist.get(position * 2));
				}
			}
		});

		holder.tvAddtoCart2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first button, for product 2n+1.
				final String pid = plist.get(position * 2 + 1).getId();
				//添加埋点
				CerseApi.eventSet(0, pid, new StringHttpRequestListener() {
					@Override
					public void onSuccessMainThread() {
						super.onSuccessMainThread();
						LogUtils.i("eventSet", "" + result);
					}
				});

				List<IndexProducts> pdb = cartDBService.queryCart(pid);
				if (pdb.size() > 0) {
					int updateamount = Integer.parseInt(pdb.get(0).getAmount()) + 1;
					// 如果购物车数据库中存在,在原有数量上+1
					cartDBService.updateCart(pid, "" + updateamount);
				} else {
					// 购物车数据库中不存在该商品,则向购物车插入
					cartDBService.insertCart(plist.get(position * 2 + 1));
				}
			}
		});

		Glide.with(mContext)
				.load(plist.get(position * 2).getPic())
				.placeholder(R.drawable.image_loading_bg_small)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存原始尺寸图片
				.into(holder.ivIcon1);
		holder.tvName1.setText(plist.get(position * 2).getName());
		holder.tvNowPrice1.setText("$" + plist.get(position * 2).getPrice());
		SpannableString sp = new SpannableString("$" + plist.get(position * 2).getList_price());
		StrikethroughSpan styleSpan01 = new StrikethroughSpan();
		sp.setSpan(styleSpan01, 0, 0 + (plist.get(position * 2).getList_price().length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The discount text is shown exactly as the product supplies it.
		holder.tvDiscount1.setText(plist.get(position * 2).getDiscount());

		// Tag 显示
		getTagMessage(plist.get(position * 2), holder.ivTag1);

		// 低价说明
		if ("3".equals(plist.get(position * 2).getTag())) {
			// Tag "3" puts the img_featured_low badge in the separate ivLow view; getTagMessage
			// ignores "3", so ivTag stays hidden for such products.
			Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.img_featured_low);
			holder.ivLow1.setImageDrawable(drawable);
			holder.ivLow1.setVisibility(View.VISIBLE);
		}

		// Tapping the first cell opens ProductsActivity with the ID and PIC keys, both read from
		// plist at tap time.
		holder.rlBtn1.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onClick(View view) {
				SwapParamBean s = new SwapParamBean();
				s.setKey("ID");
				s.setValue(plist.get(position * 2).getId());
				SwapParamBean s1 = new SwapParamBean();
				s1.setKey("PIC");
				s1.setValue(plist.get(position * 2).getPic());
				SwapHandle.startActivity(mContext, ProductsActivity.class, s, s1);
			}
		});

		// Fails only on the last row of an odd-sized list.
		if (position * 2 + 1 < plist.size()) {
			Glide.with(mContext)
					.load(plist.get(position * 2 + 1).getPic())
					.placeholder(R.drawable.image_loading_bg_small)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存原始尺寸图片
					.into(holder.ivIcon2);
			holder.tvName2.setText(plist.get(position * 2 + 1).getName());
			holder.tvNowPrice2.setText("$" + plist.get(position * 2 + 1).getPrice());
			SpannableString sp2 = new SpannableString("$" + plist.get(position * 2 + 1).getList_price());
			StrikethroughSpan styleSpan02 = new StrikethroughSpan();
			sp2.setSpan(styleSpan02, 0, 0 + (plist.get(position * 2 + 1).getList_price().length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvDiscount2.setText(plist.get(position * 2 + 1).getDiscount());

			getTagMessage(plist.get(position * 2 + 1), holder.ivTag2);

			// 低价说明
			if ("3".equals(plist.get(position * 2 + 1).getTag())) {
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.img_featured_low);
				holder.ivLow2.setImageDrawable(drawable);
				holder.ivLow2.setVisibility(View.VISIBLE);
			}

			holder.rlBtn2.setOnClickListener(new View.OnClickListener() {

				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void onClick(View view) {
					SwapParamBean s = new SwapParamBean();
					s.setKey("ID");
					s.setValue(plist.get(position * 2 + 1).getId());
					SwapParamBean s1 = new SwapParamBean();
					s1.setKey("PIC");
					s1.setValue(plist.get(position * 2 + 1).getPic());
					SwapHandle.startActivity(mContext, ProductsActivity.class, s, s1);
				}
			});

			holder.rlBtn2.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the cell's space in the row; content left over from a recycled row
			// is hidden, not cleared.
			holder.rlBtn2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Child views cached per row view; suffix 1 belongs to product 2n and suffix 2 to product
	 * 2n+1.
	 */
	class ViewHolder {
		RelativeLayout rlBtn1;
		ImageView ivIcon1;
		TextView tvName1;
		TextView tvDiscount1;
		TextView tvNowPrice1;
		ImageView ivTag1;
		ImageView ivLow1;

		RelativeLayout rlBtn2;
		ImageView ivIcon2;
		TextView tvName2;
		TextView tvDiscount2;
		TextView tvNowPrice2;
		ImageView ivTag2;
		ImageView ivLow2;

		TextView tvAddtoCart1;
		TextView tvAddtoCart2;

		CoverView touchViewLeft;
		CoverView touchViewRight;
	}

	/**
	 * 控制 Tag 展示
	 */
	private void getTagMessage(IndexProducts products, ImageView view) {
		// Tag "1" shows the new badge and "2" the hot badge; "0", "3", null or any other value
		// leave the view unchanged, which getView has already set to GONE.
		String strTag = products.getTag();
		if (!TextUtils.equals("0", strTag)) {
			if (TextUtils.equals("1", strTag)) {
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.img_featured_new);
				view.setImageDrawable(drawable);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
				view.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals("2", strTag)) {
				Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.img_featured_hot);
				view.setImageDrawable(drawable);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
				view.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Replaces the list reference and rebinds; the cart service, margin and screen measurements
	 * stay as the constructor built them.
	 */
	public void refreshAdapter(List<IndexProducts> list) {
		this.plist = list;
		notifyDataSetChanged();
	}

}
