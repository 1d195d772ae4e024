package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Handlers of the replacement server (stubs/server) for feedback, push, update and other background calls.
 * Feedback ("feedbacks") is stored per user; a reply the official team wrote (field "reply") is shown to its
 * user until closed. The push poll answers the newest push ("pushes") whose date window holds now.
 * (wb_api_upgrade is in StartApis.)
 */
public class SettingsApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // A user's feedback is stored; the first one of a user earns the seeded award, later ones earn nothing.
        server.register("wb_api_feedback", call -> {
            JsonObject user = call.requireUser();
            String content = call.str("content");
            if (content == null || content.trim().isEmpty()) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "feedback content is empty");
            }
            String name = State.str(user, "userName");
            boolean first = true;
            int maxId = 0;
            for (JsonElement e : state.list("feedbacks")) {
                JsonObject f = e.getAsJsonObject();
                maxId = Math.max(maxId, f.get("id").getAsInt());
                first &= !name.equals(State.str(f, "userName"));
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", maxId + 1);
            f.addProperty("userName", name);
            for (String key : new String[] {"content", "contact", "type", "osVersion", "operatorNetwork", "appVersion"}) {
                f.addProperty(key, call.str(key));
            }
            state.list("feedbacks").add(f);

            JsonObject award = new JsonObject();
            JsonObject seeded = state.seed.getAsJsonObject("feedbackAward");
            long coin = first && seeded != null ? seeded.get("awardCoin").getAsLong() : 0;
            long experience = first && seeded != null ? seeded.get("experience").getAsLong() : 0;
            user.addProperty("coin", user.get("coin").getAsLong() + coin);
            user.addProperty("experience", user.get("experience").getAsLong() + experience);
            award.addProperty("awardCoin", coin);
            award.addProperty("experience", experience);
            return award;
        });

        // The newest official reply to the user's feedback that the user has not closed; no content when none.
        server.register("wb_api_get_official_feedback", call -> {
            String name = State.str(call.requireUser(), "userName");
            JsonObject out = new JsonObject();
            for (JsonElement e : state.list("feedbacks")) {
                JsonObject f = e.getAsJsonObject();
                if (name.equals(State.str(f, "userName")) && f.has("reply") && !f.has("closed")) {
                    out.addProperty("content", State.str(f, "reply"));
                }
            }
            return out;
        });

        // Closes every open official reply of the user.
        server.register("wb_api_close_official_feedback", call -> {
            String name = State.str(call.requireUser(), "userName");
            for (JsonElement e : state.list("feedbacks")) {
                JsonObject f = e.getAsJsonObject();
                if (name.equals(State.str(f, "userName")) && f.has("reply")) {
                    f.addProperty("closed", true);
                }
            }
            return null;
        });

        // The newest push whose window (startDate..endDate, "yyyy-MM-dd HH:mm:ss") holds now; nothing when none.
        server.register("wb_api_get_push_info", call -> {
            long now = System.currentTimeMillis();
            JsonObject newest = null;
            for (JsonElement e : state.list("pushes")) {
                JsonObject p = e.getAsJsonObject();
                if (time(p, "startDate") <= now && now <= time(p, "endDate")
                        && (newest == null || p.get("id").getAsLong() > newest.get("id").getAsLong())) {
                    newest = p;
                }
            }
            return newest;
        });
    }

    private static long time(JsonObject o, String key) throws StubServer.ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(State.str(o, key)).getTime();
        } catch (ParseException e) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "bad date in push " + o.get("id"));
        }
    }
}
