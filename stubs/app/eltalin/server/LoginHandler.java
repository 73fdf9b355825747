// Part of the replacement for the app's backend, which cannot be had: accounts, i.e. login.php,
// user.php (balance, wallet, team, member, sponsor) and cron/invoice.php.
package app.eltalin.server;

import static app.eltalin.server.ReplacementServer.copy;
import static app.eltalin.server.ReplacementServer.now;
import static app.eltalin.server.ReplacementServer.ok;
import static app.eltalin.server.ReplacementServer.okMsg;
import static app.eltalin.server.ReplacementServer.str;

import app.eltalin.server.ReplacementServer.Call;
import app.eltalin.server.ReplacementServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class LoginHandler {
    static final String[] PROFILE = {"username", "referralUrl", "name", "email", "paytm", "ifsc", "bank",
            "branch", "account", "payee", "pan", "aadhaar", "gender", "profession", "country", "phone",
            "sponsor", "sponsor_bonus", "avatar", "dob"};

    private final ReplacementServer server;

    LoginHandler(ReplacementServer server) {
        this.server = server;
    }

    /** /ajax/login.php: the only call that needs no valid key. */
    JsonObject login(Call call) {
        switch (call.text("action")) {
            case "validateKey":
                return validateKey(call);
            case "login":
                return signIn(call);
            default:
                throw new Refusal(400, "Unknown action " + call.text("action"));
        }
    }

    private JsonObject validateKey(Call call) {
        if (call.user == null) {
            throw new Refusal(401, "Your session has expired. Please sign in again.");
        }
        rememberDevice(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        for (String field : PROFILE) {
            answer.addProperty(field, str(call.user, field));
        }
        answer.add("data", session(call.user));
        return answer;
    }

    private JsonObject signIn(Call call) {
        String email = call.text("email");
        String password = call.params.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            throw new Refusal(400, "Email and password are required");
        }
        for (JsonElement element : server.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (str(user, "email").equalsIgnoreCase(email) && str(user, "password").equals(password)) {
                if (!call.text("deviceId").isEmpty()) {
                    user.addProperty("deviceId", call.text("deviceId"));
                }
                return ok(session(user));
            }
        }
        throw new Refusal(401, "Wrong email or password");
    }

    private static void rememberDevice(Call call) {
        if (!call.text("deviceId").isEmpty()) {
            call.user.addProperty("deviceId", call.text("deviceId"));
        }
    }

    private static JsonObject session(JsonObject user) {
        return copy(user, "email", "key");
    }

    /** /ajax/user.php, by the "field" param. */
    JsonObject user(Call call) {
        JsonObject me = call.me();
        switch (call.text("field")) {
            case "balance":
                return ok(copy(me, "balance", "coins", "lifes"));
            case "wallet":
                return ok(wallet(me));
            case "team":
                return ok(team(me));
            case "member":
                return ok(member(call.text("username")));
            case "sponsor":
                return sponsor(me, call.text("sponsor"));
            default:
                throw new Refusal(400, "Unknown field " + call.text("field"));
        }
    }

    /** The seed's card templates, each showing the user's value named by its balanceFrom. */
    private JsonArray wallet(JsonObject me) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : server.list("walletCards")) {
            JsonObject template = element.getAsJsonObject();
            JsonObject card = copy(template, "title", "subtitle", "backgroundColor", "buttons");
            card.addProperty("balance", str(me, str(template, "balanceFrom")));
            cards.add(card);
        }
        return cards;
    }

    private JsonArray team(JsonObject me) {
        JsonArray team = new JsonArray();
        for (JsonElement element : server.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (str(user, "sponsor").equalsIgnoreCase(str(me, "username"))) {
                team.add(copy(user, "username", "name", "phone", "country", "avatar"));
            }
        }
        return team;
    }

    private JsonObject member(String username) {
        JsonObject user = server.userNamed(username);
        if (username.isEmpty() || user == null) {
            throw new Refusal(404, "Member not found");
        }
        return copy(user, "username", "name", "avatar", "country", "profession", "gender");
    }

    private JsonObject sponsor(JsonObject me, String sponsor) {
        if (sponsor.isEmpty()) {
            throw new Refusal(400, "Sponsor is required");
        }
        JsonObject sponsorUser = server.userNamed(sponsor);
        if (sponsorUser == null) {
            throw new Refusal(404, "Sponsor " + sponsor + " not found");
        }
        if (sponsorUser == me) {
            throw new Refusal(400, "You cannot be your own sponsor");
        }
        if (!str(me, "sponsor").isEmpty()) {
            throw new Refusal(409, "Sponsor is already set");
        }
        me.addProperty("sponsor", str(sponsorUser, "username"));
        me.addProperty("sponsor_bonus", str(server.state, "sponsorBonus"));
        JsonObject answer = okMsg("Sponsor updated");
        answer.add("data", copy(me, "sponsor", "sponsor_bonus"));
        return answer;
    }

    /** /cron/invoice.php: the whole balance becomes an invoice. */
    JsonObject invoice(Call call) {
        JsonObject me = call.me();
        BigDecimal balance = new BigDecimal(str(me, "balance")).setScale(2, RoundingMode.HALF_UP);
        if (balance.signum() <= 0) {
            throw new Refusal(400, "Nothing to redeem");
        }
        JsonArray invoices = server.list("invoices");
        JsonObject invoice = new JsonObject();
        invoice.addProperty("invoiceId", String.valueOf(ReplacementServer.nextId(invoices, "invoiceId")));
        invoice.addProperty("username", str(me, "username"));
        invoice.addProperty("amount", balance.toPlainString());
        invoice.addProperty("time", String.valueOf(now()));
        invoices.add(invoice);
        me.addProperty("balance", "0.00");
        return okMsg("Invoice of " + balance.toPlainString() + " created");
    }
}
