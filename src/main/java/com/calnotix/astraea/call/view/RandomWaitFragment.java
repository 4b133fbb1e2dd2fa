/*
 * Shows the chosen gender filter while a random call is pending, and returns to the choice step
 * when the user hangs up. The selection must arrive through newInstance, because onViewCreated
 * reads its gender without a null check.
 */
package com.calnotix.astraea.call.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.call.bean.RandomSelection;

public class RandomWaitFragment extends BaseCallFragment {
  @BindView(R.id.iv_gender) ImageView mIvGender;

  private RandomSelection selection;

  @Override protected int getLayoutId() {
    return R.layout.call_random_view;
  }

  public static RandomWaitFragment newInstance(RandomSelection selection) {
    RandomWaitFragment fragment = new RandomWaitFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("sel", selection);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selection = getArguments().getParcelable("sel");
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Gender 0 shows the all icon, 1 the male icon, and any other value the female icon.
    mIvGender.setImageResource(selection.gender == 0
        ? R.drawable.all_selected
        : selection.gender == 1
        ? R.drawable.male
        : R.drawable.female);
  }

  @OnClick({R.id.hangup}) public void onHangup() {
    // Cancels the wait by moving back to the choice step; no selection is passed along.
    goToStep(CallStep.CALL_CHOICE, null);
  }

  @Override public void showExitHint() {
    ToastUtils.show(getActivity(), "再按一次取消呼叫", Toast.LENGTH_SHORT);
  }
}
