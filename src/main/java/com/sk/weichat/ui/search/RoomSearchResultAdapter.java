/*
 * Builds the groups block of the search screen from the same conversation list that the contacts
 * block reads. A conversation counts as a group when the device has members stored for it.
 * FriendSearchResultAdapter uses the same test to keep groups out of its own results.
 */
package com.sk.weichat.ui.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups whose name contains the keyword: the user's conversations whose members this device
 * keeps.
 */
public class RoomSearchResultAdapter extends SearchResultAdapter<SearchResultAdapter.TextHolder, Friend> {

    public RoomSearchResultAdapter(Context context, String userId, AddHistoryListener addHistoryListener, ResultCountListener resultCountListener) {
        super(context, userId, addHistoryListener, resultCountListener);
    }

    /**
     * A conversation with no stored members is treated as a contact, so a group whose member list
     * hasn't been saved yet shows up under contacts instead.
     */
    static boolean isRoom(Friend conversation) {
        return !RoomMemberDao.getInstance().getRoomMembers(conversation.getUserId()).isEmpty();
    }

    @Override
    public int getSearchType() {
        return R.string.search_result_room;
    }

    @Override
    protected List<Friend> query(String keyword) {
        List<Friend> found = new ArrayList<>();
        for (Friend conversation : FriendDao.getInstance().getAllFriends(userId)) {
            // Unlike the contacts block there is no status filter and no remark match, only the
            // name. The name test comes first, so the member lookup only runs for matching
            // conversations.
            if (FriendSearchResultAdapter.contains(conversation.getNickName(), keyword) && isRoom(conversation)) {
                found.add(conversation);
            }
        }
        return found;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(parent);
    }

    @Override
    protected void bind(TextHolder holder, Friend room) {
        // Groups show only their name; the null detail hides the second line.
        holder.bind(room.getNickName(), null);
    }
}
