/*
 * Text input field that, after the platform handles a context-menu paste, hands the field's whole
 * current text to a caller-set PastListener, while other menu actions pass through unchanged.
 */
package com.jalmero.vdpfilemanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MonitoringEditText extends EditText {
    private final Context context;
    public PastListener listener;

    public MonitoringEditText(Context context) {
        super(context);
        this.context = context;
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    // EditText reimplemented (extends) method
    @Override
    public boolean onTextContextMenuItem(int id) {

        // The superclass runs first, so the pasted text is already in the field when the listener
        // reads it. Its return value is passed back untouched, and the listener gets the full
        // text, not only the pasted part.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                onTextPaste();
                break;
        }

        return consumed;
    }

    public void onTextPaste() {
        listener.onTextPast(getText().toString());
    }

    public interface PastListener {
        void onTextPast(String text);
    }
}
