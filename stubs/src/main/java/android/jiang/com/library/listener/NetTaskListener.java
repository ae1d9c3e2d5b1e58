package android.jiang.com.library.listener;

/**
 * Replacement for the unserved library android.jiang.com.library (an OkHttp wrapper):
 * the marker interface that the app's fragments implement as owners of network tasks.
 */
public interface NetTaskListener {
}
