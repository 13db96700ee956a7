/*
 * Callback that receives one chosen emoji as a styled SpannableString.
 */
package com.sk.weichat.view.chatFaceView;

import android.text.SpannableString;

public interface OnEmojiClickListener {
    void onEmojiClick(SpannableString emoji);
}
