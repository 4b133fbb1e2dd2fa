/*
 * Hosts one content fragment in R.id.mine_container, chosen from the "page_id" intent extra
 * together with the toolbar title. Moments, orders and the default likes page use a FeedFragment.
 * Following pages use a UserShowcaseFragment built with the "user_id" extra. For showcase pages,
 * the fragment's user-visible hint follows the activity's resume and pause.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.feed.views.FeedFragment;
import com.calnotix.astraea.feed.views.UserShowcaseFragment;

/**
 * 个人动态内容页
 */
public class MineInfoActivity extends BaseTitleActivity {
    private Fragment contentFragment;
    // true: content is a FeedFragment; false: content is a UserShowcaseFragment
    private boolean isFeedPage = true;
    private String userId;
    private int pageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        ButterKnife.bind(this);
        Intent mIntent = getIntent();
        // Without a "page_id" extra, the page defaults to 80000005, which hides the toolbar.
        pageId = mIntent.getIntExtra("page_id", 80000005);
        userId = mIntent.getStringExtra("user_id");
        String slabel;
        // Example: page_id 80000010 gives the title "TA的关注" and a UserShowcaseFragment for
        // user_id. Any unlisted id falls to the likes title with a FeedFragment.
        switch (pageId) {
            case 80000005:
                slabel = getString(R.string.mine_moments);
                setToolbarVisible(false);
                break;
            case 80000006:
                slabel = getString(R.string.mine_following);
                isFeedPage = false;
                break;
            case 80000007:
                slabel = getString(R.string.mine_order);
                break;
            case 80000010:
                slabel = "TA的关注";
                isFeedPage = false;
                break;
            default:
                slabel = getString(R.string.mine_like);
                break;
        }
        setToolbarTitle(slabel);
        setMoreVisible(false);
        initialized = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        contentFragment = fragmentManager.findFragmentById(R.id.mine_container);
        // After recreation the fragment manager has already restored the fragment in the
        // container. A new one is added only when none is found, which avoids a second copy.
        if (contentFragment == null) {
            if (isFeedPage) {
                contentFragment = FeedFragment.newInstance(pageId, slabel, 0);
            } else {
                contentFragment = UserShowcaseFragment.newInstance(pageId,slabel, userId);
            }
            fragmentManager.beginTransaction()
                    .add(R.id.mine_container, contentFragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only showcase pages get the hint toggled; it is set true on resume and false on pause.
        if (!isFeedPage) contentFragment.setUserVisibleHint(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFeedPage) contentFragment.setUserVisibleHint(false);
    }
}
