/*
 * Supplies images for Html text from inline data: URIs or http: URLs. Data URIs are
 * Base64-decoded, downsampled and returned at once; an http: URL gets an empty LevelListDrawable
 * straight away, which a background download fills in on the main thread before the TextView is
 * redrawn. Both kinds are cached in static maps keyed by the MD5 of the source, shared by every
 * instance and bounded near 100 entries. scale enlarges the drawn size, and context supplies
 * display density and screen size.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HtmlImageGetter implements Html.ImageGetter {

    Context context;
    /**
     * Static, so images decoded by one getter are reused by every other getter in the process;
     * entries leave only through the size check on insert.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<>();
    private static Map<String, LevelListDrawable> levelDrawableCache = new HashMap();
    private TextView textView;
    private int scale = 2;
    private boolean cacheEnabled = true;

    @Override
    public Drawable getDrawable(String source) {

        Drawable urlDrawable = null;
        // Only sources beginning with "data:" or "http:" are handled; an empty source or any other
        // scheme returns null.
        if(!TextUtils.isEmpty(source)) {
            if (source.startsWith("data:")) {
                urlDrawable = loadDataImage(source);
            } else if (source.startsWith("http:")) {
                LevelListDrawable drawable = new LevelListDrawable();
                urlDrawable = drawable;
                String cacheKey = Utils.md5(source);
                if(!cacheEnabled) { // 禁用缓存
                    loadNetworkImage(drawable, source, cacheKey);
                }else{

                    // On a hit the stored drawable is returned, already showing its bitmap at
                    // level 1; on a miss a fresh placeholder goes to the loader, which caches it
                    // only once the download succeeds, so a failed URL is tried again on the next
                    // call.
                    LevelListDrawable cached = levelDrawableCache.get(cacheKey);
                    if (cached == null) {
                        LevelListDrawable drawable2 = new LevelListDrawable();
                        urlDrawable = drawable2;
                        loadNetworkImage(drawable2, source, cacheKey);
                    }else{
                        urlDrawable = cached;
                    }

                }
            }
        }
        return urlDrawable;
    }

    private void loadNetworkImage(final LevelListDrawable levelListDrawable, final String source, final String key){
        final String url = source;
        // The stream is opened and decoded on an io thread and the result delivered on the main
        // thread, so drawable and TextView changes happen on the UI thread; any exception reaches
        // onError, which only logs it and leaves the placeholder empty.
        Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> emitter) throws Exception {
                try {
                    InputStream inputStream = new URL(url).openStream();
                    emitter.onSuccess(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        applyBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    private void applyBitmap(Bitmap bitmap){
                        if (bitmap != null) {
                            BitmapDrawable wrapper = new BitmapDrawable(bitmap);
                            // The placeholder starts at level 0 with nothing to draw; adding the
                            // bitmap at level 1 and switching to that level shows it. Bounds
                            // become the bitmap size times scale, for example 120x80 at scale 2
                            // gives 240x160.
                            levelListDrawable.addLevel(1, 1, wrapper);
                            levelListDrawable.setBounds(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
                            levelListDrawable.setLevel(1);
                            // The check runs before the put, so the cache tops out at 101 entries:
                            // at 101, the first key in HashMap iteration order, an arbitrary one,
                            // is removed before the new one is added.
                            if(levelDrawableCache.size() > 100){
                                Set<String> keys = levelDrawableCache.keySet();
                                levelDrawableCache.remove(keys.iterator().next());
                            }
                            levelDrawableCache.put(key, levelListDrawable);
                            // Redraws the TextView so the now-filled drawable appears without
                            // rebuilding the text.
                            if(textView != null){
                                textView.invalidate();
                            }
                        }
                    }
                });
    }

    private Drawable loadDataImage(String source){


        String cacheKey = Utils.md5(source);
        Drawable drawable = null;

        // With caching off every call decodes afresh; with it on, a failed decode is not stored,
        // so the same bad source is decoded again next time.
        if(!cacheEnabled){
            drawable = decodeBase64Image(source);
        }else {
            drawable = drawableCache.get(cacheKey);
            if (drawable == null) {
                drawable = decodeBase64Image(source);
                if(drawableCache.size() > 100){
                    Set<String> keys = drawableCache.keySet();
                    drawableCache.remove(keys.iterator().next());
                }
                if(drawable != null) drawableCache.put(cacheKey, drawable);
            }
        }

        if(drawable == null) return null;

        // Half the intrinsic size is scaled and taken as dp: width 101 at scale 2 gives 101/2*2 =
        // 100 dp, which is 300 px at density 3, integer division dropping the odd pixel.
        drawable.setBounds(0, 0, 0+dpToPx(context, drawable.getIntrinsicWidth()/2 * scale),
                0+dpToPx(context, drawable.getIntrinsicHeight()/2 * scale) );
        return drawable;

    }

    private Drawable decodeBase64Image(String source){

        Drawable drawable = null;
        try{
            // Everything after the first comma is decoded, which skips a "data:...;base64,"
            // prefix; with no comma indexOf gives -1 and the whole string is decoded. Any
            // exception, such as malformed Base64, returns null.
            int start = source.indexOf(",")+1;
            byte[] data = Base64.decode(source.substring(start), Base64.DEFAULT);
            Bitmap bitmap = decodeSampledBitmap(data);
            drawable = new BitmapDrawable(bitmap);
            Log.i("BashImageGetter","downBase64: "+drawable.getIntrinsicHeight() +" : "+ drawable.getIntrinsicWidth());
        }catch (Exception e){
            drawable = null;
        }
        return drawable;
    }

    public HtmlImageGetter(Context context, int scale, boolean cacheEnabled, TextView textView){
        this.context = context;
        if(scale <=0)this.scale = 2;
        else this.scale = scale;
        this.cacheEnabled = cacheEnabled;
        this.textView = textView;
    }

    /**
     * Leaves scale at 2 and caching on.
     */
    public HtmlImageGetter(TextView textView, Context context){
        this.textView = textView;
        this.context = context;
    }



    public Bitmap decodeSampledBitmap(byte[] data) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data,0,data.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        LogUtil.logVerbose("base54_size "+options.outWidth+"  "+options.outHeight + "  "+(getScreenSize()[0]/2));

        return BitmapFactory.decodeByteArray(data,0,data.length, options);
    }

    public int calculateSampleSize(BitmapFactory.Options options) {
        // The target box is half the screen width less 50 dp, by 80 dp. With a 1080 px screen at
        // density 3 that is 390x240 px; a 1560x480 image gives max(round(4)*2, round(2)*2) = 8,
        // while an image inside the box still gets 2, halving each side. BitmapFactory rounds the
        // sample size down to a power of two.
        int viewWidth = getScreenSize()[0]/2 - dpToPx(context, 50);
        int viewHeight = dpToPx(context, 80);

        return options.outWidth > viewWidth
                || options.outHeight > viewHeight ? Math.max(
                Math.round((float) options.outWidth / viewWidth)*2,
                Math.round((float) options.outHeight / viewHeight)*2) : 1*2;
    }


    public static int dpToPx(Context context, float dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 50 dp at
        // density 2.75 is 137.5, giving 138.
        return (int) (dp * density + 0.5f);
    }

    private int[] getScreenSize()
    {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int[] size = {
                manager.getDefaultDisplay().getWidth(),
                manager.getDefaultDisplay().getHeight()};
        return size;
    }

}
