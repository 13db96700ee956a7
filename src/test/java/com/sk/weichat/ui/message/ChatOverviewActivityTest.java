/*
 * Robolectric tests cover ChatOverviewActivity, the image viewer. @Before logs in and builds three
 * messages: a plain white PNG, a PNG that holds a QR code, and one with no file path, whose
 * content names a path absent on disk. open hands the list over through the static messagesJson
 * field, and the activity empties that field once it reads it; the start position and peer id go
 * in as intent extras. page finds the visible ImageView by its left edge, and options long-presses
 * it and waits for the options dialog.
 */
package com.sk.weichat.ui.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.view.imageedit.IMGEditActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The chat image viewer: paging, closing, and the options a long press opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatOverviewActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Each test gets a fresh directory for its PNGs.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * The order of the list fixes the page positions as 0, 1 and 2.
     */
    private final List<ChatMessage> messages = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        app.login(app.server.accounts.add("86", "13800000000", "secret1", "Alice"), "secret1");
        messages.add(message("m0", picture("plain.png", null), null));
        messages.add(message("m1", picture("qr.png", "group invite 42"), null));
        messages.add(message("m2", null, "/gone/image.png"));
    }

    private static ChatMessage message(String packetId, String filePath, String content) {
        ChatMessage message = new ChatMessage();
        message.setPacketId(packetId);
        message.setFilePath(filePath);
        message.setContent(content);
        return message;
    }

    /** A PNG: white, or holding the QR code of {@code qrText}. */
    private String picture(String name, String qrText) throws Exception {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        // An empty BitMatrix has no bits set and gives an all-white image; otherwise the QR
        // matrix, sized to the loops, paints black where a bit is set.
        BitMatrix matrix = qrText == null ? new BitMatrix(120) : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 120, 120);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // newFile refuses a name already used, so each name appears once per test.
        File file = folder.newFile(name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    private ChatOverviewActivity open(String json, int position) {
        // The field is set before the build because the activity reads it while being created.
        ChatOverviewActivity.messagesJson = json;
        Intent intent = new Intent(app.context, ChatOverviewActivity.class)
                .putExtra("imageChatMessageList_current_position", position).putExtra("mToUserId", "100009");
        return Robolectric.buildActivity(ChatOverviewActivity.class, intent).setup().get();
    }

    private static ImageView page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.chat_overview_vp);
        AppHarness.waitFor(() -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // The current page's left edge equals the pager's scroll offset, while its neighbours
            // sit a page width away.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no current page");
    }

    /** Long-presses the current page and waits for the options. */
    private static Dialog options(Activity activity) {
        // The reset comes first, so the wait below sees only the dialog opened by this long press.
        ShadowDialog.reset();
        page(activity).performLongClick();
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pagesFromTheGivenImageAndCloseOnATap() {
        ChatOverviewActivity activity = open(JSON.toJSONString(messages), 1);
        ViewPager pager = activity.findViewById(R.id.chat_overview_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // All three messages become pages, paging starts at the given position, and the static
        // JSON is emptied after being read.
        assertEquals("", ChatOverviewActivity.messagesJson);
        ImageView page = page(activity);
        AppHarness.waitFor(() -> page.getDrawable() instanceof BitmapDrawable);

        page.performClick();
        // The main looper is idled so that the close posted by the tap runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedAgainWithoutANewListCloses() {
        open(JSON.toJSONString(messages), 0);
        // The second open gets the emptied JSON, so the activity finishes at once.
        assertTrue(open(ChatOverviewActivity.messagesJson, 0).isFinishing());
    }

    @Test
    public void qrCodeInTheImageIsScannedAndShown() {
        ChatOverviewActivity activity = open(JSON.toJSONString(messages), 1);
        Dialog options = options(activity);
        // On the page with a code, the QR option is fully opaque.
        assertEquals(1f, options.findViewById(R.id.identification_qr_code).getAlpha(), 0);
        options.findViewById(R.id.identification_qr_code).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("group invite 42", ((TextView) tip.findViewById(R.id.tip_tv)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.chat_overview_vp)).setCurrentItem(0);
        options(activity).findViewById(R.id.identification_qr_code).performClick();
        // Page 0 is plain white, so scanning it gives the unrecognized toast.
        assertEquals(app.context.getString(R.string.unrecognized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAndForward() throws Exception {
        ChatOverviewActivity activity = open(JSON.toJSONString(messages), 0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // This is the row URI the shadow resolver returns for the first insert, so the bytes the
        // viewer writes for that row land in gallery.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        options(activity).findViewById(R.id.save_image).performClick();
        AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.context.getString(R.string.tip_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        ContentValues saved = shadowOf(app.context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The saved bytes equal the source file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get(messages.get(0).getFilePath())), gallery.toByteArray());

        options(activity).findViewById(R.id.forward_image).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstantMessageActivity.class.getName(), forward.getComponent().getClassName());
        // Forwarding passes the peer id from mToUserId and the message's packet id, then closes
        // the viewer.
        assertEquals("100009", forward.getStringExtra("fromUserId"));
        assertEquals("m0", forward.getStringExtra("messageId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedImageReplacesThePage() throws Exception {
        ChatOverviewActivity activity = open(JSON.toJSONString(messages), 0);
        options(activity).findViewById(R.id.edit_image).performClick();
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IMGEditActivity.class.getName(), edit.getComponent().getClassName());
        String editedPath = edit.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH);
        // The edit screen is never run; the test places a QR PNG at the save path the viewer asked
        // for.
        new File(picture("edited.png", "edited")).renameTo(new File(editedPath));

        ShadowDialog.reset();
        // After RESULT_OK with no data, the options dialog reopens by itself with the QR option
        // enabled, since the edited image holds a code.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1f, ShadowDialog.getLatestDialog().findViewById(R.id.identification_qr_code).getAlpha(), 0);
        ImageView page = page(activity);
        // The page must end up showing a bitmap created from the edited file's path.
        AppHarness.waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                && editedPath.equals(shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromPath()));
    }
}
