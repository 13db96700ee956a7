/*
 * Shows a system notice as text with one coloured, highlighted phrase, chosen by the message's
 * file size and notice type. A red packet icon appears only for the red packet claim notice. The
 * text colour is fixed once when the views are created, based on whether ownerId and friendId are
 * friends. setTime stores the given time and writes the current text back. The holder shows no
 * avatar, turns off touch handling, and keeps clicks enabled with an empty content handler.
 */
package com.sk.weichat.view.chatHolder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.util.PhoneFormatUtil;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.util.RelationUtil;

class SystemNoticeHolder extends BaseChatHolder {

    private TextView tvContent;
    private String sendTimeText;
    private ImageView ivRedPacket;

    @Override
    public void onInitViews(View view) {
        this.tvContent = view.findViewById(R.id.chat_content_tv);
        ivRedPacket = view.findViewById(R.id.iv_red);
        // onBindMessage sets this visibility again for every message, so a reused view never keeps
        // the icon from an earlier notice.
        ivRedPacket.setVisibility(View.GONE);

        // The colour is chosen here rather than at bind, so it holds for the whole life of the
        // holder.
        if (RelationUtil.isFriend(ownerId, friendId)) {
            tvContent.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.app_black));
        } else {
            tvContent.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.system_default_text_color));
        }
        contentView = tvContent;
    }

    @Override
    public void onBindMessage(final ChatMessage message) {
        CharSequence charSequence;
        if (message.getFileSize() == 83) {//领取红包 系统消息
            ivRedPacket.setVisibility(View.VISIBLE);
            charSequence = PhoneFormatUtil.highlightText(Color.parseColor("#FDB300"), message.getContent(), getString(R.string.chat_red));
        } else {
            ivRedPacket.setVisibility(View.GONE);

            // Notice types 905 and 934 highlight the to_view string and 907 highlights the
            // recipient's name, all in the same blue. Every other type highlights a confirm phrase
            // in a lighter blue.
            if (message.getNoticeTipType() == 905 || message.getNoticeTipType() == 934) {
                String highlight = getString(R.string.to_view);
                charSequence = PhoneFormatUtil.highlightText(Color.parseColor("#007EE5"), message.getContent(), highlight);
            } else if (message.getNoticeTipType() == 907) {
                String highlight = message.getToUserName();
                charSequence = PhoneFormatUtil.highlightText(Color.parseColor("#007EE5"), message.getContent(), highlight);
            } else {
                // isDownload picks the confirmed wording over the to-confirm wording.
                String highlight = getString(message.isDownload() ? R.string.has_confirm : R.string.to_confirm);
                charSequence = PhoneFormatUtil.highlightText(Color.parseColor("#6699FF"), message.getContent(), highlight);
            }
        }

        // Only file sizes 119 and 129 set sendTimeText from the send time. setTime overwrites it
        // later.
        if (message.getFileSize() == 119 || message.getFileSize() == 129) {
            sendTimeText = ServerTimeUtil.formatTime(message.getTimeSend());
        }

        setTextContent(charSequence);
        tvContent.setOnClickListener(this);

    }

    /**
     * The current text is set again unchanged; only sendTimeText takes the new value.
     */
    @Override
    public void setTime(String time) {
        sendTimeText = time;
        setTextContent(tvContent.getText());
    }

    private void setTextContent(CharSequence text) {
        tvContent.setText(text);
    }

    @Override
    public int getLayoutId(boolean isMySend) {
        return R.layout.chat_item_system;
    }

    @Override
    public boolean showAvatar() {
        return false;
    }

    @Override
    protected void onContentClick(View view) {
    }

    @Override
    public boolean supportsTouch() {
        return false;
    }

    @Override
    public boolean supportsClick() {
        return true;
    }
}
