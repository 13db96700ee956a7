/*
 * Tests the emoji panel placed as the content of an AppCompatActivity. @Before idles the main
 * looper so the ViewPager creates its fragment pages. The panel's listener records each callback
 * as a prefixed string in taps, which tests compare in order. page() looks fragments up by class
 * and position in the activity's fragment manager, and tapItem clicks a grid cell by adapter
 * position. @After destroys the activity after each test.
 */
package com.sk.weichat.view.chatFaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventEmojiDelCanUse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The emoji panel in a FragmentActivity, as a chat screen holds it. */
@RunWith(RobolectricTestRunner.class)
public class ChatFaceNewViewTest {
    /**
     * Each callback appends "emoji ", "text " or "gif " before its value, so one list shows both
     * the kind and the order of taps.
     */
    private final List<String> taps = new ArrayList<>();
    private ActivityController<AppCompatActivity> controller;
    private ChatFaceNewView panel;

    @Before
    public void showPanel() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        panel = new ChatFaceNewView(controller.get());
        panel.setEmotionClickListener(new ChatFaceNewView.EmotionClickListener() {
            @Override
            public void onEmojiClick(SpannableString emoji) {
                // Each emoji string must carry exactly one ImageSpan, and that span must end at
                // the string's last character.
                ImageSpan[] spans = emoji.getSpans(0, emoji.length(), ImageSpan.class);
                assertEquals(1, spans.length);
                assertEquals(emoji.length(), emoji.getSpanEnd(spans[0]));
                taps.add("emoji " + emoji);
            }

            @Override
            public void onTextClick(String text) {
                taps.add("text " + text);
            }

            @Override
            public void onGifClick(String url) {
                taps.add("gif " + url);
            }

            @Override
            public void onReset() {
            }
        });
        controller.get().setContentView(panel);
        // Idling lets the ViewPager attach its fragment pages before any test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closePanel() {
        // Destroying the activity after each test ends its fragments along with it.
        controller.destroy();
    }

    private <T extends Fragment> T page(Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        // The index counts only fragments of the given class, in the order the fragment manager
        // lists them.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
        }
        return found.get(index);
    }

    private static void tapItem(Fragment page, int position) {
        RecyclerView grid = page.requireView().findViewById(R.id.emoji_recycle);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so the
        // position must be among the grid's shown cells.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pagesHandOverEmojisDeleteKeyAndStickers() {
        TabLayout tabs = panel.findViewById(R.id.tabFace);
        assertEquals(3, tabs.getTabCount());
        // The tab count and the pager's page count must match at three.
        assertEquals(3, ((ViewPager) panel.findViewById(R.id.faceViewPager)).getAdapter().getCount());

        NormalEmojiFragment emojis = page(NormalEmojiFragment.class, 0);
        // The normal emoji grid has 8 columns.
        assertEquals(8, ((GridLayoutManager) ((RecyclerView) emojis.requireView()
                .findViewById(R.id.emoji_recycle)).getLayoutManager()).getSpanCount());
        // Position 1 is expected to hand over "[laugh]".
        tapItem(emojis, 1);
        // The delete key reaches onEmojiClick too, as "[del]".
        emojis.requireView().findViewById(R.id.del_image).performClick();

        EmojiPageFragment majiang = page(EmojiPageFragment.class, 0);
        assertEquals("Original", ((TextView) majiang.requireView().findViewById(R.id.type_tip_text)).getText().toString());
        tapItem(majiang, 0);
        // The second sticker page at position 2 hands over "og_sleep.gif".
        tapItem(page(EmojiPageFragment.class, 1), 2);

        assertEquals(List.of("emoji [laugh]", "emoji [del]", "gif mj_hello.gif", "gif og_sleep.gif"), taps);
    }

    @Test
    public void deleteKeyFollowsTheInputWhileShown() {
        ImageView del = page(NormalEmojiFragment.class, 0).requireView().findViewById(R.id.del_image);
        // Each post must reach the page before the next line runs, because the asserts follow it
        // directly.
        EventBus.getDefault().post(new EventEmojiDelCanUse(false));
        assertFalse(del.isEnabled());
        // The shadow records which drawable resource was set, which shows the disabled icon is in
        // use.
        assertEquals(R.drawable.emoji_del_unenable, shadowOf(del.getDrawable()).getCreatedFromResId());
        EventBus.getDefault().post(new EventEmojiDelCanUse(true));
        assertTrue(del.isEnabled());
        assertEquals(R.drawable.emoji_del, shadowOf(del.getDrawable()).getCreatedFromResId());

        // Paused, the page no longer listens: the key keeps its state.
        controller.pause();
        EventBus.getDefault().post(new EventEmojiDelCanUse(false));
        assertTrue(del.isEnabled());
    }
}
