/*
 * Stand-in for the app's server, its friend calls: who is whose friend, each user's blacklist,
 * deleting a friend, reports against users, the count of red packets and transfers still pending
 * between two users, and the web pages under the config's webBaseUrl (the user agreement).
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.stub.Accounts.Account;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendApi {
    public static final int CODE_NO_SUCH_USER = 1050101;
    public static final int CODE_NOT_FRIEND = 1050102;
    public static final int CODE_ALREADY_BLACKLISTED = 1050103;
    public static final int CODE_NOT_BLACKLISTED = 1050104;

    private static final String AGREEMENT = "<html><body><h1>User Agreement</h1>"
            + "<p>By using this app you agree to use it lawfully and to respect other users.</p></body></html>";

    private final StubServer server;
    /** Each user's friends, by user id; a friendship is kept on both sides. */
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** The users each user has blacklisted. */
    private final Map<String, Set<String>> blacklists = new HashMap<>();
    /** The reports received, oldest first: fromUserId, toUserId, reportType, reason. */
    public final List<JSONObject> reports = new ArrayList<>();

    /** How many payments of one kind the sender has made to the receiver that are not yet received. */
    public interface PendingCount {
        int count(String fromUserId, String toUserId);
    }

    /** The transfer stand-in sets it to read its own pending transfers; no red packets are kept here. */
    public PendingCount pendingTransfers = (from, to) -> 0;

    FriendApi(StubServer server) {
        this.server = server;
        server.route("friends/attention/delete", "friendDeleteUrl", this::deleteFriend);
        server.route("friends/blacklist/add", "blacklistAddUrl", this::addBlacklist);
        server.route("friends/blacklist/delete", "blacklistRemoveUrl", this::removeBlacklist);
        server.route("friends/pending", "pendingTransactionUrl", this::pending);
        server.route("user/report", "reportUrl", this::report);
        server.config.put("webBaseUrl", server.baseUrl());
        server.page("agreement.html", AGREEMENT);
    }

    /** Makes the two users friends of each other. */
    public void makeFriends(String userId, String otherId) {
        related(friends, userId).add(otherId);
        related(friends, otherId).add(userId);
    }

    public boolean isFriend(String userId, String otherId) {
        return related(friends, userId).contains(otherId);
    }

    /** @return false when the owner has blacklisted the user already */
    public boolean blacklist(String ownerId, String userId) {
        return related(blacklists, ownerId).add(userId);
    }

    public boolean isBlacklisted(String ownerId, String userId) {
        return related(blacklists, ownerId).contains(userId);
    }

    private static Set<String> related(Map<String, Set<String>> relation, String userId) {
        return relation.computeIfAbsent(userId, id -> new HashSet<>());
    }

    private Account other(Request request, String param) {
        Account other = server.accounts.byId(request.require(param));
        if (other == null) {
            throw new Failure(CODE_NO_SUCH_USER, "No such user");
        }
        return other;
    }

    private Object deleteFriend(Request request) {
        Account self = request.account();
        Account other = other(request, "toUserId");
        if (!isFriend(self.userId, other.userId)) {
            throw new Failure(CODE_NOT_FRIEND, "Not your friend");
        }
        related(friends, self.userId).remove(other.userId);
        related(friends, other.userId).remove(self.userId);
        return null;
    }

    private Object addBlacklist(Request request) {
        Account self = request.account();
        if (!blacklist(self.userId, other(request, "toUserId").userId)) {
            throw new Failure(CODE_ALREADY_BLACKLISTED, "Already in your blacklist");
        }
        return null;
    }

    private Object removeBlacklist(Request request) {
        Account self = request.account();
        if (!related(blacklists, self.userId).remove(other(request, "toUserId").userId)) {
            throw new Failure(CODE_NOT_BLACKLISTED, "Not in your blacklist");
        }
        return null;
    }

    /** Transfers not yet received, in either direction between the two users (red packets: none). */
    private Object pending(Request request) {
        String self = request.account().userId;
        String friend = other(request, "friendId").userId;
        JSONObject data = new JSONObject();
        data.put("redPacketCount", 0);
        data.put("transferCount", pendingTransfers.count(self, friend) + pendingTransfers.count(friend, self));
        return data;
    }

    private Object report(Request request) {
        JSONObject report = new JSONObject();
        report.put("fromUserId", request.account().userId);
        report.put("toUserId", other(request, "toUserId").userId);
        report.put("reportType", Integer.parseInt(request.require("reportType")));
        report.put("reason", request.require("reason"));
        reports.add(report);
        return null;
    }
}
