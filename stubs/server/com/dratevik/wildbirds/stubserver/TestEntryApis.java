package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Handlers of the replacement server (stubs/server) for apiNames that only the test-entry screen's cases send
 * (issue 15): the signed-in user's supports and favourites over the shared item catalogue (the supporters and
 * collectors ContentApis keeps), and the flash goods on sale now.
 */
public class TestEntryApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // The items the signed-in user supported and collected, as {typeId, type}.
        server.register("wb_api_get_userbusinessInfo", call -> {
            String name = State.str(call.requireUser(), "userName");
            JsonArray supports = new JsonArray();
            JsonArray collections = new JsonArray();
            for (JsonElement e : state.list("items")) {
                JsonObject item = e.getAsJsonObject();
                if (names(item, "supporters").contains(new JsonPrimitive(name))) {
                    supports.add(ref(item));
                }
                if (names(item, "collectors").contains(new JsonPrimitive(name))) {
                    collections.add(ref(item));
                }
            }
            JsonObject out = new JsonObject();
            out.add("supportRespLst", supports);
            out.add("collectionRespLst", collections);
            return out;
        });

        // The first flash goods whose sale window holds the server's clock; blank when none is on sale.
        server.register("wb_api_get_second_item", call -> {
            String now = GoodsApis.now();
            for (JsonElement e : state.list("flashGoods")) {
                JsonObject g = e.getAsJsonObject();
                if (State.str(g, "startDate").compareTo(now) <= 0 && now.compareTo(State.str(g, "endDate")) <= 0) {
                    return GoodsApis.flashItem(state, g);
                }
            }
            return null;
        });
    }

    private static JsonArray names(JsonObject item, String key) {
        return item.has(key) ? item.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject ref(JsonObject item) {
        JsonObject o = new JsonObject();
        o.add("typeId", item.get("typeId"));
        o.add("type", item.get("type"));
        return o;
    }
}
