// Stand-in for the ad SDK's interstitial (an ad service, not rebuilt). load() answers on the main
// looper: loaded, or failed for an empty placement id. show() shows a plain dialog as the ad: a tap
// on it is an ad click, dismissing it closes the ad.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId);
            if (ready) {
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(new AdError());
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Shows a plain Dialog holding one TextView and reports the show at once, unlike the SDK,
     * which shows its own ad screen.
     */
    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = new ATAdInfo();
        TextView ad = new TextView(activity);
        ad.setText("广告 " + placementId);
        ad.setOnClickListener(v -> listener.onInterstitialAdClicked(info));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onInterstitialAdClose(info));
        dialog.show();
        listener.onInterstitialAdShow(info);
    }
}
