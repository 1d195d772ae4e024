package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handlers of the replacement server (stubs/server) for forest tab, categories, geeks, labels, KOLs, search.
 * Categories, their labels and the geeks come from seed-forest.json; the items are the shared catalogue
 * (HomeApis: newest first, answered by {@link HomeApis#itemOut}), an item carrying a label when its itemLabel
 * ("a,b,c") names it. Following is ProfileApis' wb_api_attention over state.list("follows").
 */
public class ForestApis {

    static final int MAX_SUGGEST = 10;
    /** The item types a geek's pick opens as a detail. */
    static final List<Long> DETAIL_TYPES = java.util.Arrays.asList(0L, 1L, 5L, 7L);

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // The category grid (by sequence) and the hot labels.
        server.register("wb_api_get_category_list", call -> {
            List<JsonObject> cats = objects(state.list("categories"));
            cats.sort(Comparator.comparingInt(c -> c.get("sequence").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject c : cats) {
                JsonObject o = c.deepCopy();
                o.addProperty("mediaUrl", state.imageUrl(State.str(c, "mediaUrl")));
                out.add(o);
            }
            JsonObject result = new JsonObject();
            result.add("categoryRespList", out);
            result.add("hotLabelRespList", state.list("hotLabels"));
            return result;
        });

        // Recommended geeks (one page of the app's size), and all geeks paged.
        server.register("wb_api_get_geek_recommend_list", call -> geeks(state, call, true));
        server.register("wb_api_get_geek_list", call -> geeks(state, call, false));

        // The sliding labels (tabs) of a category.
        server.register("wb_api_get_slidinglabel_list_by_category", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : labels(state, call.num("typeId", 0))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l.get("id").getAsLong());
                o.addProperty("label", State.str(l, "label"));
                out.add(o);
            }
            return out;
        });

        // The child labels of a category, for the filter.
        server.register("wb_api_get_label_list_category", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : labels(state, call.num("categoryId", 0))) {
                JsonObject o = new JsonObject();
                o.addProperty("label", State.str(l, "label"));
                out.add(o);
            }
            return out;
        });

        // A page of the items carrying one label (by its id) of the category.
        server.register("wb_api_get_category_list_by_category", call -> {
            String label = null;
            for (JsonObject l : labels(state, call.num("categoryId", 0))) {
                if (l.get("id").getAsLong() == call.num("id", 0)) {
                    label = State.str(l, "label");
                }
            }
            final String wanted = label;
            return HomeApis.page(call, state, HomeApis.items(state, it -> wanted != null && labelsOf(it).contains(wanted)));
        });

        // A page of the items carrying every label of labelList ("*" = any): overall (supports and comments),
        // newest (sortFlag 1) or most supported (sortFlag 2) first.
        server.register("wb_api_get_aitem_list_by_label", call -> {
            List<String> wanted = new ArrayList<String>();
            JsonArray labelList = call.data == null ? null : call.data.getAsJsonArray("labelList");
            if (labelList != null) {
                for (JsonElement e : labelList) {
                    if (!"*".equals(e.getAsString())) {
                        wanted.add(e.getAsString());
                    }
                }
            }
            List<JsonObject> found = HomeApis.items(state, it -> labelsOf(it).containsAll(wanted));
            long sort = call.num("sortFlag", 0);
            if (sort == 0) {
                found.sort(Comparator.comparingLong((JsonObject it) -> num(it, "supportNumber") + num(it, "commentNumber")).reversed());
            } else if (sort == 2) {
                found.sort(Comparator.comparingLong((JsonObject it) -> num(it, "supportNumber")).reversed());
            }
            return HomeApis.page(call, state, found);
        });

        // The KOL items.
        server.register("wb_api_get_kol_list", call -> HomeApis.page(call, state, HomeApis.items(state, it -> num(it, "type") == 7)));

        // Items whose title or labels hold the word (any case).
        server.register("wb_api_search", call -> {
            String word = lower(call.str("searchWord"));
            return HomeApis.page(call, state, HomeApis.items(state, it -> !word.isEmpty()
                    && (lower(State.str(it, "title")).contains(word) || lower(State.str(it, "itemLabel")).contains(word))));
        });

        // Up to ten labels, category names and item titles holding what was typed, those starting with it first.
        server.register("wb_api_get_suggest_words", call -> {
            String word = lower(call.str("strWord"));
            Set<String> all = new LinkedHashSet<String>();
            for (JsonObject l : objects(state.list("labels"))) {
                all.add(State.str(l, "label"));
            }
            for (JsonObject c : objects(state.list("categories"))) {
                all.add(State.str(c, "name"));
            }
            for (JsonObject it : objects(state.list("items"))) {
                all.add(State.str(it, "title"));
            }
            List<String> starts = new ArrayList<String>();
            List<String> holds = new ArrayList<String>();
            for (String w : all) {
                if (w == null || word.isEmpty()) {
                    continue;
                }
                if (lower(w).startsWith(word)) {
                    starts.add(w);
                } else if (lower(w).contains(word)) {
                    holds.add(w);
                }
            }
            starts.addAll(holds);
            JsonArray out = new JsonArray();
            for (String w : starts.subList(0, Math.min(MAX_SUGGEST, starts.size()))) {
                out.add(w);
            }
            return out;
        });

        // A page of the items carrying the label.
        server.register("wb_api_search_label", call -> {
            String label = call.str("searchLabel");
            return HomeApis.page(call, state, HomeApis.items(state, it -> labelsOf(it).contains(label)));
        });
    }

    /** The seeded geeks (only the recommended ones when asked) as the viewer sees them, with up to 3 of their items; paged. */
    static JsonArray geeks(State state, StubServer.Call call, boolean recommended) throws StubServer.ApiError {
        long index = call.num("pageIndex", 0);
        long size = call.num("pageSize", 0);
        if (index < 0 || size <= 0) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "bad page");
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject g : objects(state.list("geeks"))) {
            JsonObject user = state.user(State.str(g, "userName"));
            if (user != null && (!recommended || num(g, "recommend") == 1)) {
                all.add(user);
            }
        }
        JsonArray out = new JsonArray();
        for (long i = index * size; i < all.size() && i < (index + 1) * size; i++) {
            JsonObject user = all.get((int) i);
            JsonObject geek = StartApis.userItem(state, user, call.user);
            JsonArray picks = new JsonArray();
            for (JsonObject it : HomeApis.items(state, it -> State.str(user, "userName").equals(State.str(it, "userName"))
                    && DETAIL_TYPES.contains(num(it, "type")))) {
                if (picks.size() < 3) {
                    JsonObject s = new JsonObject();
                    s.addProperty("typeId", num(it, "typeId"));
                    s.addProperty("type", num(it, "type"));
                    s.addProperty("isUgc", num(it, "isUgc"));
                    s.addProperty("mediaUrl", state.imageUrl(State.str(it, "coverPicUrl")));
                    picks.add(s);
                }
            }
            geek.add("itemSimpleRespList", picks);
            out.add(geek);
        }
        return out;
    }

    static List<JsonObject> labels(State state, long categoryId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject l : objects(state.list("labels"))) {
            if (l.get("categoryId").getAsLong() == categoryId) {
                out.add(l);
            }
        }
        return out;
    }

    static Set<String> labelsOf(JsonObject item) {
        Set<String> out = new LinkedHashSet<String>();
        String labels = State.str(item, "itemLabel");
        if (labels != null) {
            for (String l : labels.split(",")) {
                if (!l.trim().isEmpty()) {
                    out.add(l.trim());
                }
            }
        }
        return out;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
