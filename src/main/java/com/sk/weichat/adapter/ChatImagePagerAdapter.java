package com.sk.weichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.ImageHelper;
import com.sk.weichat.util.ChatMessageUtil;
import com.sk.weichat.util.ImageFileUtil;

import java.util.List;

/**
 * The pages of the chat image viewer, one image message each: its local file when there is one,
 * else its URL. A tap asks the viewer to close, a long press to show the image's options
 * (broadcasts the viewer receives).
 */
public class ChatImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<ChatMessage> messages;
    private final SparseArray<ImageView> pages = new SparseArray<>();

    public ChatImagePagerAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setOnClickListener(v -> context.sendBroadcast(new Intent("com.gybixin.imsingledown")));
        page.setOnLongClickListener(v -> {
            context.sendBroadcast(new Intent("com.gybixin.imlongpress"));
            return true;
        });
        ChatMessage message = messages.get(position);
        String path = ChatMessageUtil.getLocalFilePath(context, message);
        show(page, ImageFileUtil.fileExists(path) ? path : message.getContent());
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    /** Shows the image at the path on that page, e.g. once it has been edited. */
    public void refreshItem(String path, int position) {
        ImageView page = pages.get(position);
        if (page != null) {
            show(page, path);
        }
    }

    private void show(ImageView page, String path) {
        ImageHelper.displayUrl(context, path, R.drawable.fez, page);
    }
}
