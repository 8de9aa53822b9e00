package com.zallania.jalsatec.utils;

import org.json.JSONObject;

/**
 * When a calendar message is forwarded, its downloaded files go along: the folder
 * <sd>/JalsaTec/<account>/<group>/download/calendar/<calendar_type> is copied to the new group.
 */
public class CalendarFileCopyUtil {

    public static void CalendarFileCopy(String calendarInfos, String fromGroupId, String toGroupId) {
        try {
            String type = new JSONObject(calendarInfos).optString("calendar_type");
            String base = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/";
            new CopyFileUtil().copyFolder(base + fromGroupId + "/download/calendar/" + type,
                    base + toGroupId + "/download/calendar/" + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
