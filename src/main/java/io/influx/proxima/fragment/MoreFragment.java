/*
 * Builds the "more" tab. It has a title bar and four entries: one opens a send-email dialog and
 * three start other screens through `SwapHandle`. `onCreateView` finds the views, and `controller`
 * wires their clicks. `onResume` refreshes the unread message badge from shared preferences each
 * time the tab returns to the foreground.
 */
package io.influx.proxima.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.influx.library.swap.SwapHandle;
import io.influx.proxima.R;
import io.influx.proxima.activity.AboutActivity;
import io.influx.proxima.activity.CommonQuestionsActivity;
import io.influx.proxima.activity.MsgBoardActivity;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.view.SendEmailDialog;

public class MoreFragment extends Fragment {
    private static final String PAGE = "MoreFragment";
    private TextView tvTitle, tvMessage, tvEmail, tvQuestions, tvAbout, tvReddot;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root `layout_*` attributes are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_more, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.tab_more);

        tvMessage = (TextView) view.findViewById(R.id.tv_more_message);
        tvEmail = (TextView) view.findViewById(R.id.tv_more_contact);
        tvQuestions = (TextView) view.findViewById(R.id.tv_more_questions);
        tvAbout = (TextView) view.findViewById(R.id.tv_more_about);
        tvReddot = (TextView) view.findViewById(R.id.tv_more_msgreddot);

        // Runs after every view field is assigned, since each listener is attached to one of them.
        controller();
        return view;
    }

    private void controller() {
        //留言
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(getActivity(), MsgBoardActivity.class);
            }
        });
        //联系我们
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap.
                SendEmailDialog sendEmailDialog = new SendEmailDialog(getActivity());
                sendEmailDialog.show();
            }
        });
        //常见问题
        tvQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(getActivity(), CommonQuestionsActivity.class);
            }
        });
        //关于
        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(getActivity(), AboutActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored count under "push_msgboard", defaulting to 0. The cast to `Integer`
        // requires the stored value to be an int.
        int msgCount = (Integer) SharePerferenceUtils.getData(getActivity(), "push_msgboard", 0);
        tvReddot.setText(msgCount + "");
        // The badge shows only for a positive count. `INVISIBLE` keeps its layout space when
        // hidden.
        if (msgCount > 0) {
            tvReddot.setVisibility(View.VISIBLE);
        } else {
            tvReddot.setVisibility(View.INVISIBLE);
        }
    }
}
