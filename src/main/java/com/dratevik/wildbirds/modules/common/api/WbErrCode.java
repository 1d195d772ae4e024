/*
 * Holds the numeric result codes returned in a response's ret field. Each ERR_n constant equals
 * -n, and RET_OK is 0, the only value WBApiResponse.isSuccess accepts. WBApiResponse reacts to
 * codes 1052, 1101, 1150, 1151, 1152 and 1154, and ApiErrToast gives codes 1240, 1246 and 1251
 * their own messages. The numbering has gaps, for example 1220, 1221, 1255 and 1267.
 */
package com.dratevik.wildbirds.modules.common.api;

/**
 * 业务默认通用错误码注册
 *
 */
public interface WbErrCode {

    public static final int ERR_1234 = -1234;
    public static final int ERR_1235 = -1235;
    public static final int ERR_1236 = -1236;
    public static final int ERR_1237 = -1237;
    public static final int ERR_1238 = -1238;
    public static final int ERR_1239 = -1239;
    /**
     * ApiErrToast shows a message saying the followed user does not exist for this code.
     */
    public static final int ERR_1240 = -1240;
    public static final int ERR_1241 = -1241;
    public static final int ERR_1242 = -1242;
    public static final int ERR_1243 = -1243;
    public static final int ERR_1244 = -1244;
    public static final int ERR_1245 = -1245;
    /**
     * ApiErrToast tells the user they cannot follow themselves for this code.
     */
    public static final int ERR_1246 = -1246;
    public static final int ERR_1247 = -1247;
    public static final int ERR_1248 = -1248;
    public static final int ERR_1249 = -1249;
    public static final int ERR_1250 = -1250;
    /**
     * ApiErrToast reports that the user is already followed, using the success toast style.
     */
    public static final int ERR_1251 = -1251;
    public static final int ERR_1252 = -1252;
    public static final int ERR_1253 = -1253;
    public static final int ERR_1254 = -1254;
    public static final int ERR_1256 = -1256;
    public static final int ERR_1257 = -1257;
    public static final int ERR_1258 = -1258;
    public static final int ERR_1259 = -1259;
    public static final int ERR_1260 = -1260;
    /**
     * This equals -1, the same value WBApiResponse keeps in ret when a reply is empty or cannot be
     * parsed, so ret alone cannot tell the two cases apart.
     */
    public static final int ERR_1 = -1;
    public static final int ERR_2 = -2;
    public static final int ERR_3 = -3;
    public static final int ERR_4 = -4;
    public static final int ERR_5 = -5;
    public static final int ERR_6 = -6;
    public static final int ERR_7 = -7;
    public static final int ERR_8 = -8;
    public static final int ERR_1000 = -1000;
    public static final int ERR_1050 = -1050;
    public static final int ERR_1051 = -1051;
    /**
     * Makes WBApiResponse clear the stored device id.
     */
    public static final int ERR_1052 = -1052;
    public static final int ERR_1100 = -1100;
    /**
     * Like ERR_1150 and ERR_1152, this makes WBApiResponse clear the session id and open the login
     * screen when that is enabled.
     */
    public static final int ERR_1101 = -1101;
    public static final int ERR_1150 = -1150;
    /**
     * Makes WBApiResponse trigger an automatic login through the user-info service.
     */
    public static final int ERR_1151 = -1151;
    public static final int ERR_1152 = -1152;
    public static final int ERR_1153 = -1153;
    /**
     * Makes WBApiResponse log the user out and open the login screen when that is enabled.
     */
    public static final int ERR_1154 = -1154;
    public static final int ERR_1200 = -1200;
    public static final int ERR_1201 = -1201;
    public static final int ERR_1202 = -1202;
    public static final int ERR_1203 = -1203;
    public static final int ERR_1204 = -1204;
    public static final int ERR_1205 = -1205;
    public static final int ERR_1206 = -1206;
    public static final int ERR_1207 = -1207;
    public static final int ERR_1208 = -1208;
    public static final int ERR_1209 = -1209;
    public static final int ERR_1210 = -1210;
    public static final int ERR_1211 = -1211;
    public static final int ERR_1212 = -1212;
    public static final int ERR_1213 = -1213;
    public static final int ERR_1214 = -1214;
    public static final int ERR_1215 = -1215;
    public static final int ERR_1216 = -1216;
    public static final int ERR_1217 = -1217;
    public static final int ERR_1218 = -1218;
    public static final int ERR_1219 = -1219;
    public static final int ERR_1222 = -1222;
    public static final int ERR_1223 = -1223;
    public static final int ERR_1224 = -1224;
    public static final int ERR_1225 = -1225;
    public static final int ERR_1226 = -1226;
    public static final int ERR_1227 = -1227;
    public static final int ERR_1228 = -1228;
    public static final int ERR_1229 = -1229;
    public static final int ERR_1230 = -1230;
    public static final int ERR_1231 = -1231;
    public static final int ERR_1232 = -1232;
    public static final int ERR_1233 = -1233;
    /**
     * Any other ret value counts as a failure, including positive ones.
     */
    public static final int RET_OK = 0;
    public static final int ERR_1261 = -1261;
    public static final int ERR_1262 = -1262;
    public static final int ERR_1263 = -1263;
    public static final int ERR_1264 = -1264;
    public static final int ERR_1265 = -1265;
    public static final int ERR_1266 = -1266;
    public static final int ERR_1268 = -1268;
    public static final int ERR_1269 = -1269;
    public static final int ERR_1270 = -1270;
    public static final int ERR_1271 = -1271;
    public static final int ERR_1272 = -1272;

    public static final int ERR_3000 = -3000;
    public static final int ERR_3001 = -3001;
    public static final int ERR_3002 = -3002;
    public static final int ERR_3003 = -3003;
    public static final int ERR_3004 = -3004;
    public static final int ERR_3005 = -3005;
    public static final int ERR_3006 = -3006;
    public static final int ERR_3007 = -3007;
    public static final int ERR_3008 = -3008;
    public static final int ERR_3009 = -3009;
    public static final int ERR_3010 = -3010;
    public static final int ERR_3011 = -3011;
    public static final int ERR_3012 = -3012;
    public static final int ERR_3013 = -3013;
    public static final int ERR_3014 = -3014;


}
