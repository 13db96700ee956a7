/*
 * Callback that receives the name of a tapped image sticker.
 */
package com.sk.weichat.view.chatFaceView;

public interface OnGifClickListener {
    void onGifClick(String name);
}
