package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handlers of the replacement server (stubs/server) for content detail, likes, favorites, votes, comments, share report.
 * Items are the shared catalogue of seed-home.json ({@link HomeApis#findItem}, {@link HomeApis#itemOut}): a support
 * adds the user to the item's supporters and counts it, a favorite adds them to its collectors (the date kept in
 * "collectDates"). Rows, talk polls, comments and awards come from seed-content.json. Following is ForestApis'.
 */
public class ContentApis {

    /** Posting is refused to a silenced user, and to one who posted MAX_PER_MINUTE comments in the last minute. */
    static final int ERR_FORBIDDEN = -6;
    static final int ERR_TOO_FREQUENT = -1272;
    static final int MAX_PER_MINUTE = 5;

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // One item as a push or another app opens it.
        server.register("wb_api_get_push_detail", call -> HomeApis.itemOut(state, item(state, call), call.user));

        // The content rows of an item, image urls on this server.
        server.register("wb_api_get_detail", call -> {
            JsonObject item = item(state, call);
            JsonArray out = new JsonArray();
            JsonElement rows = state.seed.getAsJsonObject("details").get(key(item));
            if (rows != null) {
                for (JsonElement e : rows.getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    if (row.has("imageUrl")) {
                        row.addProperty("imageUrl", state.imageUrl(State.str(row, "imageUrl")));
                    }
                    if (isUgc(item) && row.has("text")) {
                        row.addProperty("text", encode(State.str(row, "text")));
                    }
                    out.add(row);
                }
            }
            return out;
        });

        // The users who supported an item, newest first, paged.
        server.register("wb_api_get_supportlist", call -> {
            JsonArray names = item(state, call).getAsJsonArray("supporters");
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (int i = names == null ? -1 : names.size() - 1; i >= 0; i--) {
                JsonObject u = state.user(names.get(i).getAsString());
                if (u != null) {
                    JsonObject pub = StartApis.userItem(state, u, call.user);
                    JsonObject out = new JsonObject();
                    for (String k : new String[] {"userName", "nickName", "facePicUrl", "medalRespList"}) {
                        out.add(k, pub.get(k));
                    }
                    all.add(out);
                }
            }
            return page(call, all);
        });

        // A support: counted once per user, the first one awarded.
        server.register("wb_api_type_support", call -> {
            JsonObject user = call.requireUser();
            JsonObject item = item(state, call);
            if (!addName(item, "supporters", name(user))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "already supported");
            }
            item.addProperty("supportNumber", count(item, "supportNumber") + 1);
            return award(state, user, "support");
        });

        server.register("wb_api_add_collection", call -> {
            JsonObject user = call.requireUser();
            JsonObject item = item(state, call);
            if (!addName(item, "collectors", name(user))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "already in your favorites");
            }
            JsonObject d = new JsonObject();
            d.addProperty("userName", name(user));
            d.addProperty("item", key(item));
            d.addProperty("date", now());
            state.list("collectDates").add(d);
            return null;
        });

        server.register("wb_api_del_collection", call -> {
            JsonObject user = call.requireUser();
            JsonObject item = item(state, call);
            if (!removeName(item.getAsJsonArray("collectors"), name(user))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "not in your favorites");
            }
            return null;
        });

        // The signed-in user's favorites, last collected first; modifiedDate is when it was collected.
        server.register("wb_api_get_collection_list", call -> {
            JsonObject user = call.requireUser();
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement e : state.list("items")) {
                JsonObject item = e.getAsJsonObject();
                if (contains(item.getAsJsonArray("collectors"), name(user))) {
                    JsonObject out = HomeApis.itemOut(state, item, user);
                    out.addProperty("modifiedDate", collectDate(state, user, item));
                    all.add(out);
                }
            }
            all.sort((a, b) -> State.str(b, "modifiedDate").compareTo(State.str(a, "modifiedDate")));
            return page(call, all);
        });

        // A talk poll with the option the signed-in user chose (0 = none yet).
        server.register("wb_api_get_talk_topic_detail", call -> {
            JsonObject talk = talk(state, call.num("typeId", -1));
            JsonObject out = new JsonObject();
            JsonObject voters = talk.getAsJsonObject("voters");
            String me = call.user == null ? null : name(call.user);
            out.addProperty("talkTopicId", me != null && voters.has(me) ? voters.get(me).getAsLong() : 0);
            out.addProperty("title", State.str(talk, "title"));
            out.add("talkTopicRespList", talk.getAsJsonArray("options"));
            return out;
        });

        // A vote: one per user and poll, for one of its options.
        server.register("wb_api_choose_talk_topic", call -> {
            JsonObject user = call.requireUser();
            JsonObject talk = talk(state, call.num("typeId", -1));
            JsonObject voters = talk.getAsJsonObject("voters");
            if (voters.has(name(user))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "already voted");
            }
            long choice = call.num("talkTopicId", -1);
            for (JsonElement e : talk.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("talkTopicId").getAsLong() == choice) {
                    o.addProperty("supportNumber", o.get("supportNumber").getAsLong() + 1);
                    voters.addProperty(name(user), choice);
                    return null;
                }
            }
            throw new StubServer.ApiError(State.ERR_REFUSED, "no such option");
        });

        // All comments of an item, newest first.
        server.register("wb_api_comment_list", call -> {
            List<JsonObject> all = comments(state, item(state, call));
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (int i = all.size() - 1; i >= 0; i--) {
                out.add(commentOut(state, all.get(i), call.user));
            }
            return page(call, out);
        });

        // The comments others supported, most supported first.
        server.register("wb_api_hot_comment_list", call -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject c : comments(state, item(state, call))) {
                if (c.getAsJsonArray("supporters").size() > 0) {
                    out.add(commentOut(state, c, call.user));
                }
            }
            out.sort((a, b) -> Long.compare(b.get("supportNumber").getAsLong(), a.get("supportNumber").getAsLong()));
            return page(call, out);
        });

        server.register("wb_api_comment", call -> postComment(state, call, null));

        // A reply: a new comment of the item naming the comment's author.
        server.register("wb_api_comment_reply", call -> {
            long id = call.num("commentInfoId", -1);
            for (JsonElement e : state.list("comments")) {
                if (e.getAsJsonObject().get("commentInfoId").getAsLong() == id) {
                    return postComment(state, call, e.getAsJsonObject());
                }
            }
            throw new StubServer.ApiError(State.ERR_REFUSED, "no such comment");
        });

        server.register("wb_api_comment_support", call -> {
            JsonObject user = call.requireUser();
            long id = call.num("commentInfoId", -1);
            for (JsonElement e : state.list("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("commentInfoId").getAsLong() == id) {
                    if (!addName(c, "supporters", name(user))) {
                        throw new StubServer.ApiError(State.ERR_REFUSED, "already supported");
                    }
                    return null;
                }
            }
            throw new StubServer.ApiError(State.ERR_REFUSED, "no such comment");
        });

        // A share that reached a channel: the first share of an item by a user is awarded.
        server.register("wb_api_share_sns", call -> {
            JsonObject user = call.requireUser();
            long channel = call.num("channelId", -1);
            if (channel < 0 || channel > 5) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "unknown channel");
            }
            String shared = call.num("type", -1) + ":" + call.num("typeId", -1);
            boolean first = true;
            for (JsonElement e : state.list("shares")) {
                JsonObject s = e.getAsJsonObject();
                first &= !(name(user).equals(State.str(s, "userName")) && shared.equals(State.str(s, "item")));
            }
            JsonObject s = new JsonObject();
            s.addProperty("userName", name(user));
            s.addProperty("item", shared);
            s.addProperty("channelId", channel);
            state.list("shares").add(s);
            return first ? award(state, user, "share") : new JsonObject();
        });
    }

    private static Object postComment(State state, StubServer.Call call, JsonObject replyTo) throws StubServer.ApiError {
        JsonObject user = call.requireUser();
        JsonObject item = item(state, call);
        if (contains(state.list("silenced"), name(user))) {
            throw new StubServer.ApiError(ERR_FORBIDDEN, "you may not comment");
        }
        String text = decode(call.str("content"));
        if (text.trim().isEmpty()) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "empty comment");
        }
        long now = System.currentTimeMillis();
        int recent = 0;
        long lastId = 0;
        boolean first = true;
        for (JsonElement e : state.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            lastId = Math.max(lastId, c.get("commentInfoId").getAsLong());
            if (name(user).equals(State.str(c, "userName"))) {
                recent += c.has("postedAt") && now - c.get("postedAt").getAsLong() < 60000 ? 1 : 0;
                first &= !key(item).equals(key(c));
            }
        }
        if (recent >= MAX_PER_MINUTE) {
            throw new StubServer.ApiError(ERR_TOO_FREQUENT, "too many comments");
        }
        JsonObject c = new JsonObject();
        c.addProperty("commentInfoId", lastId + 1);
        for (String k : new String[] {"isUgc", "type", "typeId"}) {
            c.add(k, item.get(k));
        }
        c.addProperty("userName", name(user));
        c.addProperty("text", text);
        c.addProperty("commentDate", now());
        c.addProperty("postedAt", now);
        c.add("supporters", new JsonArray());
        if (replyTo != null) {
            c.addProperty("replyUserName", State.str(replyTo, "userName"));
        }
        state.list("comments").add(c);
        item.addProperty("commentNumber", count(item, "commentNumber") + 1);
        return first ? award(state, user, "comment") : new JsonObject();
    }

    /** The item the request names by isUgc, type and typeId. */
    static JsonObject item(State state, StubServer.Call call) throws StubServer.ApiError {
        JsonObject item = HomeApis.findItem(state, (int) call.num("isUgc", 0), (int) call.num("type", -1), call.num("typeId", -1));
        if (item == null) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "no such item");
        }
        return item;
    }

    private static JsonObject talk(State state, long typeId) throws StubServer.ApiError {
        for (JsonElement e : state.list("talks")) {
            if (e.getAsJsonObject().get("typeId").getAsLong() == typeId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(State.ERR_REFUSED, "no such talk");
    }

    private static List<JsonObject> comments(State state, JsonObject item) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : state.list("comments")) {
            if (key(item).equals(key(e.getAsJsonObject()))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A comment as the viewer sees it: author's face and medals, content as Base64 of UTF-16. */
    private static JsonObject commentOut(State state, JsonObject c, JsonObject viewer) {
        JsonObject out = new JsonObject();
        JsonObject author = StartApis.userItem(state, state.user(State.str(c, "userName")), viewer);
        out.add("commentInfoId", c.get("commentInfoId"));
        out.addProperty("userId", userId(State.str(c, "userName")));
        for (String k : new String[] {"userName", "nickName", "facePicUrl", "coverPicUrl", "personSignature", "medalRespList"}) {
            out.add(k, author.get(k));
        }
        out.addProperty("content", encode(State.str(c, "text")));
        out.add("commentDate", c.get("commentDate"));
        JsonArray supporters = c.getAsJsonArray("supporters");
        out.addProperty("supportNumber", supporters.size());
        out.addProperty("isSupport", viewer != null && contains(supporters, name(viewer)) ? 1 : 0);
        String reply = State.str(c, "replyUserName");
        if (reply != null) {
            out.addProperty("replyUserId", userId(reply));
            out.addProperty("replyNickName", State.str(state.user(reply), "nickName"));
        }
        return out;
    }

    /** The award of a user's first act of a kind, added to their coins and experience. */
    private static JsonObject award(State state, JsonObject user, String kind) {
        JsonObject award = state.seed.getAsJsonObject("awards").getAsJsonObject(kind).deepCopy();
        user.addProperty("coin", user.get("coin").getAsLong() + award.get("awardCoin").getAsLong());
        user.addProperty("experience", user.get("experience").getAsLong() + award.get("experience").getAsLong());
        return award;
    }

    private static String collectDate(State state, JsonObject user, JsonObject item) {
        String date = State.str(item, "modifiedDate");
        for (JsonElement e : state.list("collectDates")) {
            JsonObject d = e.getAsJsonObject();
            if (name(user).equals(State.str(d, "userName")) && key(item).equals(State.str(d, "item"))) {
                date = State.str(d, "date");
            }
        }
        return date;
    }

    static JsonArray page(StubServer.Call call, List<JsonObject> all) {
        int size = (int) call.num("pageSize", 20);
        int from = (int) call.num("pageIndex", 0) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static String key(JsonObject o) {
        return o.get("isUgc").getAsInt() + ":" + o.get("type").getAsInt() + ":" + o.get("typeId").getAsLong();
    }

    private static boolean isUgc(JsonObject item) {
        return item.get("isUgc").getAsInt() == 1;
    }

    private static String name(JsonObject user) {
        return State.str(user, "userName");
    }

    private static long userId(String userName) {
        return Long.parseLong(userName.replaceAll("\\D", ""));
    }

    private static long count(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsLong() : 0;
    }

    private static boolean contains(JsonArray names, String name) {
        for (JsonElement e : names == null ? new JsonArray() : names) {
            if (e.getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Adds name to the object's list unless there already; false when it was. */
    private static boolean addName(JsonObject o, String list, String name) {
        if (!o.has(list)) {
            o.add(list, new JsonArray());
        }
        if (contains(o.getAsJsonArray(list), name)) {
            return false;
        }
        o.getAsJsonArray(list).add(name);
        return true;
    }

    private static boolean removeName(JsonArray names, String name) {
        for (int i = 0; names != null && i < names.size(); i++) {
            if (names.get(i).getAsString().equals(name)) {
                names.remove(i);
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** User text on the wire: Base64 (MIME, as Android's DEFAULT) of its UTF-16 bytes. */
    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_16));
    }

    static String decode(String wire) {
        return wire == null ? "" : new String(Base64.getMimeDecoder().decode(wire), StandardCharsets.UTF_16);
    }
}
