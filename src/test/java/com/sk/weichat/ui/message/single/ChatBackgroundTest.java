/*
 * Exercises the two chat background screens for one friend id. SelectSetTypeActivity offers album,
 * camera or reset, and SetChatBackActivity previews a chosen path and stores it on Done. The
 * chooser hands its result to the preview by starting it with userId and image_file_path extras,
 * which assertOpensPreview checks and consumes. Preferences are read through pref(), which keys
 * each value by name plus friend id plus Alice's user id, so tests see exactly what the screens
 * stored for this pair. Uploads are checked against app.server.group, and a TemporaryFolder
 * supplies real image files.
 */
package com.sk.weichat.ui.message.single;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.view.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Choosing a chat's background: album, camera or reset, then the preview that uploads and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private Accounts.Account alice;
    /**
     * Passed to both screens; assertOpensPreview checks the same literal, so changing one needs
     * the other.
     */
    private final String friendId = "100009";

    @Before
    public void logIn() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        app.login(alice, "secret1");
    }

    private SelectSetTypeActivity chooser() {
        Intent intent = new Intent(app.context, SelectSetTypeActivity.class).putExtra("userId", friendId);
        return Robolectric.buildActivity(SelectSetTypeActivity.class, intent).setup().get();
    }

    /**
     * Goes through the screen's start helper so the intent carries the same extras the chooser
     * would send.
     */
    private SetChatBackActivity preview(String path) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SetChatBackActivity.start(host, friendId, path);
        return Robolectric.buildActivity(SetChatBackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private String pref(String key) {
        // The key is name, friend id and user id joined, e.g. "chat_background" + "100009" +
        // Alice's id; null means nothing was stored.
        return PreferenceUtil.getString(app.context, key + friendId + alice.userId);
    }

    private static void assertOpensPreview(Activity from, String path) {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the
        // following start; the camera test peeks first for that reason.
        Intent preview = shadowOf(from).getNextStartedActivity();
        assertEquals(SetChatBackActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("100009", preview.getStringExtra("userId"));
        assertEquals(path, preview.getStringExtra("image_file_path"));
    }

    @Test
    public void albumPictureGoesToThePreview() {
        SelectSetTypeActivity activity = chooser();
        assertEquals("Chat background", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
        activity.findViewById(R.id.select_from_phone_album_rl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is asked for exactly one picture.
        assertEquals(1, pick.intent.getIntExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, 0));

        // The picker's reply is a "select_result" list; receiveResult delivers it under the
        // request code of the intent the screen started.
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList("/sdcard/a.jpg")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertOpensPreview(activity, "/sdcard/a.jpg");
    }

    @Test
    public void cameraPhotoGoesToThePreview() {
        SelectSetTypeActivity activity = chooser();
        activity.findViewById(R.id.take_picture_rl).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        android.net.Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a FileProvider content URI for the output file rather than a file path.
        assertEquals("com.sk.weichat.fileprovider", output.getAuthority());

        // Null data is normal here: the camera writes to the output URI, and the screen takes the
        // path from its own state.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent preview = shadowOf(activity).peekNextStartedActivity();
        String path = preview.getStringExtra("image_file_path");
        // The path is passed as the message so a failure shows the actual value.
        assertTrue(path, path.endsWith(".jpg") && path.contains("/Pictures/"));
        assertOpensPreview(activity, path);

        // recreated while the camera was open
        Bundle state = new Bundle();
        // The camera file path must survive through the saved state; the rebuilt screen receives
        // request code 2 with null data and still opens the same path.
        activity.onSaveInstanceState(state);
        activity = Robolectric.buildActivity(SelectSetTypeActivity.class, activity.getIntent()).setup(state).get();
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertOpensPreview(activity, path);
    }

    @Test
    public void failedPickOrShotShowsItsToast() {
        SelectSetTypeActivity activity = chooser();
        // Request code 1 with no data is a failed album pick.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(app.context.getString(R.string.c_photo_album_failed), ShadowToast.getTextOfLatestToast());
        // A result for a camera this screen did not start.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(app.context.getString(R.string.c_take_picture_failed), ShadowToast.getTextOfLatestToast());
        // A cancelled result shows nothing: the toast count stays at the two shown above, and no
        // screen is started.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetKeepsResetAndClosesEveryChooser() {
        // A second chooser left open, to show that reset closes every open chooser, not only the
        // one tapped.
        SelectSetTypeActivity earlier = chooser();
        SelectSetTypeActivity activity = chooser();
        activity.findViewById(R.id.restore_default_background_rl).performClick();
        // Runs whatever the reset posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Reset stores the literal "reset" under both the path key and the background key.
        assertEquals("reset", pref("chat_background_path"));
        assertEquals("reset", pref("chat_background"));
        assertTrue(activity.isFinishing());
        assertTrue(earlier.isFinishing());
    }

    @Test
    public void doneUploadsTheBackgroundKeepsItAndClosesTheChooser() throws Exception {
        File picture = folder.newFile("bg.png");
        // A real 40x60 PNG, so decoding gives a bitmap the shadow can trace back to its file.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        SelectSetTypeActivity chooser = chooser();
        SetChatBackActivity activity = preview(picture.getPath());
        assertEquals("Done", ((TextView) activity.findViewById(R.id.tv_title_right)).getText().toString());
        ImageView background = activity.findViewById(R.id.chat_bg);
        // Waits until the ImageView holds a bitmap decoded from exactly this path, since the
        // preview loads asynchronously.
        AppHarness.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && picture.getPath().equals(shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromPath()));

        activity.findViewById(R.id.tv_title_right).performClick();
        AppHarness.waitFor(activity::isFinishing);
        assertEquals(picture.getPath(), pref("chat_background_path"));
        // The chat_background pref holds the value the server filed the upload under, and those
        // bytes must equal the file's.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), app.server.group.uploaded(pref("chat_background")));
        // Done in the preview also finishes the chooser opened before it.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void remoteBackgroundIsKeptWithoutUpload() {
        // A URL under the server base, so the preview treats it as already remote.
        String url = app.server.baseUrl() + "files/bg.png";
        preview(url).findViewById(R.id.tv_title_right).performClick();
        // Checked straight after the click with no wait, so a remote URL is stored by the click
        // handler itself.
        assertEquals(url, pref("chat_background"));
    }

    @Test
    public void failedUploadShowsTheErrorAndStays() {
        // The folder's root is a directory, not an image file, so the upload fails.
        SetChatBackActivity activity = preview(folder.getRoot().getPath());
        activity.findViewById(R.id.tv_title_right).performClick();
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.context.getString(R.string.tip_upload_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After a failed upload no background value is stored and the preview stays open for
        // another try.
        assertNull(pref("chat_background"));
    }
}
