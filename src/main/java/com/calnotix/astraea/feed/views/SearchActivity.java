/*
 * Searches users by number and lets the user open a found user's feed. An editor action on the
 * search field calls `search` with the trimmed text. `search` runs the API call on an IO thread,
 * delivers the result on the main thread, and replaces the list contents or shows an error toast.
 * A tap on a row's child view starts UserFeedActivity with that user's profile extras. Cancel
 * hides the keyboard and closes the screen with no transition animation.
 */
package com.calnotix.astraea.feed.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.adapter.UserTimeAdapter;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.rv)
    RecyclerView mRv;
    private InputMethodManager inputMethodManager;
    private UserTimeAdapter adapter;
    /**
     * Holds the newest search request. It is unsubscribed before each new search and in
     * `onDestroy`, so an older response cannot overwrite newer results or reach a destroyed
     * activity.
     */
    private Subscription searchSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mRv.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Starts empty, and hides the time column that this adapter can show.
        adapter = new UserTimeAdapter(R.layout.item_like_list, null);
        adapter.setShowTime(false);
        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UserInfo info = (UserInfo) SearchActivity.this.adapter.getItem(position);
                Intent intent = new Intent(SearchActivity.this,UserFeedActivity.class);
                intent.putExtra("nickname",info.nickname);
                intent.putExtra("avatar",info.avatar);
                intent.putExtra("role_id",info.role_id);
                intent.putExtra("banner",info.banner);
                intent.putExtra("user_no",info.user_no);
                intent.putExtra("user_id",info.user_id);
                // Sends 80000005 when the tapped user's id equals the logged-in user's id,
                // otherwise 80000004. `TextUtils.equals` treats two null ids as equal and does not
                // throw on null.
                intent.putExtra("page_id",TextUtils.equals(info.user_id,UserManager.getUser().user_id)?80000005:80000004);
                startActivity(intent);
            }
        });
        mRv.setAdapter(adapter);

        // Every editor action on the field runs a search, whatever its action id or key event.
        mEtSearch.setOnEditorActionListener(this::onEditorAction);
        mEtSearch.requestFocusFromTouch();
    }

    /**
     * The action id and key event are ignored. Returning true consumes the action so the editor
     * does not handle it further.
     */
    final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Trimming turns " 123 " into "123". An empty field still sends a request with an empty
        // string.
        search(mEtSearch.getText().toString().trim());
        return true;
    }

    public void search(String str) {
        // Cancels any search still in flight before the new subscription replaces it.
        RxUtil.unsubscribe(searchSubscription);
        searchSubscription = ApiHolder.getMainApi().searchUserByNo(str)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ obj, int tokenState) {
                        // Three outcomes. A null response shows the network error toast. A
                        // response whose data or result is null shows the server error toast.
                        // Otherwise the result replaces the list, and an empty result clears the
                        // list and then shows the no-user toast.
                        if (obj !=null){
                            if (obj.data!=null && obj.data.result!=null){
                                adapter.setNewData(obj.data.result);
                                if (obj.data.result.size() == 0) {
                                    ToastUtils.show(SearchActivity.this, R.string.no_user, Toast.LENGTH_SHORT);
                                }
                            }else{
                                ToastUtils.show(SearchActivity.this,R.string.server_error_msg, Toast.LENGTH_SHORT);
                            }
                        }else {
                            ToastUtils.show(SearchActivity.this,R.string.network_error_msg, Toast.LENGTH_SHORT);

                        }
                    }
                });
    }

    @OnClick(R.id.tv_cancel)
    public void onClick() {
        // The field took focus in `onCreate`, so the soft keyboard may be open. It is hidden
        // before the window goes away.
        inputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations disables the exit transition for every `finish` call,
        // including the one made by the default back-press handling.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending search so its callback cannot touch this activity after destruction.
        RxUtil.unsubscribe(searchSubscription);
    }
}
