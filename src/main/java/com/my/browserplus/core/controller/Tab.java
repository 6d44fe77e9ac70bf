/*
 * A browser tab: owns a BrowserWebView with JavaScript enabled, the TabState shown by the
 * listener, and a TabChromeClient that drives both. It holds the scripts it can inject and the
 * per-page skip flags. It also holds the pending page callbacks, file chooser and geolocation,
 * that the hosting activity answers and clears. loadUrl records the URL and notifies the listener
 * before loading. openImagePicker first starts a reward ad, whose loading dialog is shown at once
 * while the ad itself runs from a posted runnable, and then starts the picker.
 */
package com.my.browserplus.core.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ledu.publiccode.view.LoadingDialog;
import com.my.browserplus.view.BrowserWebView;

/**
 * 标签页：持有 WebView 和它的状态
 */
public class Tab {

    /**
     * 标签页的界面回调，由显示标签页的 Activity 实现
     */
    public interface Listener {
        void refreshTitle();

        void updateAddressBar(String url);

        void onReceivedIcon(Tab tab, WebView view, Bitmap icon);

        void onTabProgress(Tab tab);

        void setProgress(int progress);

        void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void hideCustomView();

        Activity getActivity();
    }

    /** 上传图片前的激励广告场景 */
    static final int IMAGE_REWARD_SCENE = 8;

    /**
     * The context for dialogs and the WebView. It is also expected to be a looper thread's context
     * because startRewardAd creates a Handler.
     */
    final Context context;
    final Listener listener;
    public final TabState tabState = new TabState();
    public final BrowserWebView webView;
    /** 平滑滚动 */
    final String scrollScript = "document.documentElement.style.scrollBehavior='smooth';";
    /** 脚本夜间模式：一个 style 元素反转网页颜色，图片和视频再反转回来 */
    final String darkModeScript = "(function(){if(document.getElementById('bp-dark'))return;"
            + "var s=document.createElement('style');s.id='bp-dark';"
            + "s.textContent='html{filter:invert(1) hue-rotate(180deg);background:#fff}"
            + "img,video,picture{filter:invert(1) hue-rotate(180deg)}';"
            + "(document.head||document.documentElement).appendChild(s);})();";
    /**
     * Both flags are set together by checkSpecialUrl for every URL it sees.
     */
    boolean skipUrlCheck;
    boolean skipScript;
    /**
     * Set while a page waits for a file choice. BrowserActivity answers it once and sets it back
     * to null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    Intent chooserIntent;
    public String geoOrigin;
    /**
     * Pending page location request together with its origin. BrowserActivity answers it with the
     * permission result and then clears it.
     */
    public GeolocationPermissions.Callback geoCallback;
    String videoUrl;

    public Tab(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        webView = new BrowserWebView(context);
        // JavaScript must be on for the injected scroll, zoom and dark-mode scripts to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new TabChromeClient(this));
    }

    /**
     * The state is updated and loading is set before the WebView starts, so the address bar and
     * progress bar already reflect the new URL when the first progress callback arrives.
     */
    public void loadUrl(String url) {
        onPageUrl(url);
        listener.updateAddressBar(url);
        tabState.loading = true;
        webView.loadUrl(url);
    }

    /**
     * 非 http/https 页面（本地文件、about: 等）不注入脚本，也不比对 URL
     */
    void checkSpecialUrl(WebView view, String url) {
        boolean special = url == null || !(url.startsWith("http://") || url.startsWith("https://"));
        skipScript = special;
        skipUrlCheck = special;
    }

    void onPageUrl(String url) {
        tabState.pageUrl = url;
    }

    void rememberVideoUrl(String url) {
        videoUrl = url;
    }

    /**
     * 上传图片：先播放标签页的激励广告，再打开图片选择（请求码 111）
     */
    void openImagePicker() {
        // The ad only shows its loading dialog and posts its work, so the picker below is started
        // in this same call, before the ad runnable runs.
        startRewardAd(IMAGE_REWARD_SCENE);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Code 111 is the one BrowserActivity.onActivityResult checks to answer filePathCallback.
        listener.getActivity().startActivityForResult(intent, 111);
    }

    public void startRewardAd(int id) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage("正在加载...");
        dialog.show();
        // new Handler() binds to the calling thread's looper, so this has to be called on the UI
        // thread. The runnable gets the tab, the scene id and the dialog, and runs after the
        // current message finishes.
        new Handler().post(new ImageRewardRunnable(this, id, dialog));
    }
}
