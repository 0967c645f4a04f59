package com.miui.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.miui.wallpaper.network.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by URL, or by a drawable id written as a number, off the main thread: from the
 * memory cache, else from the disk cache, else downloaded into the disk cache through
 * HttpHelper. Pictures are decoded for the size asked, a width or height of 0 meaning full size.
 * <p>
 * The first int of every load says how the picture is shown when it arrives: 1 fades it in, 8
 * cross-fades from the placeholder to it, 4 keeps what the view showed until it arrives, and any
 * other value (2, 16) shows it at once. Except with 4, the view shows the placeholder, or nothing,
 * while loading. A picture found in memory is shown at once.
 * <p>
 * The listener is told on the main thread, with the drawable or null on failure. The trailing
 * boolean of a load lets it run while the work is paused.
 */
public class ImageWorker {

    private static final int FADE_IN = 1;
    private static final int KEEP_WHILE_LOADING = 4;
    private static final int CROSS_FADE = 8;
    private static final int FADE_DURATION = 300;

    /**
     * The placeholder id the loads without one pass.
     */
    private static final int NO_PLACEHOLDER = -1;

    private static ImageWorker instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, RecyclingDrawable> memoryCache;
    private final Map<Integer, Bitmap> placeholders = new HashMap<Integer, Bitmap>();
    /**
     * The latest request of each view; an older request's picture no longer goes to the view.
     */
    private final Map<ImageView, Request> viewRequests = new WeakHashMap<ImageView, Request>();
    /**
     * The cached picture each view shows, so that it is marked as no longer shown when replaced.
     */
    private final Map<ImageView, RecyclingDrawable> viewDrawables = new WeakHashMap<ImageView, RecyclingDrawable>();
    private final Object pauseLock = new Object();
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;

    private ImageWorker(Context context) {
        this.context = context;
        // An eighth of the heap, in kilobytes.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, RecyclingDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, RecyclingDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, RecyclingDrawable oldValue, RecyclingDrawable newValue) {
                oldValue.setIsCached(false);
            }
        };
    }

    /**
     * One worker per application, and so per process.
     */
    public static synchronized ImageWorker getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ImageWorker(app);
        }
        return instance;
    }

    /**
     * Registers the placeholder drawableRes, decoded for config's size. Loads that name no
     * placeholder use the one registered for -1; null registered there shows nothing.
     */
    public void setLoadingConfig(int drawableRes, DefaultImageConfig config) {
        Bitmap bitmap = null;
        if (drawableRes != NO_PLACEHOLDER) {
            bitmap = BitmapUtils.decodeResource(context.getResources(), drawableRes,
                    config != null ? config.width : 0, config != null ? config.height : 0);
        }
        synchronized (placeholders) {
            placeholders.put(drawableRes, bitmap);
        }
    }

    public void loadImage(int mode, String url, ImageLoadListener listener) {
        load(mode, url, null, 0, 0, NO_PLACEHOLDER, listener, false);
    }

    public void loadImage(int mode, String url, ImageLoadListener listener, boolean ignorePause) {
        load(mode, url, null, 0, 0, NO_PLACEHOLDER, listener, ignorePause);
    }

    public void loadImage(int mode, String url, ImageView view, ImageLoadListener listener) {
        load(mode, url, view, 0, 0, NO_PLACEHOLDER, listener, false);
    }

    public void loadImage(int mode, String url, ImageView view, DefaultImageConfig config, int placeholderRes, ImageLoadListener listener) {
        load(mode, url, view, config.width, config.height, placeholderRes, listener, false);
    }

    public void loadSizedImage(int mode, String key, ImageView view, int width, int height, ImageLoadListener listener, int placeholderRes, boolean ignorePause) {
        load(mode, key, view, width, height, placeholderRes, listener, ignorePause);
    }

    public void loadFullImage(int mode, String url, ImageView view, ImageLoadListener listener, boolean ignorePause) {
        load(mode, url, view, 0, 0, NO_PLACEHOLDER, listener, ignorePause);
    }

    public void loadImageWithPlaceholder(int mode, String url, ImageView view, DefaultImageConfig config, int placeholderRes, ImageLoadListener listener, boolean ignorePause) {
        load(mode, url, view, config.width, config.height, placeholderRes, listener, ignorePause);
    }

    /**
     * A download the user asked for, so it runs while the work is paused.
     */
    public void downloadImage(int mode, String url, ImageLoadListener listener) {
        load(mode, url, null, 0, 0, NO_PLACEHOLDER, listener, true);
    }

    public void fetchImage(int mode, String url, ImageLoadListener listener) {
        load(mode, url, null, 0, 0, NO_PLACEHOLDER, listener, false);
    }

    public BitmapDrawable getCachedDrawable(String url) {
        return url != null ? memoryCache.get(url) : null;
    }

    /**
     * Loads not yet started wait while paused, unless they were asked to ignore the pause.
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * While set, loads not yet started end at once and tell their listener null. Either way it
     * ends the pause.
     */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    /**
     * Empties the memory cache; the pictures stay on disk.
     */
    public void flushCache() {
        memoryCache.evictAll();
    }

    public void removeFromLruCache(String key) {
        if (key != null) {
            memoryCache.remove(key);
        }
    }

    private void load(int mode, String key, ImageView view, int width, int height, int placeholderRes, ImageLoadListener listener, boolean ignorePause) {
        Request request = new Request(mode, key, view, width, height, listener, ignorePause);
        if (view != null) {
            synchronized (viewRequests) {
                viewRequests.put(view, request);
            }
        }
        RecyclingDrawable cached = key != null ? memoryCache.get(key) : null;
        if (cached != null) {
            boolean onMain = Looper.myLooper() == Looper.getMainLooper();
            if (view != null && onMain) {
                setViewDrawable(view, cached, cached);
            }
            deliver(request, cached, true, !onMain);
            return;
        }
        if (view != null && mode != KEEP_WHILE_LOADING) {
            request.placeholder = getPlaceholder(placeholderRes);
            setViewDrawable(view, request.placeholder, null);
        }
        if (TextUtils.isEmpty(key)) {
            deliver(request, null, false, false);
        } else {
            executor.execute(request);
        }
    }

    private Drawable getPlaceholder(int res) {
        Bitmap bitmap;
        synchronized (placeholders) {
            bitmap = placeholders.get(res);
        }
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return res != NO_PLACEHOLDER ? context.getResources().getDrawable(res) : null;
    }

    /**
     * Marks the new picture as shown before the old one as no longer shown.
     */
    private void setViewDrawable(ImageView view, Drawable shown, RecyclingDrawable tracked) {
        if (tracked != null) {
            tracked.setIsDisplayed(true);
        }
        RecyclingDrawable old = tracked != null ? viewDrawables.put(view, tracked) : viewDrawables.remove(view);
        view.setImageDrawable(shown);
        if (old != null) {
            old.setIsDisplayed(false);
        }
    }

    /**
     * On the main thread: shows the picture in the request's view if the view still waits for
     * it, then tells the listener.
     */
    private void deliver(final Request request, final RecyclingDrawable drawable, final boolean fromCache, final boolean display) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (display && drawable != null && request.view != null && isLatest(request)) {
                    show(request, drawable);
                }
                if (request.listener != null) {
                    request.listener.onImageLoaded(request.key, drawable, fromCache);
                }
            }
        });
    }

    private boolean isLatest(Request request) {
        synchronized (viewRequests) {
            return viewRequests.get(request.view) == request;
        }
    }

    private void show(Request request, RecyclingDrawable drawable) {
        ImageView view = request.view;
        if (request.mode == CROSS_FADE) {
            Drawable from = request.placeholder != null ? request.placeholder : new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable transition = new TransitionDrawable(new Drawable[] {from, drawable});
            transition.setCrossFadeEnabled(true);
            setViewDrawable(view, transition, drawable);
            transition.startTransition(FADE_DURATION);
        } else {
            setViewDrawable(view, drawable, drawable);
            if (request.mode == FADE_IN) {
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(FADE_DURATION);
                view.startAnimation(animation);
            }
        }
    }

    private void waitWhilePaused(boolean ignorePause) {
        synchronized (pauseLock) {
            while (pauseWork && !exitTasksEarly && !ignorePause) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Decodes the picture for key, downloading it first when it is not on disk. Null on failure.
     */
    private RecyclingDrawable decode(String key, int width, int height) {
        Bitmap bitmap;
        if (TextUtils.isDigitsOnly(key)) {
            bitmap = BitmapUtils.decodeResource(context.getResources(), Integer.parseInt(key), width, height);
        } else {
            File file = FileCacheUtil.getCacheFile(key, context);
            if (!file.isFile() && !download(key, file)) {
                return null;
            }
            bitmap = BitmapUtils.decodeFile(file.getPath(), width, height);
            if (bitmap == null) {
                // Not a picture: dropped, so that the next load downloads it again.
                file.delete();
            }
        }
        if (bitmap == null) {
            return null;
        }
        RecyclingDrawable drawable = new RecyclingDrawable(context.getResources(), bitmap);
        drawable.setIsCached(true);
        memoryCache.put(key, drawable);
        return drawable;
    }

    /**
     * Writes the body of a 200 answer to a temporary file, which then takes file's name.
     */
    private boolean download(String url, File file) {
        File dir = file.getParentFile();
        dir.mkdirs();
        File tmp = null;
        HttpURLConnection connection = null;
        try {
            connection = HttpHelper.openConnection(new URL(url));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            tmp = File.createTempFile("download", ".tmp", dir);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    private class Request implements Runnable {
        final int mode;
        final String key;
        final ImageView view;
        final int width;
        final int height;
        final ImageLoadListener listener;
        final boolean ignorePause;
        /**
         * What the view shows while loading, where the cross-fade starts.
         */
        Drawable placeholder;

        Request(int mode, String key, ImageView view, int width, int height, ImageLoadListener listener, boolean ignorePause) {
            this.mode = mode;
            this.key = key;
            this.view = view;
            this.width = width;
            this.height = height;
            this.listener = listener;
            this.ignorePause = ignorePause;
        }

        @Override
        public void run() {
            waitWhilePaused(ignorePause);
            RecyclingDrawable drawable = null;
            boolean fromCache = false;
            if (!exitTasksEarly) {
                drawable = memoryCache.get(key);
                fromCache = drawable != null || TextUtils.isDigitsOnly(key) || FileCacheUtil.isCached(key, context);
                if (drawable == null) {
                    try {
                        drawable = decode(key, width, height);
                    } catch (RuntimeException e) {
                        // An unknown drawable id, or a URL that is no http one.
                    }
                }
            }
            deliver(this, drawable, fromCache, true);
        }
    }
}
