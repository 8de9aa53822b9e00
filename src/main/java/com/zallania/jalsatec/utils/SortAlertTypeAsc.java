/*
 * Orders Alert objects by their reason text, with the mode picked by the shared
 * Constants.mContext. On the two send-message screens, reasons found in MainActivity's top map
 * come first, then those in its secondary map, then the rest by pinyin. Everywhere else, every
 * alert is ordered by pinyin alone.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;

import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.soinm.activity.SonimSendMsgActivity;

import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class SortAlertTypeAsc implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Only the sign of each result matters to a sort; the magnitudes 5, 4, 3 and their
        // negatives carry no extra meaning.
        if (Constants.mContext != null && (Constants.mContext instanceof SendAlertActivity || Constants.mContext instanceof SonimSendMsgActivity)) {
            // Order: types in the top map first, then types in the secondary map, then alphabetical
            Alert st1 = (Alert) o1;
            Alert st2 = (Alert) o2;
            // types in the top map come first
            boolean top1 = MainActivity.topAlertTypes.get(st1.getReason().trim().toLowerCase()) != null;
            boolean top2 = MainActivity.topAlertTypes.get(st2.getReason().trim().toLowerCase()) != null;
            // If only st1 is top this gives 0 - 1 = -1 and st1 sorts first; if only st2 is top it
            // gives 1 and st2 sorts first.
            int topStatus = (top2 ? 1 : 0) - (top1 ? 1 : 0);
            if (topStatus != 0)
                return topStatus > 0 ? 5 : -1;

            // then types in the secondary map
            boolean secondary1 = MainActivity.secondaryAlertTypes.get(st1.getReason().trim().toLowerCase()) != null;
            boolean secondary2 = MainActivity.secondaryAlertTypes.get(st2.getReason().trim().toLowerCase()) != null;
            int secondaryStatus = (secondary2 ? 1 : 0) - (secondary1 ? 1 : 0);
            if (secondaryStatus != 0)
                return secondaryStatus > 0 ? 4 : -2;

            // A - Z
            int cmp = PinyinHelper.getPinyin(st1.getReason()).trim().toLowerCase().compareTo(PinyinHelper.getPinyin(st2.getReason()).trim().toLowerCase());
            if (cmp != 0)
                return cmp > 0 ? 3 : -3;

            return 0;
        } else {
            Alert st1 = (Alert) o1;
            Alert st2 = (Alert) o2;
            int cmp = PinyinHelper.getPinyin(st1.getReason().trim().toLowerCase()).compareTo(PinyinHelper.getPinyin(st2.getReason().toLowerCase().trim()));
            return cmp < 0 ? -1 : (cmp > 0 ? 1 : 0);
        }
    }
}
