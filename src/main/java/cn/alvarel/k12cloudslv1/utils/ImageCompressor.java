/*
 * Shrinks a bitmap and encodes it as JPEG at quality 50, returning the bytes as a stream or as
 * Base64 text. The constructor records the bitmap's size and, for paths that look like JPEG files,
 * reads the file's EXIF data. compressToStream then works out an integer downscale factor from the
 * recorded size, rotates the bitmap by the EXIF orientation, scales it down by that factor,
 * encodes it and recycles it. compressToBase64 wraps compressToStream.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @Description : Image Compress
 */

public class ImageCompressor {

    private int height;
    private int width;
    private Bitmap bitmap;
    /**
     * Stays null unless the path passed isJpeg; rotateByExif skips rotation while it is null.
     */
    private ExifInterface exif;

    ImageCompressor(String path, Bitmap bitmap) throws IOException {
        this.bitmap = bitmap;
        // Reading EXIF opens the file at path, and any IOException propagates out of this
        // constructor.
        if (isJpeg(path))
            exif = new ExifInterface(path);
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Case-sensitive substring test anywhere in the path, so "photo.JPG" gives false and a null
     * path throws NullPointerException.
     */
    private boolean isJpeg(String path) {
        if (path.contains("jpeg") || path.contains("jpg"))
            return true;
        else
            return false;
    }

    private int computeSampleSize() {
        int in_sample_size;
        // Odd dimensions are rounded up to even, and the width and height fields are overwritten.
        int n1 = width % 2;
        width = n1 == 1 ? width + 1 : width;
        int n2 = height % 2;
        height = n2 == 1 ? height + 1 : height;

        width = width > height ? height : width;
        height = width > height ? width : height;

        double scale = ((double) width / height);

        // Example: a 3000x4000 bitmap gives scale 0.75 and height 4000, which falls in [1664,
        // 4990) and yields 2. A height under 1280 yields 1 through the fallback, and a height of
        // 12800 yields 10.
        if (scale <= 1.0 && scale > 0.5625) {
            if (height >= 1664 && height < 4990) {
                in_sample_size = 2;
            } else if (height >= 4990 && height < 10240) {
                in_sample_size = 4;
            } else {
                in_sample_size = height / 1280 == 0 ? 1 : height / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // Example: 1080x1920 gives a scale of exactly 0.5625, so this branch applies and 1920
            // / 1280 yields 1.
            in_sample_size = height / 1280 == 0 ? 1 : height / 1280;
        } else {
            // Example: 1000x3000 gives a scale of 1/3, so 3000 / 3840 = 0.78 rounds up to 1.
            in_sample_size = (int) Math.ceil(height / (1280.0 / scale));
        }
        return in_sample_size;
    }

    private Bitmap rotateByExif(Bitmap bm) {
        if (exif != null) {
            Matrix matrix = new Matrix();
            int rotationAngle = 0;
            // A missing tag or any orientation other than 90, 180 and 270 gives angle 0, but a new
            // bitmap is still built whenever EXIF data exists.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                default:
                    break;
            }
            matrix.postRotate(rotationAngle);
            Bitmap outBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return outBitmap;
        } else
            return bm;
    }

    public ByteArrayOutputStream compressToStream() {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Rotation runs before scaling, so the divided sizes are those of the upright image;
        // integer division drops remainders, so 3001 / 2 gives 1500.
        bitmap = rotateByExif(bitmap);
        if (options.inSampleSize > 1)
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / options.inSampleSize,
                    bitmap.getHeight() / options.inSampleSize, true);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        // The bitmap is recycled here, which is also the caller's bitmap when no EXIF rotation
        // or downscaling applied. Each instance supports only one compress call.
        bitmap.recycle();

        return out;
    }

    public String compressToBase64() throws IOException {
        ByteArrayOutputStream out = compressToStream();
        // Base64.DEFAULT inserts line breaks into the text; the bytes are taken before the stream
        // is closed.
        final String result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        out.close();

        return result;

    }

}
