/*
 * Reads a MIFARE Ultralight tag page by page into a buffer and turns a fixed byte layout into a
 * JSON object with the same shape as NdefParser's output. readTag connects and fills the buffer.
 * It then slices out the first eight bytes as a colon-separated hex id, plus two length-prefixed
 * ASCII fields, and returns {message:[record]}; bytesToHexString only builds that id. The tag is
 * closed in a finally block, and any failure while connected or parsing yields null.
 */
package com.zallania.jalsatec.NFC;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.DebugLog;

public class MifareUltralightReader {
    private static final String TAG = "MifareUltralightTagTester";

    /**
     * Each byte is shifted into 0..255 before formatting, and entries are joined by colons with
     * none after the last, then uppercased. For example, {4, -93} becomes "04:" and then
     * -93+256=163 gives "a3", so the result is "04:A3". Only values below 10 get a leading zero.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuffer builder = new StringBuffer();
        int index = 0;
        byte[] source = bytes;
        int length = bytes.length;

        for(int i = 0; i < length; ++i) {
            int value = source[i];
            if (value < 0) {
                value += 256;
            }

            if (value < 10) {
                if (index == bytes.length - 1) {
                    builder.append("0" + Integer.toHexString(value));
                } else {
                    builder.append("0" + Integer.toHexString(value) + ":");
                }
            } else if (index == bytes.length - 1) {
                builder.append(Integer.toHexString(value));
            } else {
                builder.append(Integer.toHexString(value) + ":");
            }

            ++index;
        }

        return builder.toString().toUpperCase();
    }

    public JSONObject readTag(Tag readObject) {
        MifareUltralight mifareUltralightTag = MifareUltralight.get(readObject);
        JSONObject message = new JSONObject();
        JSONObject record = new JSONObject();

        try {
            mifareUltralightTag.connect();
            String payLoad;
            String payloadType;
            int loopIndex = 0;
            int pagesReaded = 0;
            // Each readPages call returns 16 bytes (four 4-byte pages). The loop stops once the
            // buffer position reaches the tag's maximum transceive length, or at the first failed
            // read. For example, a limit of 253 ends after 16 reads, at position 256.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);

            while(loopIndex < mifareUltralightTag.getMaxTransceiveLength()) {
                try
                {
                    byte[] pageData = mifareUltralightTag.readPages(pagesReaded);
                    pagesReaded += 4;//每次读取几页
                    byteBuffer.put(pageData);
                    Log.i("test","byteBuffer.position="+byteBuffer.position());
                    loopIndex = byteBuffer.position();//循环条件
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Byte 19 sizes the first field, stored as the record type, and byte 20 sizes the
            // second, stored as the data. Bytes are signed, so a value above 127 makes the array
            // size negative, which throws and leads to a null result.
            int dataLength = byteBuffer.get(19);
            int typeLength = byteBuffer.get(20);
            byte[] cardNumberBytes =new byte[8];
            byte[] payLoadTypeBytes = new byte[dataLength];
            byte[] payLoadByte = new byte[typeLength];
            // The id comes from bytes 0 to 7. Reading then restarts at offset 21, where the type
            // bytes begin, and the data bytes follow directly. For example, lengths 1 and 3 take
            // the type from byte 21 and the data from bytes 22 to 24.
            byteBuffer.position(0);
            byteBuffer.get(cardNumberBytes,0,8);
            byteBuffer.position(21);
            byteBuffer.get(payLoadTypeBytes,0,dataLength);
            byteBuffer.get(payLoadByte,0,typeLength);
            payLoad = new String(payLoadByte, Charset.forName("US-ASCII"));
            payloadType = new String(payLoadTypeBytes,Charset.forName("US-ASCII"));
            String tagNumber = bytesToHexString(cardNumberBytes);
            record.put("recordType", payloadType);
            record.put("data", payLoad);
            record.put("id", tagNumber);
            // Empty lang and encoding keep the record keys identical to those NdefParser produces.
            record.put("lang", "");
            record.put("encoding", "");
            JSONArray array = new JSONArray();
            array.put(record);
            message.put("message", array);
            Log.i("test","mifareUltralightTagTester payload = "+payLoad+" payloadType="+payloadType+" MaxTransceiveLength=" + mifareUltralightTag.getMaxTransceiveLength());

            return message;
        } catch (Exception e) {
            DebugLog.log(TAG, TAG + " error=" + e.toString());
        } finally {
            if (mifareUltralightTag != null) {
                try {
                    mifareUltralightTag.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Error closing tag...", closeException);
                }
            }

        }

        // Reached only when an exception was caught above, after the tag has been closed.
        return null;
    }


}
