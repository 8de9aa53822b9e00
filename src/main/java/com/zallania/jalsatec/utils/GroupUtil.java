/*
 * Extracts a group's member or manager name string from the raw group-info bytes cached in
 * MainActivity.groupInfoMap. The buffer is read as a 2-byte record count, followed by records made
 * of a 1-byte tag, a 2-byte length and that many payload bytes. Later records with the same tag
 * overwrite earlier ones.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import com.zallania.jalsatec.activity.main.MainActivity;

public class GroupUtil {
    /**
     * Returns the member string when type is 0 and the manager string for any other type. Either
     * is empty when the group has no cached bytes or no matching record.
     */
    public static String getManagerAlains(String groupalain,int type){
        String managermentAlain="";
        String memberAlain="";
        // The key is built by string concatenation, so a null groupalain looks up the key "null".
        byte[] recvByte=MainActivity.groupInfoMap.get(""+groupalain);
        if (recvByte!=null && recvByte.length>=2){
            Log.i("AppDebug","NOTICE_GROUP_INFO_GET_RES");
            byte[] temp1=new byte[2];
            System.arraycopy(recvByte, 0, temp1, 0, 2);
            int groupTotal = ByteUtil.bytesToShort(temp1, 0);
            Log.i("AppDebug", "公告组详细信息获取响应 count=" + groupTotal+"len="+recvByte.length);
            if (groupTotal > 0) {
                int offset = 2;
                for (int i = 0; i < groupTotal; i++) {
                    // Parsing stops when fewer than 3 bytes remain, the size of a tag plus a
                    // length header.
                    if (recvByte.length - offset < 3) {
                        break;
                    }
                    byte[] temp2 = new byte[1];
                    byte[] temp3 = new byte[2];
                    System.arraycopy(recvByte, offset, temp2, 0, 1);
                    offset += 1;
                    System.arraycopy(recvByte, offset, temp3, 0, 2);
                    int recordLen = ByteUtil.bytesToShort(temp3, 0);
                    // Rejects lengths that overrun the buffer. With 10 bytes and offset 2, the
                    // payload starts at 5, so at most 10-2-2=6 bytes fit. A length of 7 ends
                    // parsing and keeps whatever was found so far.
                    if (recordLen < 0 || recordLen > recvByte.length - offset - 2) {
                        break;
                    }
                    byte[] temp4 = new byte[recordLen];
                    offset += 2;
                    System.arraycopy(recvByte, offset, temp4, 0, recordLen);
                    offset += recordLen;
                    Log.i("AppDebug","seq="+temp2[0]);
                    switch (temp2[0]) {
                        case 0x01:
                            if (temp4.length >= 4) {
                                int sub_total = ByteUtil
                                        .bytesToInt(temp4, 0);
                                // A first int of 2 in a tag 0x01 record ends the call at once with
                                // an empty string. This happens whatever type asks for, even if a
                                // name was already read.
                                if (sub_total == 2) {
                                    return "";
                                }
                            }
                            break;
                        case 0x06: {
                            if (temp4.length >= 1) {
                                Log.i("RoleDebug", "detail_role:" + temp4[0]);
                            }
                        }
                        break;
                        case 0x09: {
                            memberAlain = new String(temp4).trim();
                            Log.i("AppDebug","memberAlain="+memberAlain);
                        }
                        break;
                        case 0x0B: {
                            managermentAlain = new String(temp4).trim();
                            Log.i("AppDebug","managermentAlain="+managermentAlain);
                        }
                        break;
                        case 0x1B:{
                            String talkAlian=new String(temp4).trim();
                        }
                        break;

                    }
                }
            }
        }
        if (type==0){
            return memberAlain;
        }else{
            return managermentAlain;
        }
    }
}
