/*
 * Shows a group chat row in which a user asks for the chat key to be sent again. Binding fills in
 * the requester's avatar and text and a bottom action line. Unless the message is already in the
 * clicked state, that action passes the message to MessageSender with its file size set to 2. The
 * content area itself takes no clicks.
 */
package com.sk.weichat.view.chatHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.message.MessageSender;
import com.sk.weichat.util.ToastUtil;

/**
 * 告知未知管理员重新发送聊天秘钥
 */

class RequestChatKeyHolder extends BaseChatHolder {

    ImageView ivRequest;
    TextView tvRequest;
    TextView tvBottom;

    @Override
    public void onInitViews(View view) {
        ivRequest = view.findViewById(R.id.request_iv);
        tvRequest = view.findViewById(R.id.request_tv);
        tvBottom = view.findViewById(R.id.tv_bottom);
        contentView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void onBindMessage(final ChatMessage message) {
        AvatarHelper.getInstance().displayAvatar(message.getFromUserName(), message.getFromUserId(), ivRequest, true);
        tvRequest.setText(getString(R.string.request_chat_key_group, message.getFromUserName()));
        // When the requester is ownerId, the bottom line asks them to wait for a member; anyone
        // else is offered the send action.
        if (TextUtils.equals(message.getFromUserId(), ownerId)) {
            tvBottom.setText(getString(R.string.wait_member_send_key));
        } else {
            tvBottom.setText(getString(R.string.send_key));
        }
        // File size 2 is the clicked state set in onSendKeyClick: the action turns grey and loses
        // its listener, while any other value keeps it black and clickable.
        if (message.getFileSize() == 2) {
            tvBottom.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.Grey_500));
            tvBottom.setOnClickListener(null);
        } else {
            tvBottom.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.app_black));
            // The lambda captures the bound message, so a click always acts on the message of this
            // bind.
            tvBottom.setOnClickListener(view -> onSendKeyClick(message, view));
        }
    }

    private void onSendKeyClick(ChatMessage message, View view) {
        if (TextUtils.equals(message.getFromUserId(), ownerId)) {// 如果请求入群的管理员是自己
            return;
        }
        // A friend record whose getIsLostChatKeyGroup is 1 blocks sending and shows a toast
        // instead; a missing record lets the send go ahead.
        Friend friend = FriendDao.getInstance().getFriend(ownerId, friendId);
        if (friend == null || friend.getIsLostChatKeyGroup() != 1) {
            //点击后将此消息状态修改为 已点击
            message.setFileSize(2);
            // The view is not rebound here, so the grey, unclickable state appears only on the
            // next bind.
            MessageSender.sendMessage(message);
        } else {
            ToastUtil.showToast(context, getString(R.string.you_cannot_send_chat_key_to_self));
        }
    }

    @Override
    public int getLayoutId(boolean isMySend) {
        return isMySend ? R.layout.chat_from_item_request_chat_key : R.layout.chat_to_item_request_chat_key;
    }

    @Override
    protected void onContentClick(View view) {
    }

    /**
     * The content click is unused; the only action is the bottom line's own listener.
     */
    @Override
    public boolean supportsClick() {
        return false;
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }
}
