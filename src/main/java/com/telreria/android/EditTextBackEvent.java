/*
 * EditText that reacts to the Back key while the soft keyboard is up. When the key is released, it
 * hides the cursor and, if a listener was set through setOnEditTextImeBackListener, passes the
 * widget and its current text to onCommit.
 */
package com.telreria.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private EditTextListener imeBackListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so one Back press commits once rather than on both key down
        // and key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.w("onkeybackPressed", "from");
            setCursorVisible(false);
            if (imeBackListener != null)
                imeBackListener.onCommit(this, getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextListener listener) {
        imeBackListener = listener;
    }
}
