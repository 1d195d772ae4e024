package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Handlers of the replacement server (stubs/server) for what the app's start calls: the server list,
 * splash, update check, unread counts, auto sign-in and user info.
 */
public class StartApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // The hosts the app may call: this server itself.
        server.register("wb_api_getsrvlst", call -> {
            JsonArray hosts = new JsonArray();
            hosts.add(state.host);
            return hosts;
        });

        // The splash of the asked resolution; image and video urls point at this server.
        server.register("wb_api_splash", call -> {
            JsonObject splash = state.seed.getAsJsonObject("splash");
            if (splash == null) {
                return null;
            }
            JsonObject out = splash.deepCopy();
            out.addProperty("resolution", call.num("resolution", 1));
            out.addProperty("picUrl", state.imageUrl(State.str(splash, "picUrl")));
            String media = State.str(splash, "mediaUrl");
            out.addProperty("mediaUrl", media == null || media.isEmpty() ? "" : state.imageUrl(media));
            return out;
        });

        // A newer package only when the seeded release is newer than the client's version.
        server.register("wb_api_upgrade", call -> {
            JsonObject release = state.seed.getAsJsonObject("release");
            if (release == null || release.get("version").getAsLong() <= call.num("version", 0)) {
                return null;
            }
            return release;
        });

        // Unread notifications and private letters of the signed-in user.
        server.register("wb_api_get_notify_message_count", call -> {
            JsonObject user = call.requireUser();
            JsonObject out = new JsonObject();
            out.addProperty("nCount", unread(state.list("notifications"), user, "toUserName"));
            out.addProperty("nPrivateLetterCount", unread(state.list("privateMessages"), user, "toUserName"));
            return out;
        });

        // Sign-in by the token of an earlier sign-in: a new session.
        server.register("wb_api_autologin", call -> {
            JsonObject user = state.userForToken(call.str("token"));
            if (user == null) {
                throw new StubServer.ApiError(State.ERR_SESSION_INVALID, "sign in again");
            }
            state.openSession(user);
            return loginInfo(state, user);
        });

        // A one-time token for the next image upload of this session.
        server.register("wb_api_get_user_token", call -> {
            call.requireUser();
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            state.uploadTokens.put(call.sessionId, token);
            JsonObject out = new JsonObject();
            out.addProperty("token", token);
            return out;
        });

        server.register("wb_api_user_info", call -> {
            String name = call.str("userName");
            JsonObject user = name == null || name.isEmpty() ? call.requireUser() : state.user(name);
            if (user == null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "no such user");
            }
            return userItem(state, user, call.user);
        });
    }

    static long unread(JsonArray items, JsonObject user, String toKey) {
        long n = 0;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (State.str(user, "userName").equals(State.str(o, toKey)) && !o.has("read")) {
                n++;
            }
        }
        return n;
    }

    /** What a sign-in answers: the user without the password, with session, token and levels. */
    static JsonObject loginInfo(State state, JsonObject user) {
        JsonObject out = userItem(state, user, user);
        out.addProperty("sessionId", State.str(user, "sessionId"));
        out.addProperty("token", State.str(user, "token"));
        out.add("userLevelRespList", state.list("levels"));
        return out;
    }

    /** The public view of a user, as seen by viewer (null when signed out). */
    static JsonObject userItem(State state, JsonObject user, JsonObject viewer) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        out.remove("sessionId");
        out.remove("token");
        if (viewer != user) {
            out.remove("mobile");
            out.remove("inviteCode");
        }
        for (JsonElement e : state.list("levels")) {
            JsonObject level = e.getAsJsonObject();
            if (user.has("levelSequence") && level.get("sequence").getAsInt() == user.get("levelSequence").getAsInt()) {
                out.addProperty("levelName", State.str(level, "name"));
                out.addProperty("levelDescription", State.str(level, "description"));
            }
        }
        out.addProperty("facePicUrl", state.imageUrl(State.str(user, "facePicUrl")));
        out.addProperty("coverPicUrl", state.imageUrl(State.str(user, "coverPicUrl")));
        String name = State.str(user, "userName");
        int fans = 0;
        int following = 0;
        boolean attention = false;
        for (JsonElement e : state.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (name.equals(State.str(f, "to"))) {
                fans++;
                attention |= viewer != null && State.str(viewer, "userName").equals(State.str(f, "from"));
            }
            if (name.equals(State.str(f, "from"))) {
                following++;
            }
        }
        out.addProperty("fansNumber", fans);
        out.addProperty("attentionNumber", following);
        out.addProperty("isAttention", attention ? 1 : 0);
        return out;
    }
}
