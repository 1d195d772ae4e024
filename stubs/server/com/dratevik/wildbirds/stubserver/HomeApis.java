package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handlers of the replacement server (stubs/server) for home feed, deep-link pages, topics, talk, news.
 * The item catalogue ("items" of seed-home.json) is shared with the other areas: {@link #findItem} and
 * {@link #itemOut} are the way to read an item and answer it.
 */
public class HomeApis {

    /** Image fields of an item that hold image names in the catalogue. */
    private static final String[] IMAGE_FIELDS = {"coverPicUrl", "titlePicUrl", "videoCoverPicUrl"};
    /** Catalogue keys that only the server reads. */
    private static final String[] INTERNAL_FIELDS = {"supporters", "collectors", "members"};

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // The mixed feed: every type the recommend list shows, newest first.
        server.register("wb_api_get_recommend_list", call ->
                page(call, state, items(state, item -> isType(item, 0, 1, 2, 3, 4, 5, 6, 8) && !ugcNews(item))));

        // The items of the users the signed-in user follows.
        server.register("wb_api_get_attention_item_list", call -> {
            JsonObject user = call.requireUser();
            List<String> followed = new ArrayList<String>();
            for (JsonElement e : state.list("follows")) {
                JsonObject f = e.getAsJsonObject();
                if (State.str(user, "userName").equals(State.str(f, "from"))) {
                    followed.add(State.str(f, "to"));
                }
            }
            return page(call, state, items(state, item -> isType(item, 0, 1, 2, 3, 4, 8) && !ugcNews(item)
                    && followed.contains(State.str(item, "userName"))));
        });

        server.register("wb_api_get_quickentry_list", call -> pictures(state, "quickEntries", "entryPictureUrl"));

        server.register("wb_api_get_banner_list", call -> pictures(state, "banners", "bannerPictureUrl"));

        // The newest KOL item, or nothing.
        server.register("wb_api_latest_kol", call -> {
            List<JsonObject> kols = items(state, item -> isType(item, 7));
            return kols.isEmpty() ? null : itemOut(state, kols.get(0), call.user);
        });

        // An operator's list: actionParamStr comes url-encoded and names its filter, e.g. label=owl&type=0.
        server.register("wb_api_get_list_by_actionparam", call -> {
            String param = call.str("actionParamStr");
            if (param == null || param.isEmpty()) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "no action param");
            }
            String label = null;
            Integer type = null;
            for (String kv : decode(param).split("&")) {
                int eq = kv.indexOf('=');
                String key = eq > 0 ? kv.substring(0, eq) : kv;
                String value = eq > 0 ? decode(kv.substring(eq + 1)) : "";
                if ("label".equals(key) && !value.isEmpty()) {
                    label = value;
                } else if ("type".equals(key) && value.matches("\\d+")) {
                    type = Integer.valueOf(value);
                } else {
                    throw new StubServer.ApiError(State.ERR_REFUSED, "bad action param " + kv);
                }
            }
            final String wantLabel = label;
            final Integer wantType = type;
            return page(call, state, items(state, item -> isType(item, 0, 1, 2, 3, 4, 5) && !ugcNews(item)
                    && (wantType == null || item.get("type").getAsInt() == wantType)
                    && (wantLabel == null || hasLabel(item, wantLabel))));
        });

        // Topics and the videos shown between them.
        server.register("wb_api_get_topiclist", call -> page(call, state, items(state, item -> isType(item, 2, 4, 8))));

        // The items a topic gathers, in its order.
        server.register("wb_api_topiclist_detail", call -> {
            JsonObject topic = findItem(state, 0, 2, call.num("topicId", -1));
            if (topic == null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "no such topic");
            }
            JsonArray out = new JsonArray();
            if (topic.has("members")) {
                for (JsonElement m : topic.getAsJsonArray("members")) {
                    String[] key = m.getAsString().split(":");
                    JsonObject item = findItem(state, Integer.parseInt(key[0]), Integer.parseInt(key[1]), Long.parseLong(key[2]));
                    if (item != null) {
                        JsonObject o = itemOut(state, item, call.user);
                        if (isType(item, 6)) { // a flash goods' catalogue prices are in fen; the grid shows yuan as the other lists
                            for (String k : new String[] {"price", "discountPrice"}) {
                                o.addProperty(k, java.math.BigDecimal.valueOf(Long.parseLong(State.str(o, k)), 2).toPlainString());
                            }
                        }
                        out.add(o);
                    }
                }
            }
            return out;
        });

        server.register("wb_api_get_talk_topic_list", call -> page(call, state, items(state, item -> isType(item, 5))));

        server.register("wb_api_get_information_list", call ->
                page(call, state, items(state, item -> isType(item, 1) && !ugcNews(item))));
    }

    /** The catalogue item (isUgc, type, typeId), or else the users' content item, or null. */
    public static JsonObject findItem(State state, int isUgc, int type, long typeId) {
        for (String list : new String[] {"items", "userContents"}) {
            for (JsonElement e : state.list(list)) {
                JsonObject item = e.getAsJsonObject();
                if (num(item, "isUgc") == isUgc && num(item, "type") == type && num(item, "typeId") == typeId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * An item as the app reads it (WbMsgCommonItemDO), seen by viewer (null when signed out): image urls on this
     * server, the author's name, face, badges and whether the viewer follows them, the viewer's support and
     * favorite, and the server's clock as currentDate.
     */
    public static JsonObject itemOut(State state, JsonObject item, JsonObject viewer) {
        JsonObject out = item.deepCopy();
        for (String f : INTERNAL_FIELDS) {
            out.remove(f);
        }
        for (String f : IMAGE_FIELDS) {
            String name = State.str(item, f);
            if (name != null && !name.isEmpty() && !name.startsWith("http")) {
                out.addProperty(f, state.imageUrl(name));
            }
        }
        String viewerName = viewer == null ? null : State.str(viewer, "userName");
        JsonObject author = state.user(State.str(item, "userName"));
        if (author != null) {
            JsonObject pub = StartApis.userItem(state, author, viewer);
            out.addProperty("author", State.str(author, "nickName"));
            out.addProperty("facePicUrl", State.str(pub, "facePicUrl"));
            out.addProperty("userCoverPicUrl", State.str(pub, "coverPicUrl"));
            out.addProperty("isOfficial", num(author, "isOfficial"));
            out.add("medalRespList", author.get("medalRespList"));
            out.addProperty("isAttention", num(pub, "isAttention"));
            out.addProperty("fansNumber", num(pub, "fansNumber"));
        }
        out.addProperty("isSupport", contains(item, "supporters", viewerName) ? 1 : 0);
        out.addProperty("isCollected", contains(item, "collectors", viewerName) ? 1 : 0);
        out.addProperty("currentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return out;
    }

    /** The page pageIndex/pageSize of the items, answered for the caller; [] past the end. */
    static JsonArray page(StubServer.Call call, State state, List<JsonObject> items) throws StubServer.ApiError {
        long index = call.num("pageIndex", 0);
        long size = call.num("pageSize", 0);
        if (index < 0 || size <= 0) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "bad page");
        }
        JsonArray out = new JsonArray();
        for (long i = index * size; i < items.size() && i < (index + 1) * size; i++) {
            out.add(itemOut(state, items.get((int) i), call.user));
        }
        return out;
    }

    interface ItemFilter {
        boolean keep(JsonObject item);
    }

    /** The catalogue items that pass, newest first. */
    static List<JsonObject> items(State state, ItemFilter filter) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : state.list("items")) {
            if (filter.keep(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> String.valueOf(State.str(b, "createDate")).compareTo(String.valueOf(State.str(a, "createDate"))));
        return out;
    }

    /** A seeded list in sequence order, its picture names turned into urls. */
    private static JsonArray pictures(State state, String list, String pictureField) {
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement e : state.list(list)) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort((a, b) -> Long.compare(num(a, "sequence"), num(b, "sequence")));
        JsonArray out = new JsonArray();
        for (JsonObject o : sorted) {
            JsonObject copy = o.deepCopy();
            copy.addProperty(pictureField, state.imageUrl(State.str(o, pictureField)));
            out.add(copy);
        }
        return out;
    }

    private static boolean isType(JsonObject item, int... types) {
        long type = num(item, "type");
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** Users' own news posts are not listed as news. */
    private static boolean ugcNews(JsonObject item) {
        return num(item, "isUgc") == 1 && num(item, "type") == 1;
    }

    private static boolean hasLabel(JsonObject item, String label) {
        String labels = State.str(item, "itemLabel");
        return labels != null && java.util.Arrays.asList(labels.split(",")).contains(label);
    }

    private static boolean contains(JsonObject item, String list, String name) {
        if (name == null || !item.has(list)) {
            return false;
        }
        for (JsonElement e : item.getAsJsonArray(list)) {
            if (name.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
