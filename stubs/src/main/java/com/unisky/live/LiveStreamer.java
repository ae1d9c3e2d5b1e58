package com.unisky.live;

import android.util.Log;

/**
 * Stand-in for the unserved device SDK com.unisky.live (camera recorder and live streamer):
 * the streaming side is not rebuilt. It keeps the video item and whether it is being published,
 * and logs the changes.
 */
public class LiveStreamer {

    private static final String TAG = "LiveStreamer";

    private VideoItem item;
    private boolean running;

    public void setVideoItem(VideoItem item) {
        this.item = item;
    }

    public void start() {
        running = item != null;
        Log.i(TAG, running ? "publishing " + item.name + " from " + item.path : "no video item");
    }

    public void stop() {
        if (running) {
            Log.i(TAG, "stopped " + item.name);
        }
        running = false;
    }
}
