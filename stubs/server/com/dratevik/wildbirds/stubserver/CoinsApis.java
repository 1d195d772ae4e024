package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for check-in, coin mall, tasks, exchanges, rank, upgrade, invite codes (issue 9).
 */
public class CoinsApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
