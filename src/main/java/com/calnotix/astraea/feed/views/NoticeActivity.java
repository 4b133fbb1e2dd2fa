/*
 * Lists notices read from NoticeDao, opens the matching moment when a row is tapped, and, for one
 * page mode, marks the shown notices read when the screen closes. The `page_id` extra (default 1)
 * picks the mode. With 1, every stored notice is shown. With any other value, read notices are
 * filtered out first. `loadNotices` fills the shared `notices` list in `onCreate`, and `onDestroy`
 * later reuses that same filtered list.
 */
package com.calnotix.astraea.feed.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemClickListener;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.feed.adapter.NoticeAdapter;
import com.calnotix.astraea.model.dao.NoticeDao;
import com.calnotix.astraea.model.entity.NoticeInfo;

import java.util.Iterator;
import java.util.List;

public class NoticeActivity extends BaseTitleActivity {

    @BindView(R.id.rv)
    RecyclerView mRv;
    private NoticeAdapter adapter;
    /**
     * Page mode from the intent. 1 shows all notices, any other value shows only unread ones, and
     * only 2 also marks them read in `onDestroy`.
     */
    private int pageId;
    /**
     * Kept after loading so `onDestroy` marks exactly the notices that were displayed, not a fresh
     * query.
     */
    private List<NoticeInfo> notices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ButterKnife.bind(this);
        setMoreVisible(false);
        setToolbarTitle("动态消息");
        pageId = getIntent().getIntExtra("page_id",1);

        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with no data; `loadNotices` supplies the list at the end of `onCreate`.
        adapter = new NoticeAdapter(R.layout.item_notice, null);
        mRv.setAdapter(adapter);
        mRv.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from the activity's adapter field, not the callback parameter of
                // the same name. The tapped notice's `momentId` becomes the `moment_id` extra.
                NoticeInfo notice = (NoticeInfo) NoticeActivity.this.adapter.getData().get(position);
                Intent intent = new Intent(NoticeActivity.this, MomentDetailsActivity.class);
                intent.putExtra("moment_id",notice.momentId);
                startActivity(intent);
            }
        });

        loadNotices();
    }

    private void loadNotices(){
        NoticeDao dao = NoticeDao.getInstance(this);
        notices = dao.queryNotices();
        // Example: with three stored notices of which one is read, page 1 shows three rows and
        // page 2 shows two.
        if(pageId == 1){
            adapter.setNewData(notices);
        }else{
            // only unread notices are shown on this page
            for(Iterator<NoticeInfo> it = notices.iterator();it.hasNext();){
                // `Iterator.remove` drops read notices while looping. Removing through the list
                // inside a for-each loop would throw ConcurrentModificationException. This mutates
                // the list object returned by the DAO.
                if(it.next().isRead)
                    it.remove();
            }
            adapter.setNewData(notices);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only page 2 marks the list read, and since that list was already filtered, only the
        // unread notices the user saw change state.
        if(pageId == 2){
            NoticeDao dao = NoticeDao.getInstance(this);
            dao.setNoticesRead(notices,true);
        }
    }
}
