package com.sk.weichat.helper;

import android.widget.ImageView;

import com.sk.weichat.R;

/**
 * Shows users' avatars. No avatar images are served here, so every user gets the default avatar.
 */
public class AvatarHelper {
    private static final AvatarHelper INSTANCE = new AvatarHelper();

    private AvatarHelper() {
    }

    public static AvatarHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param nickName shown to accessibility services
     * @param userId   whose avatar
     * @param isThumb  thumbnail or full size; both are the default avatar here
     */
    public void displayAvatar(String nickName, String userId, ImageView imageView, boolean isThumb) {
        imageView.setImageResource(R.drawable.avatar_normal);
        imageView.setContentDescription(nickName);
    }

    /**
     * An image from the web (an article's cover). No images are fetched here, so the default
     * image shows; the url is kept as its description.
     */
    public void loadImage(String url, ImageView imageView) {
        imageView.setImageResource(R.drawable.image_default);
        imageView.setContentDescription(url);
    }
}
