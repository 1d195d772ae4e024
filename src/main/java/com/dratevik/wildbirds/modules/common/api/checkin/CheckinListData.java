/*
 * Holds the server date and the flat list of check-in date strings.
 */
package com.dratevik.wildbirds.modules.common.api.checkin;

import java.util.List;

public class CheckinListData {
    // 服务器时间
    public String currentDate;

    // 签到日期
    public List<String> checkinDates;
}
