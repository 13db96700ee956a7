package com.sk.weichat.bean.event;

/**
 * Posted on the EventBus when a change of a friend relation (e.g. 505, deleted) went through, so
 * other devices' views of it can be brought in line.
 */
public class EventSyncFriendOperating {
    public final String userId;
    public final int type;

    public EventSyncFriendOperating(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }
}
