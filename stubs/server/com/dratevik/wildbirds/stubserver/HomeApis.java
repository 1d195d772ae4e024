package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for home feed, deep-link pages, topics, talk, news (issue 6).
 */
public class HomeApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
