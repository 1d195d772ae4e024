/*
 * Registers the sign-in handlers on the server: they find or create a user JsonObject in the
 * shared State, open a session for it and answer with StartApis.loginInfo, or throw ApiError with
 * one of the codes below. Register and password reset accept only the code that the
 * identifying-code handler last stored in state.smsCodes for that mobile, and remove it once used.
 * Here that code is logged rather than sent.
 */
package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Sign-in handlers of the replacement server (stubs/server): password sign-in, SMS code (the server has no
 * SMS: it logs the code and keeps it in State.smsCodes), register, password reset and WeChat sign-in.
 */
public class LoginApis {

    private static final Random RANDOM = new Random();

    /** Refusals the sign-in screens tell apart (their own texts): wrong code, nickname taken, no such user
     *  (login; retrieve), wrong password. */
    static final int ERR_ID_CODE = -1201;
    static final int ERR_NICK_TAKEN = -1206;
    static final int ERR_NO_USER = -1207;
    static final int ERR_PASSWORD = -1208;
    static final int ERR_RETRIEVE_NO_USER = -1217;

    static void registerAll(final StubServer server) {
        final State state = server.state;

        server.register("wb_api_login", call -> {
            JsonObject user = state.userByMobile(call.str("mobile"));
            String password = call.str("password");
            if (user == null) {
                throw new StubServer.ApiError(ERR_NO_USER, "No user with this mobile number");
            }
            if (password == null || !password.equalsIgnoreCase(State.str(user, "password"))) {
                throw new StubServer.ApiError(ERR_PASSWORD, "Wrong mobile number or password");
            }
            state.openSession(user);
            return StartApis.loginInfo(state, user);
        });

        server.register("wb_api_get_identifying_code", call -> {
            String mobile = call.str("mobile");
            if (mobile == null || mobile.isEmpty()) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Enter the mobile number");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            state.smsCodes.put(mobile, code);
            StubServer.log("SMS code for " + mobile + ": " + code);
            return null;
        });

        server.register("wb_api_register", call -> {
            String mobile = call.str("mobile");
            checkCode(state, mobile, call.str("idCode"));
            if (state.userByMobile(mobile) != null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "This mobile number is registered already");
            }
            checkNick(state, call.str("nickName"));
            JsonObject user = newUser(state, call.str("nickName"), 0);
            user.addProperty("mobile", mobile);
            user.addProperty("password", call.str("password"));
            user.addProperty("areaCode", call.str("areaCode"));
            state.smsCodes.remove(mobile);
            state.openSession(user);
            return StartApis.loginInfo(state, user);
        });

        server.register("wb_api_retrieve_password", call -> {
            String mobile = call.str("mobile");
            JsonObject user = state.userByMobile(mobile);
            if (user == null) {
                throw new StubServer.ApiError(ERR_RETRIEVE_NO_USER, "This mobile number is not registered");
            }
            checkCode(state, mobile, call.str("idCode"));
            user.addProperty("password", call.str("password"));
            state.smsCodes.remove(mobile);
            state.openSession(user);
            return StartApis.loginInfo(state, user);
        });

        // WeChat sign-in by open id; an unknown open id signs up (registrySource from the request) under the
        // WeChat nickname, or a default "野鸟" one that the app asks the user to change. The WeChat stand-in
        // answers cancel, so the app's own flow never gets here.
        server.register("wb_api_wx_login", call -> {
            String openId = call.str("wxOpenId");
            if (openId == null || openId.isEmpty()) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "WeChat sign-in failed");
            }
            for (JsonObject u : state.users) {
                if (openId.equals(State.str(u, "wxOpenId"))) {
                    state.openSession(u);
                    return StartApis.loginInfo(state, u);
                }
            }
            String nick = call.str("wxNickName");
            if (nick == null || nick.trim().isEmpty() || nickTaken(state, nick)) {
                nick = "野鸟" + (1000 + state.users.size() + 1);
            }
            JsonObject user = newUser(state, nick, (int) call.num("registrySource", 1));
            user.addProperty("wxOpenId", openId);
            user.addProperty("wxUnionId", call.str("wxUnionId"));
            user.addProperty("wxHeadImgUrl", call.str("wxHeadImgUrl"));
            user.addProperty("gender", call.num("wxSex", 0));
            state.openSession(user);
            return StartApis.loginInfo(state, user);
        });
    }

    /** A new user with the starting level, no coins and no invite code yet, added to the state. */
    private static JsonObject newUser(State state, String nick, int registrySource) {
        JsonObject user = new JsonObject();
        user.addProperty("userName", "u" + (1000 + state.users.size() + 1));
        user.addProperty("nickName", nick == null ? "" : nick);
        user.addProperty("registrySource", registrySource);
        user.addProperty("levelId", 1);
        user.addProperty("levelSequence", 1);
        user.addProperty("levelName", "Egg");
        user.addProperty("coin", 0);
        user.addProperty("experience", 0);
        user.addProperty("inviteCode", 0);
        user.addProperty("isExchangeInviteCode", 1);
        user.addProperty("facePicUrl", "face-default.png");
        user.addProperty("coverPicUrl", "cover-default.png");
        user.add("medalRespList", new com.google.gson.JsonArray());
        user.add("photoWallList", new com.google.gson.JsonArray());
        state.users.add(user);
        return user;
    }

    private static boolean nickTaken(State state, String nick) {
        for (JsonObject u : state.users) {
            if (nick.equals(State.str(u, "nickName"))) {
                return true;
            }
        }
        return false;
    }

    private static void checkNick(State state, String nick) throws StubServer.ApiError {
        if (nick != null && nickTaken(state, nick)) {
            throw new StubServer.ApiError(ERR_NICK_TAKEN, "This nickname is taken");
        }
    }

    private static void checkCode(State state, String mobile, String code) throws StubServer.ApiError {
        if (mobile == null || code == null || !code.equals(state.smsCodes.get(mobile))) {
            throw new StubServer.ApiError(ERR_ID_CODE, "Wrong verification code");
        }
    }
}
