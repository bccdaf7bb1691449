/*
 * Bitmap cache for Volley's ImageLoader, built on Android's LruCache. It measures its capacity and
 * its entries in kilobytes, and drops the least recently used images once the total passes the
 * limit.
 */
package bc.gn.video.mixer.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * A LRU Cache Based Image cache
 */

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    /**
     * The size must be given in kilobytes, matching the unit sizeOf reports.
     */
    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     *
     * @return cachesize based on how much maxMemory can we use for the app
     */
    public static int getDefaultCacheSize() {
        // Example: a 256 MB heap limit is 262144 KB, and one eighth of that gives a 32768 KB
        // cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int fraction = 8;
        int cacheSize = maxMemory / fraction;
        return cacheSize;
    }


    protected int getBitmapSize(String key, Bitmap value){
        // Example: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, and 400 times 100 is 40000
        // bytes, which integer division turns into 39 KB. Bitmaps under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return this.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return getBitmapSize(key, value);
    }
}
