package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for feedback, push, update and other background calls (issue 14).
 */
public class SettingsApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
