/*
 * One user photo: its numeric id and its URL.
 */
package com.dratevik.wildbirds.modules.common.api.user.photo;

import java.io.Serializable;

public class WbMsgPhotoItemDO implements Serializable {

    public long photoId;

    public String photoUrl;
}
