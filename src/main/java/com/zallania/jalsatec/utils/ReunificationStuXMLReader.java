/*
 * Turns a reunification student list into a list of AlertRecord objects, one per <s> element; the
 * XML comes either from an encrypted file or from a string. Both methods walk the document with a
 * pull parser and carry state across events. The attributes of the latest <reunification> and
 * <building> start tags are copied into every <s> record that follows. Each record is filled on
 * its <s> start tag and appended on its end tag. The AlertRecord setters act as storage slots
 * whose names do not match the data they hold. Parse errors are caught and logged, so callers get
 * a partial list or null instead of an exception.
 */
package com.zallania.jalsatec.utils;

import android.util.Xml;

import com.zallania.jalsatec.entity.AlertRecord;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.file.FileCrypto;

import logging.DebugLog;
import logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Title: ReunificationStuXMLReader
 * @Package com.zallania.jalsatec.utils
 */
public class ReunificationStuXMLReader {

    //解析xml文件成AlertRecord学生列表
    public static List<AlertRecord> xmlpull(File groupReunificationFile, String owner) {

        // These hold context from enclosing elements. They start empty, so an <s> seen before any
        // <building> gets "" as its building name and id.
        String buildingIdsStr = "";
        String buildingNameStr = "";
        // Stays null until the START_DOCUMENT event creates it, so a failure before parsing begins
        // makes the method return null.
        List<AlertRecord> ReunificationRecordList = null;
        AlertRecord ReunificationRecord = null;
        String student_status_seqStr = "";
        String reunification_idstr = "";
        InputStream inputStream = null;
        try {
            DebugLog.log("xiaoming", "reunification xml parse1" );
            XmlPullParser pullParser = Xml.newPullParser();
            // The file is read through FileCrypto's decrypting stream and parsed as UTF-8;
            // setInput is skipped when no stream comes back.
            inputStream = FileCrypto.getDecryptedInputStream(groupReunificationFile);
            if (inputStream != null) {
                pullParser.setInput(inputStream, "UTF-8");
            }
            // A freshly set parser reports START_DOCUMENT, so the first pass of the loop creates
            // the result list before any tag is handled.
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    //开始解析事件
                    case XmlPullParser.START_DOCUMENT: {
                        ReunificationRecordList = new ArrayList<>();
                        break;
                    }
                    //开始解析某个节点
                    case XmlPullParser.START_TAG: {
                        // Values from <reunification> stay in effect for every later <s> until
                        // another <reunification> replaces them. getAttributeValue returns null
                        // for an absent attribute, and that null is carried along too.
                        if (pullParser.getName().equals("reunification")) {
                            student_status_seqStr = pullParser.getAttributeValue(null, "student_status_seq");
                            reunification_idstr = pullParser.getAttributeValue(null, "reunification_id");
                        } else if (pullParser.getName().equals("students")) {

                        } else if (pullParser.getName().equals("building")) {
                            // These values are not cleared when </building> closes, so an <s>
                            // placed after a building element still inherits that building's name
                            // and id.
                            buildingNameStr = pullParser.getAttributeValue(null, "name");
                            buildingIdsStr = pullParser.getAttributeValue(null, "id");
                        } else if (pullParser.getName().equals("s")) {
                            // Worked example: <reunification student_status_seq="7"
                            // reunification_id="R1"><students><building name="B" id="3"><s
                            // id="42"/> yields one record with owner "B", title "3", areaCode "7",
                            // latitude "R1" and contact "42". Any attribute the <s> lacks is set
                            // to null.
                            ReunificationRecord = new AlertRecord();
                            // These locals capture the context strings as they stand at this tag;
                            // later building or reunification tags do not change records already
                            // created.
                            String buildingId = buildingIdsStr;
                            String buildingName = buildingNameStr;
                            String t = student_status_seqStr;
                            ReunificationRecord.setOwner(buildingName);      //students下的owner是building的名字
                            ReunificationRecord.setTitle(buildingId);       //students下的title是building的id
                            ReunificationRecord.setLatitude(reunification_idstr);
                            ReunificationRecord.setAreaCode(t);              //students下的areaCode是student_status_seq
                            // f_n and l_n land in the distance and startIndex slots, so code that
                            // reads these records must take the names from those getters.
                            ReunificationRecord.setContact(pullParser.getAttributeValue(null, "id")); //学生id
                            ReunificationRecord.setDistance(pullParser.getAttributeValue(null, "f_n")); //名
                            ReunificationRecord.setStartIndex(pullParser.getAttributeValue(null, "l_n")); //姓
                            // The remaining short attribute names are copied as they stand, each
                            // into one setter. Changing a name here needs the same change in
                            // xmlpullString, which keeps an identical mapping.
                            ReunificationRecord.setReporter(pullParser.getAttributeValue(null, "comm"));
                            ReunificationRecord.setDistrict(pullParser.getAttributeValue(null, "comm_t"));
                            ReunificationRecord.setName(pullParser.getAttributeValue(null, "comm_u_n"));
                            ReunificationRecord.setCategory(pullParser.getAttributeValue(null, "c_id"));
                            ReunificationRecord.setDescription(pullParser.getAttributeValue(null, "n"));
                            ReunificationRecord.setRemark(pullParser.getAttributeValue(null, "g"));
                            ReunificationRecord.setCity(pullParser.getAttributeValue(null, "st"));
                            ReunificationRecord.setAddress(pullParser.getAttributeValue(null, "g_id")); //groupId
                            ReunificationRecord.setReason(pullParser.getAttributeValue(null, "g_n")); //groupName
                            ReunificationRecord.setExtra(pullParser.getAttributeValue(null, "g_p")); //groupPhone
                            ReunificationRecord.setAlertId(pullParser.getAttributeValue(null, "g_s"));//groupState
                            ReunificationRecord.setGraduationYear(pullParser.getAttributeValue(null, "g_v_t"));
                            ReunificationRecord.setIdentificationExpiring(pullParser.getAttributeValue(null, "i_e"));
                            ReunificationRecord.setIdentificationExpiringName(pullParser.getAttributeValue(null, "i_e_n"));
                            ReunificationRecord.setIdentificationExpiringType(pullParser.getAttributeValue(null, "i_e_t"));
                            ReunificationRecord.setIdentificationCode(pullParser.getAttributeValue(null, "i_c"));
                            ReunificationRecord.setKindId(pullParser.getAttributeValue(null, "k_i"));
                            ReunificationRecord.setKindName(pullParser.getAttributeValue(null, "k_n"));
                            ReunificationRecord.setKindJoinTime(pullParser.getAttributeValue(null, "k_j_t"));
                            ReunificationRecord.setRsId(pullParser.getAttributeValue(null, "r_s_i"));
                            ReunificationRecord.setRsName(pullParser.getAttributeValue(null, "r_s_n"));
                            ReunificationRecord.setRt(pullParser.getAttributeValue(null, "r_t"));
                            ReunificationRecord.setMoId(pullParser.getAttributeValue(null, "m_o_i"));
                            ReunificationRecord.setMoName(pullParser.getAttributeValue(null, "m_o_n"));
                            ReunificationRecord.setMt(pullParser.getAttributeValue(null, "m_t"));
                            ReunificationRecord.setMc(pullParser.getAttributeValue(null, "m_c"));
                            ReunificationRecord.setGcId(pullParser.getAttributeValue(null, "g_c_id"));
                            ReunificationRecord.setGcName(pullParser.getAttributeValue(null, "g_c_n"));
                            ReunificationRecord.setGgId(pullParser.getAttributeValue(null, "g_g_id"));
                            ReunificationRecord.setGgName(pullParser.getAttributeValue(null, "g_g_n"));
                            ReunificationRecord.setAec(pullParser.getAttributeValue(null, "a_e_c"));
                            ReunificationRecord.setMs(pullParser.getAttributeValue(null, "m_s"));
                            ReunificationRecord.setHeadIconState(pullParser.getAttributeValue(null, "head_icon_state"));
                            // Every record gets the caller's owner argument, so it is the same
                            // value for the whole document.
                            ReunificationRecord.setOwnerGroupId(owner);    //保存该学生所属群组Id
                        }
                        break;
                    }
                    //完成解析某个节点
                    case XmlPullParser.END_TAG: {
                        // A record is appended only on its matching end tag; a self-closing <s/>
                        // still produces START_TAG and then END_TAG, so it is added as well.
                        if (pullParser.getName().equals("s")) {
                            ReunificationRecordList.add(ReunificationRecord);
                            // Clearing the reference makes sure each record object is added once;
                            // the next <s> start creates a fresh one.
                            ReunificationRecord = null;
                        }
                        break;
                    }
                }
                // Events other than the start of the document, start tags and end tags, such as
                // text, match no case and are skipped.
                event = pullParser.next();
            }
            DebugLog.log("xiaoming", "reunification xml parse2");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger.log("xiaohong", "xml解析异常" + e);
        } catch (Exception e) {
            // Other failures, such as read errors from the decrypting stream, are only printed,
            // and they leave the same partial result.
            e.printStackTrace();
        } finally {
            // The decrypting stream is closed in every outcome, including after an exception.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result may be null, partial, or empty when the document has no <s> elements.
        return ReunificationRecordList;
    }

    //解析xml字符串成AlertRecord学生列表
    public static List<AlertRecord> xmlpullString(String xmlstr, String owner) {//xml字符串解析

        // Uses the same state and mapping as xmlpull, but the XML comes from an in-memory string,
        // so there is no decryption, no encoding argument and no stream to close.
        String buildingIdsStr = "";
        String buildingNameStr = "";
        List<AlertRecord> ReunificationRecordList = null;
        AlertRecord ReunificationRecord = null;
        String student_status_seqStr = "";
        String reunification_idstr = "";
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            // A null xmlstr makes the StringReader constructor throw NullPointerException; the
            // general catch absorbs it, so the method returns null.
            pullParser.setInput(new StringReader(xmlstr));
            int event = pullParser.getEventType();
            // The loop ends at END_DOCUMENT; an unclosed document raises XmlPullParserException
            // before that event arrives.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    //开始解析事件
                    case XmlPullParser.START_DOCUMENT: {
                        ReunificationRecordList = new ArrayList<>();
                        break;
                    }
                    //开始解析某个节点
                    case XmlPullParser.START_TAG: {
                        // The string parser handles the same four tag names, and <students> sets
                        // nothing.
                        if (pullParser.getName().equals("reunification")) {
                            student_status_seqStr = pullParser.getAttributeValue(null, "student_status_seq");
                            reunification_idstr = pullParser.getAttributeValue(null, "reunification_id");
                        } else if (pullParser.getName().equals("students")) {

                        } else if (pullParser.getName().equals("building")) {
                            buildingNameStr = pullParser.getAttributeValue(null, "name");
                            buildingIdsStr = pullParser.getAttributeValue(null, "id");
                        } else if (pullParser.getName().equals("s")) {
                            // The worked example for xmlpull holds here unchanged: one <s> inside
                            // a building yields one record carrying that building's name and id.
                            ReunificationRecord = new AlertRecord();
                            String buildingId = buildingIdsStr;
                            String buildingName = buildingNameStr;
                            String t = student_status_seqStr;
                            ReunificationRecord.setOwner(buildingName);      //students下的owner是building的名字
                            ReunificationRecord.setTitle(buildingId);       //students下的title是building的id
                            // areaCode is set before latitude here, the reverse of xmlpull's
                            // order, and the resulting record is the same.
                            ReunificationRecord.setAreaCode(t);              //students下的areaCode是student_status_seq
                            ReunificationRecord.setLatitude(reunification_idstr);
                            ReunificationRecord.setContact(pullParser.getAttributeValue(null, "id")); //学生id
                            ReunificationRecord.setDistance(pullParser.getAttributeValue(null, "f_n")); //名
                            ReunificationRecord.setStartIndex(pullParser.getAttributeValue(null, "l_n")); //姓
                            ReunificationRecord.setReporter(pullParser.getAttributeValue(null, "comm"));
                            ReunificationRecord.setDistrict(pullParser.getAttributeValue(null, "comm_t"));
                            ReunificationRecord.setName(pullParser.getAttributeValue(null, "comm_u_n"));
                            ReunificationRecord.setCategory(pullParser.getAttributeValue(null, "c_id"));
                            ReunificationRecord.setDescription(pullParser.getAttributeValue(null, "n"));
                            ReunificationRecord.setRemark(pullParser.getAttributeValue(null, "g"));
                            ReunificationRecord.setCity(pullParser.getAttributeValue(null, "st"));
                            ReunificationRecord.setAddress(pullParser.getAttributeValue(null, "g_id")); //groupId
                            ReunificationRecord.setReason(pullParser.getAttributeValue(null, "g_n")); //groupName
                            ReunificationRecord.setExtra(pullParser.getAttributeValue(null, "g_p")); //groupPhone
                            ReunificationRecord.setAlertId(pullParser.getAttributeValue(null, "g_s"));//groupState
                            ReunificationRecord.setGraduationYear(pullParser.getAttributeValue(null, "g_v_t"));
                            ReunificationRecord.setIdentificationExpiring(pullParser.getAttributeValue(null, "i_e"));
                            ReunificationRecord.setIdentificationExpiringName(pullParser.getAttributeValue(null, "i_e_n"));
                            ReunificationRecord.setIdentificationExpiringType(pullParser.getAttributeValue(null, "i_e_t"));
                            ReunificationRecord.setIdentificationCode(pullParser.getAttributeValue(null, "i_c"));
                            ReunificationRecord.setKindId(pullParser.getAttributeValue(null, "k_i"));
                            ReunificationRecord.setKindName(pullParser.getAttributeValue(null, "k_n"));
                            ReunificationRecord.setKindJoinTime(pullParser.getAttributeValue(null, "k_j_t"));
                            ReunificationRecord.setRsId(pullParser.getAttributeValue(null, "r_s_i"));
                            ReunificationRecord.setRsName(pullParser.getAttributeValue(null, "r_s_n"));
                            ReunificationRecord.setRt(pullParser.getAttributeValue(null, "r_t"));
                            ReunificationRecord.setMoId(pullParser.getAttributeValue(null, "m_o_i"));
                            ReunificationRecord.setMoName(pullParser.getAttributeValue(null, "m_o_n"));
                            ReunificationRecord.setMt(pullParser.getAttributeValue(null, "m_t"));
                            ReunificationRecord.setMc(pullParser.getAttributeValue(null, "m_c"));
                            ReunificationRecord.setGcId(pullParser.getAttributeValue(null, "g_c_id"));
                            ReunificationRecord.setGcName(pullParser.getAttributeValue(null, "g_c_n"));
                            ReunificationRecord.setGgId(pullParser.getAttributeValue(null, "g_g_id"));
                            ReunificationRecord.setGgName(pullParser.getAttributeValue(null, "g_g_n"));
                            ReunificationRecord.setAec(pullParser.getAttributeValue(null, "a_e_c"));
                            ReunificationRecord.setMs(pullParser.getAttributeValue(null, "m_s"));
                            ReunificationRecord.setHeadIconState(pullParser.getAttributeValue(null, "head_icon_state"));
                            ReunificationRecord.setOwnerGroupId(owner);    //保存该学生所属群组Id
                        }
                        break;
                    }
                    //完成解析某个节点
                    case XmlPullParser.END_TAG: {
                        if (pullParser.getName().equals("s")) {
                            ReunificationRecordList.add(ReunificationRecord);
                            ReunificationRecord = null;
                        }
                        break;
                    }
                }
                event = pullParser.next();
            }
            // The total count is logged only when the whole document parsed without an exception.
            Logger.log("xiaohong", "解析总数据大小" + ReunificationRecordList.size());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger.log("xiaohong", "xml解析异常" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in xmlpull, the result is null if parsing never started and partial if an exception
        // stopped it partway.
        return ReunificationRecordList;
    }
}
