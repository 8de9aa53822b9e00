package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

public class JNIMsgProxy {
	public static int oldRosterPermission=0;
    public static boolean hasNewVersion=false;
    public static boolean new_meg_info_get_res = false;

    public void new_meg_info_get_res(int job_id ,byte[] info){
        // Nothing is read or saved while isSiyataAlarm is set.
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.log("new_meg_info_get_res", "new_meg_info_get_res1");
        try {
            if(Constants.isClearRosterPermissionVersion){
                SharedPreferences rosterPermission = MyApplication.getInstance().getSharedPreferences("roster_permission"+ Constants.account, Context.MODE_PRIVATE);
                SharedPreferences.Editor rosterPermissionEditor = rosterPermission.edit();
                rosterPermissionEditor.clear();
                rosterPermissionEditor.commit();
                // The flag is reset before the xml rewrite, so if that rewrite throws it is not
                // attempted again on a later call.
                Constants.isClearRosterPermissionVersion=false;
                //clear xmlFile save value
                SharedPreferences  xmlFileVersion = MyApplication.getInstance().getSharedPreferences("xml"+Constants.account, Context.MODE_PRIVATE);
                // getAll is taken before the clear below, so every key is read from the old
                // contents. Only the keys listed here survive the rewrite; all others in this file
                // are dropped.
                Map<String, ?> xmlMap = xmlFileVersion.getAll();
                SharedPreferences.Editor xmlMapEditor = xmlFileVersion.edit();
                // Used only when "isSupportFastAlertFirstShow" is absent from the old file.
                boolean hasEmergencyReport=MainActivity.isFastAlertFirstShow;
                String name="";
                String ip="";
                String shortNum="";
                long loginShortNum=0;
                boolean isSupportRoster=true;
                String bizDomainId="";
                String bizGroupId="";
                long organization_shortnum=0;
                boolean isSupportorganization=false;
                boolean isSupportFastAlertFirstShow=hasEmergencyReport;
                // Missing feature keys default to true. The loop below still overwrites them when
                // the key is present.
                boolean isSupportSafety = xmlFileVersion.getBoolean("isSupportSafety", true);
                boolean isSupportAlert = xmlFileVersion.getBoolean("isSupportAlert", true);
                boolean isSupportNotice = xmlFileVersion.getBoolean("isSupportNotice", true);
                boolean isSupportNoticeCreate = xmlFileVersion.getBoolean("isSupportNoticeCreate", true);
                boolean isSupportAlertGroupCreate = xmlFileVersion.getBoolean("isSupportAlertGroupCreate", true);
                //read detail values
                Iterator xmlIterator = xmlMap.entrySet().iterator();
                while (xmlIterator.hasNext()) {
                    // Each entry has its own try. A value of an unexpected type, such as an
                    // Integer under "loginShortNum" failing the cast to long, is skipped and its
                    // default kept.
                    try{
                        Map.Entry xmlEntry = (Map.Entry) xmlIterator.next();
                        String key = (String) xmlEntry.getKey();
                        //读取信息
                        if(key.equals("name")){
                            name=(String) xmlEntry.getValue();
                        }
                        if(key.equals("ip")){
                            ip=(String) xmlEntry.getValue();
                        }
                        if(key.equals("shortNum")){
                            shortNum=(String) xmlEntry.getValue();
                        }
                        if(key.equals("loginShortNum")){
                            loginShortNum=(long) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportRoster")){
                            isSupportRoster=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("bizGroupId")){
                            bizGroupId=(String) xmlEntry.getValue();
                        }
                        if(key.equals("bizDomainId")){
                            bizDomainId=(String) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportorganization")){
                            isSupportorganization=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("organization_shortnum")){
                            organization_shortnum=(long) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportFastAlertFirstShow")){
                            isSupportFastAlertFirstShow=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportSafety")){
                            isSupportSafety=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportAlert")){
                            isSupportAlert=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportNotice")){
                            isSupportNotice=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportNoticeCreate")){
                            isSupportNoticeCreate=(boolean) xmlEntry.getValue();
                        }
                        if(key.equals("isSupportAlertGroupCreate")){
                            isSupportAlertGroupCreate=(boolean) xmlEntry.getValue();
                        }
                    }catch(Exception e){

                    }
                }
                // The clear is committed on its own, before the kept values are put and committed
                // by a second commit.
                xmlMapEditor.clear();
                xmlMapEditor.commit();
                //write the kept values back
                xmlMapEditor.putString("name", name);
                xmlMapEditor.putString("ip", ip);
                xmlMapEditor.putString("shortNum", shortNum);
                xmlMapEditor.putLong("loginShortNum", loginShortNum);
                xmlMapEditor.putBoolean("isSupportRoster", isSupportRoster);
                xmlMapEditor.putString("bizDomainId", bizDomainId);
                xmlMapEditor.putString("bizGroupId", bizGroupId);
                xmlMapEditor.putLong("organization_shortnum", organization_shortnum);
                xmlMapEditor.putBoolean("isSupportorganization", isSupportorganization);
                xmlMapEditor.putBoolean("isSupportFastAlertFirstShow", isSupportFastAlertFirstShow);
                xmlMapEditor.putBoolean("isSupportSafety", isSupportSafety);
                xmlMapEditor.putBoolean("isSupportAlert", isSupportAlert);
                xmlMapEditor.putBoolean("isSupportNotice", isSupportNotice);
                xmlMapEditor.putBoolean("isSupportNoticeCreate", isSupportNoticeCreate);
                xmlMapEditor.putBoolean("isSupportAlertGroupCreate", isSupportAlertGroupCreate);
                xmlMapEditor.commit();
            }
        }catch (Exception e){

        }
        Logger.log("devtrace","new_meg_info_get_res1");
        Logger.log("devtrace", "new_meg_info_get_res2");
        byte[] xmlVersion_data=new byte[24];
        byte[] emg_list_url=new byte[128];
        byte[] checkListVersion_data=new byte[24];
        byte[] check_list_url=new byte[128];
        byte[] location_data=new byte[1];
        byte[] location_name=new byte[50];
        byte[] rosterPermission_data=new byte[1];
        byte[] mapAccess_data=new byte[1];
        byte[] qualifications_data=new byte[1];
        //API抽出的信息
        System.arraycopy(info, 0, xmlVersion_data, 0, xmlVersion_data.length);
        System.arraycopy(info, 24, emg_list_url, 0, emg_list_url.length);
        System.arraycopy(info, 152, checkListVersion_data, 0, checkListVersion_data.length);
        System.arraycopy(info, 176, check_list_url, 0, check_list_url.length);
        System.arraycopy(info, 304, location_data, 0, location_data.length);
        System.arraycopy(info, 305, location_name, 0, location_name.length);
        System.arraycopy(info, 355, rosterPermission_data, 0, rosterPermission_data.length);
        System.arraycopy(info, 356, mapAccess_data, 0, mapAccess_data.length);
        System.arraycopy(info, 357, qualifications_data, 0, qualifications_data.length);

        // Only the value 3 in this byte sets hasNewVersion. Every other value clears it.
        byte result=location_data[0];
        if(result==3){
            hasNewVersion=true;//有新版本
        }else{
            hasNewVersion=false;
        }
        Logger.log("devtrace", "new_meg_info_get_res result="+result+(int)mapAccess_data[0]);
        //以string转换
        String xmlVersion = new String(xmlVersion_data).trim();
        String checkListVersion = new String(checkListVersion_data);
        String emgListFolder = new String(emg_list_url).trim();
        String checkListFolder = new String(check_list_url).trim();
        String checkListName = new String(location_name).trim();
        String absenceVersion = xmlVersion;
        String absenceFolder = checkListFolder;
        //save
        SharedPreferences xmlFileVersion = MyApplication.getInstance().getSharedPreferences("xml"+ Constants.account, Context.MODE_PRIVATE);
        SharedPreferences.Editor xmlFileVersionEditor = xmlFileVersion.edit();
        // unitId comes from Constants, not from info.
        xmlFileVersionEditor.putString("unitId", Constants.main_building_id);
        xmlFileVersionEditor.putString("xmlVersion", xmlVersion);
        xmlFileVersionEditor.putString("checkListUrl", emgListFolder);
        xmlFileVersionEditor.commit();
        // The raw bytes are stored as they are. The branches below compare defaultIndex against
        // the previous oldRosterPermission.
        AppSettings.defaultIndex =rosterPermission_data[0];
        AppSettings.sequence = mapAccess_data[0];
        DebugLog.log("new_meg_info_get_res", "mapAccess="+AppSettings.sequence+"rosterPermission="+AppSettings.defaultIndex+"unitId="+Constants.main_building_id+"emg_list_url="+emgListFolder+"oldRosterPermission="+oldRosterPermission);

        try {
            // Roster caches are dropped on any permission change. The 3 to 1/2 case also rereads
            // the roster file in the background; the other cases only notify.
            if (((RosterReader.studentRosters != null && AppSettings.defaultIndex== 3) && (oldRosterPermission == 1 || oldRosterPermission == 2))) {
                try {
                    for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                        RosterReader.studentRosters.get(i).setLoaded(false);
                        RosterReader.studentRosters.get(i).getStudentList().clear();
                    }
                } catch (Exception e) {
                }
                // Message 31 is sent only while the current context is a PeriodActivity with a
                // live handler. Otherwise the cleared cache is left for later loading.
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.messageHandler != null) {
                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                        }
                    }
                }
            } else if (oldRosterPermission == 3 && (AppSettings.defaultIndex == 2 || AppSettings.defaultIndex == 1)) {
                // This branch does not check studentRosters for null. A null list throws inside
                // this try and is swallowed, so the notify below still runs.
                try {
                    for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                        RosterReader.studentRosters.get(i).setLoaded(false);
                        RosterReader.studentRosters.get(i).getStudentList().clear();
                    }
                } catch (Exception e) {
                }
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.messageHandler != null) {
                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                        }
                    }
                }

                // Database and file reads run off the calling thread, with a notify once the
                // roster has been reread.
                new Thread() {
                    public void run() {
                        try {
                            RosterDatabase RosterDB = new RosterDatabase();
                            boolean isExist = RosterDB.isSchoolExists(checkListName, Constants.account);
                            File rosterFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/");
                            File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + checkListName + ".xml");
                            // checkListName comes straight from the incoming bytes. The
                            // canonical-path check rejects a name such as "../x" that would
                            // resolve outside the roster folder.
                            if (isExist && isInFolder(rosterFolder, file) && file.exists()) {
                                RosterReader rh = new RosterReader();
                                try {
                                    rh.readRosterByPull(false, checkListName, false,file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (Constants.mContext != null) {
                                    if (Constants.mContext instanceof PeriodActivity) {
                                        if (PeriodActivity.messageHandler != null) {
                                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {

                        }
                        super.run();
                    }
                }.start();

            } else if (oldRosterPermission != AppSettings.defaultIndex) {
                try {
                    for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
                        RosterReader.studentRosters.get(i).setLoaded(false);
                        RosterReader.studentRosters.get(i).getStudentList().clear();
                    }
                } catch (Exception e) {
                }
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.messageHandler != null) {
                            PeriodActivity.messageHandler.sendEmptyMessage(31);
                        }
                    }
                }
            }
        }catch (Exception e){

        }

        Logger.log("devtrace", "Constants.mapAccess="+AppSettings.sequence);
        Logger.log("devtrace", "xmlVersion="+xmlVersion+"emg_list_url="+emgListFolder+"unitId="+Constants.main_building_id + "Constants.rosterPermission=" + AppSettings.defaultIndex);
        Logger.log("devtrace", "absenceVersion="+absenceVersion+"absenceUrl="+absenceFolder);
        // The download is requested on every call, whatever the version or permission outcome.
        new EmergencyXmlManager().downloadEmgListXml(1, xmlVersion, emgListFolder);//check list

        // The flag and message 26 follow all processing above. Only the arraycopy and save steps
        // can abort this method before reaching them.
        new_meg_info_get_res = true;
        if(BusinessMainActivity.mainHandler!=null){
            BusinessMainActivity.mainHandler.sendEmptyMessage(26);
        }

    }

    /**
     * Compares resolved paths, so ".." and symbolic links are followed before checking
     * containment.
     */
    private static boolean isInFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended so a sibling like ".../roster2/a.xml" does not pass as being
        // inside ".../roster". getCanonicalPath may throw IOException, which the caller's catch
        // absorbs.
        return path.startsWith(base + File.separator);
    }

    /**
     * job_id and msg_id are accepted but only data is forwarded, decoded with the default charset.
     */
    public void new_message_info(int job_id ,int msg_id, byte[] data){
        if(Constants.isSiyataAlarm){
            return;
        }
        String jsonData = new String(data);

        if(MyApplication.messageHandler !=null ) {
            Message message = new Message();
            message.what = 6;
            Bundle b = message.getData();
            b.putString("data", jsonData);
            // The message is delivered 500 ms later as what=6 with the text under "data". It is
            // dropped, apart from the log line, when the handler is null.
            MyApplication.messageHandler.sendMessageDelayed(message, 500);
        }
        DebugLog.log("JNIMsgProxy", "new_message_info jsonData="+ jsonData);
    }


}
