/*
 * Dialog with no title, shown when an ad fails to play, that offers close and retry and hands the
 * choice to a Callback.
 */
package com.ledu.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ledu.publiccode.R;

/**
 * 广告加载失败时的对话框：关闭或重试
 */
public class AdRetryDialog extends Dialog {

    public interface Callback {
        void onClose();

        void onRetry();
    }

    public AdRetryDialog(Context context, Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad_retry);
        // The dialog is dismissed before the callback runs, so a retry that shows a new loading
        // dialog does not stack it on top of this one.
        findViewById(R.id.ad_retry_close).setOnClickListener(v -> {
            dismiss();
            callback.onClose();
        });
        findViewById(R.id.ad_retry_retry).setOnClickListener(v -> {
            dismiss();
            callback.onRetry();
        });
    }
}
