/*
 * An EditText whose soft keyboard shows the editor action key instead of a plain Enter, because
 * the no-enter-action flag is cleared on every input connection it creates.
 */
package com.app.sas_demo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ActionEditText extends AppCompatEditText  {

    public ActionEditText(Context context) {
        super(context);
    }

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection conn = super.onCreateInputConnection(editorInfo);
        // The superclass sets IME_FLAG_NO_ENTER_ACTION for multi-line text. Clearing the flag
        // after super has filled editorInfo lets the configured action show. Clearing it before
        // the super call would be overwritten.
        editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}
