/*
 * Drives the shared AdLoader through loadAd(context, scene, callback), with its settings written
 * into the activity's ad_config preferences and the SIM country set to cn. The ad SDK answers
 * loads by posting to the main looper, so tests idle the looper before checking what was shown.
 * The callback's (finish, reward) answers are collected as strings in results, in call order. Each
 * test gets a new AdLoader and activity from setUp, and reads the shown interstitial back from the
 * latest Robolectric dialog.
 */
package com.my.browserplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.ledu.publiccode.util.AdClickStats;
import com.ledu.publiccode.util.AdPreferences;
import com.my.browserplus.BrowserActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** AdLoader's rules, with the ad SDK stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    Activity activity;
    SharedPreferences adConfig;
    AdLoader loader;
    final List<String> results = new ArrayList<>();
    /**
     * Records each answer as "finish,reward", so the asserts can compare the order and the values
     * of all answers with one list.
     */
    final AdLoader.AdCallback callback = (finish, reward) -> results.add(finish + "," + reward);

    /** AdLoader is a process-wide singleton; each test starts with a new one. */
    public static void resetAdLoader() {
        try {
            java.lang.reflect.Field instance = AdLoader.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears the static field, so the next getInstance() builds a loader with no ads or
            // state left from earlier tests.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        // Must run before getInstance(), or the loader from the previous test would be reused.
        resetAdLoader();
        loader = AdLoader.getInstance();
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The tests write AdLoader's settings here, using commit() so each value is on disk before
        // loadAd reads it.
        adConfig = activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    /**
     * Sets the SIM country through the TelephonyManager shadow and stores the comma-separated ad
     * ids the loader reads.
     */
    void inChina(String adIds) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        adConfig.edit().putString("ad_ids", adIds).commit();
    }

    /**
     * Runs every queued main-looper task, which is where the SDK's load results and the ads they
     * lead to are delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The interstitial's dialog holds a single TextView as its content, so its first child carries
     * the ad's text; with no dialog shown this throws.
     */
    static TextView shownAd() {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (TextView) content.getChildAt(0);
    }

    @Test
    public void earlyScenesWithAdsOffOrOutsideChinaLoadNothing() {
        // Default settings, scene 0: the answer comes at once, before any looper task runs.
        loader.loadAd(activity, 0, callback);
        adConfig.edit().putBoolean("ad_switch", true).commit();
        inChina("0,0,0,0,5,0,0,0,normal,0,compliance,2");
        loader.loadAd(activity, 1, callback);
        // Both calls answered synchronously with no reward, and the idle below shows that no ad
        // object was ever created.
        assertEquals(List.of("true,false", "true,false"), results);
        idle();
        assertNull(loader.interstitialAd);
        assertNull(loader.rewardVideoAd);
    }

    @Test
    public void insideTheTwoHourWindowTheComplianceInterstitialShows() {
        inChina("0,0,0,0,5,0,0,0,normal,0,compliance,2");
        loader.loadAd(activity, 0, callback);
        assertEquals(List.of("true,false"), results);
        assertTrue(AdPreferences.getLastAdTime(activity) > 0);
        idle();
        // The dialog text is the placement id ("compliance", the eleventh field of the ids) behind
        // the prefix the interstitial adds.
        assertEquals("广告 compliance", shownAd().getText().toString());
    }

    @Test
    public void afterTheWindowTheConfigChoosesTheRewardVideo() {
        inChina("0,0,0,0,5,0,0,0,normal,0,compliance,2");
        // Last ad three hours ago, past the two-hour window the test name refers to, so the loader
        // takes the other branch.
        adConfig.edit().putLong("last_ad_time", System.currentTimeMillis() - 3 * 3600 * 1000L).commit();
        loader.loadAd(activity, 0, callback);
        // Here the answer waits for the video's load and play, which only happen on idle.
        assertEquals(List.of(), results);
        idle();
        assertEquals(List.of("true,true"), results);
        assertNull(loader.interstitialAd);
        // The full play also adds one to this event counter in the events preferences.
        assertEquals(1, activity.getSharedPreferences("events", Context.MODE_PRIVATE).getInt("video_click:rewardYes", 0));
    }

    @Test
    public void aRewardVideoThatCannotShowFallsBackToTheInterstitial() {
        inChina("0,0,0,0,0,0,0,0,normal,0,compliance,2");
        // Not an Activity: the loaded video can't be shown.
        loader.loadAd(activity.getApplicationContext(), 2, callback);
        // Runs only the first posted task, the video's load result, so the checks see the state
        // right after the video could not be shown.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of("true,false"), results);
        assertNotNull(loader.interstitialAd);
    }

    @Test
    public void aClosedInterstitialLeavesTheNextLoadItsOwnIdAndScreen() {
        // The last field is 0 here, and scene 2 then shows the "normal" placement.
        inChina("0,0,0,0,5,0,0,0,normal,0,compliance,0");
        loader.loadAd(activity, 2, callback);
        idle();
        assertEquals("广告 normal", shownAd().getText().toString());
        // Dismissing fires the interstitial's close event; the next load must not reuse the closed
        // ad's id or activity.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        Activity next = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        loader.loadAd(next, 0, callback);
        idle();
        assertEquals("广告 compliance", shownAd().getText().toString());
        // A Dialog wraps its context in a theme wrapper, so the base context is compared with the
        // second activity.
        assertEquals(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void aFailedRewardVideoFallsBackAndTheNextCallGetsItsOwnAnswer() {
        inChina("0,0,0,0,0,0,0,0,normal,0,compliance,2");
        try {
            // These flags are static and outlive the test, hence the finally block that clears
            // them.
            ATRewardVideoAd.failLoad = true;
            loader.loadAd(activity, 2, (finish, reward) -> results.add("load failed " + finish + "," + reward));
            idle();
            ATRewardVideoAd.failLoad = false;
            ATRewardVideoAd.failPlay = true;
            loader.loadAd(activity, 2, (finish, reward) -> results.add("play failed " + finish + "," + reward));
            idle();
            // When play fails the loader falls back to the interstitial with the "normal" id.
            assertEquals("广告 normal", shownAd().getText().toString());
            ATRewardVideoAd.failPlay = false;
            loader.loadAd(activity, 2, callback);
            idle();
        } finally {
            ATRewardVideoAd.failLoad = ATRewardVideoAd.failPlay = false;
        }
        // Each of the three calls got its own answer, in order: both failures answer without
        // reward, the normal play with reward.
        assertEquals(List.of("load failed true,false", "play failed true,false", "true,true"), results);
    }

    @Test
    public void aCountedClickIsReportedOnce() throws Exception {
        List<String> queries = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch reported = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, read back below for the report URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            reported.countDown();
        });
        server.start();
        try {
            adConfig.edit().putString("report_base_url",
                    "http://localhost:" + server.getAddress().getPort() + "/report").commit();
            inChina("0,0,0,0,0,0,0,0,normal,0,compliance,0");
            loader.loadAd(activity, 2, callback);
            idle();
            TextView ad = shownAd();
            assertEquals("广告 normal", ad.getText().toString());
            ad.performClick();
            // The report comes on the server's own thread, so the test waits up to ten seconds for
            // it.
            assertTrue(reported.await(10, TimeUnit.SECONDS));
            // Exactly one request: the click was reported once.
            assertEquals(1, queries.size());
            // The query must contain the click type and end with exactly these two parameters.
            assertTrue(queries.get(0), queries.get(0).contains("type=click") && queries.get(0).endsWith("adplatform=topon&adtype=开屏2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void clicksStopCountingAtTheDailyCap() {
        for (int i = 0; i < 4; i++) {
            AdClickStats.addClick(activity, 5);
        }
        // Four counted clicks leave counting open; the fifth closes it for the day.
        assertTrue(AdPreferences.canCountClick(activity));
        AdClickStats.addClick(activity, 5);
        assertFalse(AdPreferences.canCountClick(activity));
    }
}
