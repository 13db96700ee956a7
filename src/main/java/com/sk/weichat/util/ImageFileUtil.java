package com.sk.weichat.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sk.weichat.AppLogger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.helper.ImageHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import okio.BufferedSink;
import okio.Okio;

/**
 * Image files: whether one exists, new ones for photos and edited images, saving to the gallery.
 */
public class ImageFileUtil {

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** A new file name for an image in the app's pictures folder (the file is not created). */
    public static File createImageFile() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // No external storage mounted.
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Copies the image (a local path or a URL) into the device's gallery and tells how it went. */
    public static void saveImageToGallery(Context context, String path) {
        ImageHelper.loadImageFile(context, path, file -> {
            boolean saved = false;
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                String type = URLConnection.guessContentTypeFromStream(in);
                values.put(MediaStore.Images.Media.MIME_TYPE, type != null ? type : "image/jpeg");
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (BufferedSink sink = Okio.buffer(Okio.sink(context.getContentResolver().openOutputStream(uri)))) {
                    sink.writeAll(Okio.source(in));
                }
                saved = true;
            } catch (IOException | RuntimeException e) {
                AppLogger.log("image not saved: " + path, e);
            }
            ToastUtil.showToast(context, saved ? R.string.tip_saved_to_gallery : R.string.tip_save_image_failed);
        });
    }
}
