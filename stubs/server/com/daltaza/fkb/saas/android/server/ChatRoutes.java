// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.easemob.chat.EMGroupManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the SaaS server stand-in: colleagues and chat groups. A user
 * sees the colleagues of his company, under the remark he gave them ("remarks" rows) or their
 * nickname, grouped by department (a user's "department", else the company's name). Invitations
 * are "invites" rows. Chat groups are "chatgroups" rows in the app's Group form (easemobId
 * "group" + id, userIms the members' chat ids, ownerId), as the schedules' work groups are.
 */
public class ChatRoutes implements SaasServer.Routes {
    static final int NOT_FOUND = 1004;
    static final int NOT_OWNER = 1030;
    static final int BAD_MOBILE = 1006;
    static final int ALREADY_MEMBER = 1014;

    @Override
    public void register(SaasServer server) {
        server.route("users/orgUserList", c -> {
            JsonObject me = c.user();
            Map<String, JsonArray> departments = new LinkedHashMap<>();
            for (JsonObject row : c.store().findAll("users", "orgId", me.get("orgId").getAsInt())) {
                String name = AccountRoutes.string(row, "department");
                if (name == null) {
                    name = AccountRoutes.string(c.store().find("orgs", "id", me.get("orgId").getAsInt()), "orgName");
                }
                if (!departments.containsKey(name)) {
                    departments.put(name, new JsonArray());
                }
                departments.get(name).add(colleague(c, me, row));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonArray> department : departments.entrySet()) {
                JsonObject dept = new JsonObject();
                dept.addProperty("name", department.getKey());
                dept.add("users", department.getValue());
                out.add(dept);
            }
            return out;
        });
        // Former colleagues: users who left the company (users/quitOrganisation sets orgId 0).
        server.route("users/delusers", c -> {
            JsonObject me = c.user();
            JsonArray out = new JsonArray();
            for (JsonObject row : c.store().findAll("users", "formerOrgId", me.get("orgId").getAsInt())) {
                JsonObject user = colleague(c, me, row);
                user.addProperty("status", -1);
                out.add(user);
            }
            return out;
        });
        server.route("users/queryUserInfo", c -> colleague(c, c.user(), colleagueRow(c, c.required("id"))));
        server.route("users/updateFriend", c -> {
            JsonObject me = c.user();
            JsonObject friend = colleagueRow(c, c.required("friendId"));
            String remark = c.required("remark");
            JsonObject row = null;
            for (JsonObject r : c.store().findAll("remarks", "userId", me.get("id").getAsInt())) {
                if (r.get("friendId").getAsInt() == friend.get("id").getAsInt()) {
                    row = r;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("userId", me.get("id").getAsInt());
                row.addProperty("friendId", friend.get("id").getAsInt());
                c.store().insert("remarks", row);
            }
            row.addProperty("remark", remark);
            return "";
        });
        server.route("invitation/organisations/users", c -> {
            JsonObject me = c.user();
            String mobile = c.required("mobile").replaceAll("[\\s-]", "");
            if (!mobile.matches("(\\+?86)?1\\d{10}")) {
                throw c.fail(BAD_MOBILE, "Not a valid mobile number");
            }
            mobile = mobile.substring(mobile.length() - 11);
            JsonObject user = c.store().find("users", "mobile", mobile);
            if (user != null && user.get("orgId").getAsInt() == me.get("orgId").getAsInt()) {
                throw c.fail(ALREADY_MEMBER, "This colleague is already in the company");
            }
            JsonObject invite = new JsonObject();
            invite.addProperty("orgId", me.get("orgId").getAsInt());
            invite.addProperty("inviterId", me.get("id").getAsInt());
            invite.addProperty("mobile", mobile);
            invite.addProperty("username", c.str("username"));
            c.store().insert("invites", invite);
            SaasServer.log("SMS to " + mobile + ": " + me.get("nickname").getAsString() + " invites you to join the company");
            return "";
        });

        server.route("chatgroups/createGroup", c -> {
            JsonObject me = c.user();
            JsonObject group = new JsonObject();
            group.addProperty("ownerId", me.get("id").getAsInt());
            group.addProperty("ownerName", me.get("nickname").getAsString());
            group.addProperty("groupName", c.required("groupName"));
            group.addProperty("description", c.str("description"));
            c.store().insert("chatgroups", group);
            group.addProperty("easemobId", "group" + group.get("id").getAsInt());
            JsonArray ims = new JsonArray();
            ims.add("chat" + me.get("id").getAsInt());
            group.add("userIms", ims);
            addMembers(c, group, c.json().get("users"));
            registerWithChat(group);
            return group;
        });
        server.route("chatgroups/updateGroups", c -> {
            JsonObject group = memberGroup(c);
            JsonObject changes = c.json().getAsJsonObject("chatGroup");
            if (changes == null) {
                throw c.fail(NOT_FOUND, "Missing chatGroup");
            }
            if (changes.has("ownerId")) {
                requireOwner(c, group);
                JsonObject owner = colleagueRow(c, changes.get("ownerId").getAsString());
                if (!group.getAsJsonArray("userIms").contains(new JsonPrimitive("chat" + owner.get("id").getAsInt()))) {
                    throw c.fail(NOT_FOUND, "The new owner is not in the group");
                }
                group.addProperty("ownerId", owner.get("id").getAsInt());
                group.addProperty("ownerName", owner.get("nickname").getAsString());
            }
            for (String key : new String[]{"groupName", "description"}) {
                if (changes.has(key) && !changes.get(key).isJsonNull()) {
                    if (key.equals("groupName") && changes.get(key).getAsString().trim().isEmpty()) {
                        throw c.fail(NOT_FOUND, "Missing groupName");
                    }
                    group.add(key, changes.get(key));
                }
            }
            return "";
        });
        server.route("chatgroups/addUsers", c -> {
            JsonObject group = memberGroup(c);
            addMembers(c, group, c.json().get("users"));
            registerWithChat(group);
            return "";
        });
        server.route("chatgroups/deleteUser", c -> {
            JsonObject group = memberGroup(c);
            requireOwner(c, group);
            removeMember(c, group, c.required("userId"));
            registerWithChat(group);
            return "";
        });
        server.route("chatgroups/deleteUsers", c -> {
            JsonObject group = memberGroup(c);
            requireOwner(c, group);
            for (String id : c.required("userIds").split(",")) {
                removeMember(c, group, id.trim());
            }
            registerWithChat(group);
            return "";
        });
        // The caller leaves the group; when the owner leaves, the group is dissolved.
        server.route("users/quitGroups", c -> {
            JsonObject group = memberGroup(c);
            JsonObject me = c.user();
            if (group.get("ownerId").getAsInt() == me.get("id").getAsInt()) {
                c.store().remove("chatgroups", group);
                group.add("userIms", new JsonArray());
            } else {
                group.getAsJsonArray("userIms").remove(new JsonPrimitive("chat" + me.get("id").getAsInt()));
                group.addProperty("userCount", group.getAsJsonArray("userIms").size());
            }
            registerWithChat(group);
            return "";
        });
    }

    /** A colleague as the app's User reads it, under the caller's remark for him. */
    private static JsonObject colleague(SaasServer.Call c, JsonObject me, JsonObject row) {
        JsonObject user = AccountRoutes.publicUser(c.store(), row);
        user.remove("token");
        String remark = AccountRoutes.string(row, "nickname");
        for (JsonObject r : c.store().findAll("remarks", "userId", me.get("id").getAsInt())) {
            if (r.get("friendId").getAsInt() == row.get("id").getAsInt()) {
                remark = r.get("remark").getAsString();
            }
        }
        user.addProperty("remark", remark);
        return user;
    }

    /** A user of the caller's company (or who left it) by id, with or without the "chat" prefix. */
    private static JsonObject colleagueRow(SaasServer.Call c, String id) {
        JsonObject me = c.user();
        JsonObject row = c.store().find("users", "id", id.startsWith("chat") ? id.substring(4) : id);
        int orgId = me.get("orgId").getAsInt();
        if (row == null || row.get("orgId").getAsInt() != orgId
                && !(row.has("formerOrgId") && row.get("formerOrgId").getAsInt() == orgId)) {
            throw c.fail(NOT_FOUND, "No such colleague");
        }
        return row;
    }

    /** The group "groupId", of which the caller must be a member. */
    private static JsonObject memberGroup(SaasServer.Call c) {
        JsonObject me = c.user();
        JsonObject group = c.store().find("chatgroups", "id", c.required("groupId"));
        if (group == null || !group.getAsJsonArray("userIms").contains(new JsonPrimitive("chat" + me.get("id").getAsInt()))) {
            throw c.fail(NOT_FOUND, "No such group");
        }
        return group;
    }

    private static void requireOwner(SaasServer.Call c, JsonObject group) {
        if (group.get("ownerId").getAsInt() != c.user().get("id").getAsInt()) {
            throw c.fail(NOT_OWNER, "Only the group's owner may do this");
        }
    }

    private static void addMembers(SaasServer.Call c, JsonObject group, JsonElement ids) {
        JsonArray ims = group.getAsJsonArray("userIms");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            JsonPrimitive im = new JsonPrimitive("chat" + colleagueRow(c, id.getAsString()).get("id").getAsInt());
            if (!ims.contains(im)) {
                ims.add(im);
            }
        }
        group.addProperty("userCount", ims.size());
    }

    /** Registers the group and its members with the chat service (the chat SDK's stand-in), as the real back end does. */
    static void registerWithChat(JsonObject group) {
        List<String> members = new ArrayList<>();
        for (JsonElement im : group.getAsJsonArray("userIms")) {
            members.add(im.getAsString());
        }
        EMGroupManager.getInstance().registerGroup(group.get("easemobId").getAsString(), members);
    }

    private static void removeMember(SaasServer.Call c, JsonObject group, String id) {
        JsonObject row = colleagueRow(c, id);
        if (row.get("id").getAsInt() == group.get("ownerId").getAsInt()) {
            throw c.fail(NOT_OWNER, "The owner can't be removed");
        }
        group.getAsJsonArray("userIms").remove(new JsonPrimitive("chat" + row.get("id").getAsInt()));
        group.addProperty("userCount", group.getAsJsonArray("userIms").size());
    }
}
