/*
 * Applies reunification student-status tasks from pendingBundles one at a time on
 * LoginActivity.threadPool, guarded by the running flag under the class lock. Each Bundle's type
 * picks the path: 2 and 4 parse XML carried in the Bundle, while 1 and 3 download a file with AES
 * enabled and parse it in the listener. Types 1 and 2 insert students and store the reunification
 * id in per-group preferences; 3 and 4 update the list. Each path reports to
 * ReunificationOperateActivity.uiHandler (17 for inserts, 18 or 16 for updates), and most failure
 * paths clear ReunificationOperateActivity.isInSession. When the loop ends the worker releases the
 * flag and relaunches itself if tasks arrived.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.TimeRange;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.ReunificationStuXMLReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 搭建了消息缓存队列，保证同时只有一个线程在处理队列中的任务
 */
public class PendingChatCache {

    //充当线程锁，保证某一时间只有唯一一个线程在处理队列，同时这个是个静态值
    public static volatile boolean running =false;

    public static Map<String, TimeRange> reunificationGroups = new HashMap<>();

    //存放所有待处理的团聚任务bundle
    public static Vector<Bundle> pendingBundles= new Vector<>();

    /**
     * Built from Constants.mContext when this instance is created; the worker and its download
     * callbacks use the db of the instance whose start call launched them.
     */
    ReunificationStudentDb db = new ReunificationStudentDb(Constants.mContext);
    //启动处理线程，保证只能有一个线程在处理队列
    public void startReunificationWorker(){

        //保证同一个时间唯一线程进入
        synchronized (PendingChatCache.class) {
        // The test and set happen under the class lock that the worker also takes when it clears
        // the flag, so at most one worker runs the loop at a time.
        if (!running) {
            running=true;
            //子线程执行
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    logging.Logger.log("devAlpha", "reunificationOperate5");
                    // The head stays in the queue while it is processed; only the removal step
                    // after the type branches takes it out.
                    while (pendingBundles.size() > 0) {

                        long latest_reunification_id;
                        String reunificationUrl;
                        String filePath;
                        int type;
                        int student_status_seq;
                        String group_id;
                        int local_student_status_seq;
                        try {
                            Bundle task = pendingBundles.get(0);
                            type = task.getInt("type");
                            student_status_seq = task.getInt("student_status_seq");
                            group_id = task.getString("group_id");
                            local_student_status_seq = task.getInt("local_student_status_seq");
                            // A missing or non-numeric id makes parseLong throw, which lands in
                            // the outer catch, clears isInSession and skips the task; the removal
                            // step still runs.
                            latest_reunification_id = Long.parseLong(task.getString("latest_reunification_id"));
                            logging.Logger.log("devBeta", "@@@group_id" + group_id);
                            ReunificationStuXMLReader reunificationReader = new ReunificationStuXMLReader();
                            // Type 2 carries the student XML inline, so nothing is downloaded and
                            // the insert finishes before the task is removed.
                            if (type == 2) {

                                List<AlertRecord> mAlertRecordList = new ArrayList<>();
                                String student_status_xml_content = task.getString("student_status_xml_content");
                                mAlertRecordList.addAll(ReunificationStuXMLReader.xmlpullString(student_status_xml_content, group_id));

                                db.insertStudents(latest_reunification_id, mAlertRecordList, student_status_seq, group_id);
                                logging.Logger.log("devBeta", "插入数据");
                                // One preferences file per group, e.g. group "7" writes
                                // reunification_id into "New_Reunification_Stu7"; type 1 writes
                                // the same key after its download.
                                SharedPreferences prefs = Constants.mContext.getSharedPreferences("New_Reunification_Stu" + group_id, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("reunification_id", latest_reunification_id);
                                editor.commit();

                                if (ReunificationOperateActivity.uiHandler != null)
                                    ReunificationOperateActivity.uiHandler.sendEmptyMessage(17);
                            } else if (type == 1 || type == 3) {
                                // Concatenating with "" turns a missing value into the text "null"
                                // instead of a null reference.
                                reunificationUrl = "" + task.getString("reunificationUrl");
                                filePath = "" + task.getString("filePath");
                                logging.Logger.log("devBeta", "filePath" + filePath);
                                //下载新的unification
                                try {
                                    new MyRetrofitUtils.Builder()
                                            .setSrcUrl(reunificationUrl + "&token=" + Constants.online_token)
                                            .setDesFilePath(filePath)//destination file path
                                            .setNeedAESEncrypt(true)//set AES encrypted
                                            .create()
                                            .asyncDownFile(new MyRetrofitUtils.DownloadListener() {
                                                @Override
                                                public void downSuccess() {
                                                    logging.Logger.log("devBeta", "学生表开始解析");
                                                    List<AlertRecord> mAlertRecordList = new ArrayList<>();
                                                    try {
                                                        logging.Logger.log("devAlpha", "onDownloadSuccess");
                                                        //xmlpull
                                                        File file = new File(filePath);
                                                        ReunificationStuXMLReader reunificationReader = new ReunificationStuXMLReader();
                                                        //解析下来的文件可以看看数据文件大小是否正确
                                                        mAlertRecordList.addAll(ReunificationStuXMLReader.xmlpull(file, group_id));
                                                        logging.Logger.log("devBeta", "解析数据大小" + mAlertRecordList.size());
                                                        // Type 3 calls updateStudentList with both the
                                                        // server and the local status seq and sends 18; type
                                                        // 1 inserts like type 2 and sends 17.
                                                        if (type == 3) {
                                                            db.updateStudentList(latest_reunification_id, mAlertRecordList, student_status_seq, local_student_status_seq, "" + group_id);
                                                            if (ReunificationOperateActivity.uiHandler != null)
                                                                ReunificationOperateActivity.uiHandler.sendEmptyMessage(18);
                                                        } else if (type == 1) {
                                                            db.insertStudents(latest_reunification_id, mAlertRecordList, student_status_seq, group_id);
                                                            SharedPreferences prefs = Constants.mContext.getSharedPreferences("New_Reunification_Stu" + group_id, Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = prefs.edit();
                                                            editor.putLong("reunification_id", latest_reunification_id);
                                                            editor.commit();

                                                            if (ReunificationOperateActivity.uiHandler != null)
                                                                ReunificationOperateActivity.uiHandler.sendEmptyMessage(17);
                                                        } else {
                                                            logging.DebugLog.log("devBeta", "Reunification File UpdateThread1");
                                                            ReunificationOperateActivity.isInSession = false;
                                                        }
                                                        logging.DebugLog.log("devAlpha", "reunificationOperate7 onDownloadSuccess");
                                                    } catch (Exception e) {
                                                        logging.DebugLog.log("devBeta", "文件没找到异常 error=" + e.toString());
                                                        ReunificationOperateActivity.isInSession = false;
                                                    }
                                                }

                                                @Override
                                                public void downProgress(float progress) {
                                                }

                                                @Override
                                                public void downFailed() {
                                                    // A failed download also clears isInSession, and the
                                                    // file is not fetched again.
                                                    ReunificationOperateActivity.isInSession = false;
                                                    logging.DebugLog.log("devAlpha", "reunificationOperate9");
                                                }
                                            });
                                } catch (Exception ex) {
                                    // An exception while building or starting the download is only
                                    // logged; isInSession is left as it was.
                                    logging.DebugLog.log("devAlpha", "reunificationOperate9 errror=" + ex.toString());
                                }
                            } else if (type == 4) {
                                // Type 4 updates from inline XML the way type 3 does from its
                                // file, but reports 16 to the screen.
                                String student_status_xml_content = task.getString("student_status_xml_content");
                                List<AlertRecord> mAlertRecordList = ReunificationStuXMLReader.xmlpullString(student_status_xml_content, group_id);
                                db.updateStudentList(latest_reunification_id, mAlertRecordList, student_status_seq, local_student_status_seq, "" + group_id);
                                if (ReunificationOperateActivity.uiHandler != null) {
                                    ReunificationOperateActivity.uiHandler.sendEmptyMessage(16);
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception from reading the Bundle or from the type 2 and 4 paths
                            // clears isInSession and falls through to the removal step, so one bad
                            // task cannot stop the loop.
                            ReunificationOperateActivity.isInSession = false;
                            logging.DebugLog.log("devAlpha", "isRunining reunificationOperate error=" + ex.toString());
                        }


                        // Example: with queue [A], A is dropped and the loop ends; queue [A, B,
                        // C], where B and C arrived while A ran, is emptied at once, so only A was
                        // applied and the screen gets message 19.
                        try {
                            //移除当前任务
                            if (pendingBundles.size() == 1) {
                                pendingBundles.remove(0);
                            } else if ((pendingBundles.size() > 1)) {
                                //队列中还有其他任务，全部清空并通知界面
                                pendingBundles.clear();
                                if (ReunificationOperateActivity.uiHandler != null)
                                    ReunificationOperateActivity.uiHandler.sendEmptyMessage(19);
                            }
                        }catch (Exception ex){

                        }
                    }// end of while
                    logging.DebugLog.log("devAlpha", "isRunining reunificationOperate2363=" + running);
                    // Reset only after the queue is drained, so the next start call can launch a
                    // new worker; a task that arrived meanwhile starts one here.
                    synchronized (PendingChatCache.class) {
                        running =false;
                        if (pendingBundles.size() > 0) {
                            // The nested call takes the same class lock again, which Java allows
                            // on one thread, finds running false and submits a fresh worker for a
                            // task that arrived after the loop exited.
                            startReunificationWorker();
                        }
                    }
                }    });
        }
        }

    }
}
