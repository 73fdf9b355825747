// Part of the replacement for the app's backend, which cannot be had: support tickets, i.e. ticket.php
// (create a ticket or a chat with a member, send a message, read a ticket with its users and messages).
package app.eltalin.server;

import static app.eltalin.server.ReplacementServer.copy;
import static app.eltalin.server.ReplacementServer.copyAll;
import static app.eltalin.server.ReplacementServer.now;
import static app.eltalin.server.ReplacementServer.ok;
import static app.eltalin.server.ReplacementServer.str;

import app.eltalin.server.ReplacementServer.Call;
import app.eltalin.server.ReplacementServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class TicketHandler {
    static final String[] TICKET = {"ticketId", "title", "time", "userId", "bgColor"};
    static final String[] MESSAGE = {"messageId", "message", "time", "userId"};

    private final ReplacementServer server;

    TicketHandler(ReplacementServer server) {
        this.server = server;
    }

    /** /ajax/ticket.php, by the "action" param. */
    JsonObject ticket(Call call) {
        JsonObject me = call.me();
        switch (call.text("action")) {
            case "create":
                return create(call, me);
            case "send":
                return ok(send(memberTicket(call.text("ticket"), me), me, call.text("message")));
            case "getTicketData":
                return ok(data(memberTicket(call.text("ticketId"), me)));
            default:
                throw new Refusal(400, "Unknown action " + call.text("action"));
        }
    }

    /** A ticket to support, or with "user" a chat with that member; the first message if any. */
    private JsonObject create(Call call, JsonObject me) {
        String title = call.text("title");
        String message = call.text("message");
        String username = call.text("user");
        JsonArray errors = new JsonArray();
        JsonObject other;
        if (!username.isEmpty()) {
            other = server.userNamed(username);
            if (other == null) {
                errors.add("Member not found");
            } else if (title.isEmpty()) {
                title = "Chat with " + str(other, "username");
            }
        } else {
            other = server.userNamed(str(server.state, "supportUsername"));
            if (title.isEmpty()) {
                errors.add("Title is required");
            }
            if (message.isEmpty()) {
                errors.add("Message is required");
            }
        }
        if (errors.size() > 0) {
            throw new Refusal(400, errors);
        }
        JsonArray tickets = server.list("tickets");
        int ticketId = ReplacementServer.nextId(tickets, "ticketId");
        JsonArray colors = server.list("ticketColors");
        String color = colors.get((ticketId - 1) % colors.size()).getAsString();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticketId", String.valueOf(ticketId));
        ticket.addProperty("title", title);
        ticket.addProperty("userId", str(me, "userId"));
        ticket.addProperty("time", String.valueOf(now()));
        ticket.addProperty("bgColor", String.valueOf(0xFF000000 | Integer.parseInt(color.substring(1), 16)));
        JsonArray members = new JsonArray();
        members.add(str(me, "userId"));
        if (!members.contains(other.get("userId"))) {
            members.add(str(other, "userId"));
        }
        ticket.add("members", members);
        ticket.add("messages", new JsonArray());
        tickets.add(ticket);
        if (!message.isEmpty()) {
            send(ticket, me, message);
        }
        return ok(new JsonPrimitive(String.valueOf(ticketId)));
    }

    private JsonObject memberTicket(String ticketId, JsonObject me) {
        JsonObject ticket = server.find("tickets", "ticketId", ticketId);
        if (ticketId.isEmpty() || ticket == null || !ticket.getAsJsonArray("members").contains(me.get("userId"))) {
            throw new Refusal(404, "Ticket not found");
        }
        return ticket;
    }

    private JsonObject send(JsonObject ticket, JsonObject me, String text) {
        if (text.isEmpty()) {
            throw new Refusal(400, "Message is required");
        }
        int messageId = 1;
        for (JsonElement element : server.list("tickets")) {
            messageId = Math.max(messageId, ReplacementServer.nextId(
                    element.getAsJsonObject().getAsJsonArray("messages"), "messageId"));
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageId", String.valueOf(messageId));
        message.addProperty("message", text);
        message.addProperty("time", String.valueOf(now()));
        message.addProperty("userId", str(me, "userId"));
        ticket.getAsJsonArray("messages").add(message);
        return copy(message, MESSAGE);
    }

    private JsonObject data(JsonObject ticket) {
        JsonArray users = new JsonArray();
        for (JsonElement userId : ticket.getAsJsonArray("members")) {
            JsonObject user = server.find("users", "userId", userId.getAsString());
            users.add(copy(user, "userId", "username", "name"));
        }
        JsonObject data = new JsonObject();
        data.add("ticket", copy(ticket, TICKET));
        data.add("users", users);
        data.add("messages", copyAll(ticket.getAsJsonArray("messages"), MESSAGE));
        return data;
    }
}
