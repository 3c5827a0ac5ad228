/*
 * Supplies the card-type icons for an adapter view of supported payment cards. Without a list it
 * shows five fixed rows of local card logos chosen by position. With a list, each string is either
 * an http(s) URL loaded through Glide or a name mapped to a local drawable. refreshAdapter swaps
 * the list and redraws, and passing null returns to the fixed five rows.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.influx.proxima.R;

import java.util.List;

public class CardSupportsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Row count used only while mList is null.
     */
    private int count = 5;//信用卡卡种种类
    private List<String> mList;

    public CardSupportsAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public CardSupportsAdapter(Context mContext, List<String> mList) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // With no list the fixed count of 5 applies; with a list its size does, including 0.
        return mList == null ? count : mList.size();
    }

    @Override
    public String getItem(int position) {
        // Empty string when no list is set, since the fixed rows have no names.
        return mList == null ? "" : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without a parent, and the ImageView is looked up again on every
            // call because no holder is kept.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_buy_support_info, null);
        }
        final ImageView iv = (ImageView) convertView
                .findViewById(R.id.item_buy_support_info_icon);
        // A reused row drops its previous image and any load still pending for it, so an unknown
        // name shows nothing.
        Glide.clear(iv);
        iv.setImageDrawable(null);

        if (mList == null) {
            // Fixed order by position: Visa, Master, JCB, Amex, then other. Positions past 4 leave
            // the image empty.
            switch (position) {
                case 0:
                    iv.setImageResource(R.drawable.support_visa);
                    break;
                case 1:
                    iv.setImageResource(R.drawable.support_master);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.support_jcb);
                    break;
                case 3:
                    iv.setImageResource(R.drawable.support_amex);
                    break;
                case 4:
                    iv.setImageResource(R.drawable.support_other);
                    break;
                default:
                    break;
            }
        } else {
            // Full http or https URLs are fetched remotely; any other string is treated as a local
            // icon name.
            if (getItem(position).startsWith("http://") || getItem(position).startsWith("https://")) {
                Glide
                        .with(mContext)
                        .load(getItem(position))
                        .into(iv);
            } else {
                // Names must match exactly, case included; for example "icon_creditcard_jcb" shows
                // the JCB logo.
                if (getItem(position).equals("icon_creditcard_visa")) {
                    iv.setImageResource(R.drawable.support_visa);
                } else if (getItem(position).equals("icon_creditcard_master")) {
                    iv.setImageResource(R.drawable.support_master);
                } else if (getItem(position).equals("icon_creditcard_amex")) {
                    iv.setImageResource(R.drawable.support_amex);
                } else if (getItem(position).equals("icon_creditcard_jcb")) {
                    iv.setImageResource(R.drawable.support_jcb);
                } else if (getItem(position).equals("icon_creditcard_other")) {
                    iv.setImageResource(R.drawable.support_other);
                }
            }
        }
        return convertView;
    }

    /**
     * Replaces the list reference and redraws; null switches back to the fixed five logos.
     */
    public void refreshAdapter(List<String> mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }
}
