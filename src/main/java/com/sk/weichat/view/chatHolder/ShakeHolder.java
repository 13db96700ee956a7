/*
 * Shows a shake message as a frame animation. It plays the animation and posts a
 * MessageEventClickable on the first bind of a message, and it marks the message read in
 * ChatMessageDao on every bind. Clicking the content posts the same event again.
 */
package com.sk.weichat.view.chatHolder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.MessageEventClickable;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;

import de.greenrobot.event.EventBus;

class ShakeHolder extends BaseChatHolder {

    ImageView ivShake;

    @Override
    public void onInitViews(View convertView) {
        ivShake = convertView.findViewById(R.id.chat_image);
        contentView = convertView.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void onBindMessage(final ChatMessage message) {
        // The background must be set before it is cast to AnimationDrawable below, and the frame
        // set depends on whether the message is one's own.
        ivShake.setBackgroundResource(message.isMySend() ? R.drawable.shake_frame : R.drawable.shake_frame_f);
        // 标记震动状态
        if (!message.isDownload()) {
            // isDownload is set before the animation, so later binds of the same message object
            // skip both the animation and the event.
            message.setDownload(true);
            AnimationDrawable drawable = (AnimationDrawable) ivShake.getBackground();
            // AnimationDrawable.start does nothing while already running, so stopping first makes
            // it restart from the first frame.
            if (drawable.isRunning()) {
                drawable.stop();
            }
            drawable.start();
            EventBus.getDefault().post(new MessageEventClickable(this.message));
        }
        // The partner id is the recipient for one's own messages and the sender otherwise, and it
        // is paired with ownerId and the packet id for the read update.
        if (message.isMySend()) {
            ChatMessageDao.getInstance().updateReadState(ownerId, message.getToUserId(), message.getPacketId());
        } else {
            ChatMessageDao.getInstance().updateReadState(ownerId, message.getFromUserId(), message.getPacketId());
        }
    }

    @Override
    protected void onContentClick(View view) {
        EventBus.getDefault().post(new MessageEventClickable(message));
    }

    @Override
    public int getLayoutId(boolean isMySend) {
        return isMySend ? R.layout.chat_from_item_shake : R.layout.chat_to_item_shake;
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }
}
