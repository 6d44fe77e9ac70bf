/*
 * Decides, per call and per display scene, whether to show nothing, an interstitial or a rewarded
 * video, using ad-unit settings re-read from AdPreferences into the shared adIds array. loadAd
 * runs the gates and picks the ad type, then the private loaders create or reuse one TopOn
 * instance per ad type and show it as soon as it reports loaded. The two instance fields are
 * cleared on close or failure, so the next call builds a new ad. A failing rewarded video falls
 * back to an interstitial. Interstitial paths report (true, false) at once, while the rewarded
 * path reports only when the video closes or falls back.
 */
package com.my.browserplus.utils;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.ledu.publiccode.statistics.report.click.ClickReporter;
import com.ledu.publiccode.util.AdClickStats;
import com.ledu.publiccode.util.AdPreferences;
import com.ledu.publiccode.util.EventReporter;
import com.ledu.publiccode.util.IntentLauncher;
import com.ledu.publiccode.util.RegionUtils;
import com.ledu.publiccode.util.ReportUrlBuilder;

import org.adblockplus.libadblockplus.R;

/**
 * 广告加载工具类（单例模式）
 * 负责管理应用的激励视频和插屏广告加载流程，并提供状态回调
 */
public class AdLoader {
    /** 全局单例实例 */
    private static AdLoader instance;

    /** 日志标记，用于调试 */
    private String logTag = "adutilstest";

    /** 广告ID数组，存储从配置获取的各种广告位ID */
    private String[] adIds;

    /** 激励视频广告实例 */
    ATRewardVideoAd rewardVideoAd;

    /** 插屏广告实例 */
    ATInterstitial interstitialAd;

    /**
     * 获取AdLoader单例实例（双重检查锁定实现线程安全）
     * @return AdLoader的单例对象
     */
    public static AdLoader getInstance() {
        // Lazy creation with a second null check inside the lock, so two threads that both pass
        // the first check cannot each construct an instance.
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 广告加载结果回调接口
     * 用于通知调用方广告加载和播放的状态
     */
    public interface AdCallback {
        /**
         * 广告结果回调方法
         *
         * @param canShowVideo    激励视频关闭时表示是否获得奖励，其余情况为true
         * @param successfulPlay  激励视频是否已展示并关闭
         */
        void onResult(boolean canShowVideo, boolean successfulPlay);
    }

    /**
     * 检查是否在2小时冷却期内
     *
     * @param context 上下文对象
     * @return true表示在冷却期内，false表示不在冷却期
     */
    public boolean isWithinCooldown(Context context) {
        // Example: with the last ad time at 1,000 ms and the clock at 7,000,000 ms, 1,000 +
        // 7,200,000 > 7,000,000, so the call is still inside the cooldown.
        long lastCooldownTime = AdPreferences.getLastAdTime(context);
        return lastCooldownTime + 7200000L > System.currentTimeMillis(); // 2小时 = 7200000毫秒
    }

    /** 防止外部直接实例化AdLoader */
    private AdLoader() {}

    /**
     * 统一广告加载入口
     * 根据广告配置和调用类型，决定加载插屏广告或激励视频广告
     *
     * @param context 上下文对象
     * @param showScene 显示场景
     * @param callback 广告加载结果回调
     */
    public void loadAd(Context context,int showScene, AdCallback callback) {
        // Re-read on every call; loadInterstitialWithId later reads the same field to pick the
        // interstitial unit ID.
        adIds = AdPreferences.getAdIds(context);

        // Only scenes 1 and below pass through the switch, region and cooldown gates; higher
        // scenes go straight to choosing the ad type.
        if (showScene<=1) {
            boolean adSwitch = AdPreferences.getAdSwitch(context);
            // 不满足显示条件时直接返回结果
            if (adSwitch || !RegionUtils.isChina(context)) {
                // When the switch is on, or the region is not China, nothing is loaded and the
                // caller gets (true, false) straight away.
                notifyResult(callback, true, false);
                return;
            }
            // Runs after the switch and region gates have passed and before the cooldown check, so
            // it is reached only on calls that may still load an ad.
            AdPreferences.updateAdState(context);
            // 根据配置决定是否加载合规广告
            if (isWithinCooldown(context)) {
                // Inside the cooldown, a compliance interstitial is loaded when adIds[4] is "5",
                // or when it is not "3" and IntentLauncher.hasPermission is true. The return then
                // skips the normal type selection.
                if (adIds[4].equals("5") || (!adIds[4].equals("3")
                        && IntentLauncher.hasPermission(context))) {
                    loadInterstitialWithId(context,showScene,true);
                    notifyResult(callback, true, false);
                    return; // 条件满足时加载合规广告并直接返回
                }
            }
        }

        // 根据第12个广告ID的值，决定加载哪种广告
        int interstitialOrReward = adIds.length >= 12 ? Integer.parseInt(adIds[11]) : 0;

        // The type comes from adIds[11] when the array has at least 12 entries, otherwise 0.
        // Example: 12 entries with adIds[11] = "1" give 1 and take the final branch; 11 entries
        // give 0.
        if (interstitialOrReward == 0) {
            // 仅加载插屏广告
            loadInterstitial(context,showScene);
            // The result is reported before the interstitial has loaded, because load() only
            // starts the request and the listener shows the ad later.
            notifyResult(callback, true, false);

        } else if (interstitialOrReward == 2) {
            // 仅加载激励视频广告
            //不存在单独加载插屏，只加载激励视频
            loadRewardVideo(context, showScene, callback);

        } else {
            // 加载激励视频或经其他条件判断决定是否加载插屏
            if (showScene >1 || adIds[4].equals("3")){
                // A rewarded video is chosen when the scene is above 1 or adIds[4] is "3".
                // Example: scene 2 with type 1 loads a rewarded video; scene 1 with adIds[4] = "5"
                // loads an interstitial.
                loadRewardVideo(context, showScene, callback);
            }else {
                loadInterstitial(context,showScene);
                notifyResult(callback, true, false);
            }
        }

    }

    /**
     * 封装加载插屏广告的方法（使用默认广告ID）
     *
     * @param context 上下文对象
     * @param showScene 显示场景
     */
    private void loadInterstitial(Context context, int showScene) {
        // The ordinary path always passes false, so it uses the unit ID at index 8 or the default
        // resource.
        loadInterstitialWithId(context,showScene,false);
    }

    /**
     * 带广告ID的插屏广告加载方法
     * 根据是否合规广告选择不同的广告ID
     *
     * @param context 上下文对象
     * @param showScene 显示场景
     * @param isCompliance 是否加载合规广告
     *        true表示加载合规广告，false表示加载普通广告
     */
    private void loadInterstitialWithId(Context context, int showScene, boolean isCompliance) {
        // 没有广告实例时创建（上一个广告关闭或加载失败后清空）
        if (interstitialAd == null) {

            // The unit ID is chosen only when a new instance is built. While an instance still
            // exists, it is reloaded with the ID and listener it was created with, and
            // isCompliance has no effect.
            String interstitialId;
            // 根据是否为合规广告选择对应的广告ID
            if (isCompliance) {
                // Index 10 requires at least 11 entries; a shorter or null array falls back to the
                // string resource.
                interstitialId = (adIds != null && adIds.length >= 11)
                        ? adIds[10]  // 合规广告ID通常在数组索引10的位置
                        : context.getString(R.string.compliance_topon_fullscreenid);  // 默认合规广告ID
            } else {
                interstitialId = (adIds != null && adIds.length >= 9)
                        ? adIds[8]  // 普通广告ID通常在数组索引8的位置
                        : context.getString(R.string.topon_fullscreenid);  // 默认普通广告ID
            }

            // 创建插屏广告实例
            interstitialAd = new ATInterstitial(context, interstitialId);

            // 设置广告事件监听器
            interstitialAd.setAdListener(new ATInterstitialListener() {
                /**
                 * 广告点击回调，在点击广告时回调
                 */
                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                    // A click is counted only when canCountClick allows it. It then adds 5 through
                    // AdClickStats and reports a URL whose adtype ends with the scene number, for
                    // example "&adtype=开屏1" for scene 1.
                    if (AdPreferences.canCountClick(context)) {
                        AdClickStats.addClick(context, 5);
                        // 上报广告点击事件
                        ClickReporter.report(context,ReportUrlBuilder.build(context,
                                "click")+"&adplatform=topon&adtype=开屏"+showScene);
                    }
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    // The next load builds a fresh ad with its own unit ID, screen and scene.
                    interstitialAd = null;
                }

                /**
                 * 广告加载失败回调，返回错误信息
                 */
                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    // Dropping the failed instance makes the next call build a new one instead of
                    // reloading this one.
                    interstitialAd = null;
                }

                /**
                 * 广告加载成功回调
                 */
                @Override
                public void onInterstitialAdLoaded() {
                    // 插屏广告默认不能展示，在onInterstitialAdLoaded回调时需要通过代码ATInterstitial.show主动展示插屏广告。
                    if (interstitialAd.isAdReady()) {
                        // The cast requires that the context given to loadAd is an Activity.
                        interstitialAd.show((Activity)context);
                    }
                }

                /**
                 * 广告展示回调，在广告展示时回调
                 */
                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    
                }

                /**
                 * 广告视频播放开始回调
                 */
                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {
                    
                }

                /**
                 * 广告视频播放结束回调
                 */
                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                    
                }

                /**
                 * 广告视频播放出错回调
                 */
                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                        
                }

            });
        }
        // 加载插屏广告
        interstitialAd.load();
    }

    /**
     * 加载激励视频广告
     * 初始化激励视频广告实例并设置监听器处理各种广告事件
     *
     * @param context 上下文对象
     * @param showScene 广告展示场景
     * @param callback 广告结果回调接口，用于通知广告加载和播放结果
     */
    private void loadRewardVideo(Context context, int showScene, AdCallback callback) {
        // 没有激励视频广告实例时创建（上一个广告关闭或失败后清空）
        if (rewardVideoAd == null) {
            // 获取激励视频广告ID
            String rewardVideoId = context.getString(R.string.splash_video_topon_codeId);

            // 创建激励视频广告实例
            rewardVideoAd = new ATRewardVideoAd(context,rewardVideoId);

            // 设置广告事件监听器
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                // Each listener belongs to exactly one video instance, so this flag starts false
                // for every new ad. onReward sets it and the close handler reads it.
                boolean isEnd = false;

                /**
                 * 广告视频播放开始回调
                 */
                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                }

                /**
                 * 广告视频播放结束回调
                 */
                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                }

                /**
                 * 广告播放奖励发放回调，当用户完成视频观看后触发
                 */
                @Override
                public void onReward(ATAdInfo entity) {
                    // Records that the reward was granted; the close handler forwards this value
                    // as canShowVideo.
                    isEnd = true;
                }

                /**
                 * 广告加载失败回调，当广告加载失败时触发
                 */
                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // 加载插屏广告作为替代方案
                    fallBackToInterstitial();
                }

                /**
                 * 广告关闭回调，当广告被关闭时触发
                 */
                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    // The instance is cleared before the callback runs, so a callback that calls
                    // loadAd again gets a fresh video. The callback then receives (reward granted,
                    // true).
                    rewardVideoAd = null;
                    // 通知广告结果，传递奖励发放状态
                    notifyResult(callback,isEnd,true);
                    // 记录广告关闭事件
                    EventReporter.onEvent(context,"video_click",
                            isEnd ? "rewardYes" : "rewardNo");

                }

                /**
                 * 广告加载成功回调
                 */
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Any exception from isAdReady or show, including a failed Activity cast,
                    // falls back to an interstitial rather than leaving the caller without a
                    // result.
                    try {
                        // 检查广告是否准备好播放
                        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
                            rewardVideoAd.show((Activity)context);

                        } else {
                            fallBackToInterstitial();
                        }
                    }catch (Exception e){
                        fallBackToInterstitial();
                    }
                }

                /**
                 * 广告播放失败回调，当广告播放失败时触发
                 */
                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                    // A playback failure takes the same fallback as a load failure.
                    fallBackToInterstitial();
                }

                /**
                 * 广告点击回调，在点击广告时回调
                 */
                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    // Counted under the same gate and weight as interstitial clicks, with the
                    // adtype ending in 激励 followed by the scene number.
                    if (AdPreferences.canCountClick(context)) {
                        AdClickStats.addClick(context, 5);
                        // 上报广告点击事件
                        ClickReporter.report(context,ReportUrlBuilder.build(context,
                                "click")+"&adplatform=topon&adtype=激励"+showScene);
                    }
                }

                /**
                 * 清空激励视频实例，加载插屏广告作为替代，并回调 (true, false)
                 */
                private void fallBackToInterstitial() {
                    // Clearing the video instance first lets the next rewarded load create a new
                    // one. The interstitial is then started, and the caller is told (true, false),
                    // as on the interstitial-only path.
                    rewardVideoAd = null;
                    loadInterstitial(context,showScene);
                    notifyResult(callback,true,false);
                }

            });
        }

        // 加载激励视频广告
        rewardVideoAd.load();
    }

    /**
     * 通知广告结果给回调接口
     * 统一处理广告结果回调，简化代码
     *
     * @param callback 广告结果回调接口
     * @param canShowVideo 激励视频关闭时表示是否获得奖励，其余情况为true
     * @param successfulPlay 激励视频是否已展示并关闭
     */
    public void notifyResult(AdCallback callback, boolean canShowVideo, boolean successfulPlay) {
        // A null callback, as passed by preloadAd, is silently skipped.
        if (callback != null) {
            callback.onResult(canShowVideo, successfulPlay);
        }
    }
    /**
     * Runs the same gates and type choice as loadAd without a result callback. The load handlers
     * still show the ad as soon as it loads.
     */
    public void preloadAd(Context context, int showScene) {
        loadAd(context, showScene, null); // 不关心回调
    }
}
