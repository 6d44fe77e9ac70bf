// Stand-in for the ad SDK's reward video (an ad service, not rebuilt). load() answers on the main
// looper: loaded, or failed for an empty placement id or when a test has set failLoad. show() plays
// the video to its end (onReward) and closes it, unless a test has set closeEarly or failPlay.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    /** Set by a test only: the videos shown close before their end, with no reward. */
    public static boolean closeEarly;
    /** Set by a test only: loads fail; shown videos fail to play. */
    public static boolean failLoad, failPlay;

    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId) && !failLoad;
            if (ready) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(new AdError());
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Every play event fires inside this call, with no user or timing, unlike the SDK, where they
     * come while the video plays.
     */
    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = new ATAdInfo();
        if (failPlay) {
            listener.onRewardedVideoAdPlayFailed(new AdError(), info);
            return;
        }
        listener.onRewardedVideoAdPlayStart(info);
        if (!closeEarly) {
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        }
        listener.onRewardedVideoAdClosed(info);
    }
}
