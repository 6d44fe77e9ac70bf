/*
 * Loads a rewarded ad for a tab with the stored ad id when run, and closes the given loading
 * dialog once the ad reports its result. A finished ad that granted a reward shows a short toast.
 * An unfinished ad opens a retry dialog, and its retry calls the tab's startRewardAd with the same
 * id, which can start the whole cycle again.
 */
package com.my.browserplus.core.controller;

import android.widget.Toast;

import com.ledu.publiccode.view.AdRetryDialog;
import com.ledu.publiccode.view.LoadingDialog;
import com.my.browserplus.utils.AdLoader;

class ImageRewardRunnable implements Runnable {
    final Tab tab;
    final int adId;
    final LoadingDialog dialog;

    ImageRewardRunnable(Tab owner, int id, LoadingDialog loadingDialog) {
        tab = owner;
        adId = id;
        dialog = loadingDialog;
    }

    @Override
    public void run() {
        AdLoader.getInstance().loadAd(tab.context,adId, new AdLoader.AdCallback() {
            @Override
            public void onResult(boolean finish, boolean isReward) {
                // The dialog is dismissed before the branch, so it closes whether or not the ad
                // finished.
                dialog.dismiss();
                if(finish) {
                    if (isReward) {
                        try {
                            Toast.makeText(tab.context,"恭喜获得奖励继续",Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    AdRetryDialog videoAdDialog = new AdRetryDialog(tab.context, new AdRetryDialog.Callback() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onRetry() {
                            tab.startRewardAd(adId);
                        }
                    });
                    videoAdDialog.show();
                }
            }
        });
    }
}
