/*
 * Converts an NDEF message into a JSON object holding a "message" array with one entry per record.
 * Each entry carries the record type, the decoded text, the caller's tag number, the language code
 * and the encoding. Every payload is read as an NFC Forum Text record; one that does not fit that
 * layout falls back to a raw decode with empty language and encoding. A JSONException turns the
 * whole result into null.
 */
package com.zallania.jalsatec.NFC;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;

public class NdefParser {
    static final String TAG = "NFCUtils";

    public static JSONObject messageToJson(NdefMessage message, String tagNumber) {
        try {
            JSONObject rootObject = new JSONObject();
            NdefRecord[] records = message.getRecords();
            JSONArray array = new JSONArray();
            for (int i = 0; i < records.length; i++) {
                JSONObject record = new JSONObject();
                NdefRecord ndefRecord = records[i];


                String data = "";
                String languageCode = "";
                String textEncoding = "";

                try {
                    byte[] payload = ndefRecord.getPayload();
                    // The status byte's high bit picks UTF-16 and its low six bits give the
                    // language code length. For example, payload {0x02,'e','n','H','i'} gives
                    // UTF-8, lang "en" and data "Hi".
                    textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
                    int languageCodeLength = payload[0] & 0x3f;
                    languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
                    data = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);

                    DebugLog.log(TAG, "NDEFTagTester textEncoding= " + textEncoding + " languageCode=" + languageCode + " data=" + data);
                } catch (Exception e) {
                    // An empty payload, or a language length running past the payload's end, lands
                    // here; the raw payload is then decoded with the platform default charset.
                    DebugLog.log(TAG, "NDEFTagTester NdefRecord parseerror= " + e.toString());
                    data = new String(ndefRecord.getPayload());
                    e.printStackTrace();
                    textEncoding = "";
                    languageCode = "";
                }

                // Type bytes are also decoded with the default charset, giving "T" for a Text
                // record.
                String payloadType = new String(ndefRecord.getType());
                record.put("recordType", payloadType);
                record.put("data", data);
                // All records share the single tagNumber passed in.
                record.put("id", tagNumber);
                record.put("lang", languageCode);
                record.put("encoding", textEncoding);
                array.put(record);
            }
            rootObject.put("message", array);

            return rootObject;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
