package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for content detail, likes, favorites, follow, votes, comments, share report (issue 7).
 */
public class ContentApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
