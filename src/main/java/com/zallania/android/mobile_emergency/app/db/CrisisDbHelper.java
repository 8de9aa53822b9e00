/*
 * Creates and migrates the app's local SQLite schema through the Android SQLiteOpenHelper
 * lifecycle. getInstance hands out one shared helper, and SQLiteOpenHelper opens the file on first
 * use, calling onCreate for a file with no stored version or onUpgrade when the stored version is
 * below 38. onCreate issues one CREATE TABLE IF NOT EXISTS per table with every current column.
 * onUpgrade chains separate version checks so that an old file passes through every later step in
 * order, and many of its ALTER and CREATE steps sit in their own try blocks so that a step finding
 * its column already present does not stop the rest. The conversation message table is built from
 * one string constant in both paths, while every other table's SQL is written out twice.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zallania.jalsatec.utils.Constants;

/**
 * Opens the app's SQLite file. onCreate builds the full version 38 schema in one pass. onUpgrade
 * replays per-version steps to reach the same schema from an older file. The two must end with the
 * same tables and columns.
 */
public class CrisisDbHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper built by the first getInstance call and null until then. The constructor is
	 * public, so code that calls new CrisisDbHelper directly gets a separate helper that this
	 * field does not hold.
	 */
	private static CrisisDbHelper INSTANCE;
	
	/**
	 * The file is not opened here. SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on
	 * the first getReadableDatabase or getWritableDatabase call on this helper.
	 */
	public CrisisDbHelper(Context context) {
		// The database file name and schema version 38. Raising the number makes SQLiteOpenHelper
		// call onUpgrade with the stored version, so a matching step must be added there. The same
		// table or column must also be added to onCreate, because new installs run only onCreate
		// and never onUpgrade.
		super(context,"DB_Linku_I_Jalsatec",null,38);
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two helpers. Only the first
	 * call's context reaches the constructor. Later calls ignore their argument and return the
	 * same object for the rest of the process.
	 */
	public static synchronized CrisisDbHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new CrisisDbHelper(context);
		}
		return INSTANCE;
	}

	/**
	 * Runs only when the file has no stored version yet, and SQLiteOpenHelper records 38 after it
	 * returns, so none of the onUpgrade steps ever run for a file made here until the number is
	 * raised. No statement is wrapped in a try, so any SQL error propagates out of the open call.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id INTEGER PRIMARY KEY AUTOINCREMENT aliases the rowid and never reuses the id of a
		// deleted row. Under SQLite's type-name rules "double" gets REAL affinity and "byte" and
		// "short" get NUMERIC. Columns from check_in_id onward have no declared type, so they have
		// no affinity and each value keeps the storage class it is written with.
		db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,"
				+ "messageid INTEGER ,groupid INTEGER ,sendername TEXT,messagetype INTEGER,"
				+ "messagecontent TEXT,filename TEXT,fileurl TEXT ,filetoken TEXT,"
				+ "messagetime INTEGER,filesize INTEGER,filelasttime INTEGER,statecode INTEGER,"
				+ "sendtime INTEGER,alertname TEXT,sendershortnum INTEGER,messagestate INTEGER," +
				"mylatitude double,mylongitude double,tipId INTEGER,tipType TEXT,receiverType byte"
				+ ",revCount short,revListString TEXT,tipSendTime INTEGER,tipSenderName TEXT,"
				+ "tipComment TEXT,tipForward TEXT,reunificationInfo BLOB,expand1 BLOB,expand2 BLOB," +
				"expand3 BLOB,sendType INTEGER,calendarJson TEXT,check_in_id,check_in_json_data," +
				"broadcast_alert_json_data,alert_information,roster_event_json_data,drillType," +
				"releasedAlertId,teamx_json_data,map_share_json_data,ext_json_data," +
				"escalation_from_groups_json,reunification_select_building,attachFilesJson TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS mygroup(id INTEGER PRIMARY KEY AUTOINCREMENT ,groupid INTEGER,"
				+ "groupname TEXT,groupcreatetype INTEGER,createshortnum INTEGER," +
				"groupparenttype INTEGER,grouptype INTEGER,account TEXT,groupupdatetime INTEGER"
				+ ",groupmyrole INTEGER)");

		// There is no key or unique constraint, so nothing in the schema stops two rows with the
		// same account and groupId. The time column is the one that onUpgrade blanks for every
		// row.
		db.execSQL("CREATE TABLE IF NOT EXISTS GroupDetails(account TEXT,groupId TEXT,data BLOB,time TEXT)");

		// "LONG" and "BYTE" contain none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so
		// SQLite gives groupid, userid, applyflag and state NUMERIC affinity. For example, the
		// text '42' written to groupid is stored as the integer 42.
		db.execSQL("CREATE TABLE IF NOT EXISTS applyinfo(id INTEGER PRIMARY KEY AUTOINCREMENT , account TEXT,groupid LONG,"
				+ "userid LONG,username TEXT,applyflag BYTE,state BYTE)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS crisisgonews(account TEXT,newsid TEXT , newsdate LONG ,newscontent TEXT,newstype BYTE)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS Contact(contactId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contactName TEXT,contactAddress TEXT,contactShortNum TEXT ,contactDepart TEXT,mybytes BLOB)");
		
		// The "timestamp" type name also falls to NUMERIC affinity. callType is the column that
		// the version 11 upgrade step adds with ALTER.
		db.execSQL("CREATE TABLE IF NOT EXISTS CallLog(callLogId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "callLogType INTEGER,callLogName TEXT,callLogShortNum TEXT,"
				+ "account TEXT,startTime timestamp,endTime timestamp,lastTime timestamp," +
				"login TEXT,callType INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS SmsLog(smsId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "smsUrl TEXT,destNum TEXT,smsFileName TEXT,sendTime TEXT,srcNum INTEGER" +
				",state INTEGER)");
		
		// LoginUser has no key, so repeated inserts for one userAccount produce separate rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser(userAccount TEXT ,school TEXT,staff TEXT,client TEXT)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS Xml(userShortNum TEXT,xmlData BLOB)");
		
		//alert data xml
		db.execSQL("CREATE TABLE IF NOT EXISTS Alert(alertId TEXT,type TEXT,src TEXT,time TEXT)");
		//Disaster data xml
		db.execSQL("CREATE TABLE IF NOT EXISTS DisasterData(account  TEXT,disasterXml  BLOB)");

		//Roster data xml
		db.execSQL("CREATE TABLE IF NOT EXISTS RosterData(account  TEXT,schoolName  TEXT,schoolData  BLOB)");
		// for notice
		db.execSQL("CREATE TABLE IF NOT EXISTS NoticeData2(loginShortNum,groupId,sNumSender," +
				"mmId,mmType,caption,url,token,time,fileName,downState,isReSend,senderName," +
				"mysenderTime,revNums,revStr,ext1,ext2,ext3)");
		// for notice group list
		db.execSQL("CREATE TABLE IF NOT EXISTS NoticeListData(loginShortNum INTEGER,groupId INTEGER," +
				"createrShortNum  INTEGER,groupName TEXT,groupType)");

		// Every column is untyped, so id, count and data accept any storage class, and nothing
		// stops duplicate loginShortNum and id pairs.
		db.execSQL("CREATE TABLE IF NOT EXISTS BlobData(loginShortNum,id,count,data)");
		// The roster tables declare no column types and no keys. Values come back in the form they
		// were written, and deleting old rows before refilling is left to the code that writes
		// them.
		db.execSQL("CREATE TABLE IF NOT EXISTS rosterSchoolTable(account,schoolId," +
				"schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion," +
				"dayAlains,myDays,isHasGrades,isHasSchoolData,postUrl,fileVersion,extend1,extend2,extend3)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rosterStaffTable(account,schoolId,staffId,name,unit,myDays," +
				"isHashSections,firstName,lastName,extend1,extend2,extend3)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionTable(account,schoolId,staffId,"
				+ "sectionId,period,grade,room,term,startdate,enddate,title,sectionName,subject,"
				+ "coursename,coursenumber,sortTag,isHasStudents,extend1,extend2,extend3)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionStudentTable(account,schoolId,staffId,sectionId,"
				+ "studentId,startdate,enddate,isSelected,selectedTime,period,extend1,extend2,extend3)");

		db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeTable(account,schoolId,gradeId,"
				+ "schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion,extend1,extend2,extend3)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeStudentTable(account,schoolId,gradeId,"
				+ "studentId,name,allemergencycontactors,firstName,lastName,extend1,extend2,extend3)");

		// tip_draft has no key, so one account can hold several drafts of the same tipType unless
		// the writer removes the old one.
		db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,"
				+ "draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
		//special group admin member
		db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId," +
				"createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");

		//Safety Video/Alert News
		db.execSQL("CREATE TABLE IF NOT EXISTS safetynews(" +
				"account TEXT,"+
				"channel_id TEXT,"+
				"news_id TEXT ,"+
				"push_timestamp TEXT ,"+
				"cp_creator_image_url TEXT," +
				"cp_org_name TEXT," +
				"cp_creator TEXT," +
				"cp_creator_url TEXT," +
				"subject TEXT," +
				"news_type TEXT," +
				"preview_image_url TEXT," +
				"media_image_url TEXT," +
				"media_video_url TEXT," +
				"media_text_url TEXT," +
				"group_id TEXT," +
				"json_data TEXT,"+
				"is_delete INTEGER"+
				")");

		// is_delete is TEXT here but INTEGER in safetynews. Under TEXT affinity an integer 1
		// written here is stored and read back as the text '1'.
		db.execSQL("CREATE TABLE IF NOT EXISTS safety_channels("+
				"account TEXT,"+
				"channel_id TEXT,"+
				"channel_name TEXT ,"+
				"logo_url TEXT ,"+
				"update_time TEXT,"+
				"last_news_time TEXT,"+
				"channel_type TEXT,"+
				"subject TEXT,"+
				"script TEXT,"+
				"image_preview_url TEXT,"+
				"video_url TEXT,"+
				"video_preview_image TEXT,"+
				"content_url TEXT,"+
                "is_delete TEXT,"+
                "is_enable_subscribe TEXT"+
				")");

        db.execSQL("CREATE TABLE IF NOT EXISTS safety_subscribed_channels(account TEXT,"+
                "channel_id TEXT,channel_name TEXT , channel_logo_url TEXT ,update_time TEXT," +
                "unread_count TEXT,channel_type TEXT,last_news_time TEXT,ext_json TEXT)");

		// Typed columns such as isDepartment INTEGER turn numeric-looking text into numbers on
		// insert, while the untyped ones such as departId keep whatever is written.
		db.execSQL("CREATE TABLE IF NOT EXISTS internal_contact_table(account,userAccount,"
										+ "isDepartment INTEGER,departId,subDepartId,departLevel INTEGER,departName TEXT,"
										+ "firstName TEXT,lastName TEXT,fullName TEXT,perId,shortNum,"
										+ "roleGroup,email,accountType,contactCategory,phoneCountryCode,cellPhone,workPhone,workExtension,"
										+ "homePhone,buildingGroup,adminRole,staffId,assistant,crisisGroup,timestamp," +
										"choosedGroupId,groupRole,firstNameSortType,lastNameSortType,categorySortType)");
							db.execSQL("CREATE TABLE IF NOT EXISTS external_contact_table(account,title TEXT,"
										+ "filter_role TEXT,descriptionbox TEXT,companyname TEXT,email TEXT,homephone TEXT,"
										+ "busphoneext TEXT,busphone TEXT,cellphone TEXT,workphone TEXT,countrycode TEXT,lastname TEXT,"
										+ "fullName TEXT,firstname TEXT,category TEXT,timestamp,firstNameSortType,lastNameSortType"
										+ ",categorySortType)");

							// The composite key lets one userId appear once per account and group,
							// and inserting the same triple again is a constraint conflict.
							// Because the key is not a single INTEGER column, SQLite still allows
							// NULL in these key columns, and rows with NULL there do not clash
							// with each other.
							db.execSQL("CREATE TABLE IF NOT EXISTS alertGroupMemberTable(userId,account,"
										+ "groupId,name,firstName,lastName,version,isAddToMembers,isModifyDelete,sortID," +
										"PRIMARY KEY(userId,account,groupId))");
							db.execSQL("CREATE TABLE IF NOT EXISTS specialGroupMemberTable(userId,account,"
										+ "groupId,name,memberRole,version,isAddToMembers,isModifyDelete,modiftMemberRole," +
										"sortID,editauth,firstName,lastName,PRIMARY KEY(userId,account,groupId))");
							db.execSQL("CREATE TABLE IF NOT EXISTS orgNormalGroupMemberTable(userId,account,groupId," +
										"name,version,isAddToMembers,"
										+ "isModifyDelete,sortID,firstName,lastName,PRIMARY KEY(userId,account,groupId))");
							// The column names verion and modiftMemberRole must be spelled exactly
							// this way in queries, because the upgrade path creates the table with
							// the same names.
							db.execSQL("CREATE TABLE IF NOT EXISTS basicGroupMemberTable(userId,account,groupId," +
										"name,memberRole,verion,"
										+ "isAddToMembers,isModifyDelete,modiftMemberRole,sortID,PRIMARY KEY(userId,account,groupId))");
							
					    db.execSQL("CREATE TABLE IF NOT EXISTS NewDisasterData(account  TEXT,disasterXml  BLOB)");
					  
			    // The five-column key allows one row per actionKey, account, role, disasterType
			    // and itemID, so different itemIDs under one action are kept as separate rows.
			    db.execSQL("CREATE TABLE IF NOT EXISTS disaster_operated_table(account TEXT,"
			    		                                                                                            + "role TEXT,disasterType TEXT,actionKey TEXT" +
			    		                                                                                            ",comment TEXT , date LONG ,editInfo TEXT," +
			    		                                                                                            "selectedItemsJson TEXT, itemID TEXT,PRIMARY KEY(actionKey,account,role,disasterType,itemID))");

			    // The key covers every column, so a row is either present or absent. Inserting an
			    // identical row again is a conflict rather than an update.
			    db.execSQL("CREATE TABLE IF NOT EXISTS MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE(account,messageType," +
	                "msgId,groupId,state,PRIMARY KEY(account,messageType,msgId,groupId,state))");

			    db.execSQL("CREATE TABLE IF NOT EXISTS DELETE_NOTICE_IDS_TABLE(account,groupType," +
	                "groupId,noticeId,deleteType,PRIMARY KEY(account,groupType,groupId,noticeId,deleteType))");

		    	db.execSQL("CREATE TABLE IF NOT EXISTS AllGroupMemberSMSorEmailTable(userId,account,groupId," +
										"name,version,phone,email,SMSType,emailType,user_role_type,sms_select_status,email_select_status)");
							db.execSQL("CREATE TABLE IF NOT EXISTS SMSMemberTable(userId,account,groupId," +
										"name,version,phone,SMSType,select_status)");
							db.execSQL("CREATE TABLE IF NOT EXISTS EmailMemberTable(userId,account,groupId," +
										"name,version,email,emailType,select_status)");
							// mapId INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid.
							// Inserting an existing mapId is a conflict, and an insert that leaves
							// it out gets an id that SQLite chooses.
							db.execSQL("CREATE TABLE IF NOT EXISTS resourceMap ( mapId INTEGER PRIMARY KEY," +
										"account TEXT ,mapName TEXT ,mapType INTEGER,timestamp INTEGER," +
										"downFileTimestamp INTEGER,buildingId TEXT,buildingName TEXT," +
										"requestSeq INTEGER )");
							db.execSQL("CREATE TABLE IF NOT EXISTS resourceDoc ( docId INTEGER PRIMARY KEY," +
										"account TEXT ,docName TEXT ,categoryName TEXT," +
										"categoryDescription TEXT,categoryId TEXT,timestamp INTEGER," +
										"downFileTimestamp INTEGER,requestSeq INTEGER," +
										"fileSize INTEGER,categoryPermission INTEGER)");
							// musterId aliases the rowid as well, so each muster id is held once
							// across all accounts.
							db.execSQL("CREATE TABLE IF NOT EXISTS muster ( musterId INTEGER PRIMARY KEY," +
										"account TEXT,groupId INTEGER ,musterSubject TEXT ,timestamp INTEGER," +
										"musterInformation TEXT,startTime INTEGER,endTime INTEGER," +
										"startUserId INTEGER,startUserName TEXT,startUserAlias TEXT," +
										"endUserId INTEGER,endUserName TEXT,endUserAlias TEXT,myReportPointId INTEGER," +
										"myReportPointName TEXT,reportedCount INTEGER,unReportedCount INTEGER," +
										"musterJSON TEXT)");
							// One report row per muster, account and user. groupId is not part of
							// the key, so the same user cannot hold two reports for one muster
							// under different groups.
							db.execSQL("CREATE TABLE IF NOT EXISTS musterReportUsers ( musterId INTEGER," +
										"account TEXT,groupId INTEGER," +
										"reportTimestamp INTEGER,userId INTEGER,reportStatus INTEGER," +
										"reportTime INTEGER,reportPointId INTEGER,reportByUserId INTEGER," +
										"reportByUserName TEXT,reportComment TEXT,manualMemberUUID TEXT," +
										"PRIMARY KEY(musterId,account,userId))");
							db.execSQL("CREATE TABLE IF NOT EXISTS musterUsers ( musterId INTEGER," +
										"account TEXT,groupId INTEGER,memberTimestamp INTEGER," +
										"userName TEXT,firstName TEXT,lastName TEXT,userId INTEGER," +
										"userRoleType INTEGER,email TEXT,staffID TEXT," +
										"lastInBadgeTime INTEGER,manualMemberUUID TEXT,depName TEXT,depUUID TEXT," +
										"extJsonData TEXT," +
										"PRIMARY KEY(musterId,account,userId))");
							// The key is only musterId and account, so there is one status row per
							// muster for each account, whatever groupId holds.
							db.execSQL("CREATE TABLE IF NOT EXISTS statusMuster ( musterId INTEGER," +
										"account TEXT,groupId INTEGER ,musterEventStatus INTEGER," +
										"myReportPointId INTEGER,reportByUserId INTEGER," +
										"reportByUserName TEXT,musterJSON TEXT,PRIMARY KEY(musterId,account))");
							// destFilePath is declared INTEGER. Under INTEGER affinity a path
							// string that does not look like a number is still stored as TEXT, so
							// reading it back as a string works.
							db.execSQL("CREATE TABLE IF NOT EXISTS resourceDocHistory " +
										"(downOrUploadId INTEGER PRIMARY KEY AUTOINCREMENT," +
										" docId INTEGER ,account TEXT ,docName TEXT ," +
										"categoryName TEXT,categoryId TEXT,timestamp INTEGER," +
										"downFileTimestamp INTEGER,fileSize INTEGER," +
										"historyType INTEGER,downOrUploadStatus INTEGER," +
										"progress INTEGER,downOrUploadTime INTEGER,destFilePath INTEGER," +
										"failedReadStatus INTEGER,successReadStatus INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS resourceDocCategory ( categoryId INTEGER PRIMARY KEY,"
					+ "account TEXT ,"
					+ "categoryName TEXT,"
					+ "categoryDescription TEXT,"
					+ "categoryPermission INTEGER,"
					+ "requestSeq INTEGER)");

			// One stored JSON record per alert, account and group, and writing the same triple
			// again conflicts.
			db.execSQL("CREATE TABLE IF NOT EXISTS alertHistory ( alertId INTEGER," +
					"account TEXT,groupId INTEGER,alertJsonData TEXT," +
					"PRIMARY KEY(alertId,account,groupId))");
			// popUpTemplateVersion is part of the key, so several versions of one template can sit
			// side by side for the same account and user.
			db.execSQL("CREATE TABLE IF NOT EXISTS popUpTemplate ( popUpTemplateId INTEGER," +
					"popUpTemplateVersion INTEGER,account TEXT,userId INTEGER," +
					"templateJsonData TEXT,PRIMARY KEY(popUpTemplateId,popUpTemplateVersion,account,userId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS  musterEventFilters( musterId INTEGER," +
					"account TEXT,groupId INTEGER ,filtersJson TEXT," +
					"PRIMARY KEY(musterId,account,groupId))");
			// The same constant is run by the version 37 upgrade step, so a new install and an
			// upgraded file get an identical conversationMessage table.
			db.execSQL(CONVERSATION_MESSAGE_TABLE);
	}

	/** The messages of the event conversations (EventDao, ConversationUpdateDao). */
	static final String CONVERSATION_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS conversationMessage(account TEXT,"
			+ "conversationId INTEGER,messageId INTEGER,groupId TEXT,eventId INTEGER,eventState INTEGER,"
			+ "messageType TEXT,messageTime INTEGER,content TEXT,messageJson TEXT,readState INTEGER,"
			+ "PRIMARY KEY(account,conversationId,messageId))";

	/**
	 * oldVersion is the version stored in the file, and newVersion only reaches the log line. The
	 * blocks are separate if statements tested from top to bottom, each with an upper bound, so a
	 * file runs every block whose bound is at least its version. For example, oldVersion 33 skips
	 * everything up to the version 32 block, then creates alertHistory, runs the first muster
	 * column block (33 is above 30 and at most 34), creates popUpTemplate, runs the second muster
	 * block, and creates musterEventFilters and conversationMessage.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// true once GroupDetails times were reset in the version 8 step
		boolean isTipTimeReset = true;
		// Set before any step runs, so it is already true if a later step throws. This method only
		// ever sets it to true and never reads it.
		Constants.isUpdateDB = true;
   	 	Log.i("SQLiteOpenHelper", "oldVersion="+oldVersion+" newVersion="+newVersion);
		// Files older than 5 get the base tables. An existing table keeps its old columns, and the
		// later ALTER steps add the missing ones. A table that is created fresh here, such as
		// message, NoticeData2 or CallLog, already has those columns, so the matching ALTERs then
		// throw on a duplicate column and their catch blocks swallow the error.
		if(oldVersion < 5)
		{
				// This is the same column list as onCreate's message table. Every ALTER TABLE
				// message ADD further down sits in its own try, which is what lets a file whose
				// message table was created here pass through them.
				db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,"
						+ "messageid INTEGER ,groupid INTEGER ,sendername TEXT,messagetype INTEGER,"
						+ "messagecontent TEXT,filename TEXT,fileurl TEXT ,filetoken TEXT,"
						+ "messagetime INTEGER,filesize INTEGER,filelasttime INTEGER," +
								"statecode INTEGER,"
						+ "sendtime INTEGER,alertname TEXT,sendershortnum INTEGER,messagestate INTEGER," +
								"mylatitude double,mylongitude double,tipId INTEGER,tipType TEXT," +
								"receiverType byte,revCount short,revListString TEXT,tipSendTime INTEGER," +
								"tipSenderName TEXT,"
						+ "tipComment TEXT,tipForward TEXT,reunificationInfo BLOB,expand1 BLOB,expand2 BLOB," +
								"expand3 BLOB,sendType INTEGER,calendarJson TEXT," +
								"check_in_id,check_in_json_data,broadcast_alert_json_data," +
								"alert_information,roster_event_json_data,drillType," +
								"releasedAlertId,teamx_json_data,map_share_json_data,ext_json_data,escalation_from_groups_json," +
								"reunification_select_building,attachFilesJson TEXT)");

				db.execSQL("CREATE TABLE IF NOT EXISTS mygroup(id INTEGER PRIMARY KEY AUTOINCREMENT ,groupid INTEGER,"
						+ "groupname TEXT,groupcreatetype INTEGER,createshortnum INTEGER,"
						+ "groupparenttype INTEGER,grouptype INTEGER,account TEXT,groupupdatetime INTEGER,"
						+ "groupmyrole INTEGER)");

				db.execSQL("CREATE TABLE IF NOT EXISTS GroupDetails(account TEXT,groupId TEXT,data BLOB,time TEXT)");

				db.execSQL("CREATE TABLE IF NOT EXISTS applyinfo(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
						+ " account TEXT,groupid LONG,userid LONG,username TEXT,applyflag BYTE,state BYTE)");
				
				db.execSQL("CREATE TABLE IF NOT EXISTS crisisgonews(account TEXT,newsid TEXT , newsdate LONG ,"
						+ "newscontent TEXT,newstype BYTE)");

				db.execSQL("CREATE TABLE IF NOT EXISTS Contact(contactId INTEGER PRIMARY KEY AUTOINCREMENT," +
						"contactName TEXT,contactAddress TEXT,contactShortNum TEXT ,contactDepart TEXT,"
						+ "mybytes BLOB)");

				db.execSQL("CREATE TABLE IF NOT EXISTS CallLog(callLogId INTEGER PRIMARY KEY AUTOINCREMENT," +
						"callLogType INTEGER,callLogName TEXT,callLogShortNum TEXT,account TEXT," +
						"startTime timestamp,endTime timestamp,lastTime timestamp,login TEXT," +
						"callType INTEGER)");

				db.execSQL("CREATE TABLE IF NOT EXISTS SmsLog(smsId INTEGER PRIMARY KEY " +
						"AUTOINCREMENT,smsUrl TEXT,destNum TEXT,smsFileName TEXT,sendTime TEXT," +
						"srcNum INTEGER,state INTEGER)");

				db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser(userAccount TEXT ,school " +
						"TEXT,staff TEXT,client TEXT)");

				db.execSQL("CREATE TABLE IF NOT EXISTS Xml(userShortNum TEXT,xmlData BLOB)");

				// alert data xml
				try {
					// CREATE TABLE IF NOT EXISTS does not throw for a table that exists, so these
					// catches only see other SQL errors. They print the trace and let the
					// remaining creates run.
					db.execSQL("CREATE TABLE IF NOT EXISTS Alert(alertId TEXT,type TEXT,src TEXT,time TEXT)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				// Disaster data xml
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS DisasterData(account  TEXT,"
							+ "disasterXml  BLOB)");
				} catch (SQLException e) {

					e.printStackTrace();
				}


				// Roster data xml
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS RosterData(account  TEXT,"
							+ "schoolName  TEXT,schoolData  BLOB)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				// for notice
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS NoticeData2(loginShortNum,groupId,"
							+ "sNumSender,mmId,mmType,caption,url,token,time,fileName,downState,"
							+ "isReSend,senderName,mysenderTime,revNums,revStr,ext1,ext2,ext3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}
				// for notice group list
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS NoticeListData(loginShortNum INTEGER," +
							"groupId INTEGER,createrShortNum  INTEGER,groupName TEXT,groupType)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS BlobData(loginShortNum,id,count,data)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS rosterSchoolTable(account,"
							+ "schoolId,schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion,"
							+ "dayAlains,myDays,isHasGrades,isHasSchoolData,postUrl,fileVersion,extend1," +
									"extend2,extend3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS rosterStaffTable(account,"
									+ "schoolId,staffId,name,unit,myDays,isHashSections," +
									"firstName,lastName,extend1,extend2,extend3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionTable(account,"
									+ "schoolId,staffId,sectionId,period,grade,room,term,startdate,"
									+ "enddate,title,sectionName,subject,coursename,coursenumber,sortTag," +
											"isHasStudents,extend1,extend2,extend3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionStudentTable(account,"
									+ "schoolId,staffId,sectionId,studentId,startdate,enddate,isSelected,"
									+ "selectedTime,period,extend1,extend2,extend3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeTable(account,schoolId,gradeId,"
							+ "schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion," +
									"extend1,extend2,extend3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeStudentTable(account,schoolId,gradeId,"
							+ "studentId,name,allemergencycontactors,firstName,lastName,extend1,extend2," +
									"extend3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}
				try {
					// The version 13 block issues this create again, and IF NOT EXISTS makes that
					// second create do nothing for these files.
					db.execSQL("CREATE TABLE IF NOT EXISTS basicGroupMemberTable(userId,account,groupId," +
									"name,memberRole,verion,"
									+ "isAddToMembers,isModifyDelete,modiftMemberRole,sortID,PRIMARY KEY(userId,account,groupId))");
				} catch (SQLException e) {

					e.printStackTrace();
				}

				//special group admin member table
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,"
							+ "createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2," +
									"ext3,ext4)");
				} catch (SQLException e) {

					e.printStackTrace();
				}
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,"
									+ "draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
				} catch (SQLException e) {

					e.printStackTrace();
				}

		}
		else if(oldVersion == 5)
		{
			// Stored versions 5 and 6 skip the base tables and get only these two creates. Files
			// at version 7 or later skip this whole chain.
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,"
						+ "createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,"
								+ "draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		else if(oldVersion == 6)
		{
			// Same two statements as for version 5.
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,"
						+ "createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,"
								+ "draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

		if(oldVersion <= 5)
		{
			try {
				// For a file older than 5 whose NoticeData2 was just created, mysenderTime already
				// exists and this ALTER is caught. For version 5 it adds the column, and existing
				// rows read it as NULL.
				db.execSQL("ALTER TABLE NoticeData2 ADD mysenderTime");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

		if(oldVersion <= 7)
		{
			try {
				// Each column has its own try, so one duplicate does not skip the next. For
				// example, a version 7 file that already has ext1 still gets ext2, ext3, revNums
				// and revStr.
				db.execSQL("ALTER TABLE NoticeData2 ADD ext1");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE NoticeData2 ADD ext2");
			} catch (SQLException e) {

				e.printStackTrace();
			}

			try {
				db.execSQL("ALTER TABLE NoticeData2 ADD ext3");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE NoticeData2 ADD revNums");
			} catch (SQLException e) {

				e.printStackTrace();
			}

			try {
				db.execSQL("ALTER TABLE NoticeData2 ADD revStr");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

		if(oldVersion <= 8)
		{
			try {
				// Added with no declared type, so on these files the column has no affinity and
				// keeps each value in the storage class it is written with.
				db.execSQL("ALTER TABLE message ADD sendType");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				// With no WHERE clause, the bound empty string goes into time for every row. An
				// empty table gives no error.
				db.execSQL("update GroupDetails set time = ? ",new Object[]{""});
			}catch (Exception ex){
				// Any exception here, not only SQLException, marks the reset as not done, so the
				// version 25 block tries it again.
				isTipTimeReset = false;
			}
		}
		else
		{
			// Files at version 9 or later never reach the version 8 reset, so the flag is cleared
			// and the version 25 block blanks GroupDetails.time for those up to 25. For example,
			// oldVersion 20 lands here, is blanked by the version 25 block, and is blanked again
			// by the version 32 block.
			isTipTimeReset = false;
		}
		if(oldVersion <= 9)
		{
			try {
				db.execSQL("ALTER TABLE message ADD calendarJson");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		// These creates have no try. Tables made here already include is_delete and ext_json,
		// which the version 11–12 and version 26 steps add by ALTER for files that skipped this
		// block.
		if(oldVersion <= 10){
			db.execSQL("CREATE TABLE IF NOT EXISTS safetynews(account TEXT,channel_id TEXT,news_id TEXT ," +
					"push_timestamp TEXT ,cp_creator_image_url TEXT,cp_org_name TEXT,cp_creator TEXT," +
					"cp_creator_url TEXT,subject TEXT,news_type TEXT,preview_image_url TEXT," +
					"media_image_url TEXT,media_video_url TEXT,media_text_url TEXT," +
					"group_id TEXT,json_data TEXT,is_delete INTEGER)");

			db.execSQL("CREATE TABLE IF NOT EXISTS safety_channels(account TEXT,channel_id TEXT,"
					+ "channel_name TEXT ,logo_url TEXT ,update_time TEXT,last_news_time TEXT,"
					+ "channel_type TEXT,subject TEXT,script TEXT,image_preview_url TEXT,"
					+ "video_url TEXT,video_preview_image TEXT,content_url TEXT,is_delete TEXT,is_enable_subscribe TEXT)");

			db.execSQL("CREATE TABLE IF NOT EXISTS safety_subscribed_channels(account TEXT,"
					+ "channel_id TEXT,channel_name TEXT , channel_logo_url TEXT ,update_time TEXT," +
					"unread_count TEXT,channel_type TEXT,last_news_time TEXT,ext_json TEXT)");
		}
		if(oldVersion <= 11)
		{
			try {
				db.execSQL("ALTER TABLE CallLog ADD callType");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		// Runs only for stored versions 11 and 12, which are above the bound of the version 10
		// create block.
		if(oldVersion <= 12 && oldVersion >= 11)
		{
			// This ALTER has no catch, so an SQLException here propagates out of onUpgrade.
			// SQLiteOpenHelper then ends its upgrade transaction without success, the schema
			// changes made so far roll back, the stored version stays, and the whole chain runs
			// again on the next open.
			db.execSQL("ALTER TABLE safetynews ADD is_delete INTEGER");
		}
		// Version 13 and older get these tables. An existing one is left as it is, including
		// basicGroupMemberTable when the pre-5 branch has already made it.
		if(oldVersion <= 13)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS internal_contact_table(account,userAccount,"
								+ "isDepartment INTEGER,departId,subDepartId,departLevel INTEGER,departName TEXT,firstName TEXT," +
										"lastName TEXT,fullName TEXT,perId,shortNum,"
										+ "roleGroup,email,accountType,contactCategory,phoneCountryCode,cellPhone,workPhone,workExtension,"
										+ "homePhone,buildingGroup,adminRole,staffId,assistant,crisisGroup,timestamp,"
										+ "choosedGroupId,groupRole,firstNameSortType,lastNameSortType,categorySortType)");
			db.execSQL("CREATE TABLE IF NOT EXISTS external_contact_table(account,title TEXT,"
					+ "filter_role TEXT,descriptionbox TEXT,companyname TEXT,email TEXT,homephone TEXT,"
					+ "busphoneext TEXT,busphone TEXT,cellphone TEXT,workphone TEXT,countrycode TEXT,lastname TEXT,"
					+ "fullName TEXT,firstname TEXT,category TEXT,timestamp,firstNameSortType,lastNameSortType,categorySortType)");

			db.execSQL("CREATE TABLE IF NOT EXISTS alertGroupMemberTable(userId,account,"
										+ "groupId,name,firstName,lastName,version,"
										+ "isAddToMembers,isModifyDelete,sortID,PRIMARY KEY(userId,account,groupId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS specialGroupMemberTable(userId,account,"
										+ "groupId,name,memberRole,version,isAddToMembers,isModifyDelete,modiftMemberRole,"
										+ "sortID,editauth,firstName,lastName,PRIMARY KEY(userId,account,groupId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS orgNormalGroupMemberTable(userId,account,groupId,"
										+ "name,version,isAddToMembers,"
										+ "isModifyDelete,sortID,firstName,lastName,PRIMARY KEY(userId,account,groupId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS basicGroupMemberTable(userId,account,groupId,"
										+ "name,memberRole,verion,"
										+ "isAddToMembers,isModifyDelete,modiftMemberRole,sortID,"
										+ "PRIMARY KEY(userId,account,groupId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS NewDisasterData(account  TEXT,disasterXml  BLOB)");

			db.execSQL("CREATE TABLE IF NOT EXISTS disaster_operated_table(account TEXT,"
							+ "role TEXT,disasterType TEXT,actionKey TEXT,comment TEXT , "
							+ "date LONG ,editInfo TEXT,selectedItemsJson TEXT," +
							" itemID TEXT,PRIMARY KEY(actionKey,account,role,disasterType,itemID))");
		}
		if(oldVersion <= 14)
		{
			try {
				db.execSQL("ALTER TABLE message ADD check_in_id");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE message ADD check_in_json_data");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 15)
		{
			try {
				db.execSQL("ALTER TABLE message ADD broadcast_alert_json_data");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 16)
		{
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE(account,messageType," +
		                "msgId,groupId,state,PRIMARY KEY(account,messageType,msgId,groupId,state))");
			} catch (SQLException e) {

				e.printStackTrace();
			}

			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS DELETE_NOTICE_IDS_TABLE(account,groupType," +
		                "groupId,noticeId,deleteType,PRIMARY KEY(account,groupType,groupId,noticeId,deleteType))");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 17)
		{
			try {
				db.execSQL("ALTER TABLE message ADD alert_information");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE message ADD roster_event_json_data");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 18)
		{
			try {
				db.execSQL("ALTER TABLE message ADD drillType");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 19)
		{
			try {
				db.execSQL("ALTER TABLE message ADD releasedAlertId");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 20)
		{
			try {
				db.execSQL("ALTER TABLE message ADD teamx_json_data");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 21)
		{
			try {
				db.execSQL("ALTER TABLE message ADD map_share_json_data");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				// Tables created in this block already hold user_role_type, sms_select_status,
				// email_select_status and select_status. For files at 21 or older, the version 23
				// and 27 ALTERs on them therefore fail and are caught.
				db.execSQL("CREATE TABLE IF NOT EXISTS AllGroupMemberSMSorEmailTable(userId,account,groupId," +
										"name,version,phone,email,SMSType,emailType,user_role_type,sms_select_status,email_select_status)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS SMSMemberTable(userId,account,groupId," +
										"name,version,phone,SMSType,select_status)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS EmailMemberTable(userId,account,groupId," +
										"name,version,email,emailType,select_status)");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 22)
		{
			try {
				db.execSQL("ALTER TABLE message ADD ext_json_data");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 23)
		{
			try {
				db.execSQL("ALTER TABLE AllGroupMemberSMSorEmailTable ADD user_role_type");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE message ADD reunification_select_building");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				ContentValues values = new ContentValues();
				values.put("version", 0);
				// A null WHERE clause and null arguments update every row, so each version becomes
				// 0. On an empty table no row changes and no error is raised.
				db.update("AllGroupMemberSMSorEmailTable", values, null, null);
			}catch (Exception e)
			{
				e.printStackTrace();
			}


		}
		if(oldVersion <= 24)
		{
			try {
				db.execSQL("ALTER TABLE message ADD escalation_from_groups_json");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		// Runs only when the version 8 reset was skipped or threw. This catch drops any error
		// without printing it.
		if(!isTipTimeReset && oldVersion <= 25)
		{
			try {
				db.execSQL("update GroupDetails set time = ? ",new Object[]{""});
			}catch (Exception ex){

			}
		}
		if(oldVersion <= 26)
		{
			try {
				db.execSQL("ALTER TABLE safety_subscribed_channels ADD ext_json");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 27)
		{
				try {
				db.execSQL("ALTER TABLE AllGroupMemberSMSorEmailTable ADD sms_select_status");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE AllGroupMemberSMSorEmailTable ADD email_select_status");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE SMSMemberTable ADD select_status");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE EmailMemberTable ADD select_status");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 28)
		{
			// resourceDoc created here already has fileSize and categoryPermission, which the
			// version 31 block tries to add.
			db.execSQL("CREATE TABLE IF NOT EXISTS resourceMap ( mapId INTEGER PRIMARY KEY," +
					"account TEXT ,mapName TEXT ,mapType INTEGER,timestamp INTEGER," +
					"downFileTimestamp INTEGER,buildingId TEXT,buildingName TEXT," +
					"requestSeq INTEGER )");
			db.execSQL("CREATE TABLE IF NOT EXISTS resourceDoc ( docId INTEGER PRIMARY KEY," +
					"account TEXT ,docName TEXT ,categoryName TEXT," +
					"categoryDescription TEXT,categoryId TEXT,timestamp INTEGER,"
					+ "downFileTimestamp INTEGER,requestSeq INTEGER,"
					+ "fileSize INTEGER,categoryPermission INTEGER)");
		}

		if(oldVersion <= 29)
		{
			try {
				db.execSQL("ALTER TABLE message ADD attachFilesJson");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		if(oldVersion <= 30)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS muster ( musterId INTEGER PRIMARY KEY," +
					"account TEXT,groupId INTEGER ,musterSubject TEXT ,timestamp INTEGER," +
					"musterInformation TEXT,startTime INTEGER,endTime INTEGER," +
					"startUserId INTEGER,startUserName TEXT,startUserAlias TEXT," +
					"endUserId INTEGER,endUserName TEXT,endUserAlias TEXT,myReportPointId INTEGER," +
					"myReportPointName TEXT,reportedCount INTEGER,unReportedCount INTEGER," +
					"musterJSON TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS musterReportUsers ( musterId INTEGER," +
					"account TEXT,groupId INTEGER," +
					"reportTimestamp INTEGER,userId INTEGER,reportStatus INTEGER," +
					"reportTime INTEGER,reportPointId INTEGER,reportByUserId INTEGER," +
					"reportByUserName TEXT,reportComment TEXT,manualMemberUUID TEXT," +
					"PRIMARY KEY(musterId,account,userId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS musterUsers ( musterId INTEGER," +
					"account TEXT,groupId INTEGER,memberTimestamp INTEGER," +
					"userName TEXT,firstName TEXT,lastName TEXT,userId INTEGER," +
					"userRoleType INTEGER,email TEXT,staffID TEXT," +
					"lastInBadgeTime INTEGER,manualMemberUUID TEXT,depName TEXT,depUUID TEXT," +
					"extJsonData TEXT," +
					"PRIMARY KEY(musterId,account,userId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS statusMuster ( musterId INTEGER," +
					"account TEXT,groupId INTEGER ,musterEventStatus INTEGER," +
					"myReportPointId INTEGER,reportByUserId INTEGER," +
					"reportByUserName TEXT,musterJSON TEXT,PRIMARY KEY(musterId,account))");
		}
		if(oldVersion <= 31)
		{
			try {
			   // Both ALTERs share one try, so when the first throws the second is skipped. When
			   // the version 28 block has just created resourceDoc, fileSize already exists and
			   // the first ALTER throws, while categoryPermission is already present from that
			   // create.
			   db.execSQL("ALTER TABLE resourceDoc ADD fileSize");
			   db.execSQL("ALTER TABLE resourceDoc ADD categoryPermission");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Same definition as onCreate's resourceDocHistory. It is not in a try, but IF NOT
			// EXISTS leaves an existing table untouched.
			db.execSQL("CREATE TABLE IF NOT EXISTS resourceDocHistory "
						                            + "(downOrUploadId INTEGER PRIMARY KEY AUTOINCREMENT,"
						                            + " docId INTEGER ,account TEXT ,"
						                            + "docName TEXT ,categoryName TEXT,categoryId TEXT," 
						                            + "timestamp INTEGER,downFileTimestamp INTEGER,"
						                            + "fileSize INTEGER,historyType INTEGER,"
						                            + "downOrUploadStatus INTEGER,"
						                            + "progress INTEGER,downOrUploadTime INTEGER,"
						                            + "destFilePath INTEGER,"
						                            + "failedReadStatus INTEGER,"
						                            + "successReadStatus INTEGER)");
		}
		if(oldVersion <= 32)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS resourceDocCategory ( categoryId INTEGER PRIMARY KEY,"
					+ "account TEXT ,"
					+ "categoryName TEXT,"
					+ "categoryDescription TEXT,"
					+ "categoryPermission INTEGER,"
					+ "requestSeq INTEGER)");
			// This reset runs for every file at version 32 or older whatever the flag holds, so
			// one upgrade can blank GroupDetails.time more than once. For example, oldVersion 5
			// has it blanked by the version 8 block and again here, and each pass writes the same
			// empty string.
			try {
				db.execSQL("update GroupDetails set time = ? ",new Object[]{""});
			}catch (Exception ex){

			}
		}

		if(oldVersion <= 33)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS alertHistory ( alertId INTEGER," +
					"account TEXT,groupId INTEGER,alertJsonData TEXT," +
					"PRIMARY KEY(alertId,account,groupId))");
		}
		
		//muster profile update
		if(oldVersion > 30 && oldVersion <= 34)
		{
			// Only files from 31 to 34 run these ALTERs, because at 30 or lower the version 30
			// block has just created musterUsers and musterReportUsers with these columns. All six
			// share one try, so if musterUsers already had email, none of the five columns after
			// it are added here.
			try {
				db.execSQL("ALTER TABLE musterUsers ADD email TEXT");
				db.execSQL("ALTER TABLE musterUsers ADD staffID TEXT");
				db.execSQL("ALTER TABLE musterUsers ADD lastInBadgeTime INTEGER");
				db.execSQL("ALTER TABLE musterUsers ADD manualMemberUUID TEXT");
				db.execSQL("ALTER TABLE musterReportUsers ADD reportComment TEXT");
				db.execSQL("ALTER TABLE musterReportUsers ADD manualMemberUUID TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		if(oldVersion <= 35)
		{
			// The key includes the template version, matching onCreate, so an upgraded file can
			// also hold several versions of one template.
			db.execSQL("CREATE TABLE IF NOT EXISTS popUpTemplate ( popUpTemplateId INTEGER," +
					"popUpTemplateVersion INTEGER,account TEXT,userId INTEGER," +
					"templateJsonData TEXT,PRIMARY KEY(popUpTemplateId,popUpTemplateVersion,account,userId))");
		}

		if(oldVersion > 30 && oldVersion <= 36)
		{
			try {
				// Same lower bound as the muster block above, for the same reason, and again one
				// failing ALTER skips the ones after it.
				db.execSQL("ALTER TABLE musterUsers ADD depName TEXT");
				db.execSQL("ALTER TABLE musterUsers ADD depUUID TEXT");
				db.execSQL("ALTER TABLE musterUsers ADD extJsonData TEXT");
			} catch (SQLException e) {

				e.printStackTrace();
			}
			try{
				ContentValues values = new ContentValues();
				values.put("memberTimestamp", 0);
				// Sets memberTimestamp to 0 in every musterUsers row for files from 31 to 36. It
				// has its own try, so it runs even when the ALTERs above threw.
				db.update("musterUsers", values, null, null);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		//Muster Event Filters
		if(oldVersion <= 36){
			// One filter row per muster, account and group, and inserting the same triple again is
			// a conflict.
			db.execSQL("CREATE TABLE IF NOT EXISTS  musterEventFilters( musterId INTEGER," +
					"account TEXT,groupId INTEGER ," +
					"filtersJson TEXT," +
					"PRIMARY KEY(musterId,account,groupId))");
		}
		if(oldVersion <= 37){
			// Runs for files at version 37 or older. With IF NOT EXISTS, a table that is already
			// there is left untouched.
			db.execSQL(CONVERSATION_MESSAGE_TABLE);
		}
	}
}
