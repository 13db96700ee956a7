/*
 * Builds the contacts block of the search screen from the signed-in user's locally stored
 * conversations. The shared search flow calls query with a non-empty keyword. Each row shows the
 * remark name as its title, with the nickname below it. Group conversations are left out by asking
 * RoomSearchResultAdapter.isRoom, so one conversation never appears in both blocks.
 */
package com.sk.weichat.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts whose name or remark contains the keyword: the user's conversations with accounts in
 * a relation (status not 0) that are not groups.
 */
public class FriendSearchResultAdapter extends SearchResultAdapter<SearchResultAdapter.TextHolder, Friend> {

    public FriendSearchResultAdapter(Context context, String userId, AddHistoryListener addHistoryListener, ResultCountListener resultCountListener) {
        super(context, userId, addHistoryListener, resultCountListener);
    }

    @Override
    public int getSearchType() {
        // A string resource id: it becomes the block's title and, through
        // SearchSingleTypeActivity.start, chooses which adapter that screen builds.
        return R.string.search_result_friend;
    }

    @Override
    protected List<Friend> query(String keyword) {
        List<Friend> found = new ArrayList<>();
        for (Friend friend : FriendDao.getInstance().getAllFriends(userId)) {
            // The conditions run cheapest first: the isRoom check needs a member lookup, so it
            // only runs for related conversations whose names already match.
            if (friend.getStatus() != 0
                    && (contains(friend.getNickName(), keyword) || contains(friend.getRemarkName(), keyword))
                    && !RoomSearchResultAdapter.isRoom(friend)) {
                found.add(friend);
            }
        }
        return found;
    }

    /**
     * Case-sensitive substring test where a null text never matches, so a conversation without a
     * remark still matches on its nickname.
     */
    static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(parent);
    }

    @Override
    protected void bind(TextHolder holder, Friend friend) {
        // With a remark "Mom" and nickname "Alice", the title is "Mom" and the detail is "Alice";
        // without a remark the title is "Alice" and a null detail hides the second line.
        boolean hasRemark = !TextUtils.isEmpty(friend.getRemarkName());
        holder.bind(hasRemark ? friend.getRemarkName() : friend.getNickName(), hasRemark ? friend.getNickName() : null);
    }
}
