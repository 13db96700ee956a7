/*
 * Stand-in for the app's server, its group calls: member search, admins (with their rights),
 * invisible members and guardians, on rooms held in memory; and its file upload, which keeps
 * the bytes in memory and serves them back under files/.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupApi {
    /** The caller's role in the room does not allow the change. */
    public static final int CODE_NO_PERMISSION = 1040301;
    /** The caller or the member is not in the room. */
    public static final int CODE_NOT_MEMBER = 1040302;
    /** The member does not hold the role the call changes, or the type is unknown. */
    public static final int CODE_WRONG_ROLE = 1040303;

    public static final int ROLE_OWNER = 1;
    public static final int ROLE_ADMIN = 2;
    public static final int ROLE_MEMBER = 3;
    public static final int ROLE_INVISIBLE = 4;
    public static final int ROLE_GUARDIAN = 5;

    private final StubServer server;
    /** Room id to its members by user id, in the order they joined. */
    private final Map<String, Map<String, Member>> rooms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** A member of a room; remarkName is the name used in the room (empty: none). */
    public static class Member {
        public String userId;
        public String nickName;
        public String remarkName = "";
        public int role;
        public long createTime;
        public int destroyMsg;
        public int mutAdd;
    }

    GroupApi(StubServer server) {
        this.server = server;
        server.route("room/member/search", "roomMemberSearchUrl", this::search);
        server.route("room/set/admin", "roomSetAdminUrl", this::setAdmin);
        server.route("room/set/role", "roomSetRoleUrl", this::setRole);
        server.route("room/admin/auth", "roomUpdateAdminAuthUrl", this::updateAdminAuth);
        server.route("upload/file", "uploadUrl", this::upload);
        server.serveFiles("files", files::get);
    }

    /** Puts the account in the room (made on first use) with the role, or changes its role. */
    public Member addMember(String roomId, Accounts.Account account, int role) {
        synchronized (server) {
            Member member = rooms.computeIfAbsent(roomId, id -> new LinkedHashMap<>()).computeIfAbsent(account.userId, id -> new Member());
            member.userId = account.userId;
            member.nickName = account.nickName;
            member.role = role;
            member.createTime = System.currentTimeMillis();
            return member;
        }
    }

    /** @return the member, or null when the user is not in the room */
    public Member member(String roomId, String userId) {
        synchronized (server) {
            Map<String, Member> room = rooms.get(roomId);
            return room == null ? null : room.get(userId);
        }
    }

    /** The bytes uploaded under that URL, or null. */
    public byte[] uploaded(String url) {
        synchronized (server) {
            return url.startsWith(server.baseUrl() + "files/") ? files.get(url.substring(server.baseUrl().length() + 6)) : null;
        }
    }

    /** Members whose nickname or name in the room contains the keyword. */
    private Object search(Request request) {
        String keyword = request.require("keyword");
        List<Member> found = new ArrayList<>();
        for (Member m : rooms.getOrDefault(request.require("roomId"), new HashMap<>()).values()) {
            if (m.nickName.contains(keyword) || m.remarkName.contains(keyword)) {
                found.add(m);
            }
        }
        return found;
    }

    /** The member the call is about, after checking the caller's role is one of {@code allowed}. */
    private Member target(Request request, int... allowed) {
        String roomId = request.require("roomId");
        Member caller = member(roomId, request.account().userId);
        Member target = member(roomId, request.require("touserId"));
        if (caller == null || target == null) {
            throw new Failure(CODE_NOT_MEMBER, "Not a member of this group");
        }
        if (caller == target || target.role == ROLE_OWNER || !contains(allowed, caller.role)) {
            throw new Failure(CODE_NO_PERMISSION, "You cannot change this member's role");
        }
        return target;
    }

    /** type 2 makes the member an admin with the given rights, 3 takes admin away. Owner only. */
    private Object setAdmin(Request request) {
        Member target = target(request, ROLE_OWNER);
        String type = request.require("type");
        if (type.equals("2")) {
            target.role = ROLE_ADMIN;
            target.mutAdd = Integer.parseInt(request.require("mutAdd"));
            target.destroyMsg = Integer.parseInt(request.require("destroyMsg"));
        } else if (type.equals("3") && target.role == ROLE_ADMIN) {
            target.role = ROLE_MEMBER;
        } else {
            throw new Failure(CODE_WRONG_ROLE, "The member is not an admin");
        }
        return null;
    }

    /** type 4 / 5 makes the member invisible / a guardian, -1 / 0 takes that away. Owner or admin. */
    private Object setRole(Request request) {
        Member target = target(request, ROLE_OWNER, ROLE_ADMIN);
        int type = Integer.parseInt(request.require("type"));
        if (type == ROLE_INVISIBLE || type == ROLE_GUARDIAN) {
            target.role = type;
        } else if ((type == -1 && target.role == ROLE_INVISIBLE) || (type == 0 && target.role == ROLE_GUARDIAN)) {
            target.role = ROLE_MEMBER;
        } else {
            throw new Failure(CODE_WRONG_ROLE, "The member does not have that role");
        }
        return null;
    }

    /** An admin's rights: adding members, deleting messages (1 allowed). Owner only. */
    private Object updateAdminAuth(Request request) {
        Member target = target(request, ROLE_OWNER);
        if (target.role != ROLE_ADMIN) {
            throw new Failure(CODE_WRONG_ROLE, "The member is not an admin");
        }
        target.mutAdd = Integer.parseInt(request.require("mutAdd"));
        target.destroyMsg = Integer.parseInt(request.require("destroyMsg"));
        return null;
    }

    /** Keeps the body's bytes and answers with the URL that serves them. */
    private Object upload(Request request) {
        request.account();
        if (request.body.length == 0) {
            throw new Failure(StubServer.CODE_PARAM_MISSING, "file is required");
        }
        String name = request.require("userId") + "/" + Accounts.randomHex(8) + "_" + request.require("name");
        files.put(name, request.body);
        JSONObject data = new JSONObject();
        data.put("url", server.baseUrl() + "files/" + name);
        data.put("access", request.param("access"));
        return data;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
