/*
 * One grid entry: local file path, uploaded URL and server photo id.
 */
package com.dratevik.wildbirds.modules.user.photo;

public class PhotoItem {
    public String filePath;
    public String picUrl;
    public long photoId;
}
