package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for user pages, follows, private messages, reports, profile edits, photos, addresses, notifications (issue 13).
 */
public class ProfileApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
