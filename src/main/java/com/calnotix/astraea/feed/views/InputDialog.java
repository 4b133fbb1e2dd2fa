/*
 * Full-screen dialog fragment holding one comment editor and a send button, and reporting to an
 * InputCallback. Text is submitted from the throttled send button or from the keyboard's send or
 * enter action, and the callback gets it trimmed. A layout listener measures the keyboard against
 * the decor view and reports whether it is shown, which also decides what a tap outside the editor
 * does. Typed text is copied into the static draftText after a 200 ms pause and written back into
 * the editor in onResume, so a draft survives closing and reopening. setHint has effect only if
 * called before onViewCreated.
 */
package com.calnotix.astraea.feed.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.calnotix.astraea.R;

import rx.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 输入评论样式的对话框
 */
public class InputDialog extends DialogFragment {
    /**
     * Static, so every instance shares it: text typed in one dialog is what the next dialog's
     * onResume restores.
     */
    public static String draftText;
    /**
     * Reused by getKeyboardHeight on every layout pass instead of allocating a new Rect each time.
     */
    private final Rect visibleRect = new Rect();
    @BindView(R.id.comment_edit)
    EditText mEditor;
    @BindView(R.id.comment_send)
    View mSend;
    private View decorView;
    private InputMethodManager inputMethodManager;
    /**
     * Set by updateKeyboardState; decides whether a tap on the root hides the keyboard or closes
     * the dialog.
     */
    private boolean keyboardShown;
    private String hint;
    private InputCallback callback;

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here, before the dialog is built, so that the full-screen style applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_edit, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mEditor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEditor.setHint(hint);
        mEditor.setOnEditorActionListener(this::onEditorAction);

        // throttleFirst keeps the first tap and drops any within the next 500 ms, so taps at 0 and
        // 300 ms submit once and a tap at 600 ms submits again.
        RxView.clicks(mSend)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(this::onSendClicked, Throwable::printStackTrace);

        // The dialog exists by onViewCreated, so its window can be read here; getKeyboardHeight
        // measures against this view.
        decorView = getDialog().getWindow().getDecorView();
        // Fires on every layout pass, so the callback gets onKeyboardChanged repeatedly, not only
        // when the state flips.
        mEditor.getViewTreeObserver().addOnGlobalLayoutListener(this::updateKeyboardState);

        // 监听评论板里面的文本
        RxTextView.textChanges(mEditor)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InputDialog::setDraftText, Throwable::printStackTrace);

        view.setOnClickListener(this::onRootClicked);

        // Asks for the keyboard 100 ms after setup rather than at once.
        mEditor.postDelayed(this::showKeyboard, 100);

        // Replaces the listener set just above: a tap outside the editor first hides the keyboard,
        // and only a tap while it is hidden closes the dialog.
        view.setOnClickListener(v -> {
            if (keyboardShown) {
                onRootClicked(v);
            } else {
                onCloseClicked(v);
            }
        });
    }

    /**
     * Submits for the keyboard's send action, or for the enter key (IME_NULL) on key-up, so one
     * key press submits once. Every action is reported as handled.
     */
    final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_NULL
                && event != null && event.getAction() == KeyEvent.ACTION_UP)) {
            submitComment();
        }
        return true;
    }

    private void onSendClicked(Void aVoid) {
        submitComment();
    }

    /**
     * Skips the update when the fragment has no activity.
     */
    final void updateKeyboardState() {
        if (getActivity() == null) {
            return;
        }
        // Any positive gap between the decor bottom and the visible frame counts as a shown
        // keyboard.
        keyboardShown = getKeyboardHeight(decorView) > 0;
        if (callback != null) {
            callback.onKeyboardChanged(keyboardShown);
        }
    }

    /**
     * The text stream calls this only after typing pauses for 200 ms, and on the main thread
     * because debounce emits on a background scheduler; String.valueOf turns the CharSequence into
     * a plain String.
     */
    private static void setDraftText(CharSequence text) {
        draftText = String.valueOf(text);
    }

    final void onRootClicked(View v) {
        inputMethodManager.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
    }

    final void showKeyboard() {
        inputMethodManager.showSoftInput(mEditor, 0);
    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared draft and puts the cursor after its last character, e.g. position 5
        // for "hello"; an empty draft skips setSelection.
        mEditor.setText(draftText);
        if (!TextUtils.isEmpty(draftText)) {
            mEditor.setSelection(draftText.length());
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Hides the keyboard before dismissing, but only while attached.
        if (getActivity() != null) {
            inputMethodManager.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
        }
        super.dismissAllowingStateLoss();
    }

    private void submitComment() {
        if (callback != null) {
            // Trimmed text is passed even when empty, so blank or whitespace-only input reaches
            // onSubmit as an empty string.
            callback.onSubmit(mEditor.getText().toString().trim());
        }
    }

    public void hideKeyboard() {
        // mEditor is null until views are bound, so a call before then does nothing.
        if (mEditor != null) {
            inputMethodManager.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
        }
    }

    /**
     * Decor bottom minus visible frame bottom: with the decor ending at 1920 and the keyboard
     * cutting the frame at 1200, the result is 720; with no keyboard the two match and it is 0. A
     * null root also gives 0.
     */
    private int getKeyboardHeight(View rootView) {
        int keyboardHeight = 0;
        if (rootView != null) {
            rootView.getWindowVisibleDisplayFrame(visibleRect);

            final int screenHeight = rootView.getBottom();
            keyboardHeight = screenHeight - visibleRect.bottom;
        }

        return keyboardHeight;
    }

    /**
     * Gets trimmed submissions, keyboard visibility after each layout pass, and the dismissal from
     * onDismiss.
     */
    public interface InputCallback {


        void onSubmit(String content);

        void onKeyboardChanged(boolean shown);

        void onDismissed();
    }
}
