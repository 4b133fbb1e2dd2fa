/*
 * Lets the user pick profile labels of one type, chosen by the "page_id" extra. CHARACTER allows
 * up to two checked items, and any other type allows a single choice. onCreate builds a list with
 * a header prompt and a submit footer, then loads the label catalogue and preselects the user's
 * current labels by matching their strings. The choices live in mSelectedPositions or
 * mSelectedIndex. saveLabels reads them, posts them with the user id and type, and returns the
 * chosen strings as the "selection" extra on success. mSubscriptions holds both the load and the
 * save request so onDestroy can cancel them.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.adapter.listener.OnItemClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.Constants.LabelType;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Label;
import com.calnotix.astraea.model.entity.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 职业标签和气质标签， 按照type类型显示不同的选择模式和显示
 */
public class UserLabelActivity extends BaseTitleActivity {
    @BindView(R.id.rv)
    RecyclerView mRv;

    /**
     * Set from the intent; LabelType.valueOf throws when "page_id" is missing or is not a constant
     * name, so callers must pass a valid name.
     */
    private LabelType mLabelType;
    private BaseQuickAdapter<String> mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * The single choice for non-CHARACTER types; -1 means nothing is chosen.
     */
    private int mSelectedIndex = -1;
    /**
     * The CHARACTER choices in tap order, at most two of them, with the oldest choice first.
     */
    private List<Integer> mSelectedPositions = new ArrayList<>();
    /**
     * Slot 0 holds the label load and slot 1 holds the save.
     */
    private rx.Subscription[] mSubscriptions = new rx.Subscription[2];
    private TextView mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_label);
        ButterKnife.bind(this);
        setMoreVisible(false);
        mLabelType = LabelType.valueOf(getIntent().getStringExtra("page_id"));

        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The row layout depends on the type; the adapter starts with null data and is filled
        // later by setNewData in the load callback.
        mAdapter = new BaseQuickAdapter<String>
                (mLabelType == LabelType.CHARACTER ? R.layout.item_character : R.layout.item_industry,
                        null) {
            @Override
            protected void convert(BaseViewHolder helper, String item, int position) {
                convertItem(helper, item, position);
            }

            // A CHARACTER row is checked when its index is in the multi-selection. For other
            // types, the box is visible and checked only on the selected row and hidden everywhere
            // else.
            protected void convertItem(BaseViewHolder helper, String item, int position) {
                // position counts the header view
                int adapterIndex = position - 1;
                if (mLabelType == LabelType.CHARACTER) {
                    helper.setChecked(R.id.cb, mSelectedPositions.contains(adapterIndex))
                            .setText(R.id.tv_desc, item);
                } else {
                    // Example: with mSelectedIndex 2, the row at position 3 gets adapterIndex 2
                    // and is the only row with a visible, checked box.
                    helper.setVisible(R.id.cb, mSelectedIndex != -1 && adapterIndex == mSelectedIndex)
                            .setChecked(R.id.cb, mSelectedIndex != -1 && adapterIndex == mSelectedIndex)
                            .setText(R.id.tv_desc, item);
                }
            }
        };
        mHeaderView = (TextView) LayoutInflater.from(this).inflate(R.layout.header_label, mRv, false);
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_submit, mRv, false);
        // The footer works as the submit button in both modes.
        footerView.setOnClickListener(this::onSubmitClick);
        mAdapter.addFooterView(footerView);
        mAdapter.addHeaderView(mHeaderView);
        mRv.setAdapter(mAdapter);
        // Each tap updates the selection and then rebinds the whole list, so the checkboxes follow
        // the new state.
        mRv.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mLabelType == LabelType.CHARACTER) {
                    // Tapping a chosen item unselects it; remove(Integer) removes that value, not
                    // the element at that index.
                    if (mSelectedPositions.contains(position)) {
                        mSelectedPositions.remove(Integer.valueOf(position));
                    } else {
                        // at most two selections; the oldest one is dropped
                        if (mSelectedPositions.size() > 1) {
                            // Example: with [3, 5] selected, tapping 7 drops 3 and leaves [5, 7].
                            mSelectedPositions.remove(0);
                        }
                        mSelectedPositions.add(position);
                    }
                } else {
                    // A new tap replaces the previous single choice, and tapping the same item
                    // again keeps it selected.
                    mSelectedIndex = position;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        if (mLabelType == LabelType.CHARACTER) {
            setToolbarTitle("气质");
            mHeaderView.setText("请选择你的气质（最多选择2项）");
        } else {
            setToolbarTitle("职业");
            mHeaderView.setText("请选择你的职业");
        }
        // The dialog opened here closes in onResult. The preselection is filled in before
        // setNewData, so the first bind already shows it.
        showProgress(true, "正在加载...");
        mSubscriptions[0] = ApiHolder.getMainApi().getLabels(UserManager.getUser().user_id)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.LABEL_OBJ>() {
                    @Override
                    public void onResult(Messages.LABEL_OBJ response, int id) {
                        showProgress(false, "");
                        if (response != null) {
                            if (response.data != null && response.data.result != null) {
                                Label labels = UserManager.getUser().labels;
                                if (mLabelType == LabelType.CHARACTER) {

                                    // Each current label is looked up by exact string in the
                                    // catalogue, and labels it no longer lists (index -1) are
                                    // skipped.
                                    if (labels != null && labels.character != null && labels.character.size() > 0) {

                                        for (String item : labels.character) {
                                            int index = response.data.result.character.indexOf(item);
                                            if (index != -1) {
                                                mSelectedPositions.add(index);
                                            }
                                        }
                                    }
                                    mAdapter.setNewData(response.data.result.character);
                                } else {
                                    if (labels != null && labels.industry != null && labels.industry.size() > 0) {
                                        // Only the first stored industry label is matched, because
                                        // this mode holds one choice.
                                        int index = response.data.result.industry.indexOf(labels.industry.get(0));
                                        if (index != -1) {
                                            mSelectedIndex = index;
                                        }
                                    }
                                    mAdapter.setNewData(response.data.result.industry);
                                }
                            } else {
                                // When data or result is missing, the server's message is shown; a
                                // null response shows the generic server error instead.
                                showToast(response.message);
                            }
                        } else {
                            showToast(getString(R.string.server_error_msg));
                        }

                    }
                });
    }

    private void onSubmitClick(View view) {
        saveLabels();
    }


    public void showToast(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    public void showProgress(boolean show, String msg) {
        if (show) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setOwnerActivity(this);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

        }
    }


    /**
     * Builds the chosen strings from the adapter data using the stored indices, and refuses to
     * submit when nothing is chosen. The list is final so the success callback can return it.
     */
    public void saveLabels() {
        final ArrayList<String> result = new ArrayList<>();
        if (mLabelType == LabelType.CHARACTER) {
            if (mSelectedPositions.size() == 0) {
                showToast("至少选择一项");
                return;
            }
            // Strings are added in selection order, so the saved list follows the order of the
            // user's taps.
            for (int i : mSelectedPositions) {
                result.add(mAdapter.getData().get(i));
            }
        } else {
            if (mSelectedIndex == -1) {
                showToast("至少选择一项");
                return;
            }
            result.add(mAdapter.getData().get(mSelectedIndex));
        }
        // The request body holds user_id, the type as the enum constant's name, and labels as the
        // list of strings.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", UserManager.getUser().user_id);
        params.put("type", mLabelType.name());
        params.put("labels", result);
        showProgress(true, "正在保存...");
        mSubscriptions[1] = ApiHolder.getMainApi()
                .updateLabels(params)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ response, int id) {
                        showProgress(false, "");
                        if (response != null) {
                            // Success needs a non-null result equal to true; otherwise the server
                            // message is shown and the screen stays open.
                            if (response.data != null && response.data.result != null && response
                                    .data.result) {
                                showToast("保存成功");
                                Intent intent = new Intent();
                                // The caller receives exactly the strings that were sent to the
                                // server.
                                intent.putStringArrayListExtra("selection", result);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast(response.message);
                            }
                        } else {
                            showToast(getString(R.string.server_error_msg));
                        }
                    }
                });
    }


    /**
     * Cancels both the load and the save so their callbacks do not touch the finished screen, then
     * closes any dialog still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtil.unsubscribeAll(mSubscriptions);
        showProgress(false, "");
    }


}
