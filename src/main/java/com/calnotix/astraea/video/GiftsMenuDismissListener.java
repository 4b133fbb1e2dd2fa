/*
 * Dialog dismiss listener that forwards onDismiss, with the dismissed dialog, to the GiftsMenu it
 * was created for; create builds one per menu.
 */
package com.calnotix.astraea.video;

import android.content.DialogInterface;

/**
 * 送礼面板消失监听
 */
final class GiftsMenuDismissListener implements DialogInterface.OnDismissListener {
  private final GiftsMenu menu;

  private GiftsMenuDismissListener(GiftsMenu menu) {
    this.menu = menu;
  }

  public static DialogInterface.OnDismissListener create(GiftsMenu menu) {
    return new GiftsMenuDismissListener(menu);
  }

  @Override public void onDismiss(DialogInterface dialog) {
    menu.onDismissed(dialog);
  }
}
