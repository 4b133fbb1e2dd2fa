/*
 * Wraps a ConversationListFragmentEx as a view click listener that passes each click and its view
 * to the fragment's onEmptyClick.
 */
package com.calnotix.astraea.im.views;

import android.view.View;

final class ConversationListEmptyClickListener implements View.OnClickListener {
  private final ConversationListFragmentEx fragment;

  private ConversationListEmptyClickListener(ConversationListFragmentEx fragment) {
    this.fragment = fragment;
  }

  /**
   * The private constructor leaves this factory as the only entry point.
   */
  public static View.OnClickListener create(ConversationListFragmentEx fragment) {
    return new ConversationListEmptyClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onEmptyClick(view);
  }
}
