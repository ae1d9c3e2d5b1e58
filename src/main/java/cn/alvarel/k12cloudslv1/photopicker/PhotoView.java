/*
 * Each setImageUri call closes any earlier fetch, builds a Fresco request (resized only when both
 * dimensions are positive), and subscribes on the UI thread. A decoded bitmap is copied into the
 * underlying zoomable view. Detaching from the window closes the pending fetch so the pipeline
 * stops working for a view no longer shown.
 */
package cn.alvarel.k12cloudslv1.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Zoomable image (pinch, double tap) of the photo pager. The image at a file or http uri is
 * fetched through Fresco's pipeline, decoded no larger than the given size.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * Only the newest request is kept; it is closed on the next setImageUri call and on detach.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUri(Uri uri, int width, int height) {
        // Closing the previous source cancels it, so an older, slower load does not replace the
        // newer image.
        if (dataSource != null) {
            dataSource.close();
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // A zero or negative width or height skips ResizeOptions, and the image is decoded at full
        // size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, getContext());
        // The immediate UI-thread executor runs the callbacks on the main thread, which
        // setImageBitmap requires.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap once this returns, so the view keeps a copy.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // A null config falls back to ARGB_8888 so that copy gets a valid config; the
                    // copy is immutable because the second argument is false.
                    setImageBitmap(bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false));
                }
            }

            // Failures are ignored, and the view keeps whatever it showed before.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (dataSource != null) {
            dataSource.close();
            // Cleared so a later setImageUri starts without a stale source.
            dataSource = null;
        }
        super.onDetachedFromWindow();
    }
}
