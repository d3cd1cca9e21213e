/*
 * Plays the stream address passed as the "url" extra in the layout's VideoView, starting as soon
 * as the activity is created.
 */
package com.example.zhongqi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 直播：播放 Intent 中 "url" 的视频流
 */
public class LiveActivity extends Activity {
    private static final String TAG = "LiveActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "live url:" + url);
        VideoView videoView = findViewById(R.id.video_view);
        // The MediaController gives the viewer pause and seek controls over the stream.
        videoView.setMediaController(new MediaController(this));
        // Uri.parse receives the extra unchecked, so callers must always supply "url".
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
