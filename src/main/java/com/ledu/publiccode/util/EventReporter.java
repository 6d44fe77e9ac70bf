/*
 * Keeps a local count per event and value pair in the private "events" preferences, adding one on
 * each call.
 */
package com.ledu.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EventReporter {

    /**
     * 记下一次事件：每个事件和取值各自计数
     */
    public static void onEvent(Context context, String eventId, String value) {
        SharedPreferences events = context.getSharedPreferences("events", Context.MODE_PRIVATE);
        // For example, event "video_click" with value "fullscreen2" is stored under
        // "video_click:fullscreen2". A null value becomes the text "null" in the key.
        String key = eventId + ":" + value;
        events.edit().putInt(key, events.getInt(key, 0) + 1).apply();
    }
}
