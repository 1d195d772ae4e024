/*
 * Holds two client settings, a tab bar style and a gold coin mall flag, and updates them from a
 * JSON array of key/value entries read with Gson. Only the keys "tabBarConfig" and "goldCoinMall"
 * are acted on; a value of "0" selects the default style or turns the mall off, and any other
 * value, null included, selects the other option. The getters return the defaults until an entry
 * sets them.
 */
package com.dratevik.wildbirds.modules.config;

import com.google.gson.Gson;
import com.dratevik.wildbirds.modules.config.api.WbMsgConfigDO;
import com.dratevik.wildbirds.utils.StringUtil;

import org.json.JSONArray;

/**
 * 读取客户端配置信息
 */
public class ConfigManager {

    public static final int TAB_STYLE_DEFAULT = 1;
    public static final int TAB_STYLE_ALT = 2;


    private int tabBarStyle = TAB_STYLE_DEFAULT;

    private boolean goldCoinMallEnabled = true;

    /**
     * Entries apply in array order, so a repeated key keeps its last value. An entry that fails to
     * parse stops the loop, but settings from earlier entries stay set.
     */
    public void parseConfig(String data) {
        if (StringUtil.isEmpty(data)) {
            return;
        }

        try {
            JSONArray array = new JSONArray(data);
            int length = array.length();
            WbMsgConfigDO config;
            Gson gson = new Gson();
            for (int i = 0; i < length; i++) {
                config = gson.fromJson(array.getString(i), WbMsgConfigDO.class);
                if ("tabBarConfig".equals(config.key)) {
                    if ("0".equals(config.value)) {
                        tabBarStyle = TAB_STYLE_DEFAULT;
                    } else {
                        tabBarStyle = TAB_STYLE_ALT;
                    }
                } else if ("goldCoinMall".equals(config.key)) {
                    if ("0".equals(config.value)) {
                        goldCoinMallEnabled = false;
                    } else {
                        goldCoinMallEnabled = true;
                    }
                }
            }
        } catch (Throwable e) {
            // 解析错误，不处理
        }

    }




    public int getTabBarStyle() {
        return tabBarStyle;
    }

    public boolean isGoldCoinMallEnabled() {
        return goldCoinMallEnabled;
    }
}
