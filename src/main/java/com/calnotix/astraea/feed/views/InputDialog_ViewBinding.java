/*
 * Looks up the editor and the send button by id in the inflated layout and stores them in the
 * dialog's fields; unbind clears both fields and the target reference.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class InputDialog_ViewBinding<T extends InputDialog> implements Unbinder {
  protected T target;

  public InputDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mEditor = Utils.findRequiredViewAsType(source, R.id.comment_edit, "field 'mEditor'", EditText.class);
    target.mSend = Utils.findRequiredView(source, R.id.comment_send, "field 'mSend'");
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEditor = null;
    target.mSend = null;

    this.target = null;
  }
}
