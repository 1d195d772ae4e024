/*
 * Registers the coin, task, level, mall and invite handlers on one StubServer, and every handler
 * reads and changes the shared State. Users carry coin, experience, levelSequence and invite
 * fields in place, and seeded arrays hold the catalogue, tasks, levels, upgrades and the logs that
 * handlers append to. A handler returns a JSON value or throws StubServer.ApiError with one of the
 * codes below. Task awards all go through taskDone, which logs the task and then pays through pay,
 * so check-in and invites share each task's daily and once-only limits. registerAll rewrites
 * seeded check-ins while registering, before any handler reads them.
 */
package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Handlers of the replacement server (stubs/server) for check-in, coin mall, tasks, exchanges, rank, upgrade, invite codes.
 * Coins and experience live on the user objects; what a user did is kept in the seeded collections
 * checkins [{userName, checkinDate}], taskLog [{userName, taskId, date}] (a task done: see {@link #taskDone}),
 * userExchanges (a user's exchange records); it reads shares [{userName, item "type:typeId"}] (what the share report
 * stored) and addresses [{id, userName}] (the delivery addresses).
 */
public class CoinsApis {

    /**
     * Codes carried by StubServer.ApiError, one per refusal; for example, a second check-in on the
     * same day throws ERR_CHECKED_IN.
     */
    static final int ERR_CHECKED_IN = -1224;
    static final int ERR_UPGRADE_TASKS = -1226;
    static final int ERR_TOP_LEVEL = -1227;
    static final int ERR_EXPERIENCE = -1228;
    static final int ERR_NO_ITEM = -1229;
    static final int ERR_EXCHANGED = -1230;
    static final int ERR_NOT_SHARED = -1231;
    static final int ERR_FINISHED = -1232;
    static final int ERR_STOCK = -1233;
    static final int ERR_COINS = -1234;
    static final int ERR_LEVEL = -1235;
    static final int ERR_NOT_STARTED = -1236;
    static final int ERR_INVITE_USED = -1237;
    static final int ERR_INVITE_INVALID = -1238;
    static final int ERR_INVITE_OWN = -1239;
    static final int ERR_NO_ADDRESS = -1250;

    /**
     * Ids of the seeded tasks that handlers mark done themselves: a check-in pays through task 1,
     * and an accepted invite pays the inviter through task 6. If no task with that id is seeded,
     * taskDone pays zeros.
     */
    static final int TASK_CHECKIN = 1;
    static final int TASK_INVITE = 6;
    /** The type of a coin-mall item in a share report ("0_9_id"). */
    static final int TYPE_EXCHANGE_ITEM = 9;

    /**
     * Both patterns are zero-padded and run from year down, so formatted days and times compare in
     * date order as plain strings. checkinDays and mallItem rely on this, and seeded dates must
     * use the same layouts.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void registerAll(final StubServer server) {
        final State state = server.state;
        // Seeded check-ins are given as days before the server's start.
        for (JsonElement e : state.list("checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("daysAgo")) {
                // daysAgo is removed once converted, so each seeded entry is rewritten only once;
                // for example, daysAgo 2 becomes the yyyy-MM-dd date two days before today.
                c.addProperty("checkinDate", today().minusDays(c.remove("daysAgo").getAsLong()).format(DAY));
            }
        }

        // The signed-in user's check-in days and the server's date.
        server.register("wb_api_get_checkin_list", call -> {
            JsonObject user = call.requireUser();
            JsonArray days = new JsonArray();
            for (String d : checkinDays(state, name(user))) {
                JsonObject o = new JsonObject();
                o.addProperty("checkinDate", d);
                days.add(o);
            }
            JsonObject out = new JsonObject();
            // The date comes from the server's clock, the same today() that wb_api_checkin uses to
            // decide whether today is already taken.
            out.addProperty("currentDate", today().format(DAY));
            out.add("checkinRespList", days);
            return out;
        });

        // One check-in a day, paid with the check-in task's award.
        server.register("wb_api_checkin", call -> {
            JsonObject user = call.requireUser();
            String day = today().format(DAY);
            // Because the check is against a set of date strings, a seeded or earlier entry for
            // today blocks the call before anything is written.
            if (checkinDays(state, name(user)).contains(day)) {
                throw new StubServer.ApiError(ERR_CHECKED_IN, "You have checked in today");
            }
            JsonObject c = new JsonObject();
            c.addProperty("userName", name(user));
            c.addProperty("checkinDate", day);
            state.list("checkins").add(c);
            // The award comes from task 1. If that task is missing, or its daily or once-only
            // limit is already met, the check-in is still recorded but pays zeros.
            JsonObject out = taskDone(state, user, TASK_CHECKIN);
            out.addProperty("checkinDate", day);
            return out;
        });

        // The video of the day, one of the seeded ones in turn.
        server.register("wb_api_get_recommend_daily", call -> {
            JsonArray videos = state.list("dailyVideos");
            if (videos.size() == 0) {
                return null;
            }
            // Picks by day of year; with 3 seeded videos, day 45 gives index 0 and day 46 gives
            // index 1. The deep copy keeps the seeded cover as a path, so it is not turned into a
            // URL a second time on the next call.
            JsonObject v = videos.get(today().getDayOfYear() % videos.size()).getAsJsonObject().deepCopy();
            v.addProperty("videoCoverPicUrl", state.imageUrl(State.str(v, "videoCoverPicUrl")));
            return v;
        });

        // The coin mall's whole catalogue (the app asks for the first page only), as the caller sees it.
        server.register("wb_api_get_exchange_item_list", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : state.list("exchangeItems")) {
                // call.user may be null for a signed-out caller; mallItem then marks nothing as
                // exchanged and marks an item shared only if it needs no share.
                out.add(mallItem(state, e.getAsJsonObject(), call.user));
            }
            return out;
        });

        // Exchange coins for an item: the checks of the coin mall, then coins and stock go down.
        server.register("wb_api_exchange_item", call -> {
            JsonObject user = call.requireUser();
            // A missing exchangeItemId is read as 0, which matches no item unless one is seeded
            // with id 0.
            JsonObject item = byId(state.list("exchangeItems"), "id", call.num("exchangeItemId", 0));
            if (item == null) {
                throw new StubServer.ApiError(ERR_NO_ITEM, "No such item");
            }
            // The flags are worked out on a copy, but coins and stock are changed below on the
            // seeded user and item objects themselves.
            JsonObject seen = mallItem(state, item, user);
            // Only the first refusal is reported, in this order; for example, an ended exchange
            // that is also out of stock answers ERR_FINISHED, not ERR_STOCK.
            if (seen.get("isStart").getAsInt() != 1) {
                throw new StubServer.ApiError(ERR_NOT_STARTED, "The exchange has not started");
            }
            if (seen.get("isFinished").getAsInt() == 1) {
                throw new StubServer.ApiError(ERR_FINISHED, "The exchange has ended");
            }
            // Stock is read from the seeded item, so 0 or less refuses; each successful exchange
            // lowers it by one.
            if (item.get("stock").getAsInt() <= 0) {
                throw new StubServer.ApiError(ERR_STOCK, "Out of stock");
            }
            if (seen.get("isExchanged").getAsInt() == 1) {
                throw new StubServer.ApiError(ERR_EXCHANGED, "Exchanged already");
            }
            if (seen.get("isShared").getAsInt() != 1) {
                throw new StubServer.ApiError(ERR_NOT_SHARED, "Share it first");
            }
            long needCoin = item.get("needCoin").getAsLong();
            if (user.get("coin").getAsLong() < needCoin) {
                throw new StubServer.ApiError(ERR_COINS, "Not enough coins");
            }
            if (user.get("levelSequence").getAsInt() < item.get("needUserLevelSequence").getAsInt()) {
                throw new StubServer.ApiError(ERR_LEVEL, "Level too low");
            }
            // Goods go to one of the user's delivery addresses (addresses [{id, userName, ...}]).
            long addressId = call.num("deliveryAddressId", 0);
            JsonObject address = byId(state.list("addresses"), "id", addressId);
            // Only items whose isCode is not 1 need an address, and that address must belong to
            // the caller. Code items skip this check and record whatever deliveryAddressId was
            // sent, which is 0 when none was sent.
            if (item.get("isCode").getAsInt() != 1 && (address == null || !name(user).equals(State.str(address, "userName")))) {
                throw new StubServer.ApiError(ERR_NO_ADDRESS, "Choose a delivery address");
            }
            user.addProperty("coin", user.get("coin").getAsLong() - needCoin);
            item.addProperty("stock", item.get("stock").getAsInt() - 1);
            item.addProperty("exchangeNumber", (item.has("exchangeNumber") ? item.get("exchangeNumber").getAsLong() : 0) + 1);
            JsonArray records = state.list("userExchanges");
            // A new record id is one past the largest existing id, with a floor of 500, so the
            // first record ever gets 501. Every stored record needs userExchangeItemId for this
            // scan.
            long id = 500;
            for (JsonElement e : records) {
                id = Math.max(id, e.getAsJsonObject().get("userExchangeItemId").getAsLong());
            }
            JsonObject r = new JsonObject();
            r.addProperty("userExchangeItemId", id + 1);
            r.addProperty("userName", name(user));
            r.addProperty("exchangeItemId", item.get("id").getAsLong());
            r.addProperty("consumeCoin", needCoin);
            r.addProperty("exchangeItemName", State.str(item, "name"));
            r.addProperty("exchangeItemPicUrl", State.str(item, "mediaUrl"));
            r.addProperty("deliveryAddressId", addressId);
            // A fresh exchange starts at state 0 with an empty cargoOrder and history; the cargo
            // handler returns these fields as stored.
            r.addProperty("state", 0);
            r.addProperty("cargoOrder", "");
            r.addProperty("stateDescription", "Waiting for shipment");
            r.add("iCargoHistoryRespList", new JsonArray());
            records.add(r);
            return null;
        });

        // The signed-in user's exchanges, newest first, paged.
        server.register("wb_api_get_exchange_item_list_by_user", call -> {
            JsonObject user = call.requireUser();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonElement e : state.list("userExchanges")) {
                if (name(user).equals(State.str(e.getAsJsonObject(), "userName"))) {
                    // Inserting at index 0 reverses the stored append order, so the newest
                    // exchange comes first before paging.
                    mine.add(0, e.getAsJsonObject());
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject r : page(mine, call)) {
                JsonObject o = new JsonObject();
                // Only these fields go into the list; the picture path is turned into a URL rather
                // than copied.
                for (String key : new String[] {"userExchangeItemId", "consumeCoin", "exchangeItemName", "state", "cargoOrder"}) {
                    o.add(key, r.get(key));
                }
                o.addProperty("exchangeItemPicUrl", state.imageUrl(State.str(r, "exchangeItemPicUrl")));
                out.add(o);
            }
            return out;
        });

        // The shipment of one of the signed-in user's exchanges.
        server.register("wb_api_get_exchange_item_cargo_info", call -> {
            JsonObject user = call.requireUser();
            JsonObject r = byId(state.list("userExchanges"), "userExchangeItemId", call.num("userExchangeItemId", 0));
            // A record belonging to another user is refused exactly like a missing one, with
            // State.ERR_REFUSED.
            if (r == null || !name(user).equals(State.str(r, "userName"))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "No such exchange");
            }
            JsonObject out = new JsonObject();
            for (String key : new String[] {"iCargoHistoryRespList", "state", "cargoOrder", "expressName", "expressCode",
                    "stateDescription"}) {
                // expressName and expressCode are copied only when the record has them, and
                // records made by wb_api_exchange_item have neither.
                if (r.has(key)) {
                    out.add(key, r.get(key));
                }
            }
            return out;
        });

        // The tasks with what the signed-in user did of each today.
        server.register("wb_api_get_task_list", call -> {
            JsonObject user = call.requireUser();
            JsonArray out = new JsonArray();
            for (JsonElement e : state.list("tasks")) {
                JsonObject t = task(state, e.getAsJsonObject(), user);
                // task() has already added today's count as completedDaily; doNumber here is the
                // all-time count for the same task and replaces any doNumber in the copy.
                t.addProperty("doNumber", doneCount(state, name(user), t.get("id").getAsInt(), null));
                out.add(t);
            }
            return out;
        });

        // The richest users, as many as asked for (4 when not said).
        server.register("wb_api_get_coin_list", call -> {
            List<JsonObject> users = new ArrayList<JsonObject>(state.users);
            // Sorts a copy of the user list by coin, highest first; users with equal coins keep
            // their order because List.sort is stable.
            users.sort((a, b) -> Long.compare(b.get("coin").getAsLong(), a.get("coin").getAsLong()));
            long size = call.num("pageSize", 0);
            JsonArray out = new JsonArray();
            // A pageSize of 0 or less gives 4; pageSize 10 with 6 users returns all 6. pageIndex
            // is ignored here.
            for (int i = 0; i < users.size() && i < (size > 0 ? size : 4); i++) {
                out.add(StartApis.userItem(state, users.get(i), call.user));
            }
            return out;
        });

        // What the next level gives and the tasks it asks for, with the signed-in user's progress.
        server.register("wb_api_get_upgrade_taskaward_list", call -> {
            JsonObject user = call.requireUser();
            JsonObject upgrade = nextUpgrade(state, user);
            JsonArray awards = new JsonArray();
            JsonArray tasks = new JsonArray();
            // At the last seeded upgrade both lists come back empty, not as an error.
            if (upgrade != null) {
                for (JsonElement e : upgrade.getAsJsonArray("awards")) {
                    JsonObject a = new JsonObject();
                    a.addProperty("iconUpgradeAwardUrl", state.imageUrl(State.str(e.getAsJsonObject(), "icon")));
                    a.addProperty("upgradeAwardName", State.str(e.getAsJsonObject(), "name"));
                    awards.add(a);
                }
                for (JsonObject t : upgradeTasks(state, upgrade, user)) {
                    tasks.add(t);
                }
            }
            JsonObject out = new JsonObject();
            out.add("userLevelUpgradeAwardRelationRespList", awards);
            out.add("taskRespList", tasks);
            return out;
        });

        // Up one level when the experience and the level's tasks are there; the level's award is paid.
        server.register("wb_api_user_upgrade", call -> {
            JsonObject user = call.requireUser();
            // Looks up the next level by sequence, so levelSequence 2 looks for sequence 3. The
            // level supplies the experience needed and the new id and name, while the upgrade
            // entry with the same sequence supplies the tasks and the award.
            JsonObject next = level(state, user.get("levelSequence").getAsInt() + 1);
            if (next == null) {
                throw new StubServer.ApiError(ERR_TOP_LEVEL, "Top level already");
            }
            if (user.get("experience").getAsLong() < next.get("needExperience").getAsLong()) {
                throw new StubServer.ApiError(ERR_EXPERIENCE, "Not enough experience");
            }
            JsonObject upgrade = nextUpgrade(state, user);
            // With no upgrade entry for that sequence, no tasks are checked and zero coins and
            // experience are paid, yet the level still goes up.
            if (upgrade != null) {
                for (JsonObject t : upgradeTasks(state, upgrade, user)) {
                    if (t.get("isCompletedForUpgrade").getAsInt() != 1) {
                        throw new StubServer.ApiError(ERR_UPGRADE_TASKS, "Tasks unfinished");
                    }
                }
            }
            long coin = upgrade == null ? 0 : upgrade.get("awardCoin").getAsLong();
            long experience = upgrade == null ? 0 : upgrade.get("experience").getAsLong();
            user.addProperty("levelId", next.get("id").getAsLong());
            user.addProperty("levelSequence", next.get("sequence").getAsInt());
            user.addProperty("levelName", State.str(next, "name"));
            user.addProperty("coin", user.get("coin").getAsLong() + coin);
            user.addProperty("experience", user.get("experience").getAsLong() + experience);
            JsonObject out = new JsonObject();
            out.addProperty("levelId", next.get("id").getAsLong());
            out.addProperty("sequence", next.get("sequence").getAsInt());
            out.addProperty("awardCoin", coin);
            out.addProperty("experience", experience);
            return out;
        });

        // The signed-in user's invite code, given on first ask.
        server.register("wb_api_get_invitecode", call -> {
            JsonObject user = call.requireUser();
            // A missing or non-positive code is replaced by one past the highest code any user
            // holds, with a floor of 100000; if the largest is 100004, the new code is 100005.
            // Once set, the code is kept.
            if (!user.has("inviteCode") || user.get("inviteCode").getAsLong() <= 0) {
                long code = 100000;
                for (JsonObject u : state.users) {
                    code = Math.max(code, u.has("inviteCode") ? u.get("inviteCode").getAsLong() : 0);
                }
                user.addProperty("inviteCode", code + 1);
            }
            JsonObject out = new JsonObject();
            out.addProperty("inviteCode", user.get("inviteCode").getAsLong());
            return out;
        });

        // A friend's invite code, once per user: both are paid, the friend through the invite task.
        server.register("wb_api_exchange_invitecode", call -> {
            JsonObject user = call.requireUser();
            long code = call.num("inviteCode", 0);
            // isExchangeInviteCode 1 means the user may still redeem a code. It is set to 0 on
            // success, so a second redeem is refused, and a user without the field can never
            // redeem.
            if (!user.has("isExchangeInviteCode") || user.get("isExchangeInviteCode").getAsInt() != 1) {
                throw new StubServer.ApiError(ERR_INVITE_USED, "Invite code exchanged already");
            }
            JsonObject inviter = null;
            for (JsonObject u : state.users) {
                // If several users hold the same code, the last one in state.users wins; a code of
                // 0 or less never matches.
                if (code > 0 && u.has("inviteCode") && u.get("inviteCode").getAsLong() == code) {
                    inviter = u;
                }
            }
            if (inviter == null) {
                throw new StubServer.ApiError(ERR_INVITE_INVALID, "Invalid invite code");
            }
            if (inviter == user) {
                throw new StubServer.ApiError(ERR_INVITE_OWN, "That is your own invite code");
            }
            user.addProperty("isExchangeInviteCode", 0);
            user.addProperty("invitedBy", name(inviter));
            // The inviter is paid through task 6, within its limits and not at all if that task is
            // not seeded. The redeemer is paid the seeded inviteAward, which must exist with both
            // fields.
            taskDone(state, inviter, TASK_INVITE);
            JsonObject award = state.seed.getAsJsonObject("inviteAward");
            return pay(user, award.get("awardCoin").getAsLong(), award.get("experience").getAsLong());
        });
    }

    /**
     * Records that user did a task today and pays its award when the daily limit allows.
     * Returns the award paid {awardCoin, experience} (zeros past the limit).
     */
    public static JsonObject taskDone(State state, JsonObject user, int taskId) {
        JsonObject task = byId(state.list("tasks"), "id", taskId);
        String day = today().format(DAY);
        // Paying needs the task to exist, today's count below execLimitDaily and, for isOnlyOne 1,
        // no earlier log at all. Both counts are taken before this call's log is added, so with a
        // limit of 3 and 3 logs today this call pays zero.
        boolean paid = task != null && doneCount(state, name(user), taskId, day) < task.get("execLimitDaily").getAsInt()
                && !(task.get("isOnlyOne").getAsInt() == 1 && doneCount(state, name(user), taskId, null) > 0);
        JsonObject log = new JsonObject();
        log.addProperty("userName", name(user));
        log.addProperty("taskId", taskId);
        log.addProperty("date", day);
        // The log entry is written even when nothing is paid, so every call still counts towards
        // doneCount and upgrade progress.
        state.list("taskLog").add(log);
        return pay(user, paid ? task.get("awardCoin").getAsLong() : 0, paid ? task.get("experience").getAsLong() : 0);
    }

    private static JsonObject pay(JsonObject user, long coin, long experience) {
        // Adds to the user's coin and experience in place, so both fields must already exist on
        // the user.
        user.addProperty("coin", user.get("coin").getAsLong() + coin);
        user.addProperty("experience", user.get("experience").getAsLong() + experience);
        JsonObject out = new JsonObject();
        out.addProperty("awardCoin", coin);
        out.addProperty("experience", experience);
        return out;
    }

    static LocalDate today() {
        // The day used for check-ins, task logs and the daily video, taken in the JVM's default
        // time zone; mallItem reads the clock on its own.
        return LocalDate.now();
    }

    private static String name(JsonObject user) {
        return State.str(user, "userName");
    }

    private static JsonObject byId(JsonArray list, String key, long id) {
        // A linear scan that returns the first object whose key holds id as a number; objects
        // without the key are skipped, and null means no match.
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject level(State state, int sequence) {
        for (JsonElement e : state.list("levels")) {
            if (e.getAsJsonObject().get("sequence").getAsInt() == sequence) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> page(List<JsonObject> all, StubServer.Call call) {
        // pageIndex counts from 0, so pageSize 20 with pageIndex 1 gives items 20 to 39, and a
        // page past the end is empty. The returned subList is a view of the list passed in.
        int size = (int) call.num("pageSize", 20);
        int from = (int) call.num("pageIndex", 0) * size;
        return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static Set<String> checkinDays(State state, String userName) {
        // A TreeSet keeps the yyyy-MM-dd strings in date order and drops duplicate days.
        Set<String> days = new java.util.TreeSet<String>();
        for (JsonElement e : state.list("checkins")) {
            if (userName.equals(State.str(e.getAsJsonObject(), "userName"))) {
                days.add(State.str(e.getAsJsonObject(), "checkinDate"));
            }
        }
        return days;
    }

    /** Days checked in one after another up to today (or up to yesterday when today is still open). */
    private static int checkinStreak(State state, String userName) {
        Set<String> days = checkinDays(state, userName);
        // Check-ins today, yesterday and three days ago give a streak of 2. Check-ins only
        // yesterday and the day before also give 2, so a day not yet checked in does not break the
        // streak.
        LocalDate d = days.contains(today().format(DAY)) ? today() : today().minusDays(1);
        int n = 0;
        while (days.contains(d.format(DAY))) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    /** How often userName did taskId, on day or ever (day null). */
    private static int doneCount(State state, String userName, int taskId, String day) {
        int n = 0;
        for (JsonElement e : state.list("taskLog")) {
            JsonObject o = e.getAsJsonObject();
            // day is compared as a whole yyyy-MM-dd string, and null counts entries from every
            // day.
            if (userName.equals(State.str(o, "userName")) && o.get("taskId").getAsInt() == taskId
                    && (day == null || day.equals(State.str(o, "date")))) {
                n++;
            }
        }
        return n;
    }

    /** A seeded task as user sees it: icon url, today's count. */
    private static JsonObject task(State state, JsonObject seeded, JsonObject user) {
        // Works on a deep copy so the added URL and counts never reach the seeded task; isValid is
        // always 1 here.
        JsonObject t = seeded.deepCopy();
        t.addProperty("isValid", 1);
        t.addProperty("taskIconUrl", state.imageUrl(State.str(seeded, "taskIconUrl")));
        t.addProperty("completedDaily", doneCount(state, name(user), seeded.get("id").getAsInt(), today().format(DAY)));
        return t;
    }

    private static JsonObject nextUpgrade(State state, JsonObject user) {
        // Upgrades are matched by the sequence of the level they lead to, the same way level()
        // finds levels.
        int next = user.get("levelSequence").getAsInt() + 1;
        for (JsonElement e : state.list("upgrades")) {
            if (e.getAsJsonObject().get("sequence").getAsInt() == next) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The tasks an upgrade asks for, with how much of each user still has to do. */
    private static List<JsonObject> upgradeTasks(State state, JsonObject upgrade, JsonObject user) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : upgrade.getAsJsonArray("tasks")) {
            JsonObject need = e.getAsJsonObject();
            int taskId = need.get("taskId").getAsInt();
            JsonObject seeded = byId(state.list("tasks"), "id", taskId);
            // An entry naming a task that is not seeded is dropped, so wb_api_user_upgrade does
            // not require it.
            if (seeded == null) {
                continue;
            }
            JsonObject t = task(state, seeded, user);
            long unfinished;
            // An entry with continueNumber is measured against the check-in streak, whatever its
            // taskId. Otherwise doNumber is measured against the all-time count of that task, so
            // doNumber 5 with 3 done gives 2 unfinished and isCompletedForUpgrade 0.
            if (need.has("continueNumber")) {
                t.addProperty("continueNumber", need.get("continueNumber").getAsLong());
                unfinished = need.get("continueNumber").getAsLong() - checkinStreak(state, name(user));
            } else {
                t.addProperty("doNumber", need.get("doNumber").getAsLong());
                unfinished = need.get("doNumber").getAsLong() - doneCount(state, name(user), taskId, null);
            }
            // A surplus shows as 0 left, while the completion flag is taken from the unclamped
            // value.
            t.addProperty("unfinishedForUpgrade", Math.max(0, unfinished));
            t.addProperty("isCompletedForUpgrade", unfinished <= 0 ? 1 : 0);
            out.add(t);
        }
        return out;
    }

    /** A catalogue item as user (null when signed out) sees it: started, finished, exchanged, shared. */
    private static JsonObject mallItem(State state, JsonObject item, JsonObject user) {
        JsonObject o = item.deepCopy();
        String now = LocalDateTime.now().format(TIME);
        o.addProperty("mediaUrl", state.imageUrl(State.str(item, "mediaUrl")));
        o.addProperty("detailsUrl", "http://" + state.host + "/web/exchange/" + item.get("id").getAsLong());
        o.addProperty("htmlUrl", "http://" + state.host + "/web/exchange/" + item.get("id").getAsLong() + "/share");
        // Started from exchangeStartDate inclusive, and finished only after exchangeEndDate, both
        // compared as strings in the TIME layout.
        o.addProperty("isStart", now.compareTo(State.str(item, "exchangeStartDate")) >= 0 ? 1 : 0);
        o.addProperty("isFinished", now.compareTo(State.str(item, "exchangeEndDate")) > 0 ? 1 : 0);
        boolean exchanged = false;
        // An item that needs no share counts as shared for everyone, signed in or not.
        boolean shared = item.get("isNeedShared").getAsInt() != 1;
        if (user != null) {
            for (JsonElement e : state.list("userExchanges")) {
                JsonObject r = e.getAsJsonObject();
                // True if any of the user's records names this item, so each user can exchange
                // each item only once.
                exchanged |= name(user).equals(State.str(r, "userName"))
                        && r.get("exchangeItemId").getAsLong() == item.get("id").getAsLong();
            }
            // Shares are matched by the string type:id, so item 12 is 9:12.
            String sharedItem = TYPE_EXCHANGE_ITEM + ":" + item.get("id").getAsLong();
            for (JsonElement e : state.list("shares")) {
                JsonObject s = e.getAsJsonObject();
                shared |= name(user).equals(State.str(s, "userName")) && sharedItem.equals(State.str(s, "item"));
            }
        }
        o.addProperty("isExchanged", exchanged ? 1 : 0);
        o.addProperty("isShared", shared ? 1 : 0);
        return o;
    }
}
