package com.dratevik.wildbirds.stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Sign-in handlers of the replacement server (stubs/server): password sign-in, SMS code (the server has no
 * SMS: it logs the code and keeps it in {@link #codes}), register, password reset and WeChat sign-in.
 */
public class LoginApis {

    private static final Random RANDOM = new Random();

    static void registerAll(final StubServer server) {
        final State state = server.state;

        server.register("wb_api_login", call -> {
            JsonObject user = state.userByMobile(call.str("mobile"));
            String password = call.str("password");
            if (user == null || password == null || !password.equalsIgnoreCase(State.str(user, "password"))) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "Wrong mobile number or password");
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
            JsonObject user = new JsonObject();
            user.addProperty("userName", "u" + (1000 + state.users.size() + 1));
            user.addProperty("mobile", mobile);
            user.addProperty("password", call.str("password"));
            String nick = call.str("nickName");
            user.addProperty("nickName", nick == null ? "" : nick);
            user.addProperty("areaCode", call.str("areaCode"));
            user.addProperty("registrySource", 1);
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
            state.smsCodes.remove(mobile);
            state.openSession(user);
            return StartApis.loginInfo(state, user);
        });

        server.register("wb_api_retrieve_password", call -> {
            String mobile = call.str("mobile");
            checkCode(state, mobile, call.str("idCode"));
            JsonObject user = state.userByMobile(mobile);
            if (user == null) {
                throw new StubServer.ApiError(State.ERR_REFUSED, "This mobile number is not registered");
            }
            user.addProperty("password", call.str("password"));
            state.smsCodes.remove(mobile);
            state.openSession(user);
            return StartApis.loginInfo(state, user);
        });

        // WeChat sign-in: the WeChat stand-in answers cancel, so this is reached only with an open id.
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
            throw new StubServer.ApiError(State.ERR_REFUSED, "WeChat sign-in failed");
        });
    }

    private static void checkCode(State state, String mobile, String code) throws StubServer.ApiError {
        if (mobile == null || code == null || !code.equals(state.smsCodes.get(mobile))) {
            throw new StubServer.ApiError(State.ERR_REFUSED, "Wrong verification code");
        }
    }
}
