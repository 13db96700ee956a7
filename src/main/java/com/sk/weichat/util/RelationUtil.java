package com.sk.weichat.util;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;

/**
 * The owner's relation with another account, from the kept conversations.
 */
public class RelationUtil {

    private RelationUtil() {
    }

    /** True when the owner keeps the account as a friend (status 2). */
    public static boolean isFriend(String ownerId, String friendId) {
        Friend friend = FriendDao.getInstance().getFriend(ownerId, friendId);
        return friend != null && friend.getStatus() == 2;
    }
}
