/*
 * Orders UserInfo objects by a ranked role byte, higher rank first, and within one rank by
 * ascending pinyin of the lower-cased user name.
 */
package com.zallania.jalsatec.utils;

import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.jalsatec.entity.UserInfo;

import java.util.Comparator;

public class SortMemberList implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        UserInfo st1 = (UserInfo) o1;
        UserInfo st2 = (UserInfo) o2;
        byte gender1 = st1.getRole();
        byte gender2 = st2.getRole();
        // Role code 2 becomes 100 and code 3 becomes 1 before comparing, so code 2 sorts first.
        if (gender1 == 2)
            gender1 = 100;
        else if (gender1 == 3)
            gender1 = 1;

        if (gender2 == 2)
            gender2 = 100;
        else if (gender2 == 3)
            gender2 = 1;

        // Larger rank sorts first, so roles 4 and 3 become 4 and 1 and role 4 comes first; role 3
        // ranks the same as role 1, and those users fall back to name order.
        if ((gender1 > gender2) ||
                (gender1 == gender2 && PinyinHelper.getPinyin(st1.getUserName().toLowerCase()).compareTo(PinyinHelper.getPinyin(st2.getUserName().toLowerCase())) < 0))
            return -1;
        else if (gender1 == gender2 && PinyinHelper.getPinyin(st1.getUserName().toLowerCase()).compareTo(PinyinHelper.getPinyin(st2.getUserName().toLowerCase())) == 0)
            return 0;
        else
            return 1;
    }
}
