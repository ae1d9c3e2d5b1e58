/*
 * Holds upload state: success and uploading flags, a parameter map, a title and an int type,
 * alongside the int constants EXERCISE and GUIDANCE.
 */
package cn.alvarel.k12cloudslv1.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class UploadMainModel {
    public static final int EXERCISE = 1;
    public static final int GUIDANCE = 2;
    /**
     * SOURCE retention means the compiler drops this annotation, so reflection never sees it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }


    private boolean mSuccessed;
    private boolean mUploading;
    private Map<String,String> mParams;
    private String mTitle;
    private int mType;
}
