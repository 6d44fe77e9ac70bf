/*
 * Handles WebView page events for one Tab: it writes the results into the tab's state (title,
 * favicon, progress, loading flag, file and geolocation callbacks) and forwards them to the tab's
 * listener, which updates the UI. Title and progress events inject the tab's scroll script again,
 * and add the dark-mode or forced-zoom script depending on the settings. Entering fullscreen video
 * can start a delayed ad load behind a loading dialog, with a retry dialog whose close leaves
 * fullscreen. JavaScript alert and confirm, file picking and geolocation requests go through the
 * app's own dialogs and pickers.
 */
package com.my.browserplus.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.webkit.WebViewFeature;

import com.ledu.publiccode.util.AdSwitch;
import com.ledu.publiccode.util.EventReporter;
import com.ledu.publiccode.util.IntentLauncher;
import com.ledu.publiccode.util.PermissionTipUtil;
import com.ledu.publiccode.view.AdRetryDialog;
import com.ledu.publiccode.view.LoadingDialog;
import com.my.browserplus.BrowserApplication;
import com.my.browserplus.R;
import com.my.browserplus.utils.AdLoader;
import com.my.browserplus.utils.BrowserSettings;
import com.my.browserplus.utils.PermissionHelper;
import com.my.browserplus.view.dialog.NormalDialog;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 标签页的 WebChromeClient
 */
class TabChromeClient extends WebChromeClient {

    /**
     * Replaced by a new bitmap on every getDefaultVideoPoster call, so it never serves as a cache.
     */
    private Bitmap defaultPoster;
    private View loadingView;
    /**
     * The tab whose state, web view and listener every callback here reads or changes.
     */
    final Tab owner;

    TabChromeClient(Tab owner) {
        super();
        this.owner = owner;
    }

    /**
     * 收到网页标题：更新标签状态并注入脚本
     * @param title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(BrowserApplication.titleRefresh) {
            owner.listener.refreshTitle();
        }
        String sUrl = view.getUrl();
        // A failure in checkSpecialUrl is caught, so the title is still stored and the scripts are
        // still injected.
        try {
            owner.checkSpecialUrl(view,sUrl);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        owner.tabState.title = title;
        // The address bar gets the tab's stored pageUrl, not sUrl from the view.
        owner.listener.updateAddressBar(owner.tabState.pageUrl);
        owner.webView.injectScript(owner.scrollScript);
        if(BrowserSettings.isForceZoom(owner.context)) {
            owner.webView.injectScript(forceZoomScript);
        }
        // onPageUrl runs last, after the title is stored and the scripts are injected.
        owner.onPageUrl(sUrl);
    }


    /**
     * 保存网页图标并通知 listener, 用于显示到界面
     * @param icon
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        owner.tabState.favicon = icon;
        owner.listener.onReceivedIcon(owner, view, icon);
        super.onReceivedIcon(view, icon);
    }

    /**
     * 不处理触摸图标
     */

    @Override
    public void onReceivedTouchIconUrl(WebView view,  String iconUrl,  boolean precomposed)  {

    }

    /**
     * 页面加载进度回调
     * JS脚本注入
     * @param newProgress
     */
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if(BrowserApplication.nightMode) {
            try {
                // On Q and later the script is injected only when the WebView lacks FORCE_DARK
                // support; on older versions it is always injected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)  {
                    if(!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        owner.webView.injectScript(owner.darkModeScript);
                        // The view is shown once progress reaches 80: at 79 it stays hidden, at 80
                        // it becomes visible.
                        if(newProgress >= 80) {
                            owner.webView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {
                    owner.webView.injectScript(owner.darkModeScript);
                    if(newProgress >= 80) {
                        owner.webView.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        owner.tabState.progress = newProgress;
        // The loading flag is cleared only at exactly 100, and nothing here sets it back to true.
        if (newProgress == 100) {
            owner.tabState.loading = false;
        }
        // The listener hears of tab progress only when skipUrlCheck is off and the callback's view
        // shows the same URL as the tab's web view; setProgress below runs every time.
        if(!owner.skipUrlCheck && TextUtils.equals(webView.getUrl(),owner.webView.getUrl())) {
            owner.listener.onTabProgress(owner);
        }
        owner.listener.setProgress(newProgress);
        if(!owner.skipScript) {
            owner.webView.injectScript(owner.scrollScript);
        }
    }

    /**
     * 进入全屏视频：交给 listener 显示，不在白名单时统计并按需加载视频广告
     */

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        owner.listener.showCustomView(view, callback);
        if(owner.webView != null) {
            // The URL is remembered before the whitelist check, so it is recorded even for
            // whitelisted pages.
            owner.rememberVideoUrl(owner.webView.getUrl());
            // Only non-whitelisted pages report the event, and the ad loads only if the video-ad
            // switch is also on.
            if(!IntentLauncher.isWhitelisted(owner.context,owner.webView.getUrl())) {
                EventReporter.onEvent(owner.context, "video_click","fullscreen2");
                if(AdSwitch.isVideoAdOn(owner.context)) {
                    showVideoLoading();
                }

            }
        }
    }

    /**
     * 显示加载框，稍后加载视频广告；失败时可重试或退出全屏
     */
    final void showVideoLoading() {
        // A new dialog is built on each call, including each retry.
        LoadingDialog loadingDialog = new LoadingDialog(owner.context);
        loadingDialog.setMessage("正在加载...");
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Handler() binds to the looper of the calling thread, and the ad load starts 100 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Uses the fixed ad id 7 instead of an id taken from the tab.
                AdLoader.getInstance().loadAd(owner.context, 7, new AdLoader.AdCallback() {
                    @Override
                    public void onResult(boolean finish, boolean isReward) {
                        loadingDialog.dismiss();
                        if (finish) {
                            if (isReward) {
                                try {
                                    Toast.makeText(owner.context, "恭喜获得奖励继续", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            AdRetryDialog videoAdDialog = new AdRetryDialog(owner.context, new AdRetryDialog.Callback() {
                                @Override
                                public void onClose() {
                                    // Closing the retry dialog leaves fullscreen through
                                    // onHideCustomView, which also tells the listener.
                                    onHideCustomView();
                                }

                                @Override
                                public void onRetry() {
                                    // Retrying calls this method again, with a fresh loading
                                    // dialog and another 100 ms delay; there is no limit on the
                                    // number of retries.
                                    showVideoLoading();
                                }
                            });
                            videoAdDialog.show();
                        }
                    }
                });
            }
        }, 100);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        owner.listener.hideCustomView();
    }

    /**
     * 选择文件
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Kept on the tab so the chosen URIs can be delivered later, when the picker returns.
        owner.filePathCallback = filePathCallback;
        String fileType = "*/*";
        String[] acceptTypes;
        try {
            acceptTypes = fileChooserParams.getAcceptTypes();
            if(acceptTypes.length > 1) {
                fileType = "*/*";
            }
            else {
                fileType = acceptTypes[0];
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileType)) {
            fileType = "*/*";
        }
        if (fileType.contains("image/")) {
            owner.openImagePicker();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(fileType);
            owner.chooserIntent = Intent.createChooser(intent, null);
            owner.listener.getActivity().startActivityForResult(owner.chooserIntent,
                    111);
        }
        // Returning true tells the WebView that the app owns filePathCallback and will answer it.
        return true;
    }

    /**
     * 视频默认海报图片
     * @return
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        // A blank 1×1 bitmap stands in for the poster the WebView would otherwise draw.
        defaultPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        return defaultPoster;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on the first request and then reused for every video in this tab.
        if (loadingView == null)
            loadingView = LayoutInflater.from(owner.context).inflate(R.layout.video_loading_progress, null);
        return loadingView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                       GeolocationPermissions.Callback callback) {
        // Stored on the tab so the request can still be answered after the runtime permission
        // result arrives.
        owner.geoOrigin = origin;
        owner.geoCallback = callback;

        // The system permission request runs only when all of these hold: API 23 or later, the
        // origin does not contain the listed host, the location permissions are missing, and
        // location is not disabled in the settings. In every other case the in-app prompt appears
        // directly. The cast requires owner.context to be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&!origin.contains("baidu.com") &&
                !PermissionHelper.hasPermissions(owner.context, PermissionTipUtil.LOCATION) && !BrowserSettings.isLocationDisabled(owner.context)) {
            PermissionTipUtil.createTipDialog(owner.context,5004).show();
            EasyPermissions.requestPermissions((Activity) owner.context, "需要定位的权限", 5004, PermissionTipUtil.LOCATION);
        } else{
            // 有权限
            showGeolocationPrompt(origin, callback);
        }
    }

    private void showGeolocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        NormalDialog geoDialog = new NormalDialog(owner.context, new NormalDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                // Allows the origin and keeps the decision; cancel refuses it without keeping it.
                callback.invoke(origin, true, true);
            }

            @Override
            public void onCancel() {
                callback.invoke(origin, false, false);
            }
        }, R.style.NormalDialogStyle);
        geoDialog.setContent("网页 " + origin + " 请求获取您的位置信息");
        geoDialog.setCancelText("拒绝");
        geoDialog.setConfirmText("允许");
        geoDialog.show();
        // The cancel button is shown only after show() has been called.
        geoDialog.showCancelButton();
    }
    /**
     * After 10 ms, rewrites the page's viewport meta so users can pinch-zoom.
     */
    private static final String forceZoomScript = "setTimeout(function () {" +
            "viewport = document.querySelector(\"meta[name=viewport]\");\n" +
            "        viewport.setAttribute('content', 'width=device-width, initial-scale=1,user-scalable=yes');" +
            "},10);";

    /**
     * 支持alert方法
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        NormalDialog alertDialog = new NormalDialog(owner.context, new NormalDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        }, R.style.NormalDialogStyle);
        alertDialog.setContent("来自网页的提示：\n\n" + message);
        // The cancel text is blank and showCancelButton is never called, so the alert has only a
        // confirm button, and both button handlers do nothing.
        alertDialog.setCancelText("");
        alertDialog.setConfirmText("确认");
        alertDialog.show();
        // The result is confirmed as soon as the dialog is shown, so the page's script goes on
        // without waiting for the user.
        result.confirm();
        return true;
    }

    /**
     * 支持confirm方法
     *
     * @param view
     * @param url
     * @param message
     * @param result
     * @return
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Here the result is answered only from the dialog buttons, so the page's confirm() waits
        // for the user's choice.
        NormalDialog confirmDialog = new NormalDialog(owner.context, new NormalDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                result.confirm();
            }

            @Override
            public void onCancel() {
                result.cancel();
            }
        }, R.style.NormalDialogStyle);
        confirmDialog.setContent("来自网页的提示：\n\n" + message);
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确认");
        confirmDialog.show();
        confirmDialog.showCancelButton();
        // Returning true tells the WebView to skip its own dialog, because this dialog will answer
        // the result.
        return true;
    }


}
