/*
 * General prompt dialog with content text and a confirm button, plus a cancel button that appears
 * only after showCancelButton. Either button calls the listener and then dismisses the dialog.
 */
package com.my.browserplus.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.my.browserplus.R;

/**
 * 通用提示框：内容、取消按钮（调用 showCancelButton 后显示）和确认按钮
 */
public class NormalDialog extends Dialog {

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView content;
    private final Button cancel;
    private final Button confirm;

    /**
     * The theme id is passed straight to Dialog, so callers choose the look.
     */
    public NormalDialog(Context context, OnButtonClickListener listener, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_normal);
        content = findViewById(R.id.dialog_content);
        cancel = findViewById(R.id.dialog_cancel);
        confirm = findViewById(R.id.dialog_confirm);
        // The listener runs before dismiss, so it can still read the dialog's views or state.
        cancel.setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
        confirm.setOnClickListener(v -> {
            listener.onConfirm();
            dismiss();
        });
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    /**
     * Until this is called, the cancel button keeps the visibility set in the layout.
     */
    public void showCancelButton() {
        cancel.setVisibility(View.VISIBLE);
    }
}
