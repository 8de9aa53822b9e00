/*
 * Stores and queries the per-account list of muster members in the musterUsers table. It joins
 * that table with musterReportUsers to count and list members who have reported, who are pending
 * (reportStatus 0), who are submitting (reportStatus 1) and who have not reported at all. Every
 * query and write is limited to Constants.account, locks on the database helper, and opens and
 * closes its own database handle. Rows become MusterUser objects through a fixed field mapping:
 * musterId goes into readTime, groupId into confirmTime and userId into departmentId, and
 * insertMembers binds the same getters back into those columns. uploadAllSubmittingMuster gathers
 * the submitting rows and sends them out: members with a positive userId go through NoticeSender,
 * and manually added members go through submitManualReport, whose server reply writes the assigned
 * user ids back into both tables.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import api.HttpCallback;

/**
 * Apart from the helper it keeps no state between calls, so any number of instances can be
 * created, as submitManualReport does inside its callback. All methods that touch the database
 * hold the helper's monitor while they run. Instances that get the same helper from
 * CrisisDbHelper.getInstance therefore never use a database handle at the same time.
 */
public class MusterUsersDao {
    /**
     * Used both as the source of database handles and as the lock object in every synchronized
     * block below. It is set once in the constructor and never replaced.
     */
    private CrisisDbHelper dbHelper;

    /**
     * Some queries build the table name from this constant, while the join and update statements
     * spell "musterUsers" directly. Renaming the table means changing both.
     */
    public final static String TABLE_NAME = "musterUsers";
    final String TAG = "MusterUsersDao";

    /**
     * Gets the helper from the application-wide context returned by MyApplication.getInstance. The
     * application object must already exist when a DAO is constructed.
     */
    public MusterUsersDao() {
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * Posts manually added members for one muster point to the server and puts a local placeholder
     * message into the chat cache. The server assigns real user ids in its reply, and the callback
     * writes them back into local storage. submittingUsers is keyed by each member's manual uuid,
     * the sortKey. The signTime argument is sent as muster_point_id and is also matched against
     * each MusterPoint's signTime to find the point name.
     */
    public void submitManualReport(final long groupId, final long musterId, final long signTime, final Map<String, MusterUser> submittingUsers) {
        // Runs when HttpAPIUtils delivers the response. It parses the reply and, on success,
        // replaces the manual uuids in the local tables with server user ids. It then forwards the
        // report through NoticeSender.
        final HttpCallback callback = new HttpCallback() {
            @Override
            public void http_send_res(String msg) {

                try {

                    Logger.log(TAG, "musterManualAddMemberRes=" + msg);
                    final JSONObject res = new JSONObject(msg);

                    // Only a result_code of 1 updates local state. Any other code falls through to
                    // the super call without touching the database.
                    if (res.getInt("result_code") == 1) {
                        final JSONObject data = res.getJSONObject("data");
                        // These locals shadow the method's groupId and musterId parameters.
                        // Everything after this point uses the ids echoed in the server reply, not
                        // the ones the caller passed in.
                        final long groupId = data.getLong("group_id");
                        final JSONObject report = data.getJSONObject("report");
                        final long musterId = report.getLong("muster_id");
                        final long musterPointId = report.getLong("muster_point_id");
                        final JSONArray reportUsers = report.getJSONArray("report_users");
                        final List<MusterUser> manualAddMusterUsers = new ArrayList<>();
                        final Map<String, MusterUser> reportedUsers = new HashMap<>();
                        // Each entry of report_users describes one manual member. getLong and
                        // getString throw JSONException when a key is missing, so a single
                        // malformed entry abandons the whole loop and skips the database update.
                        for (int i = 0; i < reportUsers.length(); i++) {
                            final JSONObject user = reportUsers.getJSONObject(i);
                            final long userId = user.getLong("reporter_user_id");
                            final String reporterName = user.getString("reporter_name");
                            final String reporterEmail = user.getString("reporter_email");
                            final String reporterComment = user.getString("reporter_comment");
                            final String uuid = user.getString("uuid");
                            // reporter_member_type is optional in the reply and defaults to 0 when
                            // absent. The same value goes to both the stored row and the outgoing
                            // notice.
                            int reporterMemberType = 0;
                            if (user.has("reporter_member_type")) {
                                reporterMemberType = user.getInt("reporter_member_type");
                            }
                            // Builds the update key for updateManualReportUsers. sortKey carries
                            // the uuid to match, departmentId carries the new userId, readTime
                            // carries musterId, confirmTime carries groupId, and type carries the
                            // role.
                            MusterUser receivedUser = new MusterUser();
                            receivedUser.setSortKey(uuid);
                            receivedUser.setDepartmentId(userId);
                            receivedUser.setReadTime(musterId);
                            receivedUser.setConfirmTime(groupId);
                            receivedUser.setType(reporterMemberType);
                            manualAddMusterUsers.add(receivedUser);

                            // Looks up the caller's own object by uuid so the notice reuses its
                            // name and other fields. Entries the caller never sent are stored but
                            // not forwarded.
                            MusterUser submittingUser = submittingUsers.get(uuid);
                            if (submittingUser != null) {
                                // This mutates the caller's MusterUser in place. After a
                                // successful reply, the objects in submittingUsers carry the
                                // server user id instead of their earlier departmentId.
                                submittingUser.setDepartmentId(userId);
                                submittingUser.setType(reporterMemberType);
                                // The notice map is re-keyed by user id string, for example userId
                                // 4711 becomes key "4711". This is the same key shape
                                // uploadAllSubmittingMuster builds for regular members.
                                reportedUsers.put("" + userId, submittingUser);
                            }


                        }
                        // The check skips all three writes when the reply lists no users.
                        // Otherwise both tables are updated before the notice is sent, so the
                        // report rows already carry the new user ids when NoticeSender runs.
                        if (manualAddMusterUsers.size() > 0) {
                            MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
                            // MusterReportUsersDao is updated first with the same list. Both
                            // tables then agree on userId for the manual member, and that
                            // agreement is what their INNER JOIN on userId relies on.
                            musterReportUsersDao.updateManualReportUsers(manualAddMusterUsers);
                            MusterUsersDao musterUsersDao = new MusterUsersDao();
                            musterUsersDao.updateManualReportUsers(manualAddMusterUsers);
                            // Sends only the members matched in submittingUsers, keyed by server
                            // user id. The point id comes from the reply.
                            NoticeSender.sendMusterReportToUsers(groupId, musterId, musterPointId, reportedUsers);
                        }

                    }

                } catch (JSONException e) {
                    // A parse failure is logged and swallowed. The super call below still runs, so
                    // the base callback sees every response.
                    e.printStackTrace();
                    Logger.log(TAG, "musterManualAddMemberRes error=" + e.toString());
                }
                super.http_send_res(msg);
            }


        };

        JSONObject obj = new JSONObject();

        try {

            // Session fields identify the sender to the server. They are read from Constants at
            // the moment the request is built.
            obj.put("user_id", Constants.shortNum);
            obj.put("device_type", Constants.clientType);
            obj.put("online_token", Constants.online_token);
            obj.put("group_id", groupId);

            JSONObject report = new JSONObject();
            JSONArray reportUsersArray = new JSONArray();


            report.put("muster_id", musterId);
            // signTime is sent under the key muster_point_id, so the caller must pass the point
            // identifier here. uploadAllSubmittingMuster passes the stored reportPointId.
            report.put("muster_point_id", signTime);
            Set<String> keySet = submittingUsers.keySet();
            Iterator<String> iterator = keySet.iterator();

            // The iteration order of the map decides the order of report_users. The server reply
            // links entries back only by uuid, so the order does not matter locally.
            while (iterator.hasNext()) {
                // A JSONException on one member drops only that member from the request. The loop
                // continues with the rest.
                try {
                    String uuid = iterator.next();
                    MusterUser user = submittingUsers.get(uuid);
                    JSONObject userObj = new JSONObject();

                    // The request reuses MusterUser fields: status holds the e-mail and userCode
                    // holds the comment, matching how the read methods below fill those fields
                    // from the email and reportComment columns.
                    userObj.put("reporter_name", user.getUserName());
                    userObj.put("reporter_email", user.getStatus());
                    userObj.put("reporter_comment", user.getUserCode());
                    userObj.put("uuid", user.getSortKey());

                    reportUsersArray.put(userObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            report.put("report_users", reportUsersArray);
            obj.put("report", report);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {//创建一条假的本地通知
            // Builds a local chat message describing this report so it can be shown before the
            // server answers. Any exception in this block, including a null muster from getMuster,
            // is caught by the outer empty catch, and the network request below is still sent.
            MusterDao musterDao = new MusterDao();
            MusterSummary muster = musterDao.getMuster(musterId);
            List<MusterPoint> musterPoints = muster.getMusterPoints();
            String musterPointName = "";

            // The scan stops at the first point whose signTime equals the argument. If none
            // matches, musterPointName stays the empty string.
            for (int musterPointsIndex = 0; musterPointsIndex < musterPoints.size(); musterPointsIndex++) {
                if (musterPoints.get(musterPointsIndex).getSignTime() == signTime) {
                    musterPointName = musterPoints.get(musterPointsIndex).getName();
                    break;
                }
            }

            // Filled only partly here. Its content, type and group are set further down, and only
            // when the JSON payload below is built without error.
            MessageEntity tmpLocation = new MessageEntity();
            tmpLocation.setSenderShortNum(Constants.shortNum);
            // cacheTime is set to the musterId. This is a value passed through to the chat layer,
            // not a clock time.
            tmpLocation.setCacheTime(musterId);

            JSONObject tem;
            try {
                tem = new JSONObject();
                tem.put("muster_id", musterId);

                tem.put("muster_subject", muster.getSubject());
                tem.put("muster_point_id", signTime);
                tem.put("muster_point_name", musterPointName);

                tem.put("report_user_id", Constants.shortNum);
                // The reporting user's display name is read from ChatActivity.currentGroup2. That
                // static must be set whenever this runs, or the resulting exception discards the
                // payload.
                tem.put("report_user_name", ChatActivity.currentGroup2.getMessageContent());

                JSONArray userArray = new JSONArray();

                Set<String> keySet = submittingUsers.keySet();
                // This loop repeats the member loop of the request, but writes name, departmentId
                // and type under the keys name, id and member_type, the shape the chat layer
                // reads.
                Iterator iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = (String) iterator.next();
                        MusterUser user = submittingUsers.get(key);
                        JSONObject userObj = new JSONObject();
                        userObj.put("name", user.getUserName());
                        // At this point departmentId is whatever the caller's object held before
                        // the server reply. The callback overwrites it later, but the cached
                        // payload keeps this value.
                        userObj.put("id", user.getDepartmentId());
                        userObj.put("member_type", user.getType());
                        userArray.put(userObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                tem.put("report_users", userArray);
                tem.put("report_by_user_id", Constants.shortNum);
                tem.put("report_by_user_name", ChatActivity.currentGroup2.getMessageContent());
            } catch (Exception e) {
                // Any failure while building the payload discards it. Setting tem to null makes
                // the check below skip caching the message altogether.
                tem = null;
            }

            if (tem != null) {
                tmpLocation.setLocalPath(tem.toString());
                // The message type is a fixed code the chat layer uses for this payload. localPath
                // carries the JSON string rather than a file path.
                tmpLocation.setMessageType((byte) 115);
                tmpLocation.setMessageContent(muster.getSubject());
                tmpLocation.setGroupId(muster.getCreateTime());
                // The placeholder is stored in the static ChatActivity.groupCache under the
                // muster's endTime as a string, with groupId taken from the muster's createTime. A
                // later entry with the same key replaces it.
                ChatActivity.groupCache.put("" + muster.getEndTime(), tmpLocation);
            }
        } catch (Exception e) {
        }
        // The request goes out even if building obj failed partway, because the JSONException
        // above is only printed. The callback handles the reply asynchronously.
        HttpAPIUtils.musterManualAddMemberReq(obj.toString(), callback);

    }


    /**
     * Returns true when at least one row for this muster, user and account exists. It returns
     * false when none exists and also when the query throws, because the empty catch leaves res
     * unchanged.
     */
    public boolean hasMember(long musterId, long userId) {
        boolean res = false;
        synchronized (dbHelper) {
            // musterId and userId are concatenated into the SQL as numbers, and only the account
            // is a bound parameter.
            String sql = "select count(*) from " + MusterUsersDao.TABLE_NAME + " where account = ? "
                    + " and userId=" + userId + " and musterId=" + musterId;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                Cursor c = db.rawQuery(sql, new String[]{Constants.account});
                // count(*) always yields exactly one row, so moveToFirst succeeds and column 0
                // holds the count.
                c.moveToFirst();
                if (c.getLong(0) > 0)
                    res = true;
                c.close();
            } catch (Exception e) {

            }

            db.close();
        }
        return res;

    }

    /**
     * Deletes all members of the given muster for the current account.
     *
     * @param musterId
     * @return number of deleted rows
     */
    public int deleteByMusterId(long musterId) {
        // The delete runs under the helper lock, and the handle is closed before the count is
        // returned. No member rows are touched for other accounts.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // db.delete returns the number of rows removed, which is 0 when the muster had no
            // members stored for this account.
            int msgCount = db.delete(TABLE_NAME, "musterId = " + musterId + " and account = ?", new String[]{Constants.account});
            db.close();
            return msgCount;
        }
    }


    /**
     * 获取group member最新的消息时间戳
     */
    public long getMembersTimestamp(long musterId) {
        // Returns 0 when the muster has no stored members, when every stored memberTimestamp is 0,
        // or when the query fails.
        long res = 0;


        // Zero timestamps are excluded, and DESC with limit 1 picks the largest remaining one.
        // Stored values of 0, 150 and 300, for example, yield 300.
        String sql = "select memberTimestamp from " + MusterUsersDao.TABLE_NAME + "  where musterId=" + musterId + "   and account=?  and memberTimestamp!=0 " +
                "order by memberTimestamp DESC limit 1";
        Logger.log(TAG, "getMembersTimestamp");
        // The SQL string is built outside the lock, and only the database access is synchronized.
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account});

                // With limit 1 the loop body runs at most once. The loop form simply leaves res at
                // 0 when the cursor is empty.
                while (c.moveToNext()) {
                    long memberTimestamp = c.getLong(c.getColumnIndex("memberTimestamp"));
                    res = memberTimestamp;
                    Logger.log(TAG, "getMembersTimestamp memberTimestamp=" + memberTimestamp);

                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }

    /**
     * Returns the current user's own report row for this muster, with the point name filled in
     * from summary. It returns null when the user has not reported or the query fails. summary
     * must not be null, since getMusterPoints is called outside any try.
     */
    public MusterUser getReportedMember(long musterId, MusterSummary summary) {

        List<MusterPoint> musterPoints = summary.getMusterPoints();
        // Maps each point's signTime, as a string, to its name, so report rows can be labelled by
        // their reportPointId. If getMusterPoints returns null, the exception is printed and the
        // map stays empty, leaving every row unlabelled.
        Map<String, String> tmpPointMap = new HashMap<>();
        try {
            for (int musterPointsIndex = 0; musterPointsIndex < musterPoints.size(); musterPointsIndex++) {
                MusterPoint mp = musterPoints.get(musterPointsIndex);
                tmpPointMap.put("" + mp.getSignTime(), mp.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MusterUser res2 = null;
        Logger.log(TAG, "getReportedList");
        // The join matches on userId only, and both sides are filtered by the same musterId and
        // account. The last condition limits rows to Constants.shortNum, the signed-in user.
        String sql = "select * from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=? and musterUsers.userId=" + Constants.shortNum;
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});

                // every matching row is read; the last one is returned
                while (c.moveToNext()) {

                    // Columns are read by name from a select * over two joined tables. For names
                    // both tables share, such as userId, the cursor returns one of the duplicates,
                    // and the join condition makes their userId values equal.
                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    String reportComment = c.getString(c.getColumnIndex("reportComment"));

                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    // The extJsonData column is carried into the nickname field unchanged, and
                    // insertMembers writes getNickname back into the same column.
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    res2 = m;
                    m.setReadTime(musterId);
                    // Builds the display name. A non-empty first name, or an empty first name with
                    // a non-empty last name, gives firstName + " " + lastName. For example, "Ann"
                    // and "Lee" give "Ann Lee". Only when both are null or empty is userName used,
                    // and when userName is also null no name is set.
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    m.setSendTime(reportTime);
                    // reportPointId is stored twice, in replyTime and in pushTime. The list
                    // readers below set the same pair, except getSubmittingList, which sets
                    // signState where the others set pushTime.
                    m.setReplyTime(reportPointId);
                    m.setLocationTime(reportByUserId);
                    m.setAddress(reportByUserName);
                    m.setPushTime(reportPointId);
                    m.setUserCode(reportComment);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);
                    m.setSortKey(manualMemberUUID);
                    // The three optional columns are copied only when non-null, so a null in the
                    // table leaves the MusterUser field at its default.
                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    // Looks up the point name by the string form of reportPointId. For example,
                    // reportPointId 1700 finds the point whose signTime is 1700. Unknown points
                    // leave the mobile field unset.
                    if (tmpPointMap.get("" + reportPointId) != null)
                        m.setMobile(tmpPointMap.get("" + reportPointId));
                    Logger.log(TAG, "getReportedList userName" + userName + " firstName=" + firstName + " lastName=" + lastName);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res2;
    }

    /**
     * Counts every joined report row for this muster and account, whatever its reportStatus. It
     * returns 0 on failure.
     */
    public long getReportedCount(long musterId) {
        long count = 0;
        // The log tag text is shared with the list readers, so log lines alone do not show which
        // method ran.
        Logger.log(TAG, "getReportedList");
        String sql = "select count(*) from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=?";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});
                // count(*) always returns one row, so moveToFirst needs no check here.
                c.moveToFirst();
                count = c.getLong(0);
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return count;
    }

    /**
     * Same count as getReportedCount, restricted to one point. pointId is compared with
     * musterReportUsers.reportPointId, the value the list readers also use as the point key.
     */
    public long getReportedCountByPoint(long musterId, long pointId) {
        long count = 0;

        Logger.log(TAG, "getReportedList");
        String sql = "select count(*) from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and musterReportUsers.reportPointId=" + pointId
                + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=?";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});
                c.moveToFirst();
                count = c.getLong(0);
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return count;
    }

    /**
     * Counts only joined rows whose reportStatus is 0. getSubmittingCount counts status 1, and
     * getReportedCount counts all statuses.
     */
    public long getPendingReportCount(long musterId) {
        long count = 0;
        Logger.log(TAG, "getReportedList");
        String sql = "select count(*) from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=? and musterReportUsers.reportStatus=0";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});
                c.moveToFirst();
                count = c.getLong(0);
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return count;
    }

    /**
     * Lists the joined report rows for one point. The order is newest reportTime first, then last
     * name and first name compared case-insensitively through lower(). The point name comes from
     * summary, and each row's reportStatus is copied into signState.
     */
    public List<MusterUser> getReportedListByPoint(long musterId, long musterPointId, MusterSummary summary) {
        List<MusterPoint> musterPoints = summary.getMusterPoints();
        Map<String, String> tmpPointMap = new HashMap<>();
        try {
            for (int musterPointsIndex = 0; musterPointsIndex < musterPoints.size(); musterPointsIndex++) {
                MusterPoint mp = musterPoints.get(musterPointsIndex);
                tmpPointMap.put("" + mp.getSignTime(), mp.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<MusterUser> res = new ArrayList<>();
        Logger.log(TAG, "getReportedList");
        // reportTime is the primary sort key. For example, reports at 300 and 200 come out in that
        // order, and two reports with the same time are ordered by lower(lastName), then
        // lower(firstName).
        String sql = "select * from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and musterReportUsers.reportPointId=" + musterPointId
                + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=?  order by reportTime DESC , lower(lastName),lower(firstName) ASC";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});

                while (c.moveToNext()) {

                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    String reportComment = c.getString(c.getColumnIndex("reportComment"));
                    long reportStatus = c.getLong(c.getColumnIndex("reportStatus"));

                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    m.setReadTime(musterId);
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    // Only this method, getSubmittingList and uploadAllSubmittingMuster copy
                    // reportStatus into signState. Elsewhere signState keeps the MusterUser
                    // default.
                    m.setSignState((int) reportStatus);
                    m.setSendTime(reportTime);
                    m.setReplyTime(reportPointId);
                    m.setLocationTime(reportByUserId);
                    m.setAddress(reportByUserName);
                    m.setPushTime(reportPointId);
                    m.setUserCode(reportComment);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);
                    m.setSortKey(manualMemberUUID);
                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    if (tmpPointMap.get("" + reportPointId) != null)
                        m.setMobile(tmpPointMap.get("" + reportPointId));
                    // Every matching row becomes a new element. A member with several report rows
                    // for this muster therefore appears once per row.
                    res.add(m);
                    Logger.log(TAG, "getReportedList userName" + userName + " firstName=" + firstName + " lastName=" + lastName + " manualMemberUUID=" + manualMemberUUID + " userId=" + userId);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }

    /**
     * Lists every joined report row of the muster across all points and statuses, in the same
     * order as getReportedListByPoint. signState is not set here.
     */
    public List<MusterUser> getReportedList(long musterId, MusterSummary summary) {

        List<MusterPoint> musterPoints = summary.getMusterPoints();
        Map<String, String> tmpPointMap = new HashMap<>();
        try {
            for (int musterPointsIndex = 0; musterPointsIndex < musterPoints.size(); musterPointsIndex++) {
                MusterPoint mp = musterPoints.get(musterPointsIndex);
                tmpPointMap.put("" + mp.getSignTime(), mp.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<MusterUser> res = new ArrayList<>();
        Logger.log(TAG, "getReportedList");
        String sql = "select * from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=?  order by reportTime DESC , lower(lastName),lower(firstName) ASC";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});

                while (c.moveToNext()) {

                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    String reportComment = c.getString(c.getColumnIndex("reportComment"));

                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    m.setReadTime(musterId);
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    m.setSendTime(reportTime);
                    m.setReplyTime(reportPointId);
                    m.setLocationTime(reportByUserId);
                    m.setAddress(reportByUserName);
                    m.setPushTime(reportPointId);
                    m.setUserCode(reportComment);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);
                    m.setSortKey(manualMemberUUID);
                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    if (tmpPointMap.get("" + reportPointId) != null)
                        m.setMobile(tmpPointMap.get("" + reportPointId));
                    // An empty list is returned both when nothing matches and when the query
                    // throws, so callers cannot tell the two apart.
                    res.add(m);
                    Logger.log(TAG, "getReportedList userName" + userName + " firstName=" + firstName + " lastName=" + lastName);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }

    /**
     * Like getReportedList, but only rows whose reportStatus is 0. The result therefore lines up
     * with getPendingReportCount for the same muster.
     */
    public List<MusterUser> getPendingReportedList(long musterId, MusterSummary summary) {

        List<MusterPoint> musterPoints = summary.getMusterPoints();
        Map<String, String> tmpPointMap = new HashMap<>();
        try {
            for (int musterPointsIndex = 0; musterPointsIndex < musterPoints.size(); musterPointsIndex++) {
                MusterPoint mp = musterPoints.get(musterPointsIndex);
                tmpPointMap.put("" + mp.getSignTime(), mp.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<MusterUser> res = new ArrayList<>();
        Logger.log(TAG, "getReportedList");
        String sql = "select * from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and  musterUsers.account=? and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=? and musterReportUsers.reportStatus=0  order by reportTime DESC ,lower(lastName),lower(firstName) ASC";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});

                while (c.moveToNext()) {

                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    String reportComment = c.getString(c.getColumnIndex("reportComment"));

                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    m.setReadTime(musterId);
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    m.setSendTime(reportTime);
                    m.setReplyTime(reportPointId);
                    m.setLocationTime(reportByUserId);
                    m.setAddress(reportByUserName);
                    m.setPushTime(reportPointId);
                    m.setUserCode(reportComment);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);
                    m.setSortKey(manualMemberUUID);
                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    if (tmpPointMap.get("" + reportPointId) != null)
                        m.setMobile(tmpPointMap.get("" + reportPointId));
                    res.add(m);
                    Logger.log(TAG, "getReportedList userName" + userName + " firstName=" + firstName + " lastName=" + lastName);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }

    /**
     * Counts joined rows whose reportStatus is 1 for this muster. Those are the rows
     * uploadAllSubmittingMuster picks up across all musters.
     */
    public long getSubmittingCount(long musterId) {
        long count = 0;
        Logger.log(TAG, "getSubmittingCount");
        // The two account placeholders here follow a different order than in the other joins. Both
        // are bound to the same Constants.account value, so the order has no effect.
        String sql = "select count(*) from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=? and  musterUsers.account=? and musterReportUsers.reportStatus=1";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});
                c.moveToFirst();
                count = c.getLong(0);
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return count;
    }

    /**
     * Lists the status-1 rows of one muster, newest report first. It takes no summary, so the
     * mobile field is never filled with a point name, and signState is set to reportStatus, which
     * is 1 for every row.
     */
    public List<MusterUser> getSubmittingList(long musterId) {
        List<MusterUser> res = new ArrayList<>();

        Logger.log(TAG, "getSubmittingList");
        String sql = "select * from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId  where musterUsers.musterId="
                + musterId + " and musterReportUsers.musterId=" + musterId
                + " and  musterReportUsers.account=? and  musterUsers.account=? and musterReportUsers.reportStatus=1  order by reportTime DESC ,lower(lastName),lower(firstName) ASC";
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});

                while (c.moveToNext()) {

                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));
                    long reportStatus = c.getLong(c.getColumnIndex("reportStatus"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));

                    String reportComment = c.getString(c.getColumnIndex("reportComment"));

                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    m.setReadTime(musterId);
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    m.setSendTime(reportTime);
                    m.setReplyTime(reportPointId);
                    m.setLocationTime(reportByUserId);
                    m.setAddress(reportByUserName);
                    // Here signState receives reportStatus, while the other report lists set
                    // pushTime from reportPointId at this point. pushTime stays unset for these
                    // objects.
                    m.setSignState((int) reportStatus);
                    m.setUserCode(reportComment);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);
                    m.setSortKey(manualMemberUUID);
                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    res.add(m);
                    Logger.log(TAG, "getSubmittingList userName" + userName);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }


    /**
     * Counts the muster's members that have not reported yet.
     */
    public long getUnReportedCount(long musterId) {
        // A member counts as unreported when their userId is absent from musterReportUsers for the
        // same muster and account, whatever the status of the report row.
        long res = 0;
        Logger.log(TAG, "getUnReportedCount musterId=" + musterId);
        // Uses NOT IN against a subquery. A member whose userId was changed by
        // updateManualReportUsers must have the same id in musterReportUsers to drop out of this
        // count.
        String sql = "select count(*) from musterUsers  as a where a.account=? and a.musterId=" + musterId
                + " and a.userId NOT IN (select userId from musterReportUsers where musterId=" + musterId + " and account=?)";

        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                String[] selectionArgs = new String[]{Constants.account, Constants.account};

                Cursor c = db.rawQuery(sql, selectionArgs);
                c.moveToFirst();
                res = c.getLong(0);


                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }

    /**
     * Lists the members whose userId has no report row for this muster, ordered by
     * lower(lastName), then lower(firstName). It reads only musterUsers, so the report fields stay
     * unset.
     */
    public List<MusterUser> getUnReportedList(long musterId) {
        List<MusterUser> res = new ArrayList<>();

        Logger.log(TAG, "getUnReportedList musterId=" + musterId);
        String sql = "select * from musterUsers  as a where a.account=? and a.musterId=" + musterId
                + " and a.userId NOT IN (select userId from musterReportUsers where musterId=" + musterId
                + " and account=?)  order by lower(lastName),lower(firstName) ASC";

        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();

                Cursor c = db.rawQuery(sql,
                        new String[]{Constants.account, Constants.account});

                while (c.moveToNext()) {

                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));

                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    // Only the member columns are mapped. sendTime, replyTime, locationTime,
                    // address, userCode and signState keep their defaults because this query has
                    // no report columns.
                    m.setReadTime(musterId);
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);
                    m.setSortKey(manualMemberUUID);
                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    res.add(m);
                    Logger.log(TAG, "getUnReportedList userName" + userName);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (db != null)
                db.close();
        }
        return res;
    }


    /**
     * Inserts or replaces the given muster members in one transaction.
     *
     * @param groupMessage members to store
     */
    public void insertMembers(List<MusterUser> groupMessage) {
        // Holding the lock for the whole batch keeps other DAO calls from seeing a half-written
        // list.
        synchronized (dbHelper) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Column order must match the bind indexes below, 1 to 16. Rows that collide with a
            // unique constraint of the table are replaced instead of causing an error.
            String sql = "INSERT OR REPLACE into " + MusterUsersDao.TABLE_NAME + " (musterId,account,groupId,memberTimestamp,userName,firstName,lastName," +
                    "userId," +
                    "userRoleType," +
                    "email," +
                    "staffID," +
                    "lastInBadgeTime," +
                    "manualMemberUUID," +
                    "depName," +
                    "depUUID," +
                    "extJsonData) " +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The statement is compiled once and re-bound for every member, which is why all
            // values are bound by position inside the loop.
            SQLiteStatement stat = db.compileStatement(sql);
            // The writes are committed only if setTransactionSuccessful runs. Any exception thrown
            // while binding or inserting makes endTransaction in the finally block roll back the
            // whole batch.
            db.beginTransaction();
            try {
            for (int i = 0; i < groupMessage.size(); i++) {
                MusterUser m = groupMessage.get(i);
                // Each MusterUser must carry the muster id in readTime, the group id in
                // confirmTime and the user id in departmentId, the same mapping the readers use.
                stat.bindLong(1, m.getReadTime()); //musterId
                stat.bindString(2, Constants.account); // account
                stat.bindLong(3, m.getConfirmTime());                //groupId
                // memberTimestamp comes from getMessageIdOrZero, while lastInBadgeTime at index 12
                // comes from getMessageId. getMembersTimestamp later ignores rows whose stored
                // value is 0.
                stat.bindLong(4, m.getMessageIdOrZero()); //memberTimestamp
                // SQLiteStatement.bindString rejects null. Every string getter bound here must
                // therefore return a non-null value, or the exception aborts and rolls back the
                // batch.
                stat.bindString(5, m.getUserName()); //userName
                stat.bindString(6, m.getFirstName()); // firstName
                stat.bindString(7, m.getLastName());// lastName
                stat.bindLong(8, m.getDepartmentId());// userId
                stat.bindLong(9, m.getType()); // memberType
                stat.bindString(10, m.getStatus()); //Email
                stat.bindString(11, m.getExtraInfo()); //StaffID
                stat.bindLong(12, m.getMessageId()); // lastInBadgeTime
                stat.bindString(13, m.getSortKey()); // manual member uuid
                stat.bindString(14, m.getDeviceToken()); // depName
                stat.bindString(15, m.getAvatar()); // depUUID
                stat.bindString(16, m.getNickname()); // extJsonData
                stat.executeInsert();
            }
            // Reached only after every member was inserted, so a partial list is never committed.
            db.setTransactionSuccessful();
            } finally {
            // The finally block ends the transaction, releases the compiled statement and closes
            // the handle even when an insert throws. The exception still propagates to the caller.
            db.endTransaction();
            stat.close();
            db.close();
            }
            Logger.log(TAG, "insertMembers finished");
        }
    }

    /**
     * Rewrites userId and userRoleType for manually added members once the server has assigned
     * ids. Each input MusterUser identifies its row by confirmTime (groupId), readTime (musterId)
     * and sortKey (the manualMemberUUID). submitManualReport builds this list from the server
     * reply.
     */
    public void updateManualReportUsers(List<MusterUser> musterUsers) {
        synchronized (dbHelper) {

            dbHelper.getWritableDatabase();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < musterUsers.size(); i++) {
                    // A fresh two-element array per member binds the account and the uuid. The
                    // numeric ids are concatenated into the SQL text.
                    Object[] bindArgs = new Object[2];
                    MusterUser m = musterUsers.get(i);
                    Logger.log(TAG, "updateMusterManualReportUsers userId=" + m.getDepartmentId() + " groupId=" + m.getConfirmTime() + " musterId=" + m.getReadTime() + " manualMemberUUID=" + m.getSortKey());
                    // The row is matched by group, muster, account and manual uuid, not by its old
                    // userId. The update therefore applies even though the manual row's previous
                    // userId is not known here.
                    String sql = "update musterUsers set userId = " + m.getDepartmentId() + ", userRoleType=" + m.getType()
                            + " where groupId = " + m.getConfirmTime() + " and musterId=" + m.getReadTime()
                            + " and account = ? and manualMemberUUID=?";
                    bindArgs[0] = Constants.account;
                    bindArgs[1] = m.getSortKey();
                    // A uuid that matches no row updates nothing and raises no error.
                    db.execSQL(sql, bindArgs);
                }
            } catch (Exception e) {
                Logger.log(TAG, "updateMusterManualReportUsers error=" + e.toString());
            }
            // The transaction is marked successful whether or not the loop finished, so any
            // updates made are committed.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            Logger.log(TAG, "insertMembers finished");
        }
    }

    /**
     * Sends every stored report with reportStatus 1, across all musters of the account. Rows are
     * grouped so each group, muster and point is sent in one call. The database handle stays open,
     * and the helper lock stays held, until all sends and manual submissions have been started.
     */
    public void uploadAllSubmittingMuster() {
        Logger.log(TAG, "uploadAllSubmittingMuster");
        // groupId -> musterId -> pointId -> userId (or manual member uuid) -> member
        Map<String, Map<String, Map<String, Map<String, MusterUser>>>> musterUserHashMap = new HashMap<>();
        // Same nesting as the map above, but the innermost key is the manual member uuid. It holds
        // rows whose userId is not positive.
        Map<String, Map<String, Map<String, Map<String, MusterUser>>>> manualMusterUserHashMap = new HashMap<>();

        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Unlike the per-muster queries, this join also matches musterId, so a member
                // listed in several musters pairs only with their own muster's report row. Only
                // status 1 rows of the current account are read.
                Cursor c = db.rawQuery("select * from musterUsers INNER JOIN musterReportUsers ON musterUsers.userId=musterReportUsers.userId and musterUsers.musterId=musterReportUsers.musterId  where    musterReportUsers.account=? and  musterUsers.account=? and musterReportUsers.reportStatus=1",
                        new String[]{Constants.account, Constants.account});
                while (c.moveToNext()) {

                    long userId = c.getLong(c.getColumnIndex("userId"));
                    long musterId = c.getLong(c.getColumnIndex("musterId"));
                    long groupId = c.getLong(c.getColumnIndex("groupId"));
                    String userName = c.getString(c.getColumnIndex("userName"));
                    String firstName = c.getString(c.getColumnIndex("firstName"));
                    String lastName = c.getString(c.getColumnIndex("lastName"));
                    long member_type = c.getLong(c.getColumnIndex("userRoleType"));
                    long reportPointId = c.getLong(c.getColumnIndex("reportPointId"));
                    long reportTime = c.getLong(c.getColumnIndex("reportTime"));
                    long reportByUserId = c.getLong(c.getColumnIndex("reportByUserId"));
                    String reportByUserName = c.getString(c.getColumnIndex("reportByUserName"));
                    String manualMemberUUID = c.getString(c.getColumnIndex("manualMemberUUID"));
                    String reportComment = c.getString(c.getColumnIndex("reportComment"));
                    long reportStatus = c.getLong(c.getColumnIndex("reportStatus"));
                    String email = c.getString(c.getColumnIndex("email"));
                    String staffId = c.getString(c.getColumnIndex("staffID"));
                    long lastInBadgeTime = c.getLong(c.getColumnIndex("lastInBadgeTime"));
                    String depName = c.getString(c.getColumnIndex("depName"));
                    String depUUID = c.getString(c.getColumnIndex("depUUID"));
                    String nickName = c.getString(c.getColumnIndex("extJsonData"));


                    MusterUser m = new MusterUser();
                    m.setReadTime(musterId);
                    if (firstName == null || firstName.equals("")) {
                        if (lastName == null || lastName.equals("")) {
                            if (userName != null)
                                m.setUserName(userName);

                        } else {
                            m.setUserName(firstName + " " + lastName);
                        }
                    } else {
                        m.setUserName(firstName + " " + lastName);
                    }


                    m.setFirstName(firstName);
                    m.setLastName(lastName);
                    m.setDepartmentId(userId);
                    m.setConfirmTime(groupId);
                    m.setType((int) member_type);
                    m.setSendTime(reportTime);
                    m.setReplyTime(reportPointId);
                    m.setLocationTime(reportByUserId);
                    m.setAddress(reportByUserName);
                    m.setSignState((int) reportStatus);
                    m.setSortKey(manualMemberUUID);
                    m.setUserCode(reportComment);
                    m.setStatus(email);
                    m.setExtraInfo(staffId);
                    m.setMessageId(lastInBadgeTime);


                    if (depName != null)
                        m.setDeviceToken(depName);
                    if (depUUID != null)
                        m.setAvatar(depUUID);
                    if (nickName != null)
                        m.setNickname(nickName);
                    // A positive userId marks a member the server already knows, and those are
                    // sent through NoticeSender. Zero or negative ids are treated as manual
                    // members, keyed by uuid and sent through submitManualReport.
                    if (userId > 0) {
                        // Builds the three nested levels on first sight of a group. Later rows
                        // reuse the existing levels and only add the missing ones.
                        if (musterUserHashMap.get("" + groupId) == null) {
                            Map<String, MusterUser> uuidMusterUserHashMap = new HashMap<>();
                            uuidMusterUserHashMap.put("" + userId, m);

                            Map<String, Map<String, MusterUser>> signTimeUserMap = new HashMap<>();
                            signTimeUserMap.put("" + reportPointId, uuidMusterUserHashMap);
                            Map<String, Map<String, Map<String, MusterUser>>> musterPointUserHashMap = new HashMap<>();
                            musterPointUserHashMap.put("" + musterId, signTimeUserMap);
                            musterUserHashMap.put("" + groupId, musterPointUserHashMap);

                        } else {
                            Map<String, Map<String, Map<String, MusterUser>>> musterMap = musterUserHashMap.get("" + groupId);
                            if (musterMap.get("" + musterId) == null) {
                                Map<String, MusterUser> uuidMusterUserHashMap = new HashMap<>();
                                uuidMusterUserHashMap.put("" + userId, m);
                                Map<String, Map<String, MusterUser>> signTimeUserMap = new HashMap<>();
                                signTimeUserMap.put("" + reportPointId, uuidMusterUserHashMap);
                                musterMap.put("" + musterId, signTimeUserMap);
                            } else {
                                Map<String, Map<String, MusterUser>> allPointsSignTimeUserMap = musterMap.get("" + musterId);
                                if (allPointsSignTimeUserMap.get("" + reportPointId) == null) {
                                    Map<String, MusterUser> uuidMusterUserHashMap = new HashMap<>();
                                    uuidMusterUserHashMap.put("" + userId, m);
                                    allPointsSignTimeUserMap.put("" + reportPointId, uuidMusterUserHashMap);
                                } else {
                                    Map<String, MusterUser> signTimeUserMap = allPointsSignTimeUserMap.get("" + reportPointId);
                                    // If the same user appears twice under one muster and point,
                                    // the first row read is kept and later duplicates are ignored.
                                    if (signTimeUserMap.get("" + userId) == null) {
                                        signTimeUserMap.put("" + userId, m);
                                    }

                                }
                            }
                        }
                    } else {
                        if (manualMusterUserHashMap.get("" + groupId) == null) {
                            Map<String, MusterUser> uuidMusterUserHashMap = new HashMap<>();
                            // The key is built by string concatenation, so a null manualMemberUUID
                            // becomes the key "null". Manual rows without a uuid under one point
                            // therefore collapse into a single entry.
                            uuidMusterUserHashMap.put("" + manualMemberUUID, m);

                            Map<String, Map<String, MusterUser>> signTimeUserMap = new HashMap<>();
                            signTimeUserMap.put("" + reportPointId, uuidMusterUserHashMap);
                            Map<String, Map<String, Map<String, MusterUser>>> musterPointUserHashMap = new HashMap<>();
                            musterPointUserHashMap.put("" + musterId, signTimeUserMap);
                            manualMusterUserHashMap.put("" + groupId, musterPointUserHashMap);

                        } else {
                            Map<String, Map<String, Map<String, MusterUser>>> musterMap = manualMusterUserHashMap.get("" + groupId);
                            if (musterMap.get("" + musterId) == null) {
                                Map<String, MusterUser> uuidMusterUserHashMap = new HashMap<>();
                                uuidMusterUserHashMap.put("" + manualMemberUUID, m);
                                Map<String, Map<String, MusterUser>> signTimeUserMap = new HashMap<>();
                                signTimeUserMap.put("" + reportPointId, uuidMusterUserHashMap);
                                musterMap.put("" + musterId, signTimeUserMap);
                            } else {
                                Map<String, Map<String, MusterUser>> allPointsSignTimeUserMap = musterMap.get("" + musterId);
                                if (allPointsSignTimeUserMap.get("" + reportPointId) == null) {
                                    Map<String, MusterUser> uuidMusterUserHashMap = new HashMap<>();
                                    uuidMusterUserHashMap.put("" + manualMemberUUID, m);
                                    allPointsSignTimeUserMap.put("" + reportPointId, uuidMusterUserHashMap);
                                } else {
                                    Map<String, MusterUser> signTimeUserMap = allPointsSignTimeUserMap.get("" + reportPointId);
                                    // As for regular members, the first row per uuid at a given
                                    // point wins.
                                    if (signTimeUserMap.get("" + manualMemberUUID) == null) {
                                        signTimeUserMap.put("" + manualMemberUUID, m);
                                    }

                                }
                            }
                        }
                    }
                    Logger.log(TAG, "uploadAllSubmittingMuster userName=" + userName + " userId=" + userId);
                }

                // If reading the cursor throws, the partly filled maps are still sent below. Rows
                // read before the error are uploaded.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }


            // Walks the regular-member map level by level. The variable named musterPointKey holds
            // the muster id and musterKey holds the point id, as the parseLong calls below show.
            Iterator<String> groupIterator = musterUserHashMap.keySet().iterator();
            while (groupIterator.hasNext()) {
                String groupIdKey = groupIterator.next();
                Map<String, Map<String, Map<String, MusterUser>>> musterPointUserMap = musterUserHashMap.get(groupIdKey);
                Iterator<String> musterPointUserMapIterator = musterPointUserMap.keySet().iterator();
                while (musterPointUserMapIterator.hasNext()) {
                    String musterPointKey = musterPointUserMapIterator.next();
                    Map<String, Map<String, MusterUser>> signTimeUserMap = musterPointUserMap.get(musterPointKey);
                    Iterator<String> musterIterator = signTimeUserMap.keySet().iterator();
                    while (musterIterator.hasNext()) {
                        String musterKey = musterIterator.next();
                        Map<String, MusterUser> uuidMusterUserHashMap = signTimeUserMap.get(musterKey);

                        final long groupId = Long.parseLong(groupIdKey);
                        final long musterId = Long.parseLong(musterPointKey);
                        // The point id key is passed as the third argument of
                        // sendMusterReportToUsers, the slot submitManualReport fills with the
                        // point id from the server reply.
                        final long signTime = Long.parseLong(musterKey);
                        final Map<String, MusterUser> submittingUsers = uuidMusterUserHashMap;
                        // One notice is sent per group, muster and point. A map holding members of
                        // three points of one muster, for example, produces three calls.
                        NoticeSender.sendMusterReportToUsers(groupId, musterId, signTime, submittingUsers);
                        Logger.log(TAG, "uploadAllSubmittingMuster groupId" + groupId + " musterId=" + musterId + " pointId=" + signTime);
                    }
                }
            }


            // Same walk over the manual-member map. Each innermost map is keyed by uuid, the shape
            // submitManualReport expects for submittingUsers.
            Iterator<String> mustersGroupIterator = manualMusterUserHashMap.keySet().iterator();

            while (mustersGroupIterator.hasNext()) {
                String groupIdKey = mustersGroupIterator.next();
                Map<String, Map<String, Map<String, MusterUser>>> musterPointUserMap = manualMusterUserHashMap.get(groupIdKey);
                Iterator<String> musterPointUserMapIterator = musterPointUserMap.keySet().iterator();
                while (musterPointUserMapIterator.hasNext()) {
                    String musterPointKey = musterPointUserMapIterator.next();
                    Map<String, Map<String, MusterUser>> signTimeUserMap = musterPointUserMap.get(musterPointKey);
                    Iterator<String> musterIterator = signTimeUserMap.keySet().iterator();
                    while (musterIterator.hasNext()) {
                        String musterKey = musterIterator.next();
                        Map<String, MusterUser> uuidMusterUserHashMap = signTimeUserMap.get(musterKey);

                        final long musterId = Long.parseLong(musterPointKey);
                        // This value is the stored reportPointId. submitManualReport takes it as
                        // its signTime parameter and sends it as muster_point_id.
                        final long musterPointId = Long.parseLong(musterKey);
                        final Map<String, MusterUser> submittingUsers = uuidMusterUserHashMap;
                        final long groupId = Long.parseLong(groupIdKey);
                        // Each call posts an HTTP request and caches a placeholder message. Its
                        // reply later updates both tables through updateManualReportUsers, after
                        // this method has returned and released the lock.
                        submitManualReport(groupId, musterId, musterPointId, submittingUsers);

                        Logger.log(TAG, "uploadAllSubmittingMuster manual groupId=" + groupId + " musterId=" + musterId + " pointId=" + musterPointId);
                    }
                }
            }

            // The handle opened for the query is closed only after every send has been started,
            // because the reads and the sends share one synchronized block.
            if (db != null)
                db.close();
        }
    }
}
