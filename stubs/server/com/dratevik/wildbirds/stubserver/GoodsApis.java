package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for goods lists, flash sale, orders, payment, cargo tracking (issue 8).
 */
public class GoodsApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
