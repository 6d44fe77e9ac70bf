/*
 * Title-less loading dialog with a spinner and one line of text that the user cannot dismiss.
 */
package com.ledu.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ledu.publiccode.R;

/**
 * 加载框：转圈和一行提示
 */
public class LoadingDialog extends Dialog {
    private final TextView message;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Because it is not cancelable, back presses and outside touches are ignored, and only
        // code can close it with dismiss().
        setCancelable(false);
        message = findViewById(R.id.loading_message);
    }

    /**
     * Can be called before or after show(); it only changes the text view.
     */
    public void setMessage(String text) {
        message.setText(text);
    }
}
