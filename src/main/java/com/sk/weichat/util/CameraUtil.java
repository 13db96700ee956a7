package com.sk.weichat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Taking a photo with the device's camera app.
 */
public class CameraUtil {

    /**
     * A file: URI for a new photo in the app's pictures folder.
     *
     * @param mediaType 1: an image (the only kind asked for)
     */
    public static Uri getOutputMediaFileUri(Context context, int mediaType) {
        return Uri.fromFile(ImageFileUtil.createImageFile());
    }

    /** Asks the camera app for a photo into the file of {@code fileUri} (handed over by the app's FileProvider). */
    public static void captureImage(Activity activity, Uri fileUri, int requestCode) {
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(fileUri.getPath()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, shared)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
