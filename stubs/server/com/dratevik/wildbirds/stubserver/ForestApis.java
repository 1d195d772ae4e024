package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for forest tab, categories, geeks, labels, KOLs, search (issue 11).
 */
public class ForestApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
