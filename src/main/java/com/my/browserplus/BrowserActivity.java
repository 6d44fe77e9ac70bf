/*
 * Hosts one Tab and acts as its Listener. It finds the views, puts the tab's WebView into the web
 * container and loads the "url" extra, or about:blank when there is none. The listener methods
 * copy title, address, icon and progress into the views, and they host fullscreen custom views. It
 * also routes the two asynchronous answers the tab waits for: picker results under code 111 go to
 * tab.filePathCallback, and location permission results under code 5004 go through EasyPermissions
 * to tab.geoCallback. Each callback is cleared after its one answer.
 */
package com.my.browserplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.browserplus.core.controller.Tab;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 浏览器主界面：显示一个标签页，是它的 listener。
 * listener 的 setProgress(int) 是 Activity 自己的（窗口进度），进度条由 onTabProgress 更新。
 */
public class BrowserActivity extends Activity implements Tab.Listener, EasyPermissions.PermissionCallbacks {

    Tab tab;
    TextView addressBar;
    ImageView favicon;
    ProgressBar progressBar;
    FrameLayout fullscreenContainer;
    /**
     * Set only while a page's fullscreen view is shown. Null means nothing is in fullscreen.
     */
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        addressBar = findViewById(R.id.address_bar);
        favicon = findViewById(R.id.favicon);
        progressBar = findViewById(R.id.progress_bar);
        fullscreenContainer = findViewById(R.id.fullscreen_container);
        // The tab is created after the views are found because loadUrl below calls
        // updateAddressBar straight away.
        tab = new Tab(this, this);
        ((FrameLayout) findViewById(R.id.web_container)).addView(tab.webView);
        String url = getIntent().getStringExtra("url");
        tab.loadUrl(url == null ? "about:blank" : url);
    }

    @Override
    public void refreshTitle() {
        // The title here comes from the WebView, not from tabState.
        setTitle(tab.webView.getTitle());
    }

    @Override
    public void updateAddressBar(String url) {
        addressBar.setText(url);
    }

    @Override
    public void onReceivedIcon(Tab tab, WebView view, Bitmap icon) {
        favicon.setImageBitmap(icon);
    }

    @Override
    public void onTabProgress(Tab tab) {
        // Progress updates take the title from tabState rather than from the WebView.
        setTitle(tab.tabState.title);
        progressBar.setProgress(tab.tabState.progress);
        // The bar stays visible while tabState.loading is true and is removed from layout once
        // loading ends.
        progressBar.setVisibility(tab.tabState.loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        fullscreenContainer.addView(view);
        fullscreenContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCustomView() {
        // The guard makes extra hide calls harmless, so the page's callback is told at most once
        // for each shown view.
        if (customView == null) {
            return;
        }
        fullscreenContainer.removeView(customView);
        fullscreenContainer.setVisibility(View.GONE);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    @Override
    public Activity getActivity() {
        // Tab uses this to call startActivityForResult, so picker results come back to
        // onActivityResult here.
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 111 matches the picker that Tab starts. A cancel, or a result without data, still
        // answers the page with null. The callback is then cleared so the next chooser starts
        // fresh.
        if (requestCode == 111 && tab.filePathCallback != null) {
            Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
            tab.filePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            tab.filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        finishGeolocation(requestCode, true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        finishGeolocation(requestCode, false);
    }

    /** 定位权限结果交给网页的定位请求，只交一次 */
    private void finishGeolocation(int requestCode, boolean allow) {
        // Only a location request (code 5004) with a pending page callback is answered. The answer
        // is never retained (false), and the callback is cleared so a late or repeated result is
        // ignored.
        if (requestCode == 5004 && tab.geoCallback != null) {
            tab.geoCallback.invoke(tab.geoOrigin, allow, false);
            tab.geoCallback = null;
        }
    }
}
