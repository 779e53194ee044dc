/*
 * Loads remote images into ImageViews. Every public display call funnels into one private method,
 * which first checks a memory cache keyed by URL plus requested size. On a miss it hands the work
 * to a four-thread pool that downloads to a file, decodes with power-of-two sampling and caches
 * the bitmap. The result is then posted back to the main thread. A per-instance weak map remembers
 * the last URL asked for each view, so late results for a reused view are dropped.
 */
package garmevo.infogeonlib.ImageDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread, with a memory cache and, for
 * content images (the (Context, true) form), a file cache in the app's cache folder. Profile
 * pictures (the (Context) form) are not kept on disk, as a changed picture keeps its URL.
 * The Display*Image forms with a TextView show that letter view instead of the image when the
 * image can't be had.
 */
public class ImageLoader {

    /**
     * The third constructor argument true gives access order, so each get moves its entry to the
     * end; once a put makes the size 61, the least recently used entry is evicted. It is static
     * and keyed by "url#size", so every loader shares it and one URL at two sizes holds two
     * bitmaps.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > 60;
                }
            });
    /**
     * Static and fixed at four threads, so requests from all loaders beyond four wait in its
     * queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Weak keys let collected views drop out; the value is the latest URL requested for that view.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Worker threads may not touch views, so results go through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        this(context, false);
    }

    public ImageLoader(Context context, boolean fileCache) {
        if (fileCache) {
            // A null cacheDir, set otherwise, makes getBitmap use a throwaway temp file instead.
            cacheDir = new File(context.getCacheDir(), "ImageCache");
            cacheDir.mkdirs();
        } else {
            cacheDir = null;
        }
    }

    /**
     * Each public Display method only forwards to display; the sole difference is whether a letter
     * view is passed.
     */
    public void DisplayImage(String url, ImageView imageView, int requiredSize) {
        display(url, imageView, requiredSize, null);
    }

    public void DisplayContentImage(String url, ImageView imageView, int requiredSize) {
        display(url, imageView, requiredSize, null);
    }

    public void DisplayContentImage(String url, ImageView imageView, int requiredSize, TextView letterView) {
        display(url, imageView, requiredSize, letterView);
    }

    public void DisplayContentTopImage(String url, ImageView imageView, int requiredSize, TextView letterView) {
        display(url, imageView, requiredSize, letterView);
    }

    public void DisplayHomeImage(String url, ImageView imageView, int requiredSize, TextView letterView) {
        display(url, imageView, requiredSize, letterView);
    }

    public void DisplayAccountLogoImage(String url, ImageView imageView, int requiredSize, TextView letterView) {
        display(url, imageView, requiredSize, letterView);
    }

    private void display(final String url, final ImageView imageView, final int requiredSize, final TextView letterView) {
        if (url == null || url.equals("")) {
            // Removing the entry makes any load still running for this view fail the URL check, so
            // it can't overwrite this state.
            imageViews.remove(imageView);
            show(imageView, null, letterView);
            return;
        }
        // Recorded before the cache lookup, so an older pending load for this view is discarded
        // even on a cache hit.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url + "#" + requiredSize);
        if (bitmap != null) {
            show(imageView, bitmap, letterView);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; a null result is not cached, so the next display tries
                // again.
                final Bitmap loaded = getBitmap(url, requiredSize);
                if (loaded != null) {
                    memoryCache.put(url + "#" + requiredSize, loaded);
                }
                // Posted even when loading failed, so the letter view can replace the image.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been reused for another URL meanwhile.
                        if (url.equals(imageViews.get(imageView))) {
                            show(imageView, loaded, letterView);
                        }
                    }
                });
            }
        });
    }

    /**
     * With both bitmap and letterView null nothing changes, and the view keeps whatever it showed
     * before.
     */
    private static void show(ImageView imageView, Bitmap bitmap, TextView letterView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            if (letterView != null) {
                letterView.setVisibility(View.GONE);
            }
        } else if (letterView != null) {
            imageView.setVisibility(View.GONE);
            letterView.setVisibility(View.VISIBLE);
        }
    }

    private Bitmap getBitmap(String url, int requiredSize) {
        File file = null;
        try {
            file = cacheDir != null ? new File(cacheDir, String.valueOf(url.hashCode()))
                    : File.createTempFile("img", null);
            // The interned path is one shared lock object per file, so two threads loading the
            // same URL don't write it at once; the second finds the file and skips the download.
            synchronized (file.getPath().intern()) {
                // A zero-length file counts as missing and is fetched again.
                if (cacheDir == null || !file.exists() || file.length() == 0) {
                    download(url, file);
                }
                Bitmap bitmap = decodeFile(file, requiredSize);
                // Temp files are always removed; a cached file is removed only when it can't be
                // decoded, so it is downloaded afresh next time.
                if (cacheDir == null) {
                    file.delete();
                } else if (bitmap == null) {
                    file.delete();
                }
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A cached file is left in place after an exception.
            if (cacheDir == null && file != null) {
                file.delete();
            }
            return null;
        }
    }

    private static void download(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A 30-second connect or read timeout throws, and getBitmap then returns null.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        InputStream is = conn.getInputStream();
        try {
            Utils.copyToFile(is, file);
        } finally {
            is.close();
            conn.disconnect();
        }
    }

    /** Decodes an image file sampled down so that its sides stay about requiredSize; null if unreadable. */
    static Bitmap decodeFile(File file, int requiredSize) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass reads only the dimensions, not pixels; the stream is used up, so a second
            // one is opened to decode.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(file);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Example: a 1000x800 image with requiredSize 200 halves to 500x400, then 250x200, and
            // stops because 125 is below 200, giving scale 4 and a bitmap of about 250x200.
            while (width_tmp / 2 >= requiredSize && height_tmp / 2 >= requiredSize) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads a whole image; blocking, so callers run it off the main thread. Null on failure. */
    public static Bitmap getProfileBitmapFromURL(String src) {
        try {
            // Unlike download, no timeouts are set, and the image is decoded at full size without
            // sampling or caching.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
