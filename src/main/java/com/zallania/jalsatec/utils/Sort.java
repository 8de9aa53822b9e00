/*
 * Holds two comparators: one orders Option items by ascending count, and the other puts the user's
 * own contact first and then orders contacts by name.
 */
package com.zallania.jalsatec.utils;

import android.annotation.SuppressLint;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.entity.Option;

import java.util.Comparator;

/**
 * @Title: Sort
 * @Package com.zallania.jalsatec.utils
 */
public class Sort {
    //排序
    public static final Comparator<Option> fileSeqComparator = new Comparator<Option>() {
        @SuppressLint("DefaultLocale")
        public int compare(Option arg0, Option arg1) {
            int ret = 0;
            // Uses relational tests instead of subtraction, so extreme counts cannot overflow;
            // counts 3 and 5 give -1, which puts the 3 first.
            ret = arg0.getCount() > arg1.getCount() ? 1 : (arg0.getCount() < arg1.getCount() ? -1 : 0);
            return ret;
        }
    };

    /********************************创建任务选择任务分派列表**********************************************/
    public static Comparator<SchoolContact> taskMAssigneesSort = new Comparator<SchoolContact>() {
        /*
         * int compare(Person o1, Person o2) 返回一个基本类型的整型，
         * 返回负数表示：o1 小于o2，
         * 返回0 表示：o1和o2相等，
         * 返回正数表示：o1大于o2。
         */
        @SuppressLint("DefaultLocale")
        public int compare(SchoolContact o1, SchoolContact o2) {
            //按照按照账号是否为自己排序
            int flag = 0;
            // flag is 1 when only o2 has the user's short number, -1 when only o1 has it, and 0
            // when both or neither do.
            flag = flag + (o2.getShortNum().equals(Constants.shortNum + "") ? 1 : 0) - (o1.getShortNum().equals(Constants.shortNum + "") ? 1 : 0);
            // A positive flag returns 2, which puts o1 after o2. Otherwise names are compared
            // trimmed and lower-cased, with a null name reading as "null", and the method returns
            // 1 or -2. For example, "bob" against " Alice" gives 1.
            if (flag != 0) {
                //自己的账号排在前面
                if (flag > 0)
                    return 2;
                else
                    return -1;
            } else {
                //根据姓名是否为首字母大小写排序,值越小越排在前面
                return ("" + o1.getContactName()).trim().toLowerCase().compareTo(("" + o2.getContactName()).trim().toLowerCase()) == 0 ? 0 : (("" + o1.getContactName()).trim().toLowerCase().compareTo(("" + o2.getContactName()).trim().toLowerCase()) > 0 ? 1 : -2);
            }
        }
    };

}
