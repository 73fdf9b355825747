// Part of the replacement for the app's backend, which cannot be had: quizzes, i.e. quiz.php (list,
// joining, questions, answers and votes, hearts, scores and the leaderboard).
package app.eltalin.server;

import static app.eltalin.server.ReplacementServer.copy;
import static app.eltalin.server.ReplacementServer.copyAll;
import static app.eltalin.server.ReplacementServer.now;
import static app.eltalin.server.ReplacementServer.num;
import static app.eltalin.server.ReplacementServer.ok;
import static app.eltalin.server.ReplacementServer.str;

import app.eltalin.server.ReplacementServer.Call;
import app.eltalin.server.ReplacementServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QuizHandler {
    static final String[] QUIZ = {"quizId", "title", "thumbnail", "duration", "payout", "participant", "fee",
            "expiry", "payout_type", "live"};
    static final String[] QUESTION = {"questionId", "title", "fact", "score", "totalVotes", "correctAnswerId"};
    static final String[] ANSWER = {"answerId", "text", "votes"};

    private final ReplacementServer server;

    QuizHandler(ReplacementServer server) {
        this.server = server;
    }

    /** /ajax/quiz.php, by the "action" param. */
    JsonObject quiz(Call call) {
        JsonObject me = call.me();
        switch (call.text("action")) {
            case "list":
                return ok(copyAll(server.list("quizzes"), QUIZ));
            case "participate":
                return participate(me, quiz(call.number("quizId")));
            case "get_questions":
                return questions(participation(call, me));
            case "submit_answer":
                return submitAnswer(call, participation(call, me));
            case "use_heart":
                return useHeart(me);
            case "buy_heart":
                return buyHeart(me);
            case "submit_quiz":
                return submitQuiz(call, participation(call, me));
            case "leaderboard":
                return leaderboard(quiz(call.number("quizId")));
            default:
                throw new Refusal(400, "Unknown action " + call.text("action"));
        }
    }

    private JsonObject quiz(int quizId) {
        JsonObject quiz = server.find("quizzes", "quizId", String.valueOf(quizId));
        if (quiz == null) {
            throw new Refusal(404, "Quiz not found");
        }
        return quiz;
    }

    private JsonObject participation(Call call, JsonObject me) {
        JsonObject participation = server.find("participations", "participateId",
                String.valueOf(call.number("participateId")));
        if (participation == null || !str(participation, "username").equals(str(me, "username"))) {
            throw new Refusal(404, "Participation not found");
        }
        return participation;
    }

    private JsonObject participate(JsonObject me, JsonObject quiz) {
        if (num(me, "coins") < num(quiz, "fee")) {
            throw new Refusal(402, "Not enough coins to join");
        }
        me.addProperty("coins", num(me, "coins") - num(quiz, "fee"));
        quiz.addProperty("participant", num(quiz, "participant") + 1);
        JsonArray participations = server.list("participations");
        int participateId = ReplacementServer.nextId(participations, "participateId");
        JsonObject participation = new JsonObject();
        participation.addProperty("participateId", participateId);
        participation.addProperty("quizId", num(quiz, "quizId"));
        participation.addProperty("username", str(me, "username"));
        participation.addProperty("time", now());
        participation.add("answers", new JsonObject());
        participations.add(participation);
        return ok(participateId);
    }

    private JsonObject questions(JsonObject participation) {
        JsonArray questions = new JsonArray();
        for (JsonElement element : quiz(num(participation, "quizId")).getAsJsonArray("questions")) {
            JsonObject question = copy(element.getAsJsonObject(), QUESTION);
            question.add("answers", copyAll(element.getAsJsonObject().getAsJsonArray("answers"), ANSWER));
            questions.add(question);
        }
        JsonObject answer = ok(questions);
        answer.addProperty("heartCost", num(server.state, "heartCost"));
        answer.addProperty("adAfterNQuestion", num(server.state, "adAfterNQuestion"));
        return answer;
    }

    /** Only the first answer to a question counts (and is voted); "correct" tells about that one. */
    private JsonObject submitAnswer(Call call, JsonObject participation) {
        if (participation.has("score")) {
            throw new Refusal(409, "Quiz already submitted");
        }
        JsonObject question = find(quiz(num(participation, "quizId")).getAsJsonArray("questions"),
                "questionId", call.number("questionId"));
        if (question == null) {
            throw new Refusal(404, "Question not found");
        }
        JsonObject chosen = find(question.getAsJsonArray("answers"), "answerId", call.number("answerId"));
        if (chosen == null) {
            throw new Refusal(404, "Answer not found");
        }
        JsonObject answers = participation.getAsJsonObject("answers");
        String questionId = str(question, "questionId");
        if (!answers.has(questionId)) {
            answers.addProperty(questionId, num(chosen, "answerId"));
            chosen.addProperty("votes", num(chosen, "votes") + 1);
            question.addProperty("totalVotes", num(question, "totalVotes") + 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("correct", num(answers, questionId) == num(question, "correctAnswerId"));
        return ok(data);
    }

    private static JsonObject find(JsonArray items, String field, int value) {
        for (JsonElement element : items) {
            if (num(element.getAsJsonObject(), field) == value) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject useHeart(JsonObject me) {
        if (num(me, "lifes") <= 0) {
            throw new Refusal(402, "No hearts left");
        }
        me.addProperty("lifes", num(me, "lifes") - 1);
        return ok(copy(me, "lifes"));
    }

    private JsonObject buyHeart(JsonObject me) {
        int heartCost = num(server.state, "heartCost");
        if (num(me, "coins") < heartCost) {
            throw new Refusal(402, "Not enough coins");
        }
        me.addProperty("coins", num(me, "coins") - heartCost);
        return ok(copy(me, "coins"));
    }

    /** Score = points of the correctly answered questions + whole seconds left; kept from the first submit. */
    private JsonObject submitQuiz(Call call, JsonObject participation) {
        if (participation.has("score")) {
            return ok(num(participation, "score"));
        }
        int timeTaken = Math.max(0, call.number("timeTaken", 0));
        JsonObject quiz = quiz(num(participation, "quizId"));
        JsonObject answers = participation.getAsJsonObject("answers");
        int score = 0;
        for (JsonElement element : quiz.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            String questionId = str(question, "questionId");
            if (answers.has(questionId) && num(answers, questionId) == num(question, "correctAnswerId")) {
                score += num(question, "score");
            }
        }
        score += (int) Math.max(0, (num(quiz, "duration") * 1000L - timeTaken) / 1000);
        participation.addProperty("score", score);
        participation.addProperty("timeTaken", timeTaken);
        participation.addProperty("coinUsed", call.number("coinUsed", 0));
        participation.addProperty("heartUsed", call.number("heartUsed", 0));
        return ok(score);
    }

    /** Best score per player, from the seeded past scores and the submitted participations. */
    private JsonObject leaderboard(JsonObject quiz) {
        Map<String, Integer> best = new LinkedHashMap<>();
        for (JsonElement element : server.list("pastScores")) {
            keepBest(best, element.getAsJsonObject(), quiz);
        }
        for (JsonElement element : server.list("participations")) {
            if (element.getAsJsonObject().has("score")) {
                keepBest(best, element.getAsJsonObject(), quiz);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(best.entrySet());
        ranked.sort((a, b) -> a.getValue().equals(b.getValue())
                ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Integer> entry : ranked) {
            JsonObject user = server.userNamed(entry.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("name", user == null ? entry.getKey() : str(user, "name"));
            row.addProperty("username", entry.getKey());
            row.addProperty("avatar", user == null ? "" : str(user, "avatar"));
            row.addProperty("point", entry.getValue());
            row.addProperty("position", rows.size() + 1);
            rows.add(row);
        }
        return ok(rows);
    }

    private static void keepBest(Map<String, Integer> best, JsonObject score, JsonObject quiz) {
        if (num(score, "quizId") == num(quiz, "quizId")) {
            best.merge(str(score, "username"), num(score, "score"), Math::max);
        }
    }
}
