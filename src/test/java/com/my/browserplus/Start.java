/*
 * Builds an Intent carrying the url system property, lets Robolectric create and resume
 * BrowserActivity with it, then reads the window title, the address bar text and the progress bar
 * from the live views.
 */
package com.my.browserplus;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): runs BrowserActivity under Robolectric with the URL given as -Durl and
 * prints what its screen shows. Robolectric's WebView loads no page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        // With no -Durl the property is null, so the activity gets a null url extra.
        intent.putExtra("url", System.getProperty("url"));
        // setup() runs create, start, resume and makes the window visible, so the views read below
        // exist and hold what the activity set in those steps.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        System.out.println("window title: " + activity.getTitle());
        System.out.println("address bar:  " + ((TextView) activity.findViewById(R.id.address_bar)).getText());
        System.out.println("progress:     " + progress.getProgress() + "%"
                + (progress.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    }
}
