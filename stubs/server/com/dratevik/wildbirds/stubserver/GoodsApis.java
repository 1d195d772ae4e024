/*
 * Serves the category goods, flash-sale, order, payment-start and cargo calls from the shared
 * State lists "categoryGoods", "flashGoods" and "secondOrders". An order from createOrder is
 * appended to "secondOrders", and later calls find it through order(), which matches both its uuid
 * and the signed-in user's name. registerAll must run after any other handler of
 * "wb_api_get_detail" is registered, because it captures that handler once and passes it every
 * request whose type is not 6. Times are kept as "yyyy-MM-dd HH:mm:ss" strings, so
 * String.compareTo orders them as times.
 */
package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Handlers of the replacement server (stubs/server) for goods lists, flash sale, orders, payment, cargo tracking.
 * Flash goods ("flashGoods") are sold as second orders ("secondOrders"), each of one user. No payment channel is
 * reachable from here, so an order is created unpaid and stays so: the status queries answer what the order holds.
 */
public class GoodsApis {

    /** Refusals of the order calls, as PayActivity tells them apart. */
    static final int ERR_NO_GOODS = -3000;
    static final int ERR_NO_ORDER = -3004;
    static final int ERR_ORDER_DONE = -3005;
    static final int ERR_ORDER_EXPIRED = -3006;
    static final int ERR_BOUGHT = -3007;
    static final int ERR_NO_DELIVERY = -3010;
    static final int ERR_SOLD_OUT = -3011;
    static final int ERR_NO_COIN = -3012;
    static final int ERR_LEVEL = -3013;

    private static final Random RANDOM = new Random();

    /** How long an order may wait for its payment. */
    static final long PAY_WINDOW_MS = 30 * 60 * 1000L;

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // Goods of one category ("categoryGoods" links a category to catalogue goods), page by page.
        server.register("wb_api_get_item_list_by_categoryid", call -> {
            long categoryId = call.num("categoryId", -1);
            JsonArray all = new JsonArray();
            for (JsonElement e : state.list("categoryGoods")) {
                JsonObject link = e.getAsJsonObject();
                JsonObject item = HomeApis.findItem(state, 0, 0, link.get("typeId").getAsLong());
                if (link.get("categoryId").getAsLong() == categoryId && item != null) {
                    all.add(HomeApis.itemOut(state, item, call.user));
                }
            }
            return page(all, call);
        });

        // The flash-sale list, page by page, each with the server's current time.
        server.register("wb_api_get_second_item_list", call -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : state.list("flashGoods")) {
                all.add(flashItem(state, e.getAsJsonObject()));
            }
            return page(all, call);
        });

        // The order detail of one flash goods (isUgc 0, type 6).
        server.register("wb_api_push_item_order_detail", call -> {
            JsonObject g = flashGoods(state, call);
            JsonObject item = flashItem(state, g);
            JsonObject out = new JsonObject();
            out.addProperty("type", 6);
            out.addProperty("typeId", g.get("typeId").getAsLong());
            out.addProperty("name", State.str(g, "itemName"));
            out.addProperty("title", State.str(g, "itemTitle"));
            out.addProperty("introduction", State.str(g, "itemIntroduction"));
            for (String key : new String[] {"titlePicUrl", "coverPicUrl", "price", "discountPrice", "needCoin",
                    "needUserLevelSequence", "stock", "saleMode", "shoppingMode", "videoFlag", "htmlUrl", "startDate",
                    "endDate", "currentDate", "postRemark", "serviceRemark"}) {
                out.add(key, item.get(key));
            }
            return out;
        });

        // The content rows of a flash goods (type 6); any other type is the content area's.
        final StubServer.Api contentDetail = server.api("wb_api_get_detail");
        server.register("wb_api_get_detail", call -> {
            if (call.num("type", -1) != 6 && contentDetail != null) {
                return contentDetail.call(call);
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : flashGoods(state, call).getAsJsonArray("contents")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                if (row.has("imageUrl")) {
                    row.addProperty("imageUrl", state.imageUrl(State.str(row, "imageUrl")));
                }
                out.add(row);
            }
            return out;
        });

        server.register("wb_api_wx_create_second_order", call -> {
            JsonObject order = createOrder(server, call, 1);
            String uuid = State.str(order, "secondOrderUuid");
            JsonObject out = new JsonObject();
            out.addProperty("secondOrderUuid", uuid);
            out.addProperty("wxAppId", "wx-stand-in");
            out.addProperty("wxPartnerId", "1000000001");
            out.addProperty("wxPrepayId", "prepay-" + uuid);
            out.addProperty("wxNonceStr", UUID.randomUUID().toString().replace("-", ""));
            out.addProperty("wxTimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            out.addProperty("wxPackage", "Sign=WXPay");
            out.addProperty("wxSign", StubServer.sign(State.str(out, "wxPrepayId") + State.str(out, "wxNonceStr")
                    + State.str(out, "wxTimeStamp")));
            return out;
        });

        server.register("wb_api_alipay_create_second_order", call -> {
            JsonObject order = orderItem(state, createOrder(server, call, 2));
            String uuid = State.str(order, "secondOrderUuid");
            long fee = order.get("totalFee").getAsLong();
            JsonObject out = new JsonObject();
            out.addProperty("secondOrderUuid", uuid);
            out.addProperty("alipayService", "mobile.securitypay.pay");
            out.addProperty("alipayPartner", "2088000000000001");
            out.addProperty("alipaySellerId", "seller@shop.example");
            out.addProperty("alipayOutTradeNo", uuid);
            out.addProperty("alipaySubject", State.str(order, "itemTitle"));
            out.addProperty("alipayBody", State.str(order, "itemIntroduction"));
            out.addProperty("alipayTotalFee", fee);
            out.addProperty("alipayNotifyUrl", "http://" + state.host + "/notify/alipay");
            out.addProperty("alipayPaymentType", "1");
            out.addProperty("alipayInputCharset", "utf-8");
            out.addProperty("alipayItBPay", "30m");
            String strReq = "partner=\"2088000000000001\"&seller_id=\"seller@shop.example\"&out_trade_no=\"" + uuid
                    + "\"&subject=\"" + State.str(order, "itemTitle") + "\"&total_fee=\"" + (fee / 100) + "."
                    + String.format("%02d", fee % 100) + "\"&notify_url=\"" + State.str(out, "alipayNotifyUrl")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            out.addProperty("strReq", strReq);
            out.addProperty("alipaySignType", "RSA");
            out.addProperty("alipaySign", StubServer.sign(strReq));
            return out;
        });

        // What the order holds: no payment channel tells this server of a payment.
        StubServer.Api query = call -> {
            JsonObject order = order(state, call);
            JsonObject out = new JsonObject();
            out.addProperty("secondOrderUuid", State.str(order, "secondOrderUuid"));
            out.addProperty("status", order.get("status").getAsInt());
            out.addProperty("isPayTimeout", payTimeout(order));
            return out;
        };
        server.register("wb_api_wx_query_second_order", query);
        server.register("wb_api_alipay_query_second_order", query);

        // The signed-in user's orders, newest first, page by page.
        server.register("wb_api_get_second_order_list", call -> {
            String userName = State.str(call.requireUser(), "userName");
            JsonArray all = new JsonArray();
            JsonArray orders = state.list("secondOrders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject o = orders.get(i).getAsJsonObject();
                if (userName.equals(State.str(o, "userName"))) {
                    all.add(orderItem(state, o));
                }
            }
            return page(all, call);
        });

        server.register("wb_api_get_second_order_detail", call -> {
            JsonObject order = order(state, call);
            JsonObject out = orderItem(state, order);
            for (String key : new String[] {"remark", "cargoName", "cargoOrder", "cargoDescription", "deliveryId",
                    "deliveryName", "deliveryMobile", "deliveryAddress"}) {
                out.add(key, order.get(key));
            }
            return out;
        });

        server.register("wb_api_del_second_order", call -> {
            state.list("secondOrders").remove(order(state, call));
            return null;
        });

        server.register("wb_api_get_second_order_cargo_info", call -> {
            JsonObject order = order(state, call);
            JsonObject out = new JsonObject();
            out.addProperty("secondOrderUuid", State.str(order, "secondOrderUuid"));
            out.addProperty("cargoOrder", State.str(order, "cargoOrder"));
            out.addProperty("expressName", State.str(order, "cargoName"));
            out.addProperty("expressCode", order.has("expressCode") ? State.str(order, "expressCode") : "");
            out.addProperty("state", order.has("state") ? order.get("state").getAsInt() : 0);
            out.addProperty("stateDescription", order.has("stateDescription") ? State.str(order, "stateDescription") : "");
            out.add("secondCargoHistoryRespList", order.has("cargoHistory") ? order.get("cargoHistory") : new JsonArray());
            return out;
        });
    }

    /** Creates the signed-in user's order for itemId, or takes up the unpaid order secondOrderUuid again. */
    static JsonObject createOrder(StubServer server, StubServer.Call call, int payType) throws StubServer.ApiError {
        State state = server.state;
        JsonObject user = call.requireUser();
        String userName = State.str(user, "userName");
        String again = call.str("secondOrderUuid");
        if (again != null && !again.isEmpty()) {
            JsonObject order = order(state, call);
            if (order.get("status").getAsInt() != 0) {
                throw new StubServer.ApiError(ERR_ORDER_DONE, "The order is paid or closed");
            }
            if (payTimeout(order) == 1) {
                throw new StubServer.ApiError(ERR_ORDER_EXPIRED, "The order has expired");
            }
            order.addProperty("payType", payType);
            return order;
        }
        JsonObject goods = null;
        for (JsonElement e : state.list("flashGoods")) {
            if (e.getAsJsonObject().get("typeId").getAsLong() == call.num("itemId", -1)) {
                goods = e.getAsJsonObject();
            }
        }
        String now = now();
        if (goods == null || now.compareTo(State.str(goods, "startDate")) < 0) {
            throw new StubServer.ApiError(ERR_NO_GOODS, "No such goods on sale");
        }
        if (goods.get("stock").getAsInt() <= 0 || now.compareTo(State.str(goods, "endDate")) > 0) {
            throw new StubServer.ApiError(ERR_SOLD_OUT, "Sold out");
        }
        for (JsonElement e : state.list("secondOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (userName.equals(State.str(o, "userName")) && o.get("itemId").getAsLong() == goods.get("typeId").getAsLong()
                    && o.get("status").getAsInt() == 1) {
                throw new StubServer.ApiError(ERR_BOUGHT, "Bought already");
            }
        }
        // The user's addresses as the address list (profile area) shows them.
        JsonObject address = null;
        StubServer.Api addresses = server.api("wb_api_get_delivery_address_list");
        for (JsonElement e : addresses == null ? new JsonArray() : (JsonArray) addresses.call(call)) {
            if (e.getAsJsonObject().get("id").getAsLong() == call.num("deliveryAddressId", -1)) {
                address = e.getAsJsonObject();
            }
        }
        if (address == null) {
            throw new StubServer.ApiError(ERR_NO_DELIVERY, "No delivery address");
        }
        if (user.get("levelSequence").getAsInt() < goods.get("needUserLevelSequence").getAsInt()) {
            throw new StubServer.ApiError(ERR_LEVEL, "Level too low");
        }
        if (user.get("coin").getAsLong() < goods.get("needCoin").getAsLong()) {
            throw new StubServer.ApiError(ERR_NO_COIN, "Not enough coins");
        }
        JsonObject order = new JsonObject();
        order.addProperty("secondOrderUuid", "SO" + now.replaceAll("[^0-9]", "") + String.format("%06d", RANDOM.nextInt(1000000)));
        order.addProperty("userName", userName);
        order.addProperty("itemId", goods.get("typeId").getAsLong());
        order.addProperty("payType", payType);
        order.addProperty("status", 0);
        order.addProperty("cargoStatus", 0);
        order.addProperty("timeStart", now);
        order.addProperty("timeExpire", format(System.currentTimeMillis() + PAY_WINDOW_MS));
        order.addProperty("timeEnd", "");
        order.addProperty("totalFee", goods.get("discountPrice").getAsLong());
        order.addProperty("coin", goods.get("needCoin").getAsLong());
        String remark = call.str("remark");
        order.addProperty("remark", remark == null ? "" : remark);
        order.addProperty("deliveryId", address.get("id").getAsLong());
        order.addProperty("deliveryName", State.str(address, "deliveryName"));
        order.addProperty("deliveryMobile", State.str(address, "deliveryMobile"));
        order.addProperty("deliveryAddress", State.str(address, "deliveryAddress"));
        order.addProperty("cargoName", "");
        order.addProperty("cargoOrder", "");
        order.addProperty("cargoDescription", "");
        order.add("cargoHistory", new JsonArray());
        state.list("secondOrders").add(order);
        return order;
    }

    /** The flash goods of the request's typeId. */
    static JsonObject flashGoods(State state, StubServer.Call call) throws StubServer.ApiError {
        for (JsonElement e : state.list("flashGoods")) {
            if (e.getAsJsonObject().get("typeId").getAsLong() == call.num("typeId", -1)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(ERR_NO_GOODS, "No such goods");
    }

    /** A flash goods as the lists show it, dated by this server's clock. */
    static JsonObject flashItem(State state, JsonObject g) {
        JsonObject out = g.deepCopy();
        out.remove("contents");
        out.addProperty("type", 6);
        out.addProperty("isUgc", 0);
        out.addProperty("titlePicUrl", state.imageUrl(State.str(g, "titlePicUrl")));
        out.addProperty("coverPicUrl", state.imageUrl(State.str(g, "coverPicUrl")));
        out.addProperty("currentDate", now());
        return out;
    }

    /** The signed-in user's order of the request's secondOrderUuid. */
    static JsonObject order(State state, StubServer.Call call) throws StubServer.ApiError {
        String userName = State.str(call.requireUser(), "userName");
        String uuid = call.str("secondOrderUuid");
        for (JsonElement e : state.list("secondOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (userName.equals(State.str(o, "userName")) && State.str(o, "secondOrderUuid").equals(uuid)) {
                return o;
            }
        }
        throw new StubServer.ApiError(ERR_NO_ORDER, "No such order");
    }

    /** An order as the list shows it, with its goods. */
    static JsonObject orderItem(State state, JsonObject o) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"secondOrderUuid", "itemId", "payType", "status", "cargoStatus", "timeStart",
                "timeExpire", "timeEnd", "totalFee", "coin"}) {
            out.add(key, o.get(key));
        }
        for (JsonElement e : state.list("flashGoods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("typeId").getAsLong() == o.get("itemId").getAsLong()) {
                out.addProperty("itemName", State.str(g, "itemName"));
                out.addProperty("itemTitle", State.str(g, "itemTitle"));
                out.addProperty("itemIntroduction", State.str(g, "itemIntroduction"));
                out.addProperty("titlePicUrl", state.imageUrl(State.str(g, "titlePicUrl")));
                out.addProperty("coverPicUrl", state.imageUrl(State.str(g, "coverPicUrl")));
            }
        }
        out.addProperty("isPayTimeout", payTimeout(o));
        return out;
    }

    /** 1 when an unpaid order's payment window has passed. */
    static int payTimeout(JsonObject order) {
        return order.get("status").getAsInt() == 0 && now().compareTo(State.str(order, "timeExpire")) > 0 ? 1 : 0;
    }

    /** The request's page (pageIndex, pageSize) of all; [] past the end. */
    static JsonArray page(JsonArray all, StubServer.Call call) {
        long size = call.num("pageSize", 20);
        long from = call.num("pageIndex", 0) * size;
        JsonArray out = new JsonArray();
        for (long i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
