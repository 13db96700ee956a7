package com.sk.weichat.helper;

import com.sk.weichat.db.dao.FriendDao;

/**
 * Keeps the device's friend records in line with a relation the server changed (see Friend's
 * status).
 */
public class FriendHelper {

    /** The owner deleted the friend: the conversation stays, as a plain one. */
    public static void removeFriend(String ownerId, String userId) {
        FriendDao.getInstance().updateFriendStatus(ownerId, userId, 0);
    }

    public static void addBlacklist(String ownerId, String userId) {
        FriendDao.getInstance().updateFriendStatus(ownerId, userId, -1);
    }

    /** Out of the owner's blacklist: a friend again. */
    public static void removeBlacklist(String ownerId, String userId) {
        FriendDao.getInstance().updateFriendStatus(ownerId, userId, 2);
    }
}
