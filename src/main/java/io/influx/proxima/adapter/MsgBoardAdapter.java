/*
 * Supplies a ListView with message-board entries and picks one of two row layouts by whether an
 * entry is from staff. getViewTypeCount and getItemViewType declare the two row kinds, so a
 * recycled view only comes back for a row of the same kind. Each row keeps its child views in a
 * ViewHolder stored as the view's tag, which saves repeated findViewById calls. refreshAdapter
 * swaps in a whole new list and redraws.
 */
package io.influx.proxima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.influx.proxima.R;
import io.influx.proxima.model.MessageBoard;

import java.util.List;

/**
 * Message-board rows, oldest first: the user's messages on the right, the staff's replies on the
 * left, each with its time, sender name and avatar. The list starts empty until refreshAdapter.
 */
public class MsgBoardAdapter extends BaseAdapter {

    private static final int TYPE_USER = 0;
    private static final int TYPE_STAFF = 1;

    private Context mContext;
    private LayoutInflater inflater;
    private List<MessageBoard> mlist;

    public MsgBoardAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so the list never calls getItem before refreshAdapter.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public MessageBoard getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isStaff() ? TYPE_STAFF : TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view is inflated in the layout for this row's kind; attachToRoot false lets the
        // ListView attach it while the parent's layout params still apply.
        if (convertView == null) {
            convertView = inflater.inflate(getItemViewType(position) == TYPE_STAFF
                    ? R.layout.item_msg_board_staff : R.layout.item_msg_board_user, parent, false);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_msgboard_time);
            holder.ivAvator = (ImageView) convertView.findViewById(R.id.iv_item_msgboard_avator);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_msgboard_name);
            holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_item_msgboard_msg);
            convertView.setTag(holder);
        } else {
            // A recycled view always has the same kind as this row, so its holder matches the
            // layout.
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBoard mb = getItem(position);
        holder.tvTime.setText(mb.getCreated());
        holder.tvName.setText(mb.getNickname());
        holder.tvMsg.setText(mb.getMsg());
        // Without an avatar the view's plain background shows.
        Glide.with(mContext).load(mb.getAvator()).into(holder.ivAvator);
        return convertView;
    }

    public void refreshAdapter(List<MessageBoard> list) {
        // The list is kept by reference; later changes to it show only after another
        // notifyDataSetChanged.
        this.mlist = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvTime;
        ImageView ivAvator;
        TextView tvName;
        TextView tvMsg;
    }
}
