/*
 * Grid adapter for image stickers. Cells show the resIds images, and a tap reports the gifNames
 * entry at the same index to the listener rather than the resource id. One click listener serves
 * all cells, and the bound position is kept as the view tag.
 */
package com.sk.weichat.view.chatFaceView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;

class GifEmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private int[] resIds;
    private String[] gifNames;
    private OnGifClickListener gifClickListener;

    /**
     * Leaves resIds null, so setData must run before the RecyclerView calls getItemCount, which
     * reads resIds.length.
     */
    public GifEmojiAdapter(Context context) {
        this.context = context;
    }

    public GifEmojiAdapter(Context context, int[] resIds, String[] gifNames) {
        this.context = context;
        this.resIds = resIds;
        this.gifNames = gifNames;
    }

    /**
     * Only swaps the arrays, so the caller must notify the adapter for a list already on screen to
     * redraw.
     */
    public void setData(int[] resIds, String[] gifNames) {
        this.resIds = resIds;
        this.gifNames = gifNames;
    }

    public void setGifClickListener(OnGifClickListener gifClickListener) {
        this.gifClickListener = gifClickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_face_gif, parent, false);
        view.setOnClickListener(this);
        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);

        if (viewHolder instanceof GifViewHolder) {
            GifViewHolder gifViewHolder = (GifViewHolder) viewHolder;
            int resId = resIds[position];
            gifViewHolder.emojiImage.setImageResource(resId);
        }
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public void onClick(View v) {
        if (gifClickListener != null) {
            int position = (int) v.getTag();
            // A tap on position 3 reports gifNames[3]; nothing is sent when no listener is set.
            gifClickListener.onGifClick(gifNames[position]);
        }
    }

    class GifViewHolder extends RecyclerView.ViewHolder {
        ImageView emojiImage;

        public GifViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiImage = itemView.findViewById(R.id.image_emoji);
        }
    }
}
