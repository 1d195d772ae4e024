package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Handlers of the replacement server (stubs/server) for posting UGC items and self pictures.
 * A post (wb_api_ugcitem_upload) becomes a UGC item (isUgc 1, type 0, awaiting review: auditFlag 0) in the shared
 * catalogue "items" (HomeApis) and in the poster's "userContents" (ProfileApis), with its content rows in "details"
 * (ContentApis): the text, then each picture measured from the upload the app made before, with its tags.
 * seed-posting.json: activities (self-picture contests, current first) and selfPictures (entries: catalogue items of
 * isUgc 1, type 1 with activityUuid; joined to "items" at start so supports and comments find them). Entries listed
 * are the passed ones (auditFlag 1); a new entry waits for review. Users in "silenced" (seed-content) may not post.
 * Awards are the coin tasks' (CoinsApis.taskDone): 5 a post, 4 a self picture.
 */
public class PostingApis {

    static final int ERR_FORBIDDEN = -6;
    static final int ERR_TOO_FREQUENT = -1272;
    static final int TASK_POST = 5;
    static final int TASK_SELF_PICTURE = 4;
    static final int MAX_PICTURES = 6;
    /** A self picture may follow the user's last one in the same contest after this long. */
    static final long SELF_PICTURE_INTERVAL_MS = 60000;

    static void registerAll(final StubServer server) {
        final State state = server.state;
        for (JsonElement e : state.list("selfPictures")) {
            state.list("items").add(e);
        }

        // A post: title, Base64 UTF-16 text, brand/price/buy site, 1 to 6 pictures uploaded to this server.
        server.register("wb_api_ugcitem_upload", call -> {
            JsonObject user = call.requireUser();
            silenced(state, user);
            String title = call.str("title");
            String text = ProfileApis.decode(call.str("introduction"));
            if (title == null || title.trim().isEmpty() || title.length() > 30 || text.trim().isEmpty()) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Enter a title of up to 30 characters and the text");
            }
            JsonElement pictures = call.data == null ? null : call.data.get("ugcItemPictureReqList");
            if (pictures == null || !pictures.isJsonArray() || pictures.getAsJsonArray().size() == 0
                    || pictures.getAsJsonArray().size() > MAX_PICTURES) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Add 1 to " + MAX_PICTURES + " pictures");
            }
            JsonArray rows = new JsonArray();
            JsonObject textRow = new JsonObject();
            textRow.addProperty("type", 1);
            textRow.addProperty("text", text);
            rows.add(textRow);
            String cover = null;
            for (JsonElement e : pictures.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String name = uploaded(state, State.str(p, "picUrl"));
                int[] size = measure(state.images.get(name));
                JsonObject row = new JsonObject();
                row.addProperty("type", 2);
                row.addProperty("imageUrl", name);
                row.addProperty("width", size[0]);
                row.addProperty("height", size[1]);
                row.addProperty("format", "jpg");
                if (State.str(p, "label") != null) {
                    row.addProperty("label", State.str(p, "label"));
                }
                rows.add(row);
                cover = cover == null ? name : cover;
            }
            long typeId = nextTypeId(state);
            JsonObject item = newItem(state, user, 0, typeId, title, cover);
            item.addProperty("introduction", call.str("introduction"));
            for (String[] k : new String[][] {{"price", "price"}, {"brandName", "ugcBrandName"}, {"buySite", "ugcBuySite"}}) {
                if (call.str(k[0]) != null) {
                    item.addProperty(k[1], call.str(k[0]));
                }
            }
            state.list("items").add(item);
            state.list("userContents").add(item);
            state.seed.getAsJsonObject("details").add("1:0:" + typeId, rows);
            JsonObject out = CoinsApis.taskDone(state, user, TASK_POST);
            out.addProperty("isUgc", 1);
            out.addProperty("type", 0);
            out.addProperty("typeId", typeId);
            return out;
        });

        // The contests, current first.
        server.register("wb_api_get_activity_list", call -> state.list("activities"));

        // The passed entries of a contest: newest first (sortFlag 1) or most supported first; paged.
        server.register("wb_api_self_picture_list", call -> {
            String uuid = activity(state, call.str("activityUuid")).get("uuid").getAsString();
            List<JsonObject> all = entries(state, uuid, null);
            if (call.num("sortFlag", 0) == 1) {
                all.sort((a, b) -> State.str(b, "createDate").compareTo(State.str(a, "createDate")));
            } else {
                all.sort((a, b) -> Long.compare(b.get("supportNumber").getAsLong(), a.get("supportNumber").getAsLong()));
            }
            List<JsonObject> passed = new ArrayList<JsonObject>();
            for (JsonObject o : all) {
                if (o.get("auditFlag").getAsInt() == 1) {
                    passed.add(o);
                }
            }
            return HomeApis.page(call, state, passed);
        });

        // The signed-in user's newest entry in a contest, or blank (none, or signed out).
        server.register("wb_api_get_self_picture_status_by_uuid", call -> {
            String uuid = activity(state, call.str("activityUuid")).get("uuid").getAsString();
            if (call.user == null) {
                return null;
            }
            List<JsonObject> mine = entries(state, uuid, State.str(call.user, "userName"));
            return mine.isEmpty() ? null : HomeApis.itemOut(state, mine.get(mine.size() - 1), call.user);
        });

        // An entry: the picture uploaded before, in a running contest, not within a minute of the user's last one.
        server.register("wb_api_self_picture_upload", call -> {
            JsonObject user = call.requireUser();
            silenced(state, user);
            JsonObject activity = activity(state, call.str("activityUuid"));
            if (activity.get("isDelete").getAsInt() == 1) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "This contest has ended");
            }
            JsonElement pictures = call.data == null ? null : call.data.get("selfPictureReqList");
            if (pictures == null || !pictures.isJsonArray() || pictures.getAsJsonArray().size() != 1) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Send one picture");
            }
            String name = uploaded(state, State.str(pictures.getAsJsonArray().get(0).getAsJsonObject(), "picUrl"));
            String uuid = State.str(activity, "uuid");
            long now = System.currentTimeMillis();
            for (JsonObject o : entries(state, uuid, State.str(user, "userName"))) {
                if (o.has("postedAt") && now - o.get("postedAt").getAsLong() < SELF_PICTURE_INTERVAL_MS) {
                    throw new StubServer.ApiError(ERR_TOO_FREQUENT, "Too many pictures");
                }
            }
            JsonObject entry = newItem(state, user, 1, nextTypeId(state), State.str(user, "nickName"), name);
            entry.addProperty("activityUuid", uuid);
            entry.addProperty("postedAt", now);
            state.list("items").add(entry);
            return CoinsApis.taskDone(state, user, TASK_SELF_PICTURE);
        });
    }

    private static void silenced(State state, JsonObject user) throws StubServer.ApiError {
        for (JsonElement e : state.list("silenced")) {
            if (e.getAsString().equals(State.str(user, "userName"))) {
                throw new StubServer.ApiError(ERR_FORBIDDEN, "you may not post");
            }
        }
    }

    /** The name of an upload stored on this server that the url points at. */
    private static String uploaded(State state, String url) throws StubServer.ApiError {
        String prefix = state.imageUrl("");
        if (url == null || !url.startsWith(prefix) || !state.images.containsKey(url.substring(prefix.length()))) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "A picture was not uploaded");
        }
        return url.substring(prefix.length());
    }

    private static int[] measure(byte[] image) throws StubServer.ApiError {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img != null) {
                return new int[] {img.getWidth(), img.getHeight()};
            }
        } catch (IOException e) {
            // not an image: refused below
        }
        throw new StubServer.ApiError(State.ERR_REFUSED, "A picture is not an image");
    }

    private static JsonObject activity(State state, String uuid) throws StubServer.ApiError {
        for (JsonElement e : state.list("activities")) {
            if (State.str(e.getAsJsonObject(), "uuid").equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(State.ERR_REFUSED, "no such contest");
    }

    /** The entries of a contest (of one user when userName is given), in the order they came. */
    private static List<JsonObject> entries(State state, String uuid, String userName) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : state.list("items")) {
            JsonObject o = e.getAsJsonObject();
            if (uuid.equals(State.str(o, "activityUuid")) && (userName == null || userName.equals(State.str(o, "userName")))) {
                out.add(o);
            }
        }
        return out;
    }

    private static long nextTypeId(State state) {
        long id = 0;
        for (String list : new String[] {"items", "userContents"}) {
            for (JsonElement e : state.list(list)) {
                id = Math.max(id, e.getAsJsonObject().get("typeId").getAsLong());
            }
        }
        return id + 1;
    }

    /** A new UGC catalogue item of the user, awaiting review. */
    private static JsonObject newItem(State state, JsonObject user, int type, long typeId, String title, String cover) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        JsonObject item = new JsonObject();
        item.addProperty("isUgc", 1);
        item.addProperty("type", type);
        item.addProperty("typeId", typeId);
        item.addProperty("uuid", "ugc-" + typeId);
        item.addProperty("userName", State.str(user, "userName"));
        item.addProperty("title", title);
        item.addProperty("name", title);
        item.addProperty("introduction", "");
        item.addProperty("coverPicUrl", cover);
        item.addProperty("titlePicUrl", cover);
        item.addProperty("htmlUrl", "http://www.birds.example/ugc/" + typeId);
        item.addProperty("auditFlag", 0);
        item.addProperty("commentNumber", 0);
        item.addProperty("supportNumber", 0);
        item.add("supporters", new JsonArray());
        item.add("collectors", new JsonArray());
        item.addProperty("createDate", now);
        item.addProperty("modifiedDate", now);
        return item;
    }
}
