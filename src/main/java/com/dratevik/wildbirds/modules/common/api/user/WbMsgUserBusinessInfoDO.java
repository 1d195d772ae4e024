/*
 * Response of the user business-info call: two lists of entries, each giving a typeId and a type.
 */
package com.dratevik.wildbirds.modules.common.api.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户基本信息response
 */
public class WbMsgUserBusinessInfoDO implements Serializable{
    public List<Info> supportRespLst;
    public List<Info> collectionRespLst;


    public class Info implements Serializable{
        public long typeId;
        public int type;
    }

}
