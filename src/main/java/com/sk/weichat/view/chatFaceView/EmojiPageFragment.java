/*
 * Shows one image-grid page. newInstance stores a name, a type label and an optional icon id in
 * the arguments. onCreateView reads them back to build a five-column grid backed by
 * GifEmojiAdapter, with the name choosing the resource set. The listener held in a field is handed
 * to the adapter when the view is built.
 */
package com.sk.weichat.view.chatFaceView;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.util.EmojiRes;
import com.sk.weichat.util.ExtraKeys;

public class EmojiPageFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView nameTip;
    private TextView typeTip;
    private OnGifClickListener gifListener;

    /**
     * The values go into the arguments Bundle rather than fields, so the fragment manager can
     * recreate the fragment with them.
     */
    public static EmojiPageFragment newInstance(String name, String type, @DrawableRes int leftDrawableId) {
        EmojiPageFragment emojiFragment = new EmojiPageFragment();
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EMOJI_NAME, name);
        args.putString(ExtraKeys.EMOJI_TYPE, type);
        args.putInt(ExtraKeys.EMOJI_ICON, leftDrawableId);
        emojiFragment.setArguments(args);
        return emojiFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_emoji, container, false);
        recyclerView = view.findViewById(R.id.emoji_recycle);
        nameTip = view.findViewById(R.id.name_tip_text);
        typeTip = view.findViewById(R.id.type_tip_text);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        String name = getArguments().getString(ExtraKeys.EMOJI_NAME);
        GifEmojiAdapter gifAdapter;
        // Only an exact match with the emoji_majiang string selects the majiang set; any other
        // name, such as the funny page's emoji_funny, falls back to the original set.
        if (name.equals(getResources().getString(R.string.emoji_majiang))) {
            gifAdapter = new GifEmojiAdapter(getContext(), EmojiRes.MajiangEmojiRes.getResIds(), EmojiRes.MajiangEmojiRes.getNames());
        } else {
            gifAdapter = new GifEmojiAdapter(getContext(), EmojiRes.OriginalEmojiRes.getResIds(), EmojiRes.OriginalEmojiRes.getNames());
        }
        // The listener is copied into the adapter here, so setGifClickListener must be called
        // before the view is created; a later call does not reach an adapter that already exists.
        gifAdapter.setGifClickListener(gifListener);
        nameTip.setText(name);
        typeTip.setText(getArguments().getString(ExtraKeys.EMOJI_TYPE));
        recyclerView.setAdapter(gifAdapter);

        // The icon is applied only for a positive id: the funny page passes -1 and the default is
        // also -1, so both skip it. setBounds is needed because setCompoundDrawables draws nothing
        // for a drawable without bounds.
        if (getArguments().getInt(ExtraKeys.EMOJI_ICON, -1) > 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), getArguments().getInt(ExtraKeys.EMOJI_ICON));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            typeTip.setCompoundDrawables(drawable, null, null, null);
            typeTip.setCompoundDrawablePadding(5);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setGifClickListener(OnGifClickListener gifClickListener) {
        this.gifListener = gifClickListener;
    }

}
