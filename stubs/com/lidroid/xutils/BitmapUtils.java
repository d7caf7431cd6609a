/*
 * Stand-in for the xUtils 2 class BitmapUtils, written for this app (the library is not served by
 * any registry). display loads an http(s) URL or a local file path on a background thread and
 * reports to the callback on the main thread. Downloaded pictures are kept as files named by the
 * MD5 of the URL in diskCachePath; decoded bitmaps are kept in one memory cache shared by all
 * instances (the app makes a new instance per picture), sized by the first instance made. Large
 * pictures are scaled down by powers of two to about the screen size.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT = 15000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });
    private static final BitmapDisplayConfig CONFIG = new BitmapDisplayConfig();

    // The uri each container was last asked to show; touched on the main thread only.
    private static final Map<View, String> WANTED = new WeakHashMap<>();
    private static LruCache<String, Bitmap> memoryCache;

    private final Context context;
    private final File diskCacheDir;

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this.context = context;
        this.diskCacheDir = diskCachePath == null ? null : new File(diskCachePath);
        synchronized (BitmapUtils.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache<String, Bitmap>(Math.max(memoryCacheSize, 1)) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount();
                    }
                };
            }
        }
    }

    /** Call on the main thread. A result for a container since asked for another uri is dropped. */
    public <T extends View> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack) {
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            WANTED.remove(container);
            callBack.onLoadCompleted(container, uri, cached, CONFIG, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        WANTED.put(container, uri);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            try {
                byte[] data;
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    File cacheFile = diskCacheDir == null ? null : new File(diskCacheDir, md5(uri));
                    if (cacheFile != null && cacheFile.isFile()) {
                        data = readFile(cacheFile);
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else {
                        data = download(uri);
                        if (cacheFile != null) {
                            writeFile(cacheFile, data);
                        }
                    }
                } else {
                    data = readFile(new File(uri));
                }
                bitmap = decode(data, maxSide);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot load " + uri, e);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom source = from;
            MAIN.post(() -> {
                if (result != null) {
                    memoryCache.put(uri, result);
                }
                if (!uri.equals(WANTED.get(container))) {
                    return;
                }
                WANTED.remove(container);
                if (result != null) {
                    callBack.onLoadCompleted(container, uri, result, CONFIG, source);
                } else {
                    callBack.onLoadFailed(container, uri, null);
                }
            });
        });
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    // Returns null when the data is not a picture BitmapFactory can decode.
    private static Bitmap decode(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (maxSide > 0 && side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // The cache is only a help: a file that cannot be written is skipped.
    private static void writeFile(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "cannot cache " + file, e);
            file.delete();
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
