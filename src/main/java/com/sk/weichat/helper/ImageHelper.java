/*
 * Loads images off the main thread. run() executes a task on a shared pool of daemon threads and
 * posts its result or exception back through a main-looper Handler. fetch() turns the source into
 * a file: a string without an http or https prefix is taken as a local path, and a URL is
 * downloaded once into cache/images under a name derived from the URL. loadBitmap decodes that
 * file, loadImageFile hands the file itself on, and displayUrl and displayFile show a placeholder
 * first and then the decoded bitmap.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sk.weichat.AppLogger;
import com.sk.weichat.R;
import com.sk.weichat.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Loads images from local paths and from URLs (downloaded once into the cache) in the background.
 * The listeners run on the main thread.
 */
public class ImageHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Daemon threads keep pending loads from holding the process open; the cached pool adds a
     * thread per concurrent load and reuses idle ones.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    public interface OnBitmapLoadListener {
        void onBitmapLoad(Bitmap bitmap);
    }

    public interface OnErrorListener {
        void onError(Exception e);
    }

    public interface OnFileLoadListener {
        void onFileLoad(File file);
    }

    private interface Sink<T> {
        void accept(T value);
    }

    /** The image at a URL or local path as a bitmap; a missing or unreadable image is an error. */
    public static void loadBitmap(Context context, String url, OnBitmapLoadListener listener, OnErrorListener errorListener) {
        run(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(fetch(context, url).getPath());
            if (bitmap == null) {
                throw new IOException("no image at " + url);
            }
            return bitmap;
        }, listener::onBitmapLoad, errorListener);
    }

    /** The image as a local file: a path as it is, a URL once downloaded. A failure is toasted. */
    public static void loadImageFile(Context context, String path, OnFileLoadListener listener) {
        run(() -> fetch(context, path), listener::onFileLoad, e -> {
            AppLogger.log("image not loaded: " + path, e);
            ToastUtil.showToast(context, R.string.tip_image_load_failed);
        });
    }

    public static void displayFile(Context context, File file, int placeholderRes, ImageView view) {
        displayUrl(context, file.getPath(), placeholderRes, view);
    }

    /** Shows the placeholder, then the image at the URL (or local path) once it is loaded. */
    public static void displayUrl(Context context, String url, int placeholderRes, ImageView view) {
        view.setImageResource(placeholderRes);
        loadBitmap(context, url, view::setImageBitmap, e -> AppLogger.log("image not shown: " + url, e));
    }

    private static File fetch(Context context, String source) throws IOException {
        // A null source becomes File("null") through String.valueOf, which decodeFile cannot read,
        // so loadBitmap reports it as an error instead of failing here.
        if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
            return new File(String.valueOf(source));
        }
        // nameUUIDFromBytes gives the same UUID for the same URL bytes, so each URL maps to one
        // cache file and a second request finds it without downloading.
        File file = new File(new File(context.getCacheDir(), "images"), UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.isFile()) {
            return file;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(source).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + source);
            }
            file.getParentFile().mkdirs();
            // Writing to a .part file and renaming it only after the whole body is written means
            // an interrupted download never leaves a file that the isFile check above would take
            // as complete.
            File part = new File(file.getPath() + ".part");
            try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                sink.writeAll(response.body().source());
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot keep " + file);
            }
        }
        return file;
    }

    /**
     * Any exception from the task, including the IOException for an undecodable image, reaches
     * onError on the main thread; neither listener ever runs on a loader thread.
     */
    private static <T> void run(Callable<T> task, Sink<T> onDone, OnErrorListener onError) {
        Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            try {
                T result = task.call();
                main.post(() -> onDone.accept(result));
            } catch (Exception e) {
                main.post(() -> onError.onError(e));
            }
        });
    }
}
