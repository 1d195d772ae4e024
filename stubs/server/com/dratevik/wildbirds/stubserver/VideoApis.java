package com.dratevik.wildbirds.stubserver;

/**
 * Handlers of the replacement server (stubs/server) for video labels and lists, video urls, lives (issue 10).
 */
public class VideoApis {

    static void registerAll(final StubServer server) {
        final State state = server.state;
    }
}
