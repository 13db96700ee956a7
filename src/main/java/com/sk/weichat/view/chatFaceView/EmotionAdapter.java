/*
 * Grid adapter for static emoji. Cells show the resIds images, and a tap turns the matching
 * emojiNames entry into a SpannableString whose text is the name and whose look is the image, then
 * hands it to the listener. One click listener serves every cell, and a cell's position travels
 * from binding to clicking as the view tag.
 */
package com.sk.weichat.view.chatFaceView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.util.DensityUtil;

class EmotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private int[] resIds;
    private String[] emojiNames;
    private OnEmojiClickListener emojiListener;

    /**
     * resIds sets the item count, so emojiNames must be at least as long and in the same order;
     * the arrays are stored as given.
     */
    public EmotionAdapter(Context ctx, int[] resIds, String[] emojiNames) {
        this.context = ctx;
        this.resIds = resIds;
        this.emojiNames = emojiNames;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_face_emotion, parent, false);
        view.setOnClickListener(this);
        return new EmotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);

        if (holder instanceof EmotionViewHolder) {
            EmotionViewHolder emotionViewHolder = (EmotionViewHolder) holder;
            int resId = resIds[position];
            emotionViewHolder.imageView.setImageResource(resId);
        }
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public void onClick(View v) {
        if (emojiListener != null) {
            // The tag holds the position set in onBindViewHolder when this cell was last bound.
            int position = (int) v.getTag();
            int resId = resIds[position];
            String emoName = emojiNames[position];

            // The ImageSpan covers the whole name, from 0 to its length. A 6-character name gets a
            // span over 0..6, so the text draws as one 20dp-square image while still holding the
            // name.
            SpannableString spannableString = new SpannableString(emoName);
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, DensityUtil.dp2px(v.getContext(), 20f), DensityUtil.dp2px(v.getContext(), 20f));
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(span, 0, emoName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            emojiListener.onEmojiClick(spannableString);
        }
    }

    class EmotionViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public EmotionViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_emoji);
        }
    }

}
