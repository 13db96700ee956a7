/*
 * Turns each ChatHolderType into a new row holder of the matching class and records the type on it
 * before returning, so every holder leaves here knowing its kind.
 */
package com.sk.weichat.view.chatHolder;

/**
 * Creates the row holder for each kind of chat row; the holders themselves are package-private.
 */
public class ChatHolderFactory {

    public enum ChatHolderType {
        TEXT_IMG, TEXT_IMG_LIST, SHAKE, SYSTEM_NOTICE, REQUEST_CHAT_KEY
    }

    private ChatHolderFactory() {
    }

    public static BaseChatHolder getHolder(ChatHolderType type) {
        BaseChatHolder holder;
        // A null type throws NullPointerException at this switch.
        switch (type) {
            case TEXT_IMG:
                holder = new TextImgHolder();
                break;
            case TEXT_IMG_LIST:
                holder = new TextImgListHolder();
                break;
            case SHAKE:
                holder = new ShakeHolder();
                break;
            case SYSTEM_NOTICE:
                holder = new SystemNoticeHolder();
                break;
            // Reached only by REQUEST_CHAT_KEY; a constant added to the enum without its own case
            // would also get a RequestChatKeyHolder.
            default:
                holder = new RequestChatKeyHolder();
                break;
        }
        holder.holderType = type;
        return holder;
    }
}
