/*
 * Robolectric tests that drive BrowserActivity's tab from the WebView side by calling its chrome
 * client directly. They check the views, the stored preferences and events, the dialogs, toasts,
 * started intents and the answers passed back to page callbacks.
 */
package com.my.browserplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.ledu.publiccode.util.PermissionTipUtil;
import com.ledu.publiccode.view.AdRetryDialog;
import com.ledu.publiccode.view.LoadingDialog;
import com.my.browserplus.utils.AdLoaderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The page jobs, played from the WebView engine's side through the chrome client of the activity's tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    static final String URL = "https://example.com/page";
    BrowserActivity activity;
    WebView webView;
    WebChromeClient client;

    @Before
    public void setUp() {
        // Ad state is static, so it is reset before every test to stop one test's ad result from
        // reaching the next.
        AdLoaderTest.resetAdLoader();
        ATRewardVideoAd.closeEarly = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", URL);
        // setup() runs the lifecycle through onCreate, so the tab has already loaded URL.
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        webView = activity.tab.webView;
        // This is the chrome client that Tab installed on its WebView. The tests call it the way
        // the engine would.
        client = shadowOf(webView).getWebChromeClient();
    }

    static void idle() {
        // Runs everything posted to the main looper, such as the reward ad runnable that
        // startRewardAd posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setting(String prefs, String key) {
        // commit() writes synchronously, so the next client call already sees the setting.
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
    }

    static WebChromeClient.FileChooserParams accepting(String type) {
        // Only getAcceptTypes matters for these tests; the other methods return neutral values.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void titleUpdatesTabAndAddressBarAndInjectsScripts() {
        TextView addressBar = activity.findViewById(R.id.address_bar);
        addressBar.setText("");
        // A title is expected to be stored in tabState, to reset the cleared address bar to the
        // page URL, and to inject the smooth-scroll script.
        client.onReceivedTitle(webView, "Example");
        assertEquals("Example", activity.tab.tabState.title);
        assertEquals(URL, addressBar.getText().toString());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("scrollBehavior"));

        // With force_zoom on, the next title injects the viewport script instead.
        setting("browser_settings", "force_zoom");
        client.onReceivedTitle(webView, "Example");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("meta[name=viewport]"));
    }

    @Test
    public void iconIsKeptAndShown() {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        client.onReceivedIcon(webView, icon);
        assertSame(icon, activity.tab.tabState.favicon);
        ImageView favicon = activity.findViewById(R.id.favicon);
        assertSame(icon, ((BitmapDrawable) favicon.getDrawable()).getBitmap());
    }

    @Test
    public void progressShowsTheBarUntilLoadingEnds() {
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // At 50 the tab counts as loading and the bar shows that value. At 100, loading ends and
        // the bar is removed from layout.
        client.onProgressChanged(webView, 50);
        assertTrue(activity.tab.tabState.loading);
        assertEquals(50, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());

        client.onProgressChanged(webView, 100);
        assertFalse(activity.tab.tabState.loading);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void fullscreenVideoShowsTheViewAndTheVideoAdLoading() {
        // With the video ad flag on, showing a fullscreen view should place it in the container
        // and also show the loading dialog for the video ad.
        setting("ad_config", "video_ad_on");
        View video = new View(activity);
        boolean[] handedBack = {false};
        client.onShowCustomView(video, () -> handedBack[0] = true);
        FrameLayout fullscreen = activity.findViewById(R.id.fullscreen_container);
        assertSame(fullscreen, video.getParent());
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());

        // Hiding should hand the view back through its callback, close the container and count
        // exactly one fullscreen event.
        client.onHideCustomView();
        assertTrue(handedBack[0]);
        assertEquals(View.GONE, fullscreen.getVisibility());
        SharedPreferences events = activity.getSharedPreferences("events", Context.MODE_PRIVATE);
        assertEquals(1, events.getInt("video_click:fullscreen2", 0));

        // After another URL is loaded, a second fullscreen view counts no event and opens no new
        // dialog, so the latest dialog is still the first one.
        webView.loadUrl("https://v.qq.com/x/video");
        client.onShowCustomView(new View(activity), () -> { });
        assertEquals(1, events.getInt("video_click:fullscreen2", 0));
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void imageUploadRunsTheRewardAdAndOpensThePicker() {
        // An image accept type goes down the reward ad path. The picker is started at once under
        // code 111, while the loading dialog is still showing.
        client.onShowFileChooser(webView, uris -> { }, accepting("image/*"));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        assertEquals("image/*", started.intent.getType());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Once the posted ad work runs, the loading dialog is closed and the reward toast appears.
        idle();
        assertFalse(loading.isShowing());
        assertEquals("恭喜获得奖励继续", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardAdClosedEarlyOffersARetry() {
        // Making the ad close early should bring up the retry dialog with no reward toast. The
        // flag is set back before Retry is clicked, so the second attempt rewards.
        ATRewardVideoAd.closeEarly = true;
        activity.tab.startRewardAd(8);
        idle();
        ATRewardVideoAd.closeEarly = false;
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry instanceof AdRetryDialog && retry.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        retry.findViewById(R.id.ad_retry_retry).performClick();
        idle();
        assertEquals("恭喜获得奖励继续", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherFilesGoToTheChooserAndTheResultReachesThePage() {
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        client.onShowFileChooser(webView, callback, accepting(""));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        assertEquals("*/*", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://files/1");
        // A picked result reaches the page as a one-element array. A cancel with no data reaches
        // it as null, giving two answers in total.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        client.onShowFileChooser(webView, callback, accepting("text/plain"));
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void videoPosterIsBlankAndLoadingViewIsInflatedOnce() {
        // The default poster is a 1 by 1 bitmap. Asking for the loading view twice returns the
        // same ProgressBar instance.
        Bitmap poster = client.getDefaultVideoPoster();
        assertEquals(1, poster.getWidth());
        assertEquals(1, poster.getHeight());
        View loading = client.getVideoLoadingProgressView();
        assertTrue(loading instanceof ProgressBar);
        assertSame(loading, client.getVideoLoadingProgressView());
    }

    @Test
    public void geolocationWithPermissionAsksTheUser() {
        // When location is already granted, the prompt shows NormalDialog. Confirming answers
        // allow=true and retain=true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionTipUtil.LOCATION);
        List<String> answers = new ArrayList<>();
        client.onGeolocationPermissionsShowPrompt("https://maps.example", (o, allow, retain) -> answers.add(o + allow + retain));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(List.of("https://maps.exampletruetrue"), answers);
    }

    @Test
    public void geolocationWithoutPermissionRequestsItAndTheResultAnswers() {
        List<String> answers = new ArrayList<>();
        // Without the permission, the prompt requests it under code 5004. Each result answers only
        // the prompt that was pending: granted gives true for the first origin and denied gives
        // false for the second.
        client.onGeolocationPermissionsShowPrompt("https://maps.example", (o, allow, retain) -> answers.add(o + allow));
        assertEquals(5004, shadowOf(activity).getLastRequestedPermission().requestCode);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(5004, PermissionTipUtil.LOCATION, new int[]{granted, granted});

        client.onGeolocationPermissionsShowPrompt("https://other.example", (o, allow, retain) -> answers.add(o + allow));
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(5004, PermissionTipUtil.LOCATION, new int[]{denied, denied});
        assertEquals(List.of("https://maps.exampletrue", "https://other.examplefalse"), answers);
    }

    @Test
    public void jsAlertConfirmsAtOnceAndConfirmWaitsForTheUser() {
        List<Boolean> results = new ArrayList<>();
        // An alert is confirmed at once. A confirm waits until a dialog button is clicked, and
        // Cancel cancels it, so the results list still holds only the alert's entry.
        client.onJsAlert(webView, URL, "hi", new JsResult(r -> results.add(r.getResult())));
        assertEquals(List.of(true), results);

        JsResult confirm = new JsResult(r -> results.add(r.getResult()));
        client.onJsConfirm(webView, URL, "sure?", confirm);
        assertFalse(shadowOf(confirm).wasCancelled());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals(List.of(true), results);
    }
}
