/*
 * Binds SelectCityActivity's seven view fields from the source view after the base binding runs,
 * and routes clicks on the toolbar's more view to onClickCancel. The required lookups throw if an
 * id is missing or has another view type. The more view is kept in a field so that the click
 * listener stays tied to the view this binding set it on.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;
import com.calnotix.astraea.common.citylist.SideLetterBar;

public class SelectCityActivity_ViewBinding<T extends SelectCityActivity> extends BaseTitleActivity_ViewBinding<T> {
  /**
   * The toolbar view that carries the cancel click listener.
   */
  private View moreView;

  public SelectCityActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.mClearBtn = Utils.findRequiredViewAsType(source, R.id.iv_search_clear, "field 'mClearBtn'", ImageView.class);
    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.tv_letter_overlay, "field 'mOverlay'", TextView.class);
    target.mSearchBox = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchBox'", EditText.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_all_city, "field 'mListView'", ListView.class);
    target.mResultListView = Utils.findRequiredViewAsType(source, R.id.listview_search_result, "field 'mResultListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mLetterBar = Utils.findRequiredViewAsType(source, R.id.side_letter_bar, "field 'mLetterBar'", SideLetterBar.class);

    // Fetched as a plain View, since only its click listener is set.
    moreView = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClickCancel'");
    // The debouncing listener drops clicks that come right after another click, so a quick double
    // tap calls onClickCancel only once.
    moreView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }
}
