/*
 * Supplies a request's URL and body (null for GET) and parses the response bytes.
 */
package com.dratevik.wildbirds.core.connector;

public interface IApiHelper {

        Object parseResponse(byte[] ret);

        String getUrl();

        byte[] getBody();
}
