package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Handlers of the replacement server (stubs/server) for apiNames that only the test-entry screen's cases send:
 * the signed-in user's supports and favourites over the shared item catalogue (the supporters and
 * collectors ContentApis keeps), the flash goods on sale now, the user's cash coupon, an order's cargo, the goods topics;
 * and the outside pages some cases fetch from this host ({@link #outside}): a live platform's room lookup and an SMS
 * gateway (sent messages kept in the state's "smsSent").
 */
public class TestEntryApis {

    /** The messages the SMS gateway account has bought. */
    static final int SMS_QUOTA = 100;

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

        // The signed-in user's cash coupon: one whose use window holds the clock, else one out of date; blank for none.
        server.register("wb_api_get_user_cash_coupons", call -> {
            String name = State.str(call.requireUser(), "userName");
            String now = GoodsApis.now();
            JsonObject out = null;
            for (JsonElement e : state.list("cashCoupons")) {
                JsonObject c = e.getAsJsonObject();
                if (name.equals(State.str(c, "userName")) && (out == null || out.get("isValid").getAsInt() == 0)) {
                    out = c.deepCopy();
                    out.remove("userName");
                    out.addProperty("isValid", State.str(c, "useStartDate").compareTo(now) <= 0
                            && now.compareTo(State.str(c, "useEndDate")) <= 0 ? 1 : 0);
                }
            }
            return out;
        });

        // The cargo of the signed-in user's order orderUuid (the orders GoodsApis keeps).
        server.register("wb_api_get_order_cargo_info", call -> {
            String name = State.str(call.requireUser(), "userName");
            for (JsonElement e : state.list("secondOrders")) {
                JsonObject order = e.getAsJsonObject();
                if (name.equals(State.str(order, "userName")) && State.str(order, "secondOrderUuid").equals(call.str("orderUuid"))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("orderUuid", State.str(order, "secondOrderUuid"));
                    out.add("cargoOrder", order.get("cargoOrder"));
                    out.add("expressName", order.get("cargoName"));
                    out.addProperty("expressCode", order.has("expressCode") ? State.str(order, "expressCode") : "");
                    out.addProperty("state", order.has("state") ? order.get("state").getAsInt() : 0);
                    out.addProperty("stateDescription", order.has("stateDescription") ? State.str(order, "stateDescription") : "");
                    out.add("iCargoHistoryRespList", order.get("cargoHistory"));
                    return out;
                }
            }
            throw new StubServer.ApiError(GoodsApis.ERR_NO_ORDER, "No such order");
        });

        // The catalogue's topics, newest first, each with the goods among its members and their prices in fen.
        server.register("wb_api_get_itemtopic_list", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject topic : HomeApis.items(state, item -> item.get("type").getAsInt() == 2)) {
                JsonArray goods = new JsonArray();
                for (JsonElement m : names(topic, "members")) {
                    String[] key = m.getAsString().split(":");
                    JsonObject item = HomeApis.findItem(state, Integer.parseInt(key[0]), Integer.parseInt(key[1]), Long.parseLong(key[2]));
                    if (item != null && (key[1].equals("0") || key[1].equals("6"))) {
                        JsonObject g = new JsonObject();
                        g.add("itemBuyId", item.get("typeId"));
                        g.add("name", item.has("name") ? item.get("name") : item.get("title"));
                        long price = fen(item, "price"), discount = fen(item, "discountPrice");
                        g.addProperty("maxPrice", price);
                        g.addProperty("minPrice", price);
                        g.addProperty("maxDiscountPrice", discount);
                        g.addProperty("minDiscountPrice", discount);
                        g.addProperty("titleMediaInfoUrl", state.imageUrl(State.str(item, item.has("titlePicUrl") ? "titlePicUrl" : "coverPicUrl")));
                        goods.add(g);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("id", topic.get("typeId"));
                o.add("uuid", topic.get("uuid"));
                o.add("title", topic.get("title"));
                o.add("type", topic.get("type"));
                o.addProperty("mediaInfo", state.imageUrl(State.str(topic, "coverPicUrl")));
                o.add("introduction", topic.get("introduction"));
                o.add("htmlUrl", topic.get("htmlUrl"));
                o.add("simpleItmBuyRespList", goods);
                out.add(o);
            }
            return out;
        });
    }

    /**
     * The outside pages the test-entry cases fetch from this host: GET /html5/live?roomId= (the live platform's
     * room: {data:{hls_url, room_name}} of the live room it shows while that room is live, else 404), and the SMS
     * gateway's POST /submitdata/Service.asmx/g_Submit and Sm_GetRemain (XML). False for any other path.
     */
    static boolean outside(StubServer server, HttpExchange ex, String path) throws IOException {
        State state = server.state;
        String body = null;
        if ("/html5/live".equals(path) && "GET".equals(ex.getRequestMethod())) {
            String query = ex.getRequestURI().getRawQuery();
            String roomId = query == null ? null : StubServer.param(query, "roomId");
            synchronized (state) {
                for (JsonElement r : state.list("outsideLiveRooms")) {
                    if (r.getAsJsonObject().get("roomId").getAsString().equals(roomId)) {
                        for (JsonElement e : state.list("lives")) {
                            JsonObject live = e.getAsJsonObject();
                            if (live.get("id").getAsLong() == r.getAsJsonObject().get("liveId").getAsLong() && live.get("status").getAsInt() == 0
                                    && live.has("stream") && live.getAsJsonObject("stream").has("hls")) {
                                JsonObject data = new JsonObject();
                                data.addProperty("hls_url", "http://" + state.host + "/" + State.str(live.getAsJsonObject("stream"), "hls"));
                                data.add("room_name", live.get("title"));
                                JsonObject o = new JsonObject();
                                o.add("data", data);
                                body = o.toString();
                            }
                        }
                    }
                }
            }
        } else if (path.startsWith("/submitdata/Service.asmx/") && "POST".equals(ex.getRequestMethod())) {
            String form = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (state) {
                JsonArray sent = state.list("smsSent");
                if (path.endsWith("/g_Submit")) {
                    String dst = StubServer.param(form, "sdst");
                    String msg = StubServer.param(form, "smsg");
                    String[] mobiles = dst == null ? new String[0] : dst.split(",");
                    int code = msg == null || msg.isEmpty() || mobiles.length == 0 ? 1 : SMS_QUOTA - sent.size() < mobiles.length ? 2 : 0;
                    String msgId = code == 0 ? state.idPrefix + "sms" + (sent.size() + 1) : "";
                    for (int i = 0; code == 0 && i < mobiles.length; i++) {
                        JsonObject m = new JsonObject();
                        m.addProperty("msgId", msgId);
                        m.addProperty("mobile", mobiles[i]);
                        m.addProperty("text", msg);
                        m.addProperty("time", GoodsApis.now());
                        sent.add(m);
                    }
                    body = xml("CSubmitState", "<State>" + code + "</State><MsgID>" + msgId + "</MsgID><MsgState>"
                            + (code == 0 ? "submitted" : code == 1 ? "no receiver or text" : "not enough messages left") + "</MsgState>");
                } else if (path.endsWith("/Sm_GetRemain")) {
                    body = xml("CRemain", "<State>0</State><Remain>" + (SMS_QUOTA - sent.size()) + "</Remain>");
                }
            }
        } else {
            return false;
        }
        StubServer.log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (body == null ? "404" : body));
        StubServer.reply(ex, body == null ? 404 : 200, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String xml(String root, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + " xmlns=\"http://tempuri.org/\">" + inner + "</" + root + ">\n";
    }

    /** A catalogue price in fen: flash goods (type 6) hold fen, the others yuan. */
    private static long fen(JsonObject item, String key) {
        String v = State.str(item, key);
        if (v == null || v.isEmpty()) {
            return 0;
        }
        return item.get("type").getAsInt() == 6 ? Long.parseLong(v) : Math.round(Double.parseDouble(v) * 100);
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
