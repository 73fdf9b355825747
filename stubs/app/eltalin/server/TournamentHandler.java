// Part of the replacement for the app's backend, which cannot be had: the active zone and free coins,
// i.e. tournament.php (list, joining) and earn.php (task buttons, offers, video links).
package app.eltalin.server;

import static app.eltalin.server.ReplacementServer.copy;
import static app.eltalin.server.ReplacementServer.copyAll;
import static app.eltalin.server.ReplacementServer.num;
import static app.eltalin.server.ReplacementServer.ok;
import static app.eltalin.server.ReplacementServer.okMsg;
import static app.eltalin.server.ReplacementServer.str;

import app.eltalin.server.ReplacementServer.Call;
import app.eltalin.server.ReplacementServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class TournamentHandler {
    static final String[] TOURNAMENT = {"tournamentId", "title", "thumbnail", "description", "rule", "cost",
            "participantLimit", "participant", "offerId", "helpUrl", "maxWinner", "costBreakup", "gallery",
            "startDate", "endDate", "actionBtnText", "startText", "helpBtnText", "helpText", "showHelp", "status",
            "live", "isTaskCompleted"};
    static final String[] TASK = {"id", "thumbnail", "title", "subtitle", "action", "type"};
    static final String[] OFFER = {"title", "offerId", "thumbnail", "description", "rule", "payout", "buttonText",
            "offerUrl", "helpUrl", "helpButton", "helpText", "showHelpButton", "intro"};
    static final String[] VIDEO = {"title", "url"};

    private final ReplacementServer server;

    TournamentHandler(ReplacementServer server) {
        this.server = server;
    }

    /** /ajax/tournament.php, by the "action" param. */
    JsonObject tournament(Call call) {
        JsonObject me = call.me();
        switch (call.text("action")) {
            case "list":
                JsonArray tournaments = new JsonArray();
                for (JsonElement element : server.list("tournaments")) {
                    tournaments.add(view(element.getAsJsonObject(), me));
                }
                return ok(tournaments);
            case "participate":
                return participate(me, call.text("tournamentId"));
            default:
                throw new Refusal(400, "Unknown action " + call.text("action"));
        }
    }

    /** The tournament as this user sees it: joined or not, allowed or why not, and the counts. */
    private static JsonObject view(JsonObject tournament, JsonObject me) {
        JsonObject view = copy(tournament, TOURNAMENT);
        boolean joined = joined(tournament, me);
        boolean enough = num(me, "coins") >= num(tournament, "costCoins");
        view.addProperty("isParticipated", joined);
        view.addProperty("isAllowedToParticipate", !joined && enough);
        view.addProperty("participateText", joined ? "You have joined " + str(tournament, "title")
                : enough ? "" : "Not enough coins: joining costs " + num(tournament, "costCoins")
                + " coins and you have " + num(me, "coins"));
        view.addProperty("participationText", str(tournament, "participant") + " of "
                + str(tournament, "participantLimit") + " joined");
        if (joined) {
            view.addProperty("actionBtnText", "Joined");
        }
        return view;
    }

    private static boolean joined(JsonObject tournament, JsonObject me) {
        return tournament.getAsJsonArray("participants").contains(new JsonPrimitive(str(me, "username")));
    }

    private JsonObject participate(JsonObject me, String tournamentId) {
        JsonObject tournament = server.find("tournaments", "tournamentId", tournamentId);
        if (tournamentId.isEmpty() || tournament == null) {
            throw new Refusal(404, "Tournament not found");
        }
        String title = str(tournament, "title");
        if (joined(tournament, me)) {
            throw new Refusal(409, "You have already joined " + title);
        }
        int cost = num(tournament, "costCoins");
        if (num(me, "coins") < cost) {
            throw new Refusal(402, "Not enough coins");
        }
        me.addProperty("coins", num(me, "coins") - cost);
        tournament.addProperty("participant", String.valueOf(num(tournament, "participant") + 1));
        tournament.getAsJsonArray("participants").add(str(me, "username"));
        return okMsg("You have joined " + title);
    }

    /** /ajax/earn.php, by the "action" param. */
    JsonObject earn(Call call) {
        call.me();
        switch (call.text("action")) {
            case "tasks":
                return ok(copyAll(server.list("tasks"), TASK));
            case "offers":
                JsonArray offers = new JsonArray();
                for (JsonElement element : server.list("offers")) {
                    JsonObject offer = element.getAsJsonObject();
                    if (str(offer, "taskId").equals(call.text("taskId"))) {
                        JsonObject info = copy(offer, OFFER);
                        info.addProperty("showHelpButton", offer.has("showHelpButton")
                                && offer.get("showHelpButton").getAsBoolean());
                        offers.add(info);
                    }
                }
                return ok(offers);
            case "videos":
                return ok(copyAll(server.list("videos"), VIDEO));
            default:
                throw new Refusal(400, "Unknown action " + call.text("action"));
        }
    }
}
