/*
 * Registers the profile handlers, which read and change JSON collections held in the shared State:
 * follows, privateMessages, notifications, userContents, addresses and reports. Handlers for the
 * signed-in user start with call.requireUser, and list handlers cut their results with page().
 * Texts of letters and comments go through encode and decode as Base64 of UTF-16. Listing letters
 * or notifications marks each listed entry read. Adding, deleting or choosing an address keeps a
 * single default among the user's addresses when they have any.
 */
package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Handlers of the replacement server (stubs/server) for user pages, follows, private messages, reports, profile edits, photos, addresses, notifications.
 * Seeded collections: follows, notifications, privateMessages (seed.json; read ones carry "read"), and from
 * seed-profile.json: userContents (WbMsgCommonItemDO of a user; auditFlag 1 passed, else not passed; type 7 KOL
 * items), userPhotos (the user's picture list), introductions, addresses (of a user), areaData, reports.
 */
public class ProfileApis {

    /** Answers the app handles: a nickname taken, a user who can't get letters, a bad ID card number. */
    static final int ERR_NICKNAME_TAKEN = -1206;
    static final int ERR_NO_LETTERS = -1256;
    static final int ERR_BAD_ID_CARD = -1262;

    static void registerAll(final StubServer server) {
        final State state = server.state;

        // Follow / unfollow another user.
        server.register("wb_api_attention", call -> {
            JsonObject me = call.requireUser();
            JsonObject other = otherUser(state, me, call.str("userName"));
            if (findFollow(state, me, other) != null) {
                throw new StubServer.ApiError(-1251, "already followed");
            } else {
                JsonObject f = new JsonObject();
                f.addProperty("from", State.str(me, "userName"));
                f.addProperty("to", State.str(other, "userName"));
                state.list("follows").add(f);
            }
            return null;
        });
        server.register("wb_api_cancel_attention", call -> {
            JsonObject me = call.requireUser();
            JsonObject f = findFollow(state, me, otherUser(state, me, call.str("userName")));
            if (f != null) {
                state.list("follows").remove(f);
            }
            return null;
        });

        // Whom the signed-in user follows / who follows them, newest first.
        server.register("wb_api_get_attention_list", call -> follows(state, call, "from", "to"));
        server.register("wb_api_get_fans_list", call -> follows(state, call, "to", "from"));

        // The letters to the signed-in user, newest first, content Base64 of UTF-16; listing them reads them.
        server.register("wb_api_get_private_message_list", call -> {
            JsonObject me = call.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject m : page(mine(state.list("privateMessages"), me), call)) {
                JsonObject from = state.user(State.str(m, "fromUserName"));
                JsonObject o = new JsonObject();
                if (from != null) {
                    o.addProperty("notifyUserName", State.str(from, "userName"));
                    o.addProperty("notifyNickName", State.str(from, "nickName"));
                    o.addProperty("notifyFacePicUrl", state.imageUrl(State.str(from, "facePicUrl")));
                    o.add("medalRespList", from.get("medalRespList"));
                }
                o.addProperty("notifyUserId", m.get("id").getAsLong());
                o.addProperty("content", encode(State.str(m, "content")));
                o.addProperty("isNotified", m.has("read") ? 1 : 0);
                o.addProperty("createDate", date(m));
                o.addProperty("modifiedDate", date(m));
                m.addProperty("read", true);
                out.add(o);
            }
            return out;
        });

        server.register("wb_api_send_private_message", call -> {
            JsonObject me = call.requireUser();
            JsonObject to = state.user(call.str("userName"));
            if (to == null || to == me) {
                throw new StubServer.ApiError(ERR_NO_LETTERS, "This user can't get letters");
            }
            String text = decode(call.str("content"));
            if (text.trim().isEmpty() || text.length() > 200) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Enter 1 to 200 characters");
            }
            JsonArray all = state.list("privateMessages");
            JsonObject m = new JsonObject();
            m.addProperty("id", nextId(all));
            m.addProperty("toUserName", State.str(to, "userName"));
            m.addProperty("fromUserName", State.str(me, "userName"));
            m.addProperty("content", text);
            m.addProperty("createDate", now());
            all.add(m);
            return null;
        });

        // A report of one user by the signed-in user.
        server.register("wb_api_claim", call -> {
            JsonObject me = call.requireUser();
            JsonObject other = otherUser(state, me, call.str("claimUserName"));
            String reason = call.str("reason");
            if (reason == null || reason.trim().isEmpty()) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Choose a reason");
            }
            JsonObject r = new JsonObject();
            r.addProperty("userName", State.str(me, "userName"));
            r.addProperty("claimUserName", State.str(other, "userName"));
            r.addProperty("reason", reason);
            state.list("reports").add(r);
            return null;
        });

        // Nickname (unique), signature, gender and the birthday the app sends as "age" (yyyyMMdd).
        server.register("wb_api_modify_personal_information", call -> {
            JsonObject me = call.requireUser();
            String nick = call.str("nickName");
            if (nick != null && !nick.trim().isEmpty()) {
                for (JsonObject u : state.users) {
                    if (u != me && nick.equals(State.str(u, "nickName"))) {
                        throw new StubServer.ApiError(ERR_NICKNAME_TAKEN, "This nickname is taken");
                    }
                }
                me.addProperty("nickName", nick);
            }
            if (call.str("personSignature") != null) {
                me.addProperty("personSignature", call.str("personSignature"));
            }
            if (call.data != null && call.data.has("gender")) {
                me.addProperty("gender", call.num("gender", 0));
            }
            if (call.data != null && call.data.has("age")) {
                me.addProperty("age", call.num("age", 0));
            }
            return award(0, 0);
        });

        // Photo wall: pictures uploaded before (urls on this server) are added; one is deleted by id.
        server.register("wb_api_add_user_img", call -> {
            JsonObject me = call.requireUser();
            JsonElement list = call.data == null ? null : call.data.get("ugcItemPictureReqList");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "No pictures");
            }
            JsonArray wall = me.getAsJsonArray("photoWallList");
            long id = 0;
            for (JsonObject u : state.users) {
                for (JsonElement p : u.getAsJsonArray("photoWallList")) {
                    id = Math.max(id, p.getAsJsonObject().get("photoId").getAsLong());
                }
            }
            for (JsonElement e : list.getAsJsonArray()) {
                String url = State.str(e.getAsJsonObject(), "picUrl");
                if (url == null || url.isEmpty()) {
                    throw new StubServer.ApiError(State.ERR_REFUSED, "A picture has no url");
                }
                JsonObject p = new JsonObject();
                p.addProperty("photoId", ++id);
                p.addProperty("photoUrl", url);
                wall.add(p);
            }
            return award(0, 0);
        });
        server.register("wb_api_del_user_img", call -> {
            JsonObject me = call.requireUser();
            long id = call.num("photoId", -1);
            for (Iterator<JsonElement> it = me.getAsJsonArray("photoWallList").iterator(); it.hasNext();) {
                if (it.next().getAsJsonObject().get("photoId").getAsLong() == id) {
                    it.remove();
                    return null;
                }
            }
            throw new StubServer.ApiError(State.ERR_REFUSED, "No such photo");
        });

        // A user's items: passed (3.1.0), not passed (own page only), KOL, pictures; newest first.
        server.register("wb_api_get_ugcitem_by_user", call -> items(state, call, "passed"));
        server.register("wb_api_get_ugcitem_not_pass_by_user", call -> {
            JsonObject me = call.requireUser();
            if (!State.str(me, "userName").equals(call.str("userName"))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Only your own items");
            }
            return items(state, call, "notPassed");
        });
        server.register("wb_api_get_kol_item_list_by_user", call -> items(state, call, "kol"));
        server.register("wb_api_get_ugcitem_photo_by_user", call -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : state.list("userPhotos")) {
                if (e.getAsJsonObject().get("userName").getAsString().equals(call.str("userName"))) {
                    all.add(e);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : page(all, call)) {
                out.add(item(state, o, call.user));
            }
            return out;
        });

        server.register("wb_api_del_ugcitem", call -> {
            JsonObject me = call.requireUser();
            String uuid = call.str("str");
            for (Iterator<JsonElement> it = state.list("userContents").iterator(); it.hasNext();) {
                JsonObject o = it.next().getAsJsonObject();
                if (uuid != null && uuid.equals(State.str(o, "uuid"))) {
                    if (!State.str(me, "userName").equals(State.str(o, "userName"))) {
                        throw new StubServer.ApiError(State.ERR_REFUSED, "Not your item");
                    }
                    it.remove();
                    return null;
                }
            }
            throw new StubServer.ApiError(State.ERR_REFUSED, "No such item");
        });

        // The introduction and time line of a KOL; others have an empty one.
        server.register("wb_api_get_user_introduction", call -> {
            if (state.user(call.str("userName")) == null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "no such user");
            }
            for (JsonElement e : state.list("introductions")) {
                if (call.str("userName").equals(State.str(e.getAsJsonObject(), "userName"))) {
                    return e;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("introduction", "");
            out.add("timeLineList", new JsonArray());
            return out;
        });

        // Delivery addresses of the signed-in user; flag 1 = the default.
        server.register("wb_api_get_delivery_address_list", call -> {
            JsonObject me = call.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject a : addresses(state, me)) {
                JsonObject o = a.deepCopy();
                o.remove("userName");
                o.addProperty("deliveryAddress", areaName(state, a) + State.str(a, "detailAddress"));
                out.add(o);
            }
            return out;
        });
        server.register("wb_api_add_delivery_address", call -> {
            JsonObject me = call.requireUser();
            JsonObject a = new JsonObject();
            a.addProperty("id", nextId(state.list("addresses")));
            a.addProperty("userName", State.str(me, "userName"));
            a.addProperty("flag", addresses(state, me).length == 0 ? 1 : 0);
            fillAddress(state, call, a);
            state.list("addresses").add(a);
            return null;
        });
        server.register("wb_api_modify_delivery_address", call -> {
            JsonObject a = address(state, call);
            fillAddress(state, call, a);
            return null;
        });
        server.register("wb_api_delete_delivery_address", call -> {
            JsonObject a = address(state, call);
            state.list("addresses").remove(a);
            JsonObject[] left = addresses(state, call.user);
            if (a.get("flag").getAsInt() == 1 && left.length > 0) {
                left[0].addProperty("flag", 1);
            }
            return null;
        });
        server.register("wb_api_modify_default_option_for_delivery_address", call -> {
            JsonObject a = address(state, call);
            for (JsonObject o : addresses(state, call.user)) {
                o.addProperty("flag", o == a ? 1 : 0);
            }
            return null;
        });

        // Provinces, cities and districts; blank when the client's cached version is the current one.
        server.register("wb_api_get_area_data", call -> {
            JsonObject area = state.seed.getAsJsonObject("areaData");
            if (State.str(area, "configValue").equals(call.str("configValue"))) {
                return null;
            }
            return area;
        });

        // The notifications of the signed-in user, newest first; listing them reads them. Kinds 1 and 2
        // (comments, replies) carry the text Base64 of UTF-16.
        server.register("wb_api_get_notify_message_list", call -> {
            JsonObject me = call.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject n : page(mine(state.list("notifications"), me), call)) {
                JsonObject from = state.user(State.str(n, "fromUserName"));
                int kind = n.get("type").getAsInt();
                JsonObject o = new JsonObject();
                o.addProperty("notifyMessageLogId", n.get("id").getAsLong());
                o.addProperty("notifyMessageId", kind);
                o.addProperty("notifyMessageName", State.str(n, "name"));
                String content = State.str(n, "content");
                o.addProperty("content", kind == 1 || kind == 2 ? encode(content) : content);
                o.addProperty("userName", State.str(me, "userName"));
                o.addProperty("nickName", State.str(me, "nickName"));
                if (from != null) {
                    o.addProperty("notifyUserName", State.str(from, "userName"));
                    o.addProperty("notifyNickName", State.str(from, "nickName"));
                    o.addProperty("notifyFacePicUrl", state.imageUrl(State.str(from, "facePicUrl")));
                    o.add("medalRespList", from.get("medalRespList"));
                }
                o.addProperty("isUgc", n.has("isUgc") ? n.get("isUgc").getAsInt() : 0);
                o.addProperty("type", n.has("itemType") ? n.get("itemType").getAsInt() : 0);
                o.addProperty("typeId", n.has("typeId") ? n.get("typeId").getAsLong() : 0);
                o.addProperty("isNotified", n.has("read") ? 1 : 0);
                o.addProperty("createDate", date(n));
                o.addProperty("modifiedDate", date(n));
                n.addProperty("read", true);
                out.add(o);
            }
            return out;
        });
    }

    /** The user named, who must exist (else -1240) and not be the signed-in one (else -1246), as ApiErrToast reads. */
    private static JsonObject otherUser(State state, JsonObject me, String name) throws StubServer.ApiError {
        JsonObject other = state.user(name);
        if (other == null || other == me) {
            throw new StubServer.ApiError(other == null ? -1240 : -1246, other == null ? "no such user" : "not yourself");
        }
        return other;
    }

    private static JsonObject findFollow(State state, JsonObject from, JsonObject to) {
        for (JsonElement e : state.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (State.str(from, "userName").equals(State.str(f, "from")) && State.str(to, "userName").equals(State.str(f, "to"))) {
                return f;
            }
        }
        return null;
    }

    private static JsonArray follows(State state, StubServer.Call call, String mineKey, String otherKey) throws StubServer.ApiError {
        JsonObject me = call.requireUser();
        JsonArray users = new JsonArray();
        JsonArray follows = state.list("follows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject f = follows.get(i).getAsJsonObject();
            if (State.str(me, "userName").equals(State.str(f, mineKey))) {
                JsonObject u = state.user(State.str(f, otherKey));
                if (u != null) {
                    users.add(u);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject u : page(users, call)) {
            out.add(StartApis.userItem(state, u, me));
        }
        return out;
    }

    /** The entries addressed to the user, newest first. */
    private static JsonArray mine(JsonArray all, JsonObject me) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (State.str(me, "userName").equals(State.str(all.get(i).getAsJsonObject(), "toUserName"))) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** The page pageIndex of pageSize entries; none past the end. */
    static JsonObject[] page(JsonArray all, StubServer.Call call) {
        int size = (int) call.num("pageSize", 20);
        int from = (int) call.num("pageIndex", 0) * size;
        int to = Math.min(all.size(), from + size);
        JsonObject[] out = new JsonObject[Math.max(0, to - from)];
        for (int i = from; i < to; i++) {
            out[i - from] = all.get(i).getAsJsonObject();
        }
        return out;
    }

    private static JsonArray items(State state, StubServer.Call call, String which) {
        JsonArray all = new JsonArray();
        JsonArray contents = state.list("userContents");
        for (int i = contents.size() - 1; i >= 0; i--) {
            JsonObject o = contents.get(i).getAsJsonObject();
            boolean kol = o.get("type").getAsInt() == 7;
            boolean passed = o.has("auditFlag") && o.get("auditFlag").getAsInt() == 1;
            boolean wanted = "kol".equals(which) ? kol : !kol && ("passed".equals(which) == passed);
            if (wanted && State.str(o, "userName").equals(call.str("userName"))) {
                all.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : page(all, call)) {
            out.add(item(state, o, call.user));
        }
        return out;
    }

    /** An item as a viewer sees it: urls on this server, author, support state. */
    private static JsonObject item(State state, JsonObject o, JsonObject viewer) {
        JsonObject out = o.deepCopy();
        JsonObject author = state.user(State.str(o, "userName"));
        for (String key : new String[] {"coverPicUrl", "titlePicUrl"}) {
            if (o.has(key)) {
                out.addProperty(key, state.imageUrl(State.str(o, key)));
            }
        }
        if (author != null) {
            out.addProperty("author", State.str(author, "nickName"));
            out.addProperty("facePicUrl", state.imageUrl(State.str(author, "facePicUrl")));
            out.add("medalRespList", author.get("medalRespList"));
            out.addProperty("isAttention", StartApis.userItem(state, author, viewer).get("isAttention").getAsInt());
        }
        return out;
    }

    private static JsonObject[] addresses(State state, JsonObject me) {
        java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : state.list("addresses")) {
            if (State.str(me, "userName").equals(State.str(e.getAsJsonObject(), "userName"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out.toArray(new JsonObject[0]);
    }

    /** The signed-in user's address named by the request's id. */
    private static JsonObject address(State state, StubServer.Call call) throws StubServer.ApiError {
        JsonObject me = call.requireUser();
        long id = call.num("id", -1);
        for (JsonObject a : addresses(state, me)) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        throw new StubServer.ApiError(State.ERR_REFUSED, "No such address");
    }

    private static void fillAddress(State state, StubServer.Call call, JsonObject a) throws StubServer.ApiError {
        String name = call.str("deliveryName");
        String mobile = call.str("deliveryMobile");
        String detail = call.str("detailAddress");
        String idCard = call.str("idCard");
        if (name == null || name.trim().isEmpty() || detail == null || detail.trim().isEmpty()
                || mobile == null || !mobile.matches("1\\d{10}")) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "Fill in name, mobile and address");
        }
        if (idCard != null && !idCard.isEmpty() && !validIdCard(idCard)) {
            throw new StubServer.ApiError(ERR_BAD_ID_CARD, "Wrong ID card number");
        }
        JsonObject probe = new JsonObject();
        for (String key : new String[] {"provinceId", "cityId", "areaId"}) {
            probe.addProperty(key, call.str(key));
        }
        if (areaName(state, probe) == null) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "Choose the area");
        }
        for (String key : new String[] {"deliveryName", "deliveryMobile", "idCard", "provinceId", "cityId", "areaId", "detailAddress"}) {
            a.addProperty(key, call.str(key));
        }
    }

    /** "province city district " of an address, or null when the three don't make one area. */
    private static String areaName(State state, JsonObject a) {
        JsonObject area = state.seed.getAsJsonObject("areaData");
        String province = name(area, "hatProvinceRespList", "provinceId", State.str(a, "provinceId"), null, "province");
        String city = name(area, "hatCityRespList", "cityId", State.str(a, "cityId"), State.str(a, "provinceId"), "city");
        String district = name(area, "hatAreaRespList", "areaId", State.str(a, "areaId"), State.str(a, "cityId"), "area");
        return province == null || city == null || district == null ? null : province + " " + city + " " + district + " ";
    }

    private static String name(JsonObject area, String list, String idKey, String id, String father, String nameKey) {
        for (JsonElement e : area.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (State.str(o, idKey).equals(id) && (father == null || father.equals(State.str(o, "father")))) {
                return State.str(o, nameKey);
            }
        }
        return null;
    }

    /** An 18-digit resident ID number with its ISO 7064 check digit, or 15 digits. */
    static boolean validIdCard(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static JsonObject award(long experience, long coin) {
        JsonObject out = new JsonObject();
        out.addProperty("experience", experience);
        out.addProperty("awardCoin", coin);
        return out;
    }

    private static long nextId(JsonArray all) {
        long id = 0;
        for (JsonElement e : all) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
        }
        return id + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String date(JsonObject o) {
        return o.has("createDate") ? State.str(o, "createDate") : now();
    }

    /** The app's text encoding for letters and comments: Base64 of the UTF-16 bytes (with byte order mark). */
    static String encode(String text) {
        return text == null ? "" : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_16));
    }

    static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_16);
    }
}
