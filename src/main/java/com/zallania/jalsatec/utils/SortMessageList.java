/*
 * Orders MessageEntity objects by message time, oldest first.
 */
package com.zallania.jalsatec.utils;

import com.zallania.jalsatec.entity.MessageEntity;

import java.util.Comparator;

public class SortMessageList implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        MessageEntity st1 = (MessageEntity) o1;
        MessageEntity st2 = (MessageEntity) o2;
        // Explicit > and < checks give -1, 0 or 1 without subtracting the two times.
        if (st1.getMessageTime() > st2.getMessageTime())
            return 1;
        else if (st1.getMessageTime() < st2.getMessageTime())
            return -1;
        else
            return 0;
    }

}
