/*
 * Routes both the keyboard's Done action and the Enter key to one done() step that hands the whole
 * text to the listener, so neither of them adds a line break to the field.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * An EditText whose keyboard Enter/Done key confirms the input through onDoneClickListener
 * instead of adding a line break.
 */
public class KeyboardEditText extends EditText {

    /**
     * Null until set; done() then does nothing.
     */
    private onDoneClickListener onDoneClickListener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // super fills outAttrs first, so the options must be changed afterwards or super would
        // overwrite them.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // A multi-line field hides the action key; show Done in its place.
        outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_FLAG_NO_ENTER_ACTION & ~EditorInfo.IME_MASK_ACTION)
                | EditorInfo.IME_ACTION_DONE;
        return connection;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Other actions keep EditText's default handling.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            done();
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed even when no listener is set, so Enter never reaches the text as a newline.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void done() {
        if (onDoneClickListener != null) {
            // The listener gets the full text, "" when the field is empty.
            onDoneClickListener.onDoneClick(getText().toString());
        }
    }

    public void setOnDoneClickListener(onDoneClickListener onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

    public interface onDoneClickListener {
        void onDoneClick(String result);
    }
}
