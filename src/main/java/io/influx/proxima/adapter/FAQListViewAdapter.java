/*
 * Shows FAQ entries as rows whose description opens and closes when the title is tapped. Each FAQ
 * keeps its open state through setSelect, so a row rebuilt by getView comes back open or closed as
 * it was left.
 */
package io.influx.proxima.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.proxima.R;
import io.influx.proxima.model.FAQ;

import java.util.List;

public class FAQListViewAdapter extends BaseAdapter {
    public Activity mContext;
    private LayoutInflater inflater;
    /**
     * Not copied; refreshAdapter replaces the reference, and a null list gives zero rows.
     */
    private List<FAQ> mlist;

    public FAQListViewAdapter(Activity mContext, List<FAQ> mlist) {
        super();
        this.mContext = mContext;
        this.mlist = mlist;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (mlist != null) {
            return mlist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FAQ.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. Each row therefore
        // starts unselected, and only the model restores its state.
        convertView = inflater.inflate(R.layout.item_orderdetails_faq, null);
        final TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_faqtitle);
        final TextView tvDes = (TextView) convertView.findViewById(R.id.tv_item_faqinfo);

        tvTitle.setText(mlist.get(position).getTitle());
        tvDes.setText(mlist.get(position).getDes());

        // Clears any listener on the description so that only the title toggles.
        tvDes.setOnClickListener(null);

        if (mlist.get(position).isSelect()) {
            tvTitle.setSelected(true);
        }
        // When the FAQ is not selected, the description keeps the visibility set in the layout.
        if (tvTitle.isSelected()) {
            tvDes.setVisibility(View.VISIBLE);
        }

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the title's selected state, the stored flag and the description together
                // so they stay in step.
                if (tvTitle.isSelected()) {
                    tvTitle.setSelected(false);
                    mlist.get(position).setSelect(false);
                    tvDes.setVisibility(View.GONE);
                } else {
                    tvTitle.setSelected(true);
                    mlist.get(position).setSelect(true);
                    tvDes.setVisibility(View.VISIBLE);
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the list and redraws; each FAQ's select flag carries over if the same objects are
     * passed in.
     */
    public void refreshAdapter(List<FAQ> mlist) {
        this.mlist = mlist;
        this.notifyDataSetChanged();
    }
}
