/*
 * Plays a local video file in a full-window VideoView, starting as soon as the activity is
 * created. start() puts only the path on the intent and launches through IntentLauncher, which
 * works from non-Activity contexts.
 */
package com.my.browserplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.ledu.publiccode.util.IntentLauncher;
import com.tc.lib.entity.DownloadEntity;

/**
 * 全屏播放本地视频
 */
public class VideoFullScreenPlayActivity extends Activity {

    public static void start(Context context, DownloadEntity entity, String path) {
        Intent intent = new Intent(context, VideoFullScreenPlayActivity.class);
        intent.putExtra("path", path);
        IntentLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // No MediaController is attached, so playback has no on-screen controls.
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
