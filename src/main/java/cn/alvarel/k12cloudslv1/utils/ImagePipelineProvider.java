/*
 * Builds one Fresco ImagePipelineConfig and caches it. Its bitmap memory cache is sized to a
 * quarter of the maximum heap, it has a 40 MB disk cache in the app's cache directory, and
 * downsampling is on. getImagePipeline builds it on the first call through configureCaches and
 * enableDownsampling, then returns the same instance, so a context passed on later calls is not
 * used.
 */
package cn.alvarel.k12cloudslv1.utils;

import android.content.Context;

/**
 * Provides methods for obtaining the ImagePipeline, maintaining a singleton reference.
 */
public class ImagePipelineProvider {

    /**
     * Runtime.maxMemory in bytes, read once when the class loads.
     */
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取系统分配的最大内存
    /**
     * Example: a 256 MB heap gives a 64 MB memory cache.
     */
    public static final int memoryCacheSize = maxMemory / 4;
    private static com.facebook.imagepipeline.core.ImagePipelineConfig pipeline;

    /**
     * Lazy-initializes the image pipeline singleton on first access.
     */
    public static com.facebook.imagepipeline.core.ImagePipelineConfig getImagePipeline(Context context) {

        if (pipeline == null) {

            com.facebook.imagepipeline.core.ImagePipelineConfig.Builder builder = com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true);

            ImagePipelineProvider.configureCaches(builder, context);
            ImagePipelineProvider.enableDownsampling(builder);

            pipeline = builder.build();
        }

        return pipeline;
    }

    private static void configureCaches(com.facebook.imagepipeline.core.ImagePipelineConfig.Builder builder, final Context context) {

        // Only the two byte limits constrain the cache, because the count and single-entry limits
        // are left at Integer.MAX_VALUE.
        final com.facebook.imagepipeline.cache.MemoryCacheParams cacheParams =
                new com.facebook.imagepipeline.cache.MemoryCacheParams(
                        memoryCacheSize, // 内存缓存中总图片的最大大小,以字节为单位。
                        Integer.MAX_VALUE,        // 内存缓存中图片的最大数量。
                        memoryCacheSize,     // 内存缓存中准备清除的总图片的大小，以字节为单位。
                        Integer.MAX_VALUE,        // 内存缓存中准备清除的总图片的数量。
                        Integer.MAX_VALUE);       // 内存缓存中单个图片的最大大小。

        //修改内存图片缓存数量，空间
        builder.setBitmapMemoryCacheParamsSupplier(new com.facebook.common.internal.Supplier<com.facebook.imagepipeline.cache.MemoryCacheParams>() {

            @Override
            public com.facebook.imagepipeline.cache.MemoryCacheParams get() {
                // Returns the same object on every call, so the limits stay as they were computed
                // when the class loaded.
                return cacheParams;
            }
        }).setMainDiskCacheConfig(com.facebook.cache.disk.DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(40L * 1024 * 1024)
                .build());
    }

    private static void enableDownsampling(com.facebook.imagepipeline.core.ImagePipelineConfig.Builder builder) {
        builder.setDownsampleEnabled(true);
    }
}
