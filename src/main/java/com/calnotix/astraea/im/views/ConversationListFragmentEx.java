package com.calnotix.astraea.im.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.im.IMRecommendActivity;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The kit's conversation list with a footer below the rows and an empty view over it while no
 * conversation is listed; both open the recommended chat partners.
 */
public class ConversationListFragmentEx extends ConversationListFragment {
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kit returns a ScrollView around the rows; the footer goes under the rows inside it.
        ScrollView scroll = (ScrollView) super.onCreateView(inflater, container, savedInstanceState);
        final LinearLayout rows = (LinearLayout) scroll.getChildAt(0);
        scroll.removeView(rows);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(rows);
        content.addView(initFooterView());
        scroll.addView(content);
        FrameLayout root = new FrameLayout(getContext());
        root.addView(scroll);
        root.addView(initEmptyView(inflater, root));
        // The kit redraws the rows on every change, so the empty view follows their count.
        rows.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                emptyView.setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        return root;
    }

    private View initEmptyView(LayoutInflater inflater, ViewGroup root) {
        emptyView = inflater.inflate(R.layout.empty_view, root, false);
        ((TextView) emptyView.findViewById(R.id.empty_tv)).setText(R.string.msg_empty);
        emptyView.setOnClickListener(ConversationListEmptyClickListener.create(this));
        return emptyView;
    }

    private View initFooterView() {
        TextView footer = new TextView(getContext());
        footer.setText(R.string.recommend_chat_more);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(14);
        int padding = getResources().getDimensionPixelSize(R.dimen.x40);
        footer.setPadding(padding, padding, padding, padding);
        footer.setOnClickListener(ConversationListFooterClickListener.create(this));
        return footer;
    }

    // Called from ConversationListEmptyClickListener
    void onEmptyClick(View view) {
        startActivity(new Intent(getContext(), IMRecommendActivity.class));
    }

    // Called from ConversationListFooterClickListener
    void onFooterClick(View view) {
        startActivity(new Intent(getContext(), IMRecommendActivity.class));
    }
}
