package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Handlers of the replacement server (stubs/server) for video labels and lists, video urls, lives.
 * Videos are the catalogue's items of type 4 and 8 ({@link HomeApis}); labels, media and live rooms come from
 * seed-video.json. A live room's stream addresses are answered by plain GET ({@link #stream}), as the rooms'
 * own hosts did.
 */
public class VideoApis {

    /** The parts of a live room that only the server reads. */
    private static final String[] INTERNAL_FIELDS = {"stream", "subscribers"};
    private static final String[] PATH_FIELDS = {"getHlsUrl", "getHlsUrlHD"};

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // The video tab's labels in their order.
        server.register("wb_api_get_slidinglabel_list", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject label : sorted(state.list("videoLabels"))) {
                JsonObject o = new JsonObject();
                o.add("id", label.get("id"));
                o.add("label", label.get("label"));
                out.add(o);
            }
            return out;
        });

        // The videos (plain and 360) carrying one of a label's tags, newest first, paged.
        server.register("wb_api_get_video_list_by_slidinglabel", call -> {
            JsonObject label = byId(state.list("videoLabels"), "id", call.num("id", -1));
            if (label == null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "no such label");
            }
            final List<String> tags = new ArrayList<String>();
            for (JsonElement t : label.getAsJsonArray("tags")) {
                tags.add(t.getAsString());
            }
            return HomeApis.page(call, state, HomeApis.items(state, item -> {
                long type = item.get("type").getAsLong();
                String labels = State.str(item, "itemLabel");
                if ((type != 4 && type != 8) || labels == null) {
                    return false;
                }
                for (String l : labels.split(",")) {
                    if (tags.contains(l)) {
                        return true;
                    }
                }
                return false;
            }));
        });

        // Where a video can be played from.
        server.register("wb_api_get_video_url", call -> {
            JsonObject media = byId(state.list("videoMedia"), "mediaInfoId", call.num("mediaInfoId", -1));
            if (media == null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "no such video");
            }
            JsonObject out = new JsonObject();
            out.addProperty("videoMediaUrl", "http://" + state.host + "/media/" + State.str(media, "file"));
            return out;
        });

        // The live rooms in their order, paged, with whether the caller subscribed each.
        server.register("wb_api_get_livelist", call -> {
            long index = call.num("pageIndex", 0);
            long size = call.num("pageSize", 0);
            if (index < 0 || size <= 0) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "bad page");
            }
            List<JsonObject> all = sorted(state.list("lives"));
            JsonArray out = new JsonArray();
            for (long i = index * size; i < all.size() && i < (index + 1) * size; i++) {
                out.add(liveOut(state, all.get((int) i), call.user));
            }
            return out;
        });

        // A reminder for a room that has not started yet.
        server.register("wb_api_add_subscriber_livelist", call -> {
            JsonObject user = call.requireUser();
            JsonObject live = live(state, call);
            if (live.get("status").getAsInt() != 1) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "only a live that has not started can be subscribed");
            }
            if (!subscribed(live, user)) {
                live.getAsJsonArray("subscribers").add(State.str(user, "userName"));
            }
            return null;
        });

        server.register("wb_api_cancel_subscriber_livelist", call -> {
            JsonObject user = call.requireUser();
            JsonObject live = live(state, call);
            live.getAsJsonArray("subscribers").remove(new com.google.gson.JsonPrimitive(State.str(user, "userName")));
            return null;
        });

        // The caller's subscribed rooms that are still to start (the reminder's list).
        server.register("wb_api_get_subscriber_livelist", call -> {
            JsonObject user = call.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject live : sorted(state.list("lives"))) {
                if (live.get("status").getAsInt() == 1 && subscribed(live, user)) {
                    out.add(liveOut(state, live, user));
                }
            }
            return out;
        });
    }

    /**
     * GET /live/ID/hd|hls|page: a live room's stream address while it is live, as JSON {data:{rtmp_url,rtmp_live}}
     * (hd), {data:{hls_url}} (hls), or a page with the player's video _src (page); 404 when the room has no such
     * stream now.
     */
    static void stream(StubServer server, HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String body = null;
        synchronized (server.state) {
            JsonObject live = parts.length == 4 && parts[2].matches("\\d+")
                    ? byId(server.state.list("lives"), "id", Long.parseLong(parts[2])) : null;
            JsonObject stream = live == null || live.get("status").getAsInt() != 0 ? null : live.getAsJsonObject("stream");
            if (stream != null) {
                String hls = stream.has("hls") ? "http://" + server.state.host + "/" + State.str(stream, "hls") : null;
                if ("hd".equals(parts[3]) && stream.has("rtmpUrl")) {
                    JsonObject data = new JsonObject();
                    data.add("rtmp_url", stream.get("rtmpUrl"));
                    data.add("rtmp_live", stream.get("rtmpLive"));
                    JsonObject o = new JsonObject();
                    o.add("data", data);
                    body = o.toString();
                } else if ("hls".equals(parts[3]) && hls != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("hls_url", hls);
                    JsonObject o = new JsonObject();
                    o.add("data", data);
                    body = o.toString();
                } else if ("page".equals(parts[3]) && hls != null) {
                    body = "<html><body><h1>" + State.str(live, "title") + "</h1><video _src='" + hls
                            + "' controls></video></body></html>";
                }
            }
        }
        StubServer.log("GET " + ex.getRequestURI() + " -> " + (body == null ? "404" : body));
        StubServer.reply(ex, body == null ? 404 : 200, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    /** A live room as the app reads it (WbMsgLiveItemDO), seen by viewer (null when signed out). */
    private static JsonObject liveOut(State state, JsonObject live, JsonObject viewer) {
        JsonObject out = live.deepCopy();
        for (String f : INTERNAL_FIELDS) {
            out.remove(f);
        }
        for (String f : PATH_FIELDS) {
            String path = State.str(live, f);
            out.addProperty(f, path == null || path.isEmpty() ? "" : "http://" + state.host + "/" + path);
        }
        out.addProperty("coverMediaInfoUrl", state.imageUrl(State.str(live, "coverMediaInfoUrl")));
        out.addProperty("isSubscriber", viewer != null && subscribed(live, viewer) ? 1 : 0);
        return out;
    }

    private static JsonObject live(State state, StubServer.Call call) throws StubServer.ApiError {
        JsonObject live = byId(state.list("lives"), "id", call.num("typeId", -1));
        if (live == null) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "no such live");
        }
        return live;
    }

    private static boolean subscribed(JsonObject live, JsonObject user) {
        for (JsonElement e : live.getAsJsonArray("subscribers")) {
            if (e.getAsString().equals(State.str(user, "userName"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject byId(JsonArray list, String key, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> sorted(JsonArray list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> Long.compare(a.get("sequence").getAsLong(), b.get("sequence").getAsLong()));
        return out;
    }
}
