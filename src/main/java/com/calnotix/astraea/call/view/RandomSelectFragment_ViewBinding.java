/*
 * Binds RandomSelectFragment's views, gender list and menu height from a root view. Clicks on nine
 * views all go to the fragment's single onClick, which switches on the view id. Each clicked view
 * is held in a private field so unbind can remove its listener. unbind must run once after
 * construction: it clears fields, listeners and the target, and throws if called again.
 */
package com.calnotix.astraea.call.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class RandomSelectFragment_ViewBinding<T extends RandomSelectFragment> implements Unbinder {
  /**
   * A null target marks the binding as already released.
   */
  protected T target;

  /**
   * These references exist only so unbind can detach listeners; none is stored on the target,
   * apart from the three gender views inside mGenderViews.
   */
  private View viewIvBack;

  private View viewSelection;

  private View viewSelMale;

  private View viewSelFemale;

  private View viewSelAll;

  private View viewBtnStart;

  private View viewIvInfo;

  private View viewRoot;

  private View viewShare;

  public RandomSelectFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mMenu = Utils.findRequiredView(source, R.id.selection_menu, "field 'mMenu'");
    target.mTvRestRandom = Utils.findRequiredViewAsType(source, R.id.tv_rest_random, "field 'mTvRestRandom'", TextView.class);
    target.mTvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'mTvSelected'", TextView.class);
    // A missing id throws with this description, so the layout must contain every view bound here.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewIvBack = view;
    // Quick repeated taps reach onClick once, and each listener passes the clicked view so onClick
    // can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.selection, "method 'onClick'");
    viewSelection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sel_male, "method 'onClick'");
    viewSelMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sel_female, "method 'onClick'");
    viewSelFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sel_all, "method 'onClick'");
    viewSelAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onClick'");
    viewBtnStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_info, "method 'onClick'");
    viewIvInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.root, "method 'onClick'");
    viewRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The order all, male, female makes each index equal the gender value onClick sets for that
    // view, which refreshGenderSelection relies on. These same three views also carry click
    // listeners bound above.
    target.mGenderViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.sel_all, "field 'mGenderViews'"),
        Utils.findRequiredView(source, R.id.sel_male, "field 'mGenderViews'"),
        Utils.findRequiredView(source, R.id.sel_female, "field 'mGenderViews'"));
    // The pixel height is read once and becomes the end value of the menu's opening animation.
    target.mSelectionMenuHeight = source.getResources().getDimensionPixelSize(R.dimen.y536);
  }

  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mMenu = null;
    target.mTvRestRandom = null;
    target.mTvSelected = null;
    // The view fields are nulled so the fragment drops its view references; mSelectionMenuHeight
    // is an int and keeps its value.
    target.mGenderViews = null;

    // Each listener holds the target, so removing them keeps the views from holding the fragment
    // after unbind.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewSelection.setOnClickListener(null);
    viewSelection = null;
    viewSelMale.setOnClickListener(null);
    viewSelMale = null;
    viewSelFemale.setOnClickListener(null);
    viewSelFemale = null;
    viewSelAll.setOnClickListener(null);
    viewSelAll = null;
    viewBtnStart.setOnClickListener(null);
    viewBtnStart = null;
    viewIvInfo.setOnClickListener(null);
    viewIvInfo = null;
    viewRoot.setOnClickListener(null);
    viewRoot = null;
    viewShare.setOnClickListener(null);
    viewShare = null;

    this.target = null;
  }
}
