/*
 * Lets the user pick a gender filter for a random call, start the call, and share an invite link
 * to earn extra free attempts. The selection comes from the fragment arguments, else from
 * call_choice.json, else a new default. startRandomCall writes it back to that file before moving
 * to the next call step. The start button checks, in this order, login, loaded random_info, and
 * then remaining attempts or balance; it fetches random_info from the API when it is absent.
 * Sharing goes from the share dialog to the share panel, a channel and the result callback, then
 * to recordShare, which raises the local free-attempt count on success. A height animation shows
 * and hides the selection menu.
 */
package com.calnotix.astraea.call.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.athena.social.ShareParams;
import com.teldalin.athena.social.SocialLogin;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.api.AppConfig;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.call.bean.RandomInfo;
import com.calnotix.astraea.call.bean.RandomSelection;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.ShareDialog;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.pay.RechargeActivity;

import java.util.HashMap;
import java.util.List;

public class RandomSelectFragment extends BaseCallFragment {
  /**
   * The binding fixes the order as all, male, female, so each view's index equals the gender value
   * 0, 1 or 2 that selects it.
   */
  @BindViews({R.id.sel_all, R.id.sel_male, R.id.sel_female}) List<View> mGenderViews;
  @BindView(R.id.selection_menu) View mMenu;
  @BindView(R.id.tv_rest_random) TextView mTvRestRandom;
  @BindView(R.id.tv_selected) TextView mTvSelected;
  /**
   * Full pixel height of the open selection menu, and the end value of the opening animation.
   */
  @BindDimen(R.dimen.y536) int mSelectionMenuHeight;

  private RandomSelection selection;

  private ShareDialog sharePanel;

  private Dialog shareDialog;

  private Dialog xindongDialog;

  private ValueAnimator animator;

  /**
   * Becomes true only when an opening animation ends; toggleSelectionMenu reads it to choose the
   * direction.
   */
  private boolean menuExpanded = false;

  private String shareUrl;

  /**
   * The in-flight random_info request; it is replaced on each load and unsubscribed when the view
   * is destroyed.
   */
  private rx.Subscription subscription;

  public static RandomSelectFragment newInstance(RandomSelection selection) {
    Bundle args = new Bundle();
    args.putParcelable("call_choice", selection);
    RandomSelectFragment fragment = new RandomSelectFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When no selection was passed in, the last choice saved by startRandomCall is used, and a new
    // default when reading that file yields null.
    selection = getArguments().getParcelable("call_choice");
    if (selection == null) {
      selection = JsonUtils.fromJson(FileUtils.readFile(getContext(), "call_choice.json"),
          RandomSelection.class);
      if (selection == null) {
        selection = new RandomSelection();
      }
    }

    // Requires a non-null UserManager.getUser(), since its user_id is put into the link.
    shareUrl = "http://" + AppConfig.getHost() +
        "/static/share.html?userId=" + UserManager.getUser().user_id;
    // The share dialogs are built once here and reused for the fragment's lifetime; onDestroy
    // dismisses them.
    sharePanel = new ShareDialog(getActivity(), this::shareToChannel);
    shareDialog = new Dialog(getContext(), R.style.Theme_AudioDialog);
    shareDialog.setContentView(R.layout.dialog_share_call);
    shareDialog.findViewById(R.id.ok).setOnClickListener(this::onShareOkClick);
    Window window = shareDialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
    shareDialog.findViewById(R.id.cancel).setOnClickListener(this::onShareCancelClick);
  }

  private void shareToChannel(int channel) {
    // channel 10 copies the invite link instead of sharing it
    if (channel == 10) {
      // Puts the link on the clipboard as a URI clip, shows a toast and closes the panel; no share
      // is recorded for this channel.
      ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context
          .CLIPBOARD_SERVICE);
      cm.setPrimaryClip(
          ClipData.newUri(getContext().getContentResolver(),
              "我的邀请链接", Uri.parse(shareUrl)));
      ToastUtils.show(getContext(), "复制成功", Toast.LENGTH_SHORT);
      sharePanel.dismiss();
    } else {
      // Other channels go to SocialLogin.share with the same link, the string resources and a
      // bundled image; the callback carries the channel so a success can be recorded against it.
      ShareParams content = new ShareParams();
      content.targetUrl = shareUrl;
      content.title = getString(R.string.share_title);
      content.summary = getString(R.string.share_summary);
      content.image = BitmapFactory.decodeResource(getResources(), R.drawable.share_qrcode);
      SocialLogin.share(getActivity(), channel, content,
          (result, code) -> onShareResult(channel, result, code));
    }

  }

  final void onShareResult(int channel, Object result, int code) {
    // Only code 0 counts as success: the share is recorded and the panel closes. Any other code
    // shows a failure toast and leaves the panel open for another try.
    switch (code) {
      case 0:
        recordShare(channel);
        sharePanel.dismiss();
        break;
      default:
        ToastUtils.show(getContext(), R.string.share_failed, Toast.LENGTH_LONG);
        break;
    }
  }

  final void onShareOkClick(View v) {
    // Guests are sent to login without a result callback, and the share dialog stays open.
    if (UserManager.isGuest()) {
      startActivity(new Intent(getContext(), LoginActivity.class));
    } else {
      sharePanel.show();
      shareDialog.dismiss();
    }
  }

  final void onShareCancelClick(View v) {
    shareDialog.dismiss();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.call_random_select_view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshGenderSelection();
    RandomInfo info = UserManager.getUser().random_info;
    // Until random_info has been loaded, the remaining count shows 3.
    mTvRestRandom.setText(getString(R.string.random_rest, info == null ? 3 : info.limit));
    // the intro dialog is shown only the first time, afterwards the menu opens directly
    if (!SettingsUtils.isXindongGuideShown(getContext())) {
      showXindongDialog();
      SettingsUtils.setXindongGuideShown(getContext(), true);
    } else {
      // menuExpanded starts false, so this call opens the menu.
      toggleSelectionMenu();
    }
  }

  @OnClick({
      R.id.iv_back, R.id.selection, R.id.sel_male, R.id.sel_female, R.id.sel_all,
      R.id.btn_start, R.id.iv_info, R.id.root, R.id.share
  }) public void onClick(View v) {
    switch (v.getId()) {
      case R.id.share:
        shareDialog.show();
        break;
      case R.id.root:
        // Tapping the background only collapses an open menu; it never opens one.
        if (menuExpanded) toggleSelectionMenu();
        break;
      case R.id.iv_back:
        goToStep(CallStep.CALL_HANGUP, null);
        break;
      case R.id.iv_info:
        showXindongDialog();
        break;
      case R.id.selection:
        toggleSelectionMenu();
        break;
      case R.id.sel_male:
        // Each gender choice updates the label and enabled states, then toggles the menu, which
        // closes it when the choice was made from the open menu.
        selection.gender = 1;
        refreshGenderSelection();
        toggleSelectionMenu();
        break;
      case R.id.sel_female:
        selection.gender = 2;
        refreshGenderSelection();
        toggleSelectionMenu();
        break;
      case R.id.sel_all:
        selection.gender = 0;
        refreshGenderSelection();
        toggleSelectionMenu();
        break;
      case R.id.btn_start:
        // A guest goes to login with request code 106. Missing random_info is fetched and the tap
        // ends there. Recharge is required only when free attempts are used up and the balance is
        // 200 or less: limit 0 with balance 250 still starts the call, and so does limit 1 with
        // balance 0.
        if (UserManager.isGuest()) {
          startActivityForResult(new Intent(getContext(), LoginActivity.class), 106);
          return;
        }
        if (UserManager.getUser().random_info == null) {
          loadRandomInfo();
          return;
        }

        if (UserManager.getUser().random_info.limit <= 0 && UserManager.getUser().total_balance <= 200) {
          startActivity(new Intent(getContext(), RechargeActivity.class));
          return;
        }

        startRandomCall();
        break;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // After a successful login the info is fetched but the call does not start; the user taps
    // start again.
    if (resultCode == Activity.RESULT_OK && requestCode == 106) {
      loadRandomInfo();
    }
  }

  private void loadRandomInfo() {
    // Cancels any earlier request, so at most one is in flight and an older response cannot
    // overwrite a newer one.
    RxUtil.unsubscribe(subscription);
    subscription = ApiHolder.getMainApi().getRandomInfo()
        .compose(RxUtil.ioMainTransformer())
        .subscribe(new ResultSubscriber<Messages.RANDOM_OBJ>() {
          @Override public void onResult(Messages.RANDOM_OBJ m, int code) {
            if (m != null) {
              // A response without data or result shows the server's message; a null response
              // shows the generic server error.
              if (m.data == null || m.data.result == null) {
                showToast(m.message);
              } else {
                UserManager.getUser().random_info = m.data.result;
                // The balance is taken from the same result, so the recharge check in onClick sees
                // this response's value.
                UserManager.getUser().total_balance = m.data.result.balance;
                mTvRestRandom.setText(
                    getString(R.string.random_rest, m.data.result.limit));
              }
            } else {
              showToast(getString(R.string.server_error_msg));
            }
          }
        });
  }

  private void refreshGenderSelection() {
    mTvSelected.setText(selection.gender == 0 ? "全部" : selection.gender == 1 ? "男生" : "女生");
    for (int i = 0; i < mGenderViews.size(); i++) {
      ((ViewGroup) mGenderViews.get(i)).getChildAt(0).setEnabled(i != selection.gender);
    }
  }

  private void showXindongDialog() {
    // Created on first show and then reused, which is why onDestroy checks it for null.
    if (xindongDialog == null) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_xindong, null);
      xindongDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
      view.findViewById(R.id.btn_close).setOnClickListener(this::onXindongCloseClick);
      view.findViewById(R.id.iv_confirm).setOnClickListener(this::onXindongConfirmClick);
      xindongDialog.setOwnerActivity(getActivity());
      xindongDialog.setContentView(view);
    }
    xindongDialog.show();
  }

  private void onXindongCloseClick(View v) {
    xindongDialog.dismiss();
  }

  private void onXindongConfirmClick(View v) {
    xindongDialog.dismiss();
  }

  private void toggleSelectionMenu() {
    // Cancelling a running animator calls its end listener, which flips menuExpanded, so the new
    // animation's direction comes from the flipped state.
    if (animator != null && animator.isRunning()) animator.cancel();

    // With H as the full height, a closed menu animates from 0 to H and an open one from H to 0.
    int start = (menuExpanded) ? mSelectionMenuHeight : 0;
    int end = mSelectionMenuHeight - start;
    animator = ValueAnimator.ofInt(start, end);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        menuExpanded = !menuExpanded;
        // The menu is made visible at the start so it can grow from height 0, and hidden at the
        // end only after a collapse.
        mMenu.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
      }

      @Override public void onAnimationStart(Animator animation) {
        mMenu.setVisibility(View.VISIBLE);
      }
    });
    animator.setDuration(300).addUpdateListener(this::updateMenuHeight);
    animator.start();
  }

  private void updateMenuHeight(ValueAnimator animation) {
    // The animated value is written straight into the layout params, and requestLayout applies it
    // on each frame.
    mMenu.getLayoutParams().height = (int) animation.getAnimatedValue();
    mMenu.requestLayout();
  }

  public void showToast(String hint) {
    ToastUtils.show(getContext(), hint, 0);
  }

  @Override public void showExitHint() {
    ToastUtils.show(getActivity(), "再按一次退出心动", Toast.LENGTH_SHORT);
  }

  private void recordShare(int channel) {
    HashMap<String, Integer> params = new HashMap<>();
    // The server decides the reward: the count is raised locally only when it returns true, and
    // only if random_info is already loaded.
    params.put("ope_type", 101);
    params.put("channel", channel);
    // Unlike loadRandomInfo, this subscription is not kept, so it is not cancelled with the view
    // and its callback may run after the view is gone.
    ApiHolder.getMainApi().recordShare(params).compose(RxUtil.ioMainTransformer()).subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
      @Override public void onResult(Messages.BOOL_OBJ m, int code) {
        if (m != null && m.data != null && m.data.result != null && m.data.result) {
          RandomInfo info = UserManager.getUser().random_info;
          if (info != null) {
            info.limit += 1;
            // The view may be gone by now; the count above still holds.
            if (mTvRestRandom != null) {
              ToastUtils.show(getContext(), "分享成功， 免费心动次数+1", Toast.LENGTH_LONG);
              mTvRestRandom.setText(
                  getString(R.string.random_rest, info.limit));
            }
          }
        }
      }
    });
  }

  private void startRandomCall() {
    // Saving first lets onCreate restore this choice when the fragment is created without one.
    FileUtils.writeFile(getContext(), "call_choice.json", JsonUtils.toJson(selection));
    goToStep(CallStep.CALL_RANDOM, selection);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Stops a pending random_info request so its callback does not touch destroyed views.
    RxUtil.unsubscribe(subscription);
  }

  @Override public void onDestroy() {
    sharePanel.dismiss();
    shareDialog.dismiss();
    if (xindongDialog != null) {
      xindongDialog.dismiss();
    }
    super.onDestroy();
  }
}
