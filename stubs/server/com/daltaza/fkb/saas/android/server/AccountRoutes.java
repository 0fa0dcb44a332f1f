// Stand-in for the SaaS server the app talks to (the real one cannot be had); for tests and the launcher.
package com.daltaza.fkb.saas.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

/**
 * Part of the SaaS server stand-in: the account paths: register, log in and out,
 * reset the password, create, join, manage or leave a company, and confirm a web-console login. Users are
 * "users" rows {mobile, password, nickname, orgId, type, verified, token, ...}; companies "orgs"
 * rows. A registration or reset code is "sent" by writing it to the server log.
 */
public class AccountRoutes implements SaasServer.Routes {
    /** Codes stay valid this long, as the app's CaptchaStore keeps them. */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    /**
     * Error codes handed to c.fail as the failure's number; 1005, for a user who already has a
     * company, is written out as a bare number in its route instead of having a constant here.
     */
    static final int WRONG_PASSWORD = 1002;
    static final int UNVERIFIED = 1003;
    static final int NOT_FOUND = 1004;
    static final int REGISTERED = 1014;
    static final int NO_COMPANY = 1019;
    static final int NOT_MANAGER = 1030;
    /**
     * One shared SecureRandom draws both the 4-digit SMS codes and the 6-digit invitation codes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Every route is registered by its path alone; the launcher reaches one by posting to the
     * server's url plus "/api/" and that path.
     */
    @Override
    public void register(SaasServer server) {
        // Answers the mobile itself when no "users" row has it yet, and fails with REGISTERED
        // otherwise.
        server.route("registers/checkMobiles", c -> {
            String mobile = c.required("mobile");
            if (c.store().find("users", "mobile", mobile) != null) {
                throw c.fail(REGISTERED, "This mobile number is already registered");
            }
            return mobile;
        });
        // The new code is returned in the answer as well as written to the server log, so a test
        // can read it without the log.
        server.route("registers/codes", c -> sendCode(c.store(), c.required("mobile")));
        server.route("registers/users", c -> {
            String mobile = c.required("mobile");
            if (c.store().find("users", "mobile", mobile) != null) {
                throw c.fail(REGISTERED, "This mobile number is already registered");
            }
            // The account is created verified only when a code sent to this number is still within
            // CODE_LIFETIME; otherwise it stays unverified until password/checkSentCode confirms a
            // code.
            return publicUser(c.store(), createUser(c.store(), mobile, c.required("password"), sentCode(c.store(), mobile) != null));
        });
        // Login runs its checks in this order: password, then company, then verification, so a
        // wrong password always wins over the other failures.
        server.route("token", c -> {
            JsonObject user = c.store().find("users", "mobile", c.required("mobile"));
            if (user == null || !user.get("password").getAsString().equals(c.str("password"))) {
                throw c.fail(WRONG_PASSWORD, "Wrong mobile number or password");
            }
            // A verified user without a company fails before any token is issued; the message
            // carries his id, which registOrganisation and userRegistOrganisation take as userId.
            if (user.get("verified").getAsBoolean() && user.get("orgId").getAsInt() == 0) {
                throw c.fail(NO_COMPANY, user.get("id").getAsString());
            }
            // Each login replaces the token, so the previous token no longer finds this user; an
            // unverified user still gets one, inside the user copy sent with the UNVERIFIED
            // failure.
            user.addProperty("token", UUID.randomUUID().toString());
            if (!user.get("verified").getAsBoolean()) {
                throw c.fail(UNVERIFIED, "This account is not verified yet", publicUser(c.store(), user));
            }
            SettingsRoutes.checkDevice(c, user);
            return publicUser(c.store(), user);
        });
        server.route("users/getUsers", c -> publicUser(c.store(), c.user()));
        // Answers "" even without a token or with an unknown one, so logging out twice still
        // succeeds.
        server.route("token/outLogin", c -> {
            JsonObject user = c.token == null ? null : c.store().find("users", "token", c.token);
            if (user != null) {
                user.remove("token");
            }
            return "";
        });

        // Checks the password by mobile alone; no token is needed.
        server.route("password/checkPassword", c -> {
            JsonObject user = c.store().find("users", "mobile", c.required("mobile"));
            if (user == null || !user.get("password").getAsString().equals(c.str("password"))) {
                throw c.fail(WRONG_PASSWORD, "Wrong password");
            }
            return "";
        });
        server.route("password/sendResetCode", c -> {
            String mobile = c.required("mobile");
            if (c.store().find("users", "mobile", mobile) == null) {
                throw c.fail(NOT_FOUND, "This mobile number is not registered");
            }
            sendCode(c.store(), mobile);
            return UUID.randomUUID().toString();
        });
        // Gives the same hex signature that checkSentCode answers, from whatever mobile and code
        // are sent.
        server.route("password/getSignature", c -> sign(c.required("mobile"), c.required("code")));
        server.route("password/checkSentCode", c -> {
            String mobile = c.required("mobile");
            JsonObject code = sentCode(c.store(), mobile);
            if (code == null) {
                throw c.fail(NOT_FOUND, "No valid code was sent to this number");
            }
            // A matching code is marked checked and verifies the account, which is what lets
            // registers/updatePassword go ahead and lets an unverified user log in afterwards.
            if (code.get("code").getAsString().equals(c.str("code"))) {
                code.addProperty("checked", true);
                JsonObject user = c.store().find("users", "mobile", mobile);
                if (user != null) {
                    user.addProperty("verified", true);
                }
            }
            return sign(mobile, code.get("code").getAsString());
        });
        server.route("registers/updatePassword", c -> {
            String mobile = c.required("mobile");
            JsonObject user = c.store().find("users", "mobile", mobile);
            JsonObject code = sentCode(c.store(), mobile);
            // Own is true only when the caller's token is this user's current one; a user row
            // without a token gives null from string, so own is false.
            boolean own = user != null && c.token != null && c.token.equals(string(user, "token"));
            // And binds tighter than or, so this fails when the user is missing, or when he is not
            // the caller and has no valid, checked code.
            if (user == null || !own && (code == null || !code.has("checked"))) {
                throw c.fail(NOT_FOUND, "Check the code sent to this number first");
            }
            // A used code is dropped so it cannot reset the password again; a pending code is
            // dropped even when the user changes his own password.
            if (code != null) {
                c.store().remove("codes", code);
            }
            user.addProperty("password", c.required("password"));
            return "";
        });

        // Works by userId without a token, for the verified user that login turned away with
        // NO_COMPANY; he becomes the company's type 2 creator.
        server.route("registers/registOrganisation", c -> {
            JsonObject user = c.store().find("users", "id", c.required("userId"));
            if (user == null) {
                throw c.fail(NOT_FOUND, "No such user");
            }
            if (user.get("orgId").getAsInt() != 0) {
                throw c.fail(1005, "This user already belongs to a company");
            }
            JsonObject org = createOrg(c.store(), c.required("orgName"), c.integer("typeInvitation", 0));
            join(user, org, c.str("nickname"), 2);
            return publicOrg(org);
        });
        // Shows the invited company's id and name before the user joins it.
        server.route("registers/getOrganisation", c -> publicOrg(invitedOrg(c)));
        // Joins as an ordinary member (type 0); a user who already has an orgId is moved to this
        // company.
        server.route("registers/userRegistOrganisation", c -> {
            JsonObject org = invitedOrg(c);
            JsonObject user = c.store().find("users", "id", c.required("userId"));
            if (user == null) {
                throw c.fail(NOT_FOUND, "No such user");
            }
            join(user, org, c.str("nickname"), 0);
            return publicOrg(org);
        });
        // Answers only the path of a valid invitation, making one if none is valid.
        server.route("invitation/getInvitation", c -> invitation(c, false).get("invitationPath").getAsString());
        server.route("invitation/invitationCode", c -> {
            // failureTime is answered as the time left, which the app counts down from.
            JsonObject code = invitation(c, c.integer("ifUpdate", 0) == 1).deepCopy();
            code.addProperty("failureTime", code.get("failureTime").getAsLong() - System.currentTimeMillis());
            return code;
        });

        server.route("users/updateOrg", c -> {
            JsonObject org = managedOrg(c);
            org.addProperty("orgName", c.required("name"));
            return "";
        });
        server.route("users/setUserInvit", c -> {
            // Stored as a number; queryUserInvit reads it back as a string and compares it with
            // "1".
            managedOrg(c).addProperty("allowInvite", c.integer("allow", 0));
            return "";
        });
        server.route("users/queryUserInvit", c -> {
            JsonObject user = c.user();
            JsonObject org = c.store().find("orgs", "id", user.get("orgId").getAsInt());
            // "0" when the user has no company row or allowInvite was never set.
            String allow = org != null && org.has("allowInvite") ? org.get("allowInvite").getAsString() : "0";
            // Ordinary members fail unless inviting is allowed; managers get the setting whatever
            // it is.
            if (user.get("type").getAsInt() == 0 && !"1".equals(allow)) {
                throw c.fail(NOT_MANAGER, "Only managers may invite colleagues");
            }
            return allow;
        });
        // Keeps the old company as formerOrgId and drops the token, so the user must log in again,
        // where a verified user then meets NO_COMPANY.
        server.route("users/quitOrganisation", c -> {
            JsonObject user = c.user();
            user.addProperty("formerOrgId", user.get("orgId").getAsInt());
            user.addProperty("orgId", 0);
            user.addProperty("type", 0);
            user.remove("token");
            return "";
        });

        // Binds the web console's webToken to the logged-in user, making the session row if it
        // does not exist yet; status defaults to 0 when not sent.
        server.route("users/web/token", c -> {
            JsonObject user = c.user();
            String webToken = c.required("webToken");
            JsonObject session = c.store().find("webSessions", "webToken", webToken);
            if (session == null) {
                session = new JsonObject();
                session.addProperty("webToken", webToken);
                c.store().insert("webSessions", session);
            }
            session.addProperty("userId", user.get("id").getAsInt());
            session.addProperty("status", c.integer("status", 0));
            return "";
        });
        server.route("users/webLogout", c -> {
            // Ends only confirmed sessions and fails with NOT_FOUND when there were none.
            if (endWebSessions(c, 1) == 0) {
                throw c.fail(NOT_FOUND, "Not logged in on the web");
            }
            return "";
        });
        server.route("users/cancelQRLogin", c -> {
            // Ends pending sessions and answers "" even when there were none.
            endWebSessions(c, 0);
            return "";
        });
    }

    /**
     * A company "Demo Company" with a verified manager, mobile 13800000000 and password 123456, and
     * a colleague "Lee" (13800000001, same password), where the submitter picks a bill's approvers,
     * for the launcher; tests register their users through the API instead.
     */
    public static JsonObject seedDemo(Store store) {
        JsonObject user = createUser(store, "13800000000", "123456", true);
        JsonObject org = createOrg(store, "Demo Company", 0);
        // Overrides the 0 that createOrg sets, so in the demo company the submitter picks a bill's
        // approvers.
        org.addProperty("flowSetting", 1);
        join(user, org, "Demo", 2);
        // The colleague joins as type 0; the manager row is what is returned.
        join(createUser(store, "13800000001", "123456", true), org, "Lee", 0);
        return user;
    }

    static JsonObject createUser(Store store, String mobile, String password, boolean verified) {
        JsonObject user = new JsonObject();
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        // The nickname starts as the mobile until join gives a non-empty one.
        user.addProperty("nickname", mobile);
        user.addProperty("orgId", 0);
        user.addProperty("type", 0);
        user.addProperty("status", 1);
        user.addProperty("verified", verified);
        user.add("userRole", new JsonArray());
        store.insert("users", user);
        // The id exists only once insert has added the row, so easemobId is set after it; id 7
        // gives "chat7".
        user.addProperty("easemobId", "chat" + user.get("id").getAsInt());
        return user;
    }

    static JsonObject createOrg(Store store, String name, int typeInvitation) {
        JsonObject org = new JsonObject();
        org.addProperty("orgName", name);
        org.addProperty("typeInvitation", typeInvitation);
        org.add("resourceMap", new JsonObject());
        org.add("companyTaxScale", new JsonObject());
        // who chooses a bill's approvers: 0 the company's preset approver (its manager), 1 the submitter
        org.addProperty("flowSetting", 0);
        store.insert("orgs", org);
        // Set after insert for the same reason as easemobId; id 3 gives "org3".
        org.addProperty("orgCode", "org" + org.get("id").getAsInt());
        return org;
    }

    /**
     * Makes the user a member of the company; type 2 (super manager) for its creator, who also
     * holds role c_0019 (approving several bills at once).
     */
    static void join(JsonObject user, JsonObject org, String nickname, int type) {
        user.addProperty("orgId", org.get("id").getAsInt());
        user.addProperty("type", type);
        if (type == 2) {
            JsonObject role = new JsonObject();
            role.addProperty("code", "c_0019");
            user.getAsJsonArray("userRole").add(role);
        }
        // A null or empty nickname keeps the user's current one.
        if (nickname != null && !nickname.isEmpty()) {
            user.addProperty("nickname", nickname);
        }
    }

    /** The user as the app's User entity reads it: no password, with the company's fields. */
    static JsonObject publicUser(Store store, JsonObject row) {
        // A deep copy, so removing the password and verified flag leaves the stored row as it is;
        // the token stays in the copy, which is how the login answer carries it.
        JsonObject user = row.deepCopy();
        user.remove("password");
        user.remove("verified");
        if (!user.has("remark")) {
            // The name the company knows the user by (the Me tab shows it): his own name.
            user.add("remark", row.get("nickname"));
        }
        // When no company row has the user's orgId, as after quitting, the company fields are left
        // out.
        JsonObject org = store.find("orgs", "id", row.get("orgId").getAsInt());
        if (org != null) {
            user.addProperty("orgName", string(org, "orgName"));
            user.addProperty("orgCode", string(org, "orgCode"));
            user.add("resourceMap", org.get("resourceMap"));
            user.add("companyTaxScale", org.get("companyTaxScale"));
        }
        return user;
    }

    /**
     * Only id and name leave the server; invitation and flow settings stay inside.
     */
    static JsonObject publicOrg(JsonObject org) {
        JsonObject out = new JsonObject();
        out.add("id", org.get("id"));
        out.add("orgName", org.get("orgName"));
        return out;
    }

    /**
     * Null both for a missing key and for a JSON null, so callers can compare without a has check.
     */
    static String string(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    /** Writes a new 4-digit code for the number to the log ("sends" it) and returns it. */
    static String sendCode(Store store, String mobile) {
        // Earlier codes for the number are removed, so sentCode finds only the newest and an old
        // checked flag does not carry over.
        for (JsonObject old : store.findAll("codes", "mobile", mobile)) {
            store.remove("codes", old);
        }
        // Zero-padded to 4 digits, 0000 to 9999; a draw of 42 gives "0042".
        String code = String.format("%04d", RANDOM.nextInt(10000));
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile);
        row.addProperty("code", code);
        row.addProperty("sentOn", System.currentTimeMillis());
        store.insert("codes", row);
        SaasServer.log("SMS to " + mobile + ": your code is " + code);
        return code;
    }

    /** The code last sent to the number, while it is valid. */
    static JsonObject sentCode(Store store, String mobile) {
        JsonObject code = store.find("codes", "mobile", mobile);
        // Valid while younger than CODE_LIFETIME, 600,000 ms: a code sent nine minutes ago passes,
        // one sent ten minutes ago does not.
        return code != null && System.currentTimeMillis() - code.get("sentOn").getAsLong() < CODE_LIFETIME ? code : null;
    }

    static String sign(String mobile, String code) {
        try {
            // SHA-256 of "mobile:code", written as 64 lowercase hex digits; the same pair always
            // gives the same signature.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((mobile + ":" + code).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in user's invitation of the given type to his company, new when asked or none is valid. */
    private static JsonObject invitation(SaasServer.Call c, boolean renew) {
        JsonObject user = c.user();
        int type = c.integer("type", 0);
        JsonObject found = null;
        // Of several valid invitations of the same type, the last one the store returns is used.
        for (JsonObject row : c.store().findAll("invitations", "orgId", user.get("orgId").getAsInt())) {
            if (row.get("type").getAsInt() == type && row.get("failureTime").getAsLong() > System.currentTimeMillis()) {
                found = row;
            }
        }
        // A renewal inserts a new row without removing the old ones, which stay usable through
        // invitedOrg until their own failureTime.
        if (found == null || renew) {
            found = new JsonObject();
            found.addProperty("orgId", user.get("orgId").getAsInt());
            found.addProperty("inviterId", user.get("id").getAsInt());
            found.addProperty("type", type);
            found.addProperty("invitationcode", String.format("%06d", RANDOM.nextInt(1000000)));
            found.addProperty("invitationPath", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            // Valid for 24 hours, 86,400,000 ms from now.
            found.addProperty("failureTime", System.currentTimeMillis() + 24 * 3600 * 1000L);
            c.store().insert("invitations", found);
        }
        return found;
    }

    /** The company of the logged-in user, who must be one of its managers. */
    private static JsonObject managedOrg(SaasServer.Call c) {
        JsonObject user = c.user();
        // Any type other than 0 counts as a manager here.
        if (user.get("type").getAsInt() == 0) {
            throw c.fail(NOT_MANAGER, "Only managers may change the company");
        }
        return c.store().find("orgs", "id", user.get("orgId").getAsInt());
    }

    /** The company of a valid invitation, given by its path or its code. */
    private static JsonObject invitedOrg(SaasServer.Call c) {
        // The one parameter may hold either the path or the 6-digit code; the path is tried first.
        String path = c.required("invitationPath");
        JsonObject invitation = c.store().find("invitations", "invitationPath", path);
        if (invitation == null) {
            invitation = c.store().find("invitations", "invitationcode", path);
        }
        // An invitation counts as expired once its failureTime is earlier than the current time.
        if (invitation == null || invitation.get("failureTime").getAsLong() < System.currentTimeMillis()) {
            throw c.fail(NOT_FOUND, "This invitation is not valid");
        }
        return c.store().find("orgs", "id", invitation.get("orgId").getAsInt());
    }

    /** Ends the user's web sessions: the confirmed ones (status 1) or the pending ones (other). */
    private static int endWebSessions(SaasServer.Call c, int confirmed) {
        List<JsonObject> sessions = c.store().findAll("webSessions", "userId", c.user().get("id").getAsInt());
        int ended = 0;
        for (JsonObject session : sessions) {
            // Confirmed 1 ends the status 1 sessions; any other value ends the rest, so
            // cancelQRLogin's 0 ends the status 0 ones.
            if ((session.get("status").getAsInt() == 1) == (confirmed == 1)) {
                c.store().remove("webSessions", session);
                ended++;
            }
        }
        return ended;
    }
}
