package com.seltetra.keyboard.language.online;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps decoded by ImageLoader, by uri. Soft references let the system reclaim them under
 * memory pressure; get then returns null and the image is decoded again.
 */
public class BitmapMemoryCache {
    private Map<String, SoftReference<Bitmap>> bitmaps = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String key) {
        SoftReference<Bitmap> ref = bitmaps.get(key);
        return ref == null ? null : ref.get();
    }

    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        bitmaps.clear();
    }
}
