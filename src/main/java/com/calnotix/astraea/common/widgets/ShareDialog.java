package com.calnotix.astraea.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.Callback;

/**
 * Bottom panel of share channels. A tap hands the channel to the listener: 0 QQ, 1 WeChat,
 * 2 Weibo (the social library's platform numbers), 10 copy the link. Cancel only closes it.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context, Callback<Integer> listener) {
        super(context);
        setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.share_qq).setOnClickListener(v -> listener.onResult(0));
        findViewById(R.id.share_wechat).setOnClickListener(v -> listener.onResult(1));
        findViewById(R.id.share_weibo).setOnClickListener(v -> listener.onResult(2));
        findViewById(R.id.share_copy).setOnClickListener(v -> listener.onResult(10));
        findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
    }
}
