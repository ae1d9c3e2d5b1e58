/*
 * Replaces both SoLoader.init overloads under Robolectric, so that whatever context, flags or
 * exopackage setting they get, each call only switches SoLoader into its test mode and loads no
 * native library.
 */
package cn.alvarel.k12cloudslv1;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setting: Robolectric's app has no native library folder, so Fresco's native library loader
 * is put in its own test mode, where it loads nothing, when the app initialises Fresco.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
        SoLoader.setInTestMode();
    }
}
