package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for posting UGC items and self pictures (issue 12).
 */
public class PostingApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
