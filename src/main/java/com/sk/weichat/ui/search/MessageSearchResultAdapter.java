/*
 * Builds the chat-history block of the search screen. The database does all the matching and
 * ordering, and each row shows the message text above the sender's name.
 */
package com.sk.weichat.ui.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;

import java.util.List;

/**
 * Text messages of all the user's conversations that contain the keyword, newest first.
 */
public class MessageSearchResultAdapter extends SearchResultAdapter<SearchResultAdapter.TextHolder, ChatMessage> {

    public MessageSearchResultAdapter(Context context, String userId, AddHistoryListener addHistoryListener, ResultCountListener resultCountListener) {
        super(context, userId, addHistoryListener, resultCountListener);
    }

    @Override
    public int getSearchType() {
        return R.string.search_result_message;
    }

    @Override
    protected List<ChatMessage> query(String keyword) {
        // This returns whatever the DAO returns: the text-only filter and the newest-first order
        // come from searchTextMessages, not from this class.
        return ChatMessageDao.getInstance().searchTextMessages(userId, keyword);
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(parent);
    }

    @Override
    protected void bind(TextHolder holder, ChatMessage message) {
        // An empty or null sender name hides the detail line, which leaves a one-line row.
        holder.bind(message.getContent(), message.getFromUserName());
    }
}
