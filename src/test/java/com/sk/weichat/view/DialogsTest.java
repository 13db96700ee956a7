/*
 * Tests for the dialogs in the view package. Each dialog is shown over a plain Robolectric
 * activity, and the main looper is idled so work posted by show() has run. Its texts are then read
 * by view id. Buttons or rows are clicked, and each listener method appends a fixed word to the
 * shared calls list. After a click the test checks both that list's contents and order and whether
 * the dialog is still showing.
 */
package com.sk.weichat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialogs of the view package, shown from an activity with the app's own layouts and styles.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance per test, so every test starts with a fresh activity and an empty
     * calls list.
     */
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs pending main-looper tasks so anything a dialog posted while showing has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        // Reads a dialog view's text by id; the view must be a TextView or the cast fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Confirm appends "confirm" and cancel appends "cancel", so the list shows which button
     * reached the listener.
     */
    private SelectionFrame.ActionListener frameListener() {
        return new SelectionFrame.ActionListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    @Test
    public void selectionFrameShowsTextsAndReportsConfirmAndCancel() {
        SelectionFrame frame = new SelectionFrame(activity);
        // The five-argument form sets the title, description, cancel label and confirm label in
        // that order.
        frame.setContent("Delete", "Delete this friend?", "No", "Yes", frameListener());
        frame.show();
        idle();
        assertEquals("Delete", text(frame, R.id.title));
        assertEquals("Delete this friend?", text(frame, R.id.describe));
        assertEquals("No", text(frame, R.id.cancel));
        assertEquals("Yes", text(frame, R.id.confirm));

        frame.findViewById(R.id.confirm).performClick();
        // Auto-dismiss is on by default, so confirming closes the frame.
        assertFalse(frame.isShowing());

        SelectionFrame second = new SelectionFrame(activity);
        // The three-argument form sets only the title and description and keeps the default button
        // labels.
        second.setContent("Delete", "Sure?", frameListener());
        second.show();
        idle();
        second.findViewById(R.id.cancel).performClick();
        assertFalse(second.isShowing());
        // Both frames write into the same list, so the order proves confirm came from the first
        // and cancel from the second.
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }

    @Test
    public void selectionFrameRules() {
        // Empty texts keep the layout's texts.
        SelectionFrame frame = new SelectionFrame(activity);
        // Empty strings and nulls are treated alike: each leaves the layout's own text.
        frame.setContent("", null, "", null, frameListener());
        frame.setAutoDismiss(false);
        frame.show();
        idle();
        assertEquals(activity.getString(R.string.prompt_title), text(frame, R.id.title));
        assertEquals(activity.getString(R.string.cancel), text(frame, R.id.cancel));
        assertEquals(activity.getString(R.string.sure), text(frame, R.id.confirm));

        // Without auto-dismiss, confirm reaches the listener and the dialog stays open.
        frame.findViewById(R.id.confirm).performClick();
        assertTrue(frame.isShowing());
        assertEquals(Arrays.asList("confirm"), calls);
    }

    @Test
    public void selectionInputFramePassesTrimmedTextAndClosesOnlyWhenAccepted() {
        // A one-element array lets the anonymous listener read a value the test changes between
        // clicks.
        final boolean[] accept = {false};
        SelectionInputFrame frame = new SelectionInputFrame(activity);
        frame.setContent("Remark", "Enter a remark", new SelectionInputFrame.InputListener() {
            @Override
            public boolean onConfirm(EditText inputEt, String inputStr) {
                calls.add(inputStr);
                // Returning false from onConfirm keeps the frame open even with auto-dismiss on.
                return accept[0];
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        frame.show();
        idle();
        EditText input = frame.findViewById(R.id.dialog_et);
        assertEquals("Enter a remark", input.getHint().toString());
        assertEquals("Remark", text(frame, R.id.title));

        // The default limit of 10 characters cuts the typed text.
        input.setText("  abcdefghijklmn");
        // The 10-character limit counts the two leading spaces: "  abcdefgh" is 2 + 8 = 10
        // characters.
        assertEquals("  abcdefgh", input.getText().toString());

        frame.findViewById(R.id.confirm).performClick();
        // The listener returned false, so the first confirm leaves the frame open.
        assertTrue(frame.isShowing());
        accept[0] = true;
        frame.findViewById(R.id.confirm).performClick();
        assertFalse(frame.isShowing());
        // Both confirms pass the text trimmed of its leading spaces.
        assertEquals(Arrays.asList("abcdefgh", "abcdefgh"), calls);
    }

    @Test
    public void selectionInputFrameLengthLimitAndAutoDismissOff() {
        SelectionInputFrame frame = new SelectionInputFrame(activity);
        // This overload takes an explicit length limit of 4 and an empty hint.
        frame.setContent("Name", "", 4, new SelectionInputFrame.InputListener() {
            @Override
            public boolean onConfirm(EditText inputEt, String inputStr) {
                calls.add(inputStr);
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        frame.setAutoDismiss(false);
        frame.show();
        idle();
        EditText input = frame.findViewById(R.id.dialog_et);
        input.setText("123456");
        frame.findViewById(R.id.confirm).performClick();
        // The listener accepts, but with auto-dismiss off the frame stays open; "123456" was cut
        // to "1234" before confirm.
        assertTrue(frame.isShowing());
        assertEquals(Arrays.asList("1234"), calls);
    }

    @Test
    public void tipDialogTextsBeforeAndAfterShowAndConfirm() {
        TipDialog dialog = new TipDialog(activity);
        // The message and confirm callback are set before show, and the title is set after them.
        dialog.setMessage("Transfer pending", () -> calls.add("confirm"));
        dialog.setTitle("Notice");
        dialog.show();
        idle();
        assertEquals("Transfer pending", text(dialog, R.id.tip_tv));
        assertEquals("Notice", text(dialog, R.id.tip_title_tv));
        assertEquals(activity.getString(R.string.sure), text(dialog, R.id.confirm));

        // Changes made after show update the already shown views.
        dialog.setConfirmText("Got it");
        dialog.setMessage("Changed");
        assertEquals("Got it", text(dialog, R.id.confirm));
        assertEquals("Changed", text(dialog, R.id.tip_tv));

        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("confirm"), calls);
    }

    private TwoButtonDialog.TwoButtonListener twoButtonListener() {
        return new TwoButtonDialog.TwoButtonListener() {
            @Override
            public void onFirst() {
                calls.add("first");
            }

            @Override
            public void onSecond() {
                calls.add("second");
            }

            @Override
            public void onThird() {
                calls.add("third");
            }
        };
    }

    @Test
    public void twoButtonDialogRowsReachTheirListenerMethods() {
        // A new dialog is built for each row because each click closes it; tv1, tv2 and tv3 map to
        // first, second and third.
        for (int row : new int[]{R.id.tv1, R.id.tv2, R.id.tv3}) {
            TwoButtonDialog dialog = new TwoButtonDialog(activity, "Album", "Camera",
                    R.drawable.avatar_normal, 0, twoButtonListener());
            dialog.show();
            idle();
            assertEquals("Album", text(dialog, R.id.tvFirst));
            assertEquals("Camera", text(dialog, R.id.tvSecond));
            // The given icon sits left of the first text; no icon for the second.
            assertNotNull(((TextView) dialog.findViewById(R.id.tvFirst)).getCompoundDrawables()[0]);
            assertNull(((TextView) dialog.findViewById(R.id.tvSecond)).getCompoundDrawables()[0]);
            dialog.findViewById(row).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("first", "second", "third"), calls);
    }

    @Test
    public void showHeadDialogShowsMessageAndRowsReachListener() {
        ShowHeadDialog.HeadDialogListener listener = new ShowHeadDialog.HeadDialogListener() {
            @Override
            public void onFirst() {
                calls.add("first");
            }

            @Override
            public void onSecond() {
                calls.add("second");
            }

            @Override
            public void onThird() {
                calls.add("third");
            }
        };
        for (int row : new int[]{R.id.tv1, R.id.tv2, R.id.tv3}) {
            ShowHeadDialog dialog = new ShowHeadDialog(activity, "10005", "Alice wants to add you",
                    "Accept", "Refuse", listener);
            dialog.show();
            idle();
            assertEquals("Alice wants to add you", text(dialog, R.id.dialog_confirm_msg));
            assertEquals("Accept", text(dialog, R.id.tvFirst));
            assertEquals("Refuse", text(dialog, R.id.tvSecond));
            dialog.findViewById(row).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("first", "second", "third"), calls);
    }

    @Test
    public void selectUrlDialogListsUrlsAndHandsOverTheTappedOne() {
        List<String> urls = Arrays.asList("http://a.example/1", "http://b.example/2");
        SelectURLDialog dialog = new SelectURLDialog(activity, urls, calls::add);
        dialog.show();
        idle();
        ListView list = dialog.findViewById(R.id.report_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the row for position 1 afresh, which is enough to read its text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("http://b.example/2", ((TextView) row.findViewById(R.id.report_tv)).getText().toString());

        // The dialog passes the URL at position 1 to the callback and closes.
        list.performItemClick(row, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("http://b.example/2"), calls);
    }

    @Test
    public void selectUrlDialogIgnoresANullEntry() {
        // The list holds a single null entry; clicking it neither reaches the callback nor closes
        // the dialog.
        SelectURLDialog dialog = new SelectURLDialog(activity, Arrays.asList((String) null), calls::add);
        dialog.show();
        idle();
        ListView list = dialog.findViewById(R.id.report_list);
        list.performItemClick(null, 0, 0);
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
    }

    private SingleVideoChatToolDialog.ToolListener toolListener() {
        return new SingleVideoChatToolDialog.ToolListener() {
            @Override
            public void onVideo() {
                calls.add("video");
            }

            @Override
            public void onAudio() {
                calls.add("audio");
            }

            @Override
            public void onScreen() {
                calls.add("screen");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
    }

    @Test
    public void singleVideoChatToolDialogRows() {
        // Each row gets its own dialog because a click closes it; the rows map to video, audio,
        // screen and cancel in that order.
        for (int row : new int[]{R.id.llVideo, R.id.llAudio, R.id.llScreen, R.id.llCancel}) {
            // With the flag true the first row reads as a video call and the screen row is
            // visible.
            SingleVideoChatToolDialog dialog = new SingleVideoChatToolDialog(activity, toolListener(), true);
            dialog.show();
            idle();
            assertEquals(activity.getString(R.string.video_call), text(dialog, R.id.tv_video_dialog));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.llScreen).getVisibility());
            dialog.findViewById(row).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("video", "audio", "screen", "cancel"), calls);
    }

    @Test
    public void singleVideoChatToolDialogWithoutConferenceRelabelsAndHidesScreen() {
        // With the flag false the rows are relabelled as conference and meeting, and the screen
        // row is hidden.
        SingleVideoChatToolDialog dialog = new SingleVideoChatToolDialog(activity, toolListener(), false);
        dialog.show();
        idle();
        assertEquals(activity.getString(R.string.chat_video_conference), text(dialog, R.id.tv_video_dialog));
        assertEquals(activity.getString(R.string.meeting), text(dialog, R.id.tv_vioce_dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.llScreen).getVisibility());
    }
}
