/*
 * Shows the normal emoji page: an eight-column EmotionAdapter grid plus a delete button, both
 * reporting through the same OnEmojiClickListener. The delete button sends a "[del]" span built
 * the same way as an emoji span. Its enabled state follows EventEmojiDelCanUse events from
 * EventBus, which the fragment receives only between onResume and onPause.
 */
package com.sk.weichat.view.chatFaceView;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventEmojiDelCanUse;
import com.sk.weichat.util.DensityUtil;
import com.sk.weichat.util.EmojiRes;
import com.sk.weichat.util.ExtraKeys;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class NormalEmojiFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView delImage;
    private TextView nameTip;
    private OnEmojiClickListener emojiListener;

    /**
     * Only the name goes into the arguments. The listener lives in a field and must be set before
     * onCreateView copies it into the adapter.
     */
    public static NormalEmojiFragment newInstance(String name) {
        NormalEmojiFragment emojiFragment = new NormalEmojiFragment();
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EMOJI_NAME, name);
        emojiFragment.setArguments(args);
        return emojiFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_emoji, container, false);
        recyclerView = view.findViewById(R.id.emoji_recycle);
        nameTip = view.findViewById(R.id.name_tip_text);
        delImage = view.findViewById(R.id.del_image);
        delImage.setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);
        recyclerView.setLayoutManager(gridLayoutManager);
        EmotionAdapter emotionAdapter = new EmotionAdapter(getContext(), EmojiRes.NormalEmojiRes.getResIds(), EmojiRes.NormalEmojiRes.getNames());
        emotionAdapter.setOnEmojiClickListener(emojiListener);
        nameTip.setText(getArguments().getString(ExtraKeys.EMOJI_NAME));
        recyclerView.setAdapter(emotionAdapter);
        return view;
    }

    public void setEmojiClickListener(OnEmojiClickListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.del_image) {
            if (emojiListener != null) {
                // The span runs from 0 to 5, the full length of "[del]", so the marker shows as
                // the e_del image at the same 20dp size as the emoji.
                SpannableString spannableString = new SpannableString("[del]");
                Drawable drawable = getResources().getDrawable(R.drawable.e_del);
                drawable.setBounds(0, 0, DensityUtil.dp2px(view.getContext(), 20f), DensityUtil.dp2px(view.getContext(), 20f));
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                spannableString.setSpan(imageSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emojiListener.onEmojiClick(spannableString);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEmojiDelCanUseEvent(EventEmojiDelCanUse event) {
        // The null check skips events that arrive before onCreateView has set delImage. The
        // enabled state and the icon, emoji_del or emoji_del_unenable, change together.
        if (delImage != null) {
            if (event.isCanUse) {
                delImage.setEnabled(true);
                delImage.setImageResource(R.drawable.emoji_del);
            } else {
                delImage.setEnabled(false);
                delImage.setImageResource(R.drawable.emoji_del_unenable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the calls paired. EventBus
        // throws if the same subscriber is registered twice, so moving one call without the other
        // would break.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
