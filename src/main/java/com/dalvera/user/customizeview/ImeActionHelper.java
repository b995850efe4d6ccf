/*
 * Chains a set of EditTexts so that the keyboard action key moves focus from each field to the
 * next. On the last field it closes the keyboard and reports completion instead. bindEditTexts
 * passes the fields in order to bindChain. That method gives every field except the last the Next
 * action and a listener that focuses the next field. The last field gets the Done action and a
 * listener that hides the input method and then calls the listener stored by setOnDoneListener,
 * which is read only when the action fires.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class ImeActionHelper {
    private OnDoneListener listener;

    public ImeActionHelper() {
    }

    public void bindEditTexts(EditText... editTexts) {
        bindChain(EditorInfo.IME_ACTION_DONE, editTexts);
    }

    /**
     * Array order is the focus order. A single field takes only the last-field branch, and an
     * empty array binds nothing.
     */
    private void bindChain(int lastActionId, final EditText[] editTexts) {
        int current = 0;

        for(int editTextsSize = editTexts.length; current < editTextsSize; ++current) {
            if(current < editTextsSize - 1) {
                editTexts[current].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // Copied into a final local so that each anonymous listener captures its own
                // target, e.g. field 0 moves focus to field 1.
                final int nextIndex = current + 1;
                editTexts[current].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                        // Focusability is forced on first, because requestFocus does nothing on a
                        // view that cannot take focus.
                        editTexts[nextIndex].setFocusable(true);
                        editTexts[nextIndex].setFocusableInTouchMode(true);
                        editTexts[nextIndex].requestFocus();
                        // Returning true marks the action as handled, so the default handling for
                        // the key does not also run.
                        return true;
                    }
                });
            } else {
                editTexts[current].setImeOptions(lastActionId);
                editTexts[current].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                        InputMethodManager imm = (InputMethodManager)text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm.isActive()) {
                            imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
                        }

                        // The listener is read when the action fires, so it may be set before or
                        // after binding.
                        if(listener != null) {
                            listener.onDone();
                        }

                        return true;
                    }
                });
            }
        }

    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        listener = onDoneListener;
    }

    public static interface OnDoneListener {
        void onDone();
    }
}
