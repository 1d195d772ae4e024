package com.dratevik.wildbirds.modules.profile;

/**
 * One uploaded picture: the address the image server gave it.
 */
public class UploadImageResultDO {
    public String url;
}
