/*
 * For each group, reads a record list stored in MainActivity.groupPropertyMap under the group id
 * and sets the group's muted flag from attribute 28. Attribute 1 with integer value 2 ends the
 * whole method at once. Any exception while reading a group's bytes is swallowed. That group keeps
 * whatever flag it had reached, and the loop moves on to the next group.
 */
package com.zallania.support;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;

import java.util.List;

import logging.Logger;

public class MuteCommandParser {
    public void processMuteCommands(List<GroupEntity> groupList) {
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                try {
                    GroupEntity group = groupList.get(i);
                    // The key is the id as a string, so id 42 looks up "42".
                    final byte[] midSeg = MainActivity.groupPropertyMap.get(group.getGroupId() + "");
                    if (midSeg != null) {
                        byte[] shortByte = new byte[2];
                        int index = 0;
                        // The first two bytes hold the record count, decoded by
                        // ByteUtil.bytesToShort; a count of zero or less leaves the group
                        // unchanged.
                        System.arraycopy(midSeg, index, shortByte, 0, 2);
                        index = index + 2;
                        int n = ByteUtil.bytesToShort(shortByte, 0);
                        if (n > 0) {
                            // each record: 1-byte attribute, 2-byte length, then the value bytes
                            for (int j = 0; j < n; j++) {
                                final byte[] byteA = new byte[1];
                                System.arraycopy(midSeg, index, byteA, 0, 1);
                                index = index + 1;
                                final byte[] byteL = new byte[2];
                                System.arraycopy(midSeg, index, byteL, 0, 2);
                                index = index + 2;
                                // Example: count 1, then attribute byte 28, length 1 and value
                                // byte 1, mutes the group and leaves index at 6, the end of the
                                // six bytes.
                                int l = ByteUtil.bytesToShort(byteL, 0);
                                // A negative length or one that runs past the array throws, which
                                // the catch for this group absorbs.
                                byte[] byteKL = new byte[l];
                                System.arraycopy(midSeg, index, byteKL, 0, l);
                                index = index + l;
                                // The byte is sign-extended, so values above 127 become negative
                                // and match neither 1 nor 28.
                                int attr = byteA[0];
                                if (attr == 1) {
                                    int noticeId = ByteUtil.bytesToInt(byteKL, 0);
                                    if (noticeId == 2) {
                                        // This returns from the method, so later records and all
                                        // later groups are not processed.
                                        return;
                                    }
                                } else if (attr == 28) {
                                    int mute = byteKL[0];
                                    Logger.log("mlee", "my mute:" + mute);
                                    // Only value 1 mutes; 0 and every other value unmute.
                                    if (mute == 0) {
                                        group.setMuted(false);
                                    } else if (mute == 1) {
                                        group.setMuted(true);
                                    } else {
                                        group.setMuted(false);
                                    }
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                }
            }
        }
    }

    public interface Callback {
        void onComplete();
    }
}
