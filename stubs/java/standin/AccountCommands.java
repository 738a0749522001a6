/*
 * What the cloud server stand-in does with the account requests that come before (or without) a login
 * (called from Commands):
 *  49 {phone, type} / 68 {email, type}: sends a 6-digit verification code to the contact (kept here,
 *     printed on stderr, StandIns.verificationCode(contact) reads it). type 0 register: 13 when the
 *     contact already has an account; type 1 reset password: 11 when it has none; type 2/4 bind an
 *     email: 19 when another account has it.
 *  50 {phone, code} / 69 {email, code}: 14 unless code is the last one sent to the contact; else the
 *     contact counts as verified on this session.
 *  51 {userName, fallbackAccount, zone (the MD5 password), country, state, city}: registers the account
 *     (userName, else fallbackAccount) verified on this session -> userId; 13 when it exists, 14 when the
 *     contact was not verified. An account row is added for it.
 *  74 {password}: the new MD5 password of the logged-in user, else of the account verified on this
 *     session (11 when none).
 *  67 {type, bindName, password}: binds the email bindName, verified on this session, to the logged-in
 *     user's account row (19 when another account has it).
 * 123 {thirdAccount (the third-party id), registerType}: the account bound to it -> userId and its MD5
 *     password (the app logs in with them); 58 when none is.
 * 121 {thirdAccount, token, country, state, city, ...}: registers a new account for the third-party id
 *     (its login name is its userId, the password a made-up MD5) -> account {userId, password, ...} and
 *     thirdAccount rows; 59 when the id is bound already.
 * 122 (logged in) {thirdUserId (the third-party id), token (its nickname), thirdUserName (its token),
 *     registerType, extra (icon)}: binds it to the user (a thirdAccount row) -> thirdAccount; 59 when
 *     another user has it.
 * 126 (logged in) {thirdAccountId}: removes the user's binding; 1 when there is none.
 * 252 {registerTypeList [{userName, accountType}]}: per known user name its binding to the partner app
 *     (registerType 9 and that thirdId), else the account's own registerType -> registerTypeArr.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class AccountCommands {
    private final StandIns si;
    private final Store store;
    private final Random random = new Random();
    /** contact (lower case) -> the last code sent to it. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** session id -> the contact verified on it. */
    private final Map<String, String> verified = new ConcurrentHashMap<>();

    AccountCommands(StandIns si, Store store) {
        this.si = si;
        this.store = store;
    }

    String code(String contact) {
        return codes.get(contact.toLowerCase());
    }

    /** Handles cmd when it is an account request; false otherwise. */
    boolean handle(Commands.Exchange x) {
        switch (x.cmd) {
            case 49:
                sendCode(x, Json.str(x.req, "phone"));
                return true;
            case 68:
                sendCode(x, Json.str(x.req, "email"));
                return true;
            case 50:
                checkCode(x, Json.str(x.req, "phone"));
                return true;
            case 69:
                checkCode(x, Json.str(x.req, "email"));
                return true;
            case 51:
                register(x);
                return true;
            case 74:
                resetPassword(x);
                return true;
            case 67:
                if (!x.s.loggedIn) {
                    return false;
                }
                bind(x);
                return true;
            case 123:
                thirdVerify(x);
                return true;
            case 121:
                thirdRegister(x);
                return true;
            case 252:
                thirdAccountTypes(x);
                return true;
            case 122:
            case 126:
                if (!x.s.loggedIn) {
                    return false;
                }
                if (x.cmd == 122) {
                    thirdBind(x);
                } else {
                    thirdUnbind(x);
                }
                return true;
            default:
                return false;
        }
    }

    /** The account whose user name, phone or email is contact, or null. */
    private JsonObject owner(String contact) {
        if (si.account(contact) != null) {
            return store.find("account", "userName", si.account(contact).get("userName").getAsString());
        }
        for (JsonObject row : store.rows("account")) {
            if (contact.equalsIgnoreCase(Json.str(row, "phone")) || contact.equalsIgnoreCase(Json.str(row, "email"))) {
                return row;
            }
        }
        return null;
    }

    private boolean exists(String contact) {
        return si.account(contact) != null || owner(contact) != null;
    }

    private void sendCode(Commands.Exchange x, String contact) {
        int type = Json.integer(x.req, "type");
        if (contact.isEmpty()) {
            x.status(1);
        } else if (type == 0 && exists(contact)) {
            x.status(13);
        } else if (type == 1 && !exists(contact)) {
            x.status(11);
        } else if ((type == 2 || type == 4) && exists(contact)) {
            x.status(19);
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(contact.toLowerCase(), code);
            System.err.println("standin: verification code for " + contact + ": " + code);
        }
    }

    private void checkCode(Commands.Exchange x, String contact) {
        String code = codes.get(contact.toLowerCase());
        if (code == null || !code.equals(Json.str(x.req, "code"))) {
            x.status(14);
            return;
        }
        verified.put(x.s.id, contact.toLowerCase());
    }

    private void register(Commands.Exchange x) {
        String contact = Json.str(x.req, "userName");
        if (contact.isEmpty()) {
            contact = Json.str(x.req, "fallbackAccount");
        }
        if (!contact.equalsIgnoreCase(verified.get(x.s.id))) {
            x.status(14);
        } else if (exists(contact)) {
            x.status(13);
        } else {
            String userId = "user-" + Store.newId().substring(0, 8);
            si.addAccount(contact, Json.str(x.req, "zone"), userId);
            boolean email = contact.contains("@");
            store.put("account", Json.obj("userId", userId, "userName", contact, "uid", "", "familyId", "",
                    "phone", email ? "" : contact, "email", email ? contact : "", "userType", 0,
                    "registerType", email ? 1 : 0, "idc", 0, "country", Json.str(x.req, "country"),
                    "state", Json.str(x.req, "state"), "city", Json.str(x.req, "city")));
            verified.remove(x.s.id);
            x.reply.addProperty("userId", userId);
        }
    }

    private void resetPassword(Commands.Exchange x) {
        String userName = x.s.loggedIn ? x.s.userName : verified.get(x.s.id);
        JsonObject row = userName == null ? null : owner(userName);
        String name = userName == null ? null : si.account(userName) != null ? userName
                : row == null ? null : Json.str(row, "userName");
        if (name == null || si.account(name) == null || Json.str(x.req, "password").isEmpty()) {
            x.status(11);
            return;
        }
        si.setPassword(name, Json.str(x.req, "password"));
    }

    private void bind(Commands.Exchange x) {
        String email = Json.str(x.req, "bindName");
        JsonObject other = owner(email);
        if (other != null && !x.s.userId.equals(Json.str(other, "userId"))) {
            x.status(19);
        } else if (!email.equalsIgnoreCase(verified.get(x.s.id))) {
            x.status(14);
        } else {
            store.put("account", Json.obj("userId", x.s.userId, "email", email));
            verified.remove(x.s.id);
        }
    }

    private JsonObject thirdRow(String thirdId) {
        return thirdId.isEmpty() ? null : store.find("thirdAccount", "thirdId", thirdId);
    }

    private void thirdVerify(Commands.Exchange x) {
        JsonObject third = thirdRow(Json.str(x.req, "thirdAccount"));
        JsonObject owner = third == null ? null : store.row("account", Json.str(third, "userId"));
        JsonObject account = owner == null ? null : si.account(Json.str(owner, "userName"));
        if (account == null) {
            x.status(58);
            return;
        }
        x.reply.addProperty("userId", Json.str(owner, "userId"));
        x.reply.addProperty("password", Json.str(account, "md5Password"));
    }

    private void thirdRegister(Commands.Exchange x) {
        String thirdId = Json.str(x.req, "thirdAccount");
        if (thirdId.isEmpty() || thirdRow(thirdId) != null) {
            x.status(thirdId.isEmpty() ? 1 : 59);
            return;
        }
        String userId = "user-" + Store.newId().substring(0, 8);
        String password = StandIns.md5(Store.newId());
        si.addAccount(userId, password, userId);
        JsonObject account = store.put("account", Json.obj("userId", userId, "userName", userId, "uid", "",
                "familyId", "", "phone", "", "email", "", "userType", 0, "registerType", 0, "idc", 0,
                "country", Json.str(x.req, "country"), "state", Json.str(x.req, "state"), "city", Json.str(x.req, "city")));
        account.addProperty("password", password);
        x.reply.add("account", account);
        x.reply.add("thirdAccount", store.put("thirdAccount", Json.obj("userId", userId, "thirdId", thirdId,
                "thirdUserName", "", "token", Json.str(x.req, "token"), "file", "", "userType", 0, "phone", "",
                "registerType", 0)));
    }

    private void thirdBind(Commands.Exchange x) {
        String thirdId = Json.str(x.req, "thirdUserId");
        JsonObject third = thirdRow(thirdId);
        if (thirdId.isEmpty() || third != null && !x.s.userId.equals(Json.str(third, "userId"))) {
            x.status(thirdId.isEmpty() ? 1 : 59);
            return;
        }
        JsonObject row = Json.obj("userId", x.s.userId, "thirdId", thirdId, "thirdUserName", Json.str(x.req, "token"),
                "token", Json.str(x.req, "thirdUserName"), "file", Json.str(x.req, "extra"), "userType", 0,
                "phone", "", "registerType", Json.integer(x.req, "registerType"));
        if (third != null) {
            row.addProperty("thirdAccountId", Json.str(third, "thirdAccountId"));
        }
        x.reply.add("thirdAccount", store.put("thirdAccount", row));
    }

    private void thirdUnbind(Commands.Exchange x) {
        JsonObject third = store.row("thirdAccount", Json.str(x.req, "thirdAccountId"));
        if (third == null || Json.integer(third, "delFlag") == 1 || !x.s.userId.equals(Json.str(third, "userId"))) {
            x.status(1);
            return;
        }
        store.delete("thirdAccount", Json.str(third, "thirdAccountId"));
    }

    private void thirdAccountTypes(Commands.Exchange x) {
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        com.google.gson.JsonElement list = x.req.get("registerTypeList");
        if (list != null && list.isJsonArray()) {
            for (com.google.gson.JsonElement e : list.getAsJsonArray()) {
                String userName = Json.str(e.getAsJsonObject(), "userName");
                JsonObject account = si.account(userName);
                JsonObject row = account == null ? null : store.row("account", Json.str(account, "userId"));
                if (row == null) {
                    continue;
                }
                JsonObject partner = null;
                for (JsonObject third : store.rows("thirdAccount")) {
                    if (Json.str(row, "userId").equals(Json.str(third, "userId")) && Json.integer(third, "registerType") == 9
                            && Json.integer(third, "delFlag") == 0) {
                        partner = third;
                    }
                }
                out.add(Json.obj("userName", userName, "registerType", partner != null ? 9 : Json.integer(row, "registerType"),
                        "thirdId", partner != null ? Json.str(partner, "thirdId") : ""));
            }
        }
        x.reply.add("registerTypeArr", out);
    }
}
