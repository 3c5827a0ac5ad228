/*
 * Binds a list of IndexProducts to a list view two per row, so row n shows products 2n and 2n+1
 * side by side. The constructor reads the screen size once into dm, and getView uses half its
 * width to size both image cells as squares. Each cell loads its picture with Glide, shows the
 * name, the current price and a struck-through list price, and on tap opens ProductsActivity with
 * the product's ID and PIC passed through SwapHandle. refreshAdapter swaps in a new list and asks
 * the list view to rebind.
 */
package io.influx.proxima.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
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
import io.influx.proxima.R;
import io.influx.proxima.activity.ProductsActivity;
import io.influx.proxima.model.IndexProducts;

import java.util.List;

public class FocusListLvAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Products in display order; may be null, in which case the adapter reports no rows.
	 * refreshAdapter replaces this reference.
	 */
	private List<IndexProducts> plist;
	/**
	 * Filled once in the constructor; only widthPixels is read afterwards.
	 */
	private DisplayMetrics dm;

	public FocusListLvAdapter(Activity activity, List<IndexProducts> plist) {
		mContext = activity;
		this.plist = plist;
		inflater = LayoutInflater.from(mContext);
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		// Two products per row, rounded up: 5 products give (5+1)/2 = 3 rows, and the last row
		// holds only index 4.
		return plist == null ? 0 : (plist.size()+1)/2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a product; the data for a row lives in plist at 2*position
		// and 2*position+1.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every call looks up all twelve child views again, whether the row
		// is new or recycled.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_lv_focuslist, null);
		RelativeLayout btn1 = (RelativeLayout) convertView.findViewById(R.id.rl_item_btn1);
		RelativeLayout imagelayout1 = (RelativeLayout) convertView.findViewById(R.id.iv_item_focuslist_layout1);
		ImageView icon1 = (ImageView) convertView.findViewById(R.id.iv_item_focuslist_icon1);
		TextView name1 = (TextView) convertView.findViewById(R.id.tv_item_focuslist_name1);
		TextView nowPrice1 = (TextView) convertView.findViewById(R.id.tv_item_focuslist_nowprice1);
		TextView price1 = (TextView) convertView.findViewById(R.id.tv_item_focuslist_price1);
		RelativeLayout btn2 = (RelativeLayout) convertView.findViewById(R.id.rl_item_btn2);
		RelativeLayout imagelayout2 = (RelativeLayout) convertView.findViewById(R.id.iv_item_focuslist_layout2);
		ImageView icon2 = (ImageView) convertView.findViewById(R.id.iv_item_focuslist_icon2);
		TextView name2 = (TextView) convertView.findViewById(R.id.tv_item_focuslist_name2);
		TextView nowPrice2 = (TextView) convertView.findViewById(R.id.tv_item_focuslist_nowprice2);
		TextView price2 = (TextView) convertView.findViewById(R.id.tv_item_focuslist_price2);
		// Half the screen width, e.g. 1080 px gives 540 px, used as both width and height so each
		// image cell is square.
		int twidth = dm.widthPixels/2;
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(twidth, twidth);
		imagelayout1.setLayoutParams(rl1);
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(twidth, twidth);
		imagelayout2.setLayoutParams(rl2);
		
		Glide.with(mContext)
				.load(plist.get(position*2).getPic())
				.placeholder(R.drawable.image_loading_bg_small)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存原始尺寸图片
				.into(icon1);
		name1.setText(plist.get(position*2).getName());
		nowPrice1.setText("$" + plist.get(position*2).getPrice());
		SpannableString sp = new SpannableString("$" + plist.get(position*2).getList_price());
	    StrikethroughSpan styleSpan01 = new StrikethroughSpan();
	    // The span runs from 0 to the list price length plus one so it also covers the leading
	    // "$": "19.99" becomes "$19.99", struck over characters 0 to 6.
	    sp.setSpan(styleSpan01, 0,0+(plist.get(position*2).getList_price().length()+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		price1.setText(sp);
		
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onClick(View v) {
				SwapParamBean sb = new SwapParamBean();
				sb.setKey("ID");
				// plist is read when the cell is tapped, not when it is bound, so after
				// refreshAdapter the tap sends whatever product is now at this index.
				sb.setValue(plist.get(position*2).getId());
				SwapParamBean sb1 = new SwapParamBean();
				sb1.setKey("PIC");
				sb1.setValue(plist.get(position*2).getPic());
				SwapHandle.startActivity(mContext,
						ProductsActivity.class, sb, sb1);
			}
		});
		
		// Fails only on the last row of an odd-sized list, e.g. row 2 of 5 products, where index 5
		// does not exist.
		if(position*2+1 < plist.size()) {
			Glide.with(mContext)
					.load(plist.get(position*2+1).getPic())
					.placeholder(R.drawable.image_loading_bg_small)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存原始尺寸图片
					.into(icon2);
			name2.setText(plist.get(position*2+1).getName());
			nowPrice2.setText("$" + plist.get(position*2+1).getPrice());
			SpannableString sp2 = new SpannableString("$" + plist.get(position*2+1).getList_price());
		    StrikethroughSpan styleSpan02 = new StrikethroughSpan();
		    sp2.setSpan(styleSpan02, 0,0+(plist.get(position*2+1).getList_price().length()+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			price2.setText(sp2);
			
			btn2.setOnClickListener(new View.OnClickListener() {
				
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void onClick(View v) {
					SwapParamBean sb = new SwapParamBean();
					sb.setKey("ID");
					sb.setValue(plist.get(position*2+1).getId());
					SwapParamBean sb1 = new SwapParamBean();
					sb1.setKey("PIC");
					sb1.setValue(plist.get(position*2+1).getPic());
					SwapHandle.startActivity(mContext,
							ProductsActivity.class, sb, sb1);
				}
			});
			
			btn2.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the second cell's space in the row; on a recycled
			// row its old image, texts and click listener remain but cannot be seen.
			btn2.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Replaces the list reference and triggers a rebind; getCount then follows the new size, and a
	 * null list gives zero rows.
	 */
	public void refreshAdapter(List<IndexProducts> list) {
		this.plist = list;
		notifyDataSetChanged();
	}
}
