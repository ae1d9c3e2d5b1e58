package com.unisky.live;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the unserved device SDK com.unisky.live (camera recorder and live streamer):
 * the description of one recorded video that a LiveStreamer publishes.
 */
public class VideoItem {

    /** Start time, epoch milliseconds. */
    public long time;
    /** Label shown for the video. */
    public String name;
    /** File the recorder writes. */
    public String path;
    /** Kind of the video (1: live recording). */
    public int type;

    /** The label of a video started at the given time, e.g. "2026-01-31 09:05:00". */
    public static String nameOf(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
