/*
 * Holds the schema of the app's local SQLite database as string constants: the database name and
 * version, the table names, and the DROP, CREATE and ALTER statements for each table. Nothing here
 * runs SQL. Every field is a compile-time constant, so Java copies its value into each class that
 * reads it, and an edit here reaches those classes only when they are recompiled. Every CREATE
 * uses IF NOT EXISTS and leaves an existing table as it is. That is why the ALTER ... ADD strings
 * exist: they append to an existing table the columns its CREATE now lists. Most CREATE strings
 * take their table name from a *_TABLE_NAME constant, but message, mygroup, the muster tables and
 * a few others use literals that are repeated in their ALTER strings.
 */
package com.zallania.android.mobile_emergency.app.db;

/**
 * The class holds only static constants, with no state and no methods, so reading any field has no
 * side effects.
 */
public class CrisisDatabaseSchema {

    /**
     * This is a static final int literal, so its value is inlined at compile time into each class
     * that reads it, and those classes keep the old value until they are rebuilt.
     */
    public static final int DATABASE_VERSION = 37;

    /**
     * Kept as one constant so every reader uses the same spelling. Changing it names a different
     * database rather than renaming the existing one.
     */
    public static final String DATABASE_NAME = "DB_Linku_I_Jalsatec";


    // drop table
    public static final String DROP_ALERT_TABLE = "DROP TABLE " + " Alert";
    /**
     * Each DROP string is "DROP TABLE " plus a name with a leading space, which gives two spaces
     * before the name; SQL ignores them. Without IF EXISTS, the statement raises an error on a
     * database that lacks the table. On success it removes the table and all its rows, and a later
     * CREATE with IF NOT EXISTS then makes an empty table.
     */
    public static final String DROP_DISASTER_DATA_TABLE = "DROP TABLE " + " DisasterData";
    public static final String DROP_XML_TABLE = "DROP TABLE " + " Xml";
    public static final String DROP_ROSTER_DATA_TABLE = "DROP TABLE " + " RosterData";
    /**
     * The name is lowercase here; SQLite matches table names without regard to case, so this also
     * drops a table created as Store.
     */
    public static final String DROP_STORE_TABLE = "DROP TABLE " + " store";
    public static final String DROP_LOGIN_USER_TABLE = "DROP TABLE " + " LoginUser";
    public static final String DROP_CALL_LOG_TABLE = "DROP TABLE " + " CallLog";
    public static final String DROP_SMS_LOG_TABLE = "DROP TABLE " + " SmsLog";
    public static final String DROP_CONTACT_TABLE = "DROP TABLE " + " Contact";

    /**
     * These names are typed as literals instead of reusing NOTICE_DATA2_TABLE_NAME,
     * NOTICE_LIST_DATA_TABLE_NAME and BLOB_DATA_TABLE_NAME, so renaming one of those constants
     * does not change what these statements drop.
     */
    public static final String DROP_NOTICE_DATA2_TABLE = "DROP TABLE " + " NoticeData2";
    public static final String DROP_NOTICE_LIST_DATA_TABLE = "DROP TABLE " + " NoticeListData";
    public static final String DROP_BLOB_DATA_TABLE = "DROP TABLE " + " BlobData";

    // table names
    public static final String ALERT_TABLE_NAME = "Alert";
    /**
     * These names build the CREATE strings below, and a query must use the same name as the
     * table's CREATE. Changing a value makes that CREATE produce a new empty table, while the old
     * rows stay under the old name.
     */
    public static final String XML_TABLE_NAME = "Xml";
    public static final String CONTACT_TABLE_NAME = "Contact";
    /**
     * This name is lowercase, unlike most here; because SQLite compares table names
     * case-insensitively, a second table named Store could not exist beside it.
     */
    public static final String STORE_TABLE_NAME = "store";
    public static final String DISASTER_DATA_TABLE_NAME = "DisasterData";
    /**
     * Its CREATE declares the same two columns as the DisasterData table, so rows can be copied
     * between the two column for column.
     */
    public static final String NEW_DISASTER_DATA_TABLE_NAME = "NewDisasterData";
    public static final String ROSTER_DATA_TABLE_NAME = "RosterData";
    public static final String LOGIN_USER_TABLE_NAME = "LoginUser";
    public static final String CALL_LOG_TABLE_NAME = "CallLog";
    public static final String SMS_LOG_TABLE_NAME = "SmsLog";
    public static final String GROUP_LISTS_TABLE_NAME = "GroupLists";
    public static final String GROUP_DETAILS_TABLE_NAME = "GroupDetails";
    /**
     * In the CREATE strings for these six roster tables, each column list starts with account and
     * schoolId, and none of them declares a primary key.
     */
    public static final String ROSTER_SCHOOL_TABLE_NAME = "rosterSchoolTable";
    public static final String ROSTER_STAFF_TABLE_NAME = "rosterStaffTable";
    public static final String ROSTER_SECTION_TABLE_NAME = "rosterSectionTable";
    public static final String ROSTER_SECTION_STUDENT_TABLE_NAME = "rosterSectionStudentTable";
    public static final String ROSTER_GRADE_TABLE_NAME = "rosterGradeTable";
    public static final String ROSTER_GRADE_STUDENT_TABLE_NAME = "rosterGradeStudentTable";
    public static final String MUSTER_EVENT_FILTERS_TABLE_NAME = "musterEventFilters";

    /**
     * Of these notice tables, only NoticeData2 and NoticeListData have DROP strings above.
     */
    public static final String NOTICE_LIST_DATA_TABLE_NAME = "NoticeListData";
    public static final String SPECIAL_NOTICE_LIST_DATA_TABLE_NAME = "SpecialNoticeListData";
    public static final String NOTICE_DATA2_TABLE_NAME = "NoticeData2";
    /**
     * The four *GroupMemberTable names get a composite primary key on userId, account and groupId.
     * The SMS, email and combined SMS-or-email tables declare no key, so they accept repeated
     * members.
     */
    public static final String ORG_NORMAL_GROUP_MEMBER_TABLE_NAME = "orgNormalGroupMemberTable";
    public static final String BASIC_GROUP_MEMBER_TABLE_NAME = "basicGroupMemberTable";
    public static final String SPECIAL_GROUP_MEMBER_TABLE_NAME = "specialGroupMemberTable";
    public static final String ALERT_GROUP_MEMBER_TABLE_NAME = "alertGroupMemberTable";
    public static final String SMS_MEMBER_TABLE_NAME = "SMSMemberTable";
    public static final String ALL_GROUP_MEMBER_SMS_OR_EMAIL_TABLE_NAME = "AllGroupMemberSMSorEmailTable";
    public static final String EMAIL_MEMBER_TABLE_NAME = "EmailMemberTable";

    public static final String BLOB_DATA_TABLE_NAME = "BlobData";

    /**
     * This name and DELETE_NOTICE_IDS_TABLE are uppercase; SQLite still matches them
     * case-insensitively.
     */
    public static final String MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE_NAME = "MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE";

    public static final String internal_contact_table_name = "internal_contact_table";
    public static final String external_contact_table_name = "external_contact_table";
    public static final String popup_template_table_name = "popUpTemplate";

    // tip draft table name
    public static final String TIP_DRAFT_TABLE_NAME = "tip_draft";

    /**
     * Each of the four resource CREATE strings gives one column INTEGER PRIMARY KEY, which SQLite
     * treats as the table's rowid.
     */
    public static final String RESOURCE_DOC_CATEGORY_TABLE_NAME = "resourceDocCategory";
    public static final String RESOURCE_DOC_TABLE_NAME = "resourceDoc";
    public static final String RESOURCE_DOC_HISTORY_TABLE_NAME = "resourceDocHistory";
    public static final String RESOURCE_MAP_TABLE_NAME = "resourceMap";

    public static final String DELETE_NOTICE_IDS_TABLE_NAME = "DELETE_NOTICE_IDS_TABLE";
    /**
     * The two safety channel tables store every value as TEXT; safetynews does too, except
     * is_delete, which is INTEGER.
     */
    public static final String SAFETY_CHANNELS_TABLE_NAME = "safety_channels";
    public static final String ALERT_HISTORY_TABLE_NAME = "alertHistory";
    public static final String SAFETY_SUBSCRIBED_CHANNELS_TABLE_NAME = "safety_subscribed_channels";
    public static final String SAFETY_NEWS_TABLE_NAME = "safetynews";
    // operator history
    public static final String DISASTER_OPERATED_TABLE_NAME = "disaster_operated_table";

    /**
     * There is no primary key or unique column, so inserting the same alertId twice keeps both
     * rows, told apart only by the hidden rowid. time is TEXT, so ordering by it compares strings:
     * "10" sorts before "9".
     */
    public static final String CREATE_ALERT_TABLE = "CREATE TABLE IF NOT EXISTS " + ALERT_TABLE_NAME + "(alertId TEXT,type TEXT,src TEXT,time TEXT)";

    /**
     * xmlData is BLOB, so bytes are stored unconverted; nothing stops two rows with the same
     * userShortNum.
     */
    public static final String CREATE_XML_TABLE = "CREATE TABLE IF NOT EXISTS " + XML_TABLE_NAME + "(userShortNum TEXT,xmlData BLOB)";

    /**
     * AUTOINCREMENT makes contactId a rowid alias whose values never repeat, and SQLite records
     * the last one in sqlite_sequence. Example: with ids 1 to 3, deleting 3 and inserting again
     * gives 4, not 3.
     */
    public static final String CREATE_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + CONTACT_TABLE_NAME + "(contactId INTEGER PRIMARY KEY AUTOINCREMENT,contactName TEXT,contactAddress TEXT,contactShortNum TEXT ,contactDepart TEXT,mybytes BLOB)";

    /**
     * The doubled spaces in the column list are only whitespace. account is not unique, so one
     * account may hold several disasterXml rows.
     */
    public static final String CREATE_DISASTER_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + DISASTER_DATA_TABLE_NAME + "(account  TEXT,disasterXml  BLOB)";

    public static final String CREATE_NEW_DISASTER_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + NEW_DISASTER_DATA_TABLE_NAME + "(account  TEXT,disasterXml  BLOB)";

    /**
     * schoolData is a BLOB. With no key, one account can hold any number of rows for the same
     * schoolName.
     */
    public static final String CREATE_ROSTER_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_DATA_TABLE_NAME + "(account  TEXT,schoolName  TEXT,schoolData  BLOB)";

    /**
     * The space before the comma is ignored. With no key on userAccount, the table can hold more
     * than one row for an account.
     */
    public static final String CREATE_LOGIN_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + LOGIN_USER_TABLE_NAME + "(userAccount TEXT ,school TEXT,staff TEXT,client TEXT)";

    /**
     * startTime, endTime and lastTime are declared timestamp, a type name that gets NUMERIC
     * affinity. Text that reads as a number is converted, so '1700' is stored as the integer 1700,
     * while other text stays text.
     */
    public static final String CREATE_CALL_LOG_TABLE = "CREATE TABLE IF NOT EXISTS " + CALL_LOG_TABLE_NAME + "(callLogId INTEGER PRIMARY KEY AUTOINCREMENT,callLogType INTEGER,callLogName TEXT,callLogShortNum TEXT,account TEXT,startTime timestamp,endTime timestamp,lastTime timestamp,login TEXT,callType INTEGER)";

    /**
     * SQLite accepts ADD without the COLUMN keyword. Run this only on a CallLog table that lacks
     * callType, because SQLite rejects adding a column that already exists and the CREATE above
     * lists it. The added column has no declared type, so there it has no affinity, whereas the
     * CREATE declares it INTEGER.
     */
    public static final String ALTER_CALL_LOG_ADD_CALL_TYPE = "ALTER TABLE " + CALL_LOG_TABLE_NAME + " ADD callType";

    /**
     * srcNum and state have INTEGER affinity. sendTime is TEXT, so ordering by it compares
     * strings.
     */
    public static final String CREATE_SMS_LOG_TABLE = "CREATE TABLE IF NOT EXISTS " + SMS_LOG_TABLE_NAME + "(smsId INTEGER PRIMARY KEY AUTOINCREMENT,smsUrl TEXT,destNum TEXT,smsFileName TEXT,sendTime TEXT,srcNum INTEGER,state INTEGER)";

    /**
     * groupType has no type name, so it gets no affinity and keeps each value in the form it was
     * bound.
     */
    public static final String CREATE_NOTICE_LIST_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + NOTICE_LIST_DATA_TABLE_NAME + "(loginShortNum INTEGER,groupId INTEGER,createrShortNum  INTEGER,groupName TEXT,groupType)";

    /**
     * Every column is untyped, so each value keeps the storage class it was bound with. A groupId
     * bound as 5 and one bound as '5' do not compare equal.
     */
    public static final String CREATE_SPECIAL_NOTICE_LIST_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + SPECIAL_NOTICE_LIST_DATA_TABLE_NAME + "(loginShortNum,groupId,createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)";
    /**
     * This CREATE lists nineteen untyped columns, and the last six, mysenderTime through ext3, are
     * the ones the ALTER strings below add.
     */
    public static final String CREATE_NOTICE_DATA2_TABLE = "CREATE TABLE IF NOT EXISTS " + NOTICE_DATA2_TABLE_NAME + "(loginShortNum,groupId,sNumSender,mmId,mmType,caption,url,token,time,fileName,downState,isReSend,senderName,mysenderTime,revNums,revStr,ext1,ext2,ext3)";
    /**
     * Each of these ALTERs appends one untyped column and fails if the column exists. Running them
     * in this file order yields the same column order as the CREATE.
     */
    public static final String ALTER_NOTICE_DATA2_ADD_MYSENDER_TIME = "ALTER TABLE " + NOTICE_DATA2_TABLE_NAME + " ADD mysenderTime";
    public static final String ALTER_NOTICE_DATA2_ADD_REV_NUMS = "ALTER TABLE " + NOTICE_DATA2_TABLE_NAME + " ADD revNums";
    public static final String ALTER_NOTICE_DATA2_ADD_REV_STR = "ALTER TABLE " + NOTICE_DATA2_TABLE_NAME + " ADD revStr";
    public static final String ALTER_NOTICE_DATA2_ADD_EXT1 = "ALTER TABLE " + NOTICE_DATA2_TABLE_NAME + " ADD ext1";
    public static final String ALTER_NOTICE_DATA2_ADD_EXT2 = "ALTER TABLE " + NOTICE_DATA2_TABLE_NAME + " ADD ext2";
    public static final String ALTER_NOTICE_DATA2_ADD_EXT3 = "ALTER TABLE " + NOTICE_DATA2_TABLE_NAME + " ADD ext3";

    /**
     * Because of the composite key, a second insert with the same userId, account and groupId
     * conflicts unless it uses a clause such as OR REPLACE. This is an ordinary rowid table, so
     * SQLite still lets key columns hold NULL, and rows with NULL in a key column never conflict.
     */
    public static final String CREATE_ORG_NORMAL_GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + ORG_NORMAL_GROUP_MEMBER_TABLE_NAME + "(userId,account,groupId,name,version,isAddToMembers,isModifyDelete,sortID,firstName,lastName,PRIMARY KEY(userId,account,groupId))";

    /**
     * The column names verion and modiftMemberRole must be spelled as shown in queries. The key
     * rule is the same as in the table above.
     */
    public static final String CREATE_BASIC_GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + BASIC_GROUP_MEMBER_TABLE_NAME + "(userId,account,groupId,name,memberRole,verion,isAddToMembers,isModifyDelete,modiftMemberRole,sortID,PRIMARY KEY(userId,account,groupId))";

    /**
     * This table uses version where the basic table has verion, and it adds editauth, firstName
     * and lastName; the key is again userId, account and groupId.
     */
    public static final String CREATE_SPECIAL_GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + SPECIAL_GROUP_MEMBER_TABLE_NAME + "(userId,account,groupId,name,memberRole,version,isAddToMembers,isModifyDelete,modiftMemberRole,sortID,editauth,firstName,lastName,PRIMARY KEY(userId,account,groupId))";

    /**
     * The key matches the other member tables; unlike the basic and special tables, this one has
     * no memberRole column.
     */
    public static final String CREATE_ALERT_GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + ALERT_GROUP_MEMBER_TABLE_NAME + "(userId,account,groupId,name,firstName,lastName,version,isAddToMembers,isModifyDelete,sortID,PRIMARY KEY(userId,account,groupId))";

    /**
     * With no primary key, the same userId, account and groupId can appear more than once.
     * select_status also has an ALTER below for tables that lack it.
     */
    public static final String CREATE_SMS_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + SMS_MEMBER_TABLE_NAME + "(userId,account,groupId,name,version,phone,SMSType,select_status)";

    /**
     * The last three columns, user_role_type, sms_select_status and email_select_status, are the
     * ones the three ALTER strings for this table add.
     */
    public static final String CREATE_ALL_GROUP_MEMBER_SMS_OR_EMAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + ALL_GROUP_MEMBER_SMS_OR_EMAIL_TABLE_NAME + "(userId,account,groupId,name,version,phone,email,SMSType,emailType,user_role_type,sms_select_status,email_select_status)";

    public static final String CREATE_EMAIL_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + EMAIL_MEMBER_TABLE_NAME + "(userId,account,groupId,name,version,email,emailType,select_status)";

    /**
     * groupId is declared TEXT, so a number bound to it is stored as text: 12 becomes '12'.
     */
    public static final String CREATE_GROUP_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS " + GROUP_DETAILS_TABLE_NAME + "(account TEXT,groupId TEXT,data BLOB,time TEXT)";

    /**
     * The name message is a literal here and in each ALTER below, so a rename must change all of
     * them together. The CREATE lists 48 columns; the twelve from check_in_id through
     * reunification_select_building have no type. double gives mylatitude and mylongitude REAL
     * affinity, while byte and short get NUMERIC affinity.
     */
    public static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS message " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "account TEXT," +
            "messageid INTEGER ," +
            "groupid INTEGER ," +
            "sendername TEXT," +
            "messagetype INTEGER," +
            "messagecontent TEXT," +
            "filename TEXT," +
            "fileurl TEXT ," +
            "filetoken TEXT," +
            "messagetime INTEGER," +
            "filesize INTEGER," +
            "filelasttime INTEGER," +
            "statecode INTEGER," +
            "sendtime INTEGER," +
            "alertname TEXT," +
            "sendershortnum INTEGER," +
            "messagestate INTEGER," +
            "mylatitude double," +
            "mylongitude double," +
            "tipId INTEGER," +
            "tipType TEXT,receiverType byte," +
            "revCount short," +
            "revListString TEXT," +
            "tipSendTime INTEGER," +
            "tipSenderName TEXT," +
            "tipComment TEXT," +
            "tipForward TEXT,reunificationInfo BLOB," +
            "expand1 BLOB," +
            "expand2 BLOB," +
            "expand3 BLOB," +
            "sendType INTEGER," +
            "calendarJson TEXT," +
            "check_in_id," +
            "check_in_json_data," +
            "broadcast_alert_json_data," +
            "alert_information," +
            "roster_event_json_data," +
            "drillType," +
            "releasedAlertId," +
            "teamx_json_data," +
            "map_share_json_data," +
            "ext_json_data," +
            "escalation_from_groups_json," +
            "reunification_select_building," +
            "attachFilesJson TEXT" +
            ")";


    /**
     * There are fifteen message ALTER strings, and each fails with a duplicate column error on a
     * table that already has the column. ALTER appends at the end, so on an upgraded table the
     * column positions depend on the order the ALTERs ran. Reading by column name gives the same
     * result on both kinds of table.
     */
    public static final String ALTER_MESSAGE_ADD_CHECK_IN_ID = "ALTER TABLE " + "message" + " ADD check_in_id";

    public static final String ALTER_MESSAGE_ADD_CHECK_IN_JSON_DATA = "ALTER TABLE " + "message" + " ADD check_in_json_data";

    public static final String ALTER_MESSAGE_ADD_BROADCAST_ALERT_JSON_DATA = "ALTER TABLE " + "message" + " ADD broadcast_alert_json_data";

    public static final String ALTER_MESSAGE_ADD_ALERT_INFORMATION = "ALTER TABLE " + "message" + " ADD alert_information";

    public static final String ALTER_MESSAGE_ADD_ROSTER_EVENT_JSON_DATA = "ALTER TABLE " + "message" + " ADD roster_event_json_data";

    public static final String ALTER_MESSAGE_ADD_DRILL_TYPE = "ALTER TABLE " + "message" + " ADD drillType";

    public static final String ALTER_MESSAGE_ADD_RELEASED_ALERT_ID = "ALTER TABLE " + "message" + " ADD releasedAlertId";

    public static final String ALTER_MESSAGE_ADD_TEAMX_JSON_DATA = "ALTER TABLE " + "message" + " ADD teamx_json_data";

    public static final String ALTER_MESSAGE_ADD_MAP_SHARE_JSON_DATA = "ALTER TABLE " + "message" + " ADD map_share_json_data";

    public static final String ALTER_MESSAGE_ADD_EXT_JSON_DATA = "ALTER TABLE " + "message" + " ADD ext_json_data";

    public static final String ALTER_MESSAGE_ADD_ESCALATION_FROM_GROUPS_JSON = "ALTER TABLE " + "message" + " ADD escalation_from_groups_json";


    public static final String ALTER_MESSAGE_ADD_REUNIFICATION_SELECT_BUILDING = "ALTER TABLE " + "message" + " ADD reunification_select_building";

    /**
     * attachFilesJson is TEXT in the CREATE, but added here it has no type, so text affinity
     * applies only to tables made by the CREATE.
     */
    public static final String ALTER_MESSAGE_ADD_ATTACH_FILES_JSON = "ALTER TABLE " + "message" + " ADD attachFilesJson";


    /**
     * The CREATE types sendType as INTEGER and calendarJson as TEXT, but these ALTERs add them
     * untyped, so on an altered table they have no affinity.
     */
    public static final String ALTER_MESSAGE_ADD_SEND_TYPE = "ALTER TABLE " + "message" + " ADD sendType";

    public static final String ALTER_MESSAGE_ADD_CALENDAR_JSON = "ALTER TABLE " + "message" + " ADD calendarJson";

    /**
     * groupid is a plain INTEGER with no uniqueness, so one account can store the same group
     * twice; only the autoincrement id is unique.
     */
    public static final String CREATE_MY_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS mygroup" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "groupid INTEGER," +
            "groupname TEXT," +
            "groupcreatetype INTEGER," +
            "createshortnum INTEGER," +
            "groupparenttype INTEGER," +
            "grouptype INTEGER," +
            "account TEXT," +
            "groupupdatetime INTEGER," +
            "groupmyrole INTEGER)";

    /**
     * newsdate is LONG and newstype is BYTE. Neither type name contains INT, so both get NUMERIC
     * affinity, which still stores whole numbers as integers.
     */
    public static final String CREATE_JALSATEC_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS crisisgonews" +
            "(" +
            "account TEXT," +
            "newsid TEXT , " +
            "newsdate LONG ," +
            "newscontent TEXT," +
            "newstype BYTE)";

    /**
     * groupid and userid use LONG, and applyflag and state use BYTE, all with NUMERIC affinity.
     * The AUTOINCREMENT id is the only unique value, so repeated requests for the same group and
     * user become separate rows.
     */
    public static final String CREATE_APPLY_INFO_TABLE = "CREATE TABLE IF NOT EXISTS applyinfo" +
            "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "account TEXT," +
            "groupid LONG," +
            "userid LONG," +
            "username TEXT," +
            "applyflag BYTE," +
            "state BYTE)";

    /**
     * The five-column key allows one row per actionKey, account, role, disasterType and itemID,
     * and inserting the same five values again conflicts. date is LONG, which has NUMERIC
     * affinity.
     */
    public static final String CREATE_DISASTER_OPERATED_TABLE = "CREATE TABLE IF NOT EXISTS " + DISASTER_OPERATED_TABLE_NAME
            + "(" +
            "account TEXT," +
            "role TEXT," +
            "disasterType TEXT," +
            "actionKey TEXT," +
            "comment TEXT , " +
            "date LONG ," +
            "editInfo TEXT," +
            "selectedItemsJson TEXT, " +
            "itemID TEXT," +
            "PRIMARY KEY(actionKey,account,role,disasterType,itemID)" +
            ")";

    /**
     * Many columns, such as departId, shortNum and email, are untyped and keep values as bound,
     * while isDepartment and departLevel are INTEGER. No key is declared, so repeated contacts are
     * accepted. The list ends with the same three *SortType columns as the external contact table.
     */
    public static final String CREATE_INTERNAL_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + internal_contact_table_name
            + "(" +
            "account," +
            "userAccount," +
            "isDepartment INTEGER," +
            "departId," +
            "subDepartId," +
            "departLevel INTEGER," +
            "departName TEXT," +
            "firstName TEXT," +
            "lastName TEXT," +
            "fullName TEXT," +
            "perId," +
            "shortNum," +
            "roleGroup," +
            "email," +
            "accountType," +
            "contactCategory," +
            "phoneCountryCode," +
            "cellPhone," +
            "workPhone," +
            "workExtension," +
            "homePhone," +
            "buildingGroup," +
            "adminRole," +
            "staffId," +
            "assistant," +
            "crisisGroup," +
            "timestamp," +
            "choosedGroupId," +
            "groupRole," +
            "firstNameSortType," +
            "lastNameSortType," +
            "categorySortType" +
            ")";
    /**
     * account, timestamp and the three *SortType columns are untyped, and all others are TEXT.
     * Phone numbers bound as text therefore keep leading zeros, which NUMERIC affinity would
     * strip.
     */
    public static final String CREATE_EXTERNAL_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + external_contact_table_name
            + "(" +
            "account," +
            "title TEXT," +
            "filter_role TEXT," +
            "descriptionbox TEXT," +
            "companyname TEXT," +
            "email TEXT," +
            "homephone TEXT," +
            "busphoneext TEXT," +
            "busphone TEXT," +
            "cellphone TEXT," +
            "workphone TEXT," +
            "countrycode TEXT," +
            "lastname TEXT," +
            "fullName TEXT," +
            "firstname TEXT," +
            "category TEXT," +
            "timestamp," +
            "firstNameSortType," +
            "lastNameSortType," +
            "categorySortType" +
            ")";
    /**
     * The key allows one row per template id, version, account and userId. A newer version of the
     * same template is a separate row, so the versions coexist until one is deleted.
     */
    public static final String CREATE_POP_UP_TEMPLATE_TABLE = "CREATE TABLE IF NOT EXISTS " + popup_template_table_name
            + " (" +
            " popUpTemplateId INTEGER,popUpTemplateVersion INTEGER,account TEXT,userId INTEGER,templateJsonData TEXT," +
            "PRIMARY KEY(popUpTemplateId,popUpTemplateVersion,account,userId))";

    /**
     * The doubled space after IF NOT EXISTS is ignored. The key keeps one filtersJson per muster,
     * account and group.
     */
    public static final String CREATE_MUSTER_EVENT_FILTERS_TABLE = "CREATE TABLE IF NOT EXISTS  " + MUSTER_EVENT_FILTERS_TABLE_NAME
            + "(" +
            " musterId INTEGER,account TEXT,groupId INTEGER ,filtersJson TEXT," +
            "PRIMARY KEY(musterId,account,groupId))";

    /**
     * Every column is untyped and there is no key, so one account may hold several rows for a
     * schoolId. Flags such as isNeedUpdate keep the type they were bound with, so 1 and '1' are
     * different values.
     */
    public static final String CREATE_ROSTER_SCHOOL_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_SCHOOL_TABLE_NAME
            + "(" +
            "account," +
            "schoolId," +
            "schoolName," +
            "timestamp," +
            "isNeedUpdate," +
            "isPermission," +
            "url," +
            "readedVersion," +
            "dayAlains," +
            "myDays," +
            "isHasGrades," +
            "isHasSchoolData," +
            "postUrl," +
            "fileVersion," +
            "extend1," +
            "extend2," +
            "extend3" +
            ")";

    /**
     * The columns are untyped and there is no key. The column name isHashSections must be spelled
     * as shown in queries.
     */
    public static final String CREATE_ROSTER_STAFF_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_STAFF_TABLE_NAME
            + "(" +
            "account," +
            "schoolId," +
            "staffId," +
            "name," +
            "unit," +
            "myDays," +
            "isHashSections," +
            "firstName," +
            "lastName," +
            "extend1," +
            "extend2," +
            "extend3" +
            ")";
    /**
     * All twenty columns are untyped. startdate and enddate have no affinity, so how they sort
     * depends on the form they were stored in.
     */
    public static final String CREATE_ROSTER_SECTION_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_SECTION_TABLE_NAME
            + "(" +
            "account," +
            "schoolId," +
            "staffId," +
            "sectionId," +
            "period," +
            "grade," +
            "room," +
            "term," +
            "startdate," +
            "enddate," +
            "title," +
            "sectionName," +
            "subject," +
            "coursename," +
            "coursenumber," +
            "sortTag," +
            "isHasStudents," +
            "extend1," +
            "extend2," +
            "extend3" +
            ")";
    /**
     * Rows tie a student to a section through schoolId, staffId and sectionId, with no key, so the
     * same studentId can appear twice in a section. isSelected and selectedTime keep their bound
     * types.
     */
    public static final String CREATE_ROSTER_SECTION_STUDENT_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_SECTION_STUDENT_TABLE_NAME
            + "(" +
            "account," +
            "schoolId," +
            "staffId," +
            "sectionId," +
            "studentId," +
            "startdate," +
            "enddate," +
            "isSelected," +
            "selectedTime," +
            "period," +
            "extend1," +
            "extend2," +
            "extend3" +
            ")";

    /**
     * This table shares the leading school columns and the extend columns with the school table
     * and adds gradeId. It lacks dayAlains, myDays, isHasGrades, isHasSchoolData, postUrl and
     * fileVersion.
     */
    public static final String CREATE_ROSTER_GRADE_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_GRADE_TABLE_NAME
            + "(" +
            "account," +
            "schoolId," +
            "gradeId," +
            "schoolName," +
            "timestamp," +
            "isNeedUpdate," +
            "isPermission," +
            "url," +
            "readedVersion," +
            "extend1," +
            "extend2," +
            "extend3" +
            ")";
    /**
     * allemergencycontactors is untyped like the rest, so it holds whatever form was bound. Rows
     * are not unique per student.
     */
    public static final String CREATE_ROSTER_GRADE_STUDENT_TABLE = "CREATE TABLE IF NOT EXISTS " + ROSTER_GRADE_STUDENT_TABLE_NAME
            + "(" +
            "account," +
            "schoolId," +
            "gradeId," +
            "studentId," +
            "name," +
            "allemergencycontactors," +
            "firstName," +
            "lastName," +
            "extend1," +
            "extend2," +
            "extend3" +
            ")";

    /**
     * draftData and selectionData are BLOB and stored unconverted, and groupId is TEXT. With no
     * key, one account can hold several drafts of the same tipType.
     */
    public static final String CREATE_TIP_DRAFT_TABLE = "CREATE TABLE IF NOT EXISTS " + TIP_DRAFT_TABLE_NAME
            + "(" +
            "account TEXT," +
            "tipType TEXT," +
            "draftData BLOB," +
            "selectionData BLOB," +
            "groupId TEXT," +
            "ext1," +
            "ext2," +
            "ext3" +
            ")";


    /**
     * categoryId is the rowid: inserting an existing id conflicts, and inserting NULL assigns one
     * more than the largest id. account is not part of the key, so each categoryId exists once
     * across all accounts.
     */
    public static final String CREATE_RESOURCE_DOC_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + RESOURCE_DOC_CATEGORY_TABLE_NAME
            + " ( " +
            "categoryId INTEGER PRIMARY KEY," +    //id
            "account TEXT ," +        //账号
            "categoryName TEXT," +
            "categoryDescription TEXT," +
            "categoryPermission INTEGER," +
            "requestSeq INTEGER" +
            ")";

    /**
     * docId is the rowid, so each id exists once across accounts. categoryId is TEXT here, so a
     * bound 7 is stored as '7'. fileSize and categoryPermission come last, matching the two ALTERs
     * below.
     */
    public static final String CREATE_RESOURCE_DOC_TABLE = "CREATE TABLE IF NOT EXISTS " + RESOURCE_DOC_TABLE_NAME
            + " ( " +
            "docId INTEGER PRIMARY KEY," +    //id
            "account TEXT ," +        //账号
            "docName TEXT ," +
            "categoryName TEXT," +
            "categoryDescription TEXT," +
            "categoryId TEXT," +
            "timestamp INTEGER," +
            "downFileTimestamp INTEGER," +
            "requestSeq INTEGER," +
            "fileSize INTEGER," +
            "categoryPermission INTEGER" +
            ")";

    /**
     * Both ALTERs add untyped columns, and both fail on a table made by the CREATE above, which
     * already has fileSize and categoryPermission.
     */
    public static final String ALTER_RESOURCE_DOC_ADD_FILE_SIZE = "ALTER TABLE " + RESOURCE_DOC_TABLE_NAME + " ADD fileSize";

    public static final String ALTER_RESOURCE_DOC_ADD_CATEGORY_PERMISSION = "ALTER TABLE " + RESOURCE_DOC_TABLE_NAME + " ADD categoryPermission";


    /**
     * mapId is the rowid without AUTOINCREMENT, so after the highest id is deleted, an insert with
     * NULL can reuse it. buildingId is TEXT.
     */
    public static final String CREATE_RESOURCE_MAP_TABLE = "CREATE TABLE IF NOT EXISTS " + RESOURCE_MAP_TABLE_NAME
            + " ( " +
            "mapId INTEGER PRIMARY KEY," +      //id
            "account TEXT ," +                 //账号
            "mapName TEXT ," +
            "mapType INTEGER," +
            "timestamp INTEGER," +
            "downFileTimestamp INTEGER," +
            "buildingId TEXT," +
            "buildingName TEXT," +
            "requestSeq INTEGER " +
            ")";


    /**
     * AUTOINCREMENT gives each history row an id higher than any used before. docId is not unique,
     * so one document can have many download or upload records.
     */
    public static final String CREATE_RESOURCE_DOC_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + RESOURCE_DOC_HISTORY_TABLE_NAME
            + " (" +
            "downOrUploadId INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "docId INTEGER ," +
            "account TEXT ," +
            "docName TEXT ," +
            "categoryName TEXT," +
            "categoryId TEXT," +
            "timestamp INTEGER," +
            "downFileTimestamp INTEGER," +
            "fileSize INTEGER," +
            "historyType INTEGER," +
            "downOrUploadStatus INTEGER," +
            "progress INTEGER," +
            "downOrUploadTime INTEGER," +
            "destFilePath INTEGER," +
            "failedReadStatus INTEGER," +
            "successReadStatus INTEGER" +
            ")";


    /**
     * All four columns are untyped and there is no key. data can hold bytes or text as bound, and
     * id and count keep their bound types.
     */
    public static final String CREATE_BLOB_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " + BLOB_DATA_TABLE_NAME
            + "(" +
            "loginShortNum," +
            "id," +
            "count," +
            "data)";

    /**
     * Every column is in the key, so the table acts as a set. A second identical row conflicts,
     * while a row that differs in any one column, such as deleteType, is new.
     */
    public static final String CREATE_DELETE_NOTICE_IDS_TABLE = "CREATE TABLE IF NOT EXISTS " + DELETE_NOTICE_IDS_TABLE_NAME
            + "(" +
            "account," +
            "groupType," +
            "groupId," +
            "noticeId," +
            "deleteType," +
            "PRIMARY KEY(account,groupType,groupId,noticeId,deleteType)" +

            ")";

    /**
     * The whole row is the key here too. Because state is part of it, a message with a changed
     * state becomes a separate row rather than an update of the old one.
     */
    public static final String CREATE_MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE = "CREATE TABLE IF NOT EXISTS " + MULTI_DEVICE_ONLINE_ONGOING_MSG_TABLE_NAME
            + "(" +
            "account," +
            "messageType," +
            "msgId," +
            "groupId," +
            "state," +
            "PRIMARY KEY(account,messageType,msgId,groupId,state)" +

            ")";
    /**
     * Every column is TEXT, flags and times included, so update_time compares as a string and "10"
     * sorts before "9". With no key, the same channel_id can be stored twice for an account.
     */
    public static final String CREATE_SAFETY_CHANNELS_TABLE = "CREATE TABLE IF NOT EXISTS " + SAFETY_CHANNELS_TABLE_NAME
            + "(" +
            "account TEXT," +
            "channel_id TEXT," +
            "channel_name TEXT ," +
            "logo_url TEXT ," +
            "update_time TEXT," +
            "last_news_time TEXT," +
            "channel_type TEXT," +
            "subject TEXT," +
            "script TEXT," +
            "image_preview_url TEXT," +
            "video_url TEXT," +
            "video_preview_image TEXT," +
            "content_url TEXT," +
            "is_delete TEXT," +
            "is_enable_subscribe TEXT" +
            ")";

    /**
     * unread_count is TEXT, so ordering by it compares strings. ext_json is last and also has an
     * ALTER below for tables that lack it.
     */
    public static final String CREATE_SAFETY_SUBSCRIBED_CHANNELS_TABLE = "CREATE TABLE IF NOT EXISTS " + SAFETY_SUBSCRIBED_CHANNELS_TABLE_NAME
            + "(" +
            "account TEXT," +
            "channel_id TEXT," +
            "channel_name TEXT , " +
            "channel_logo_url TEXT ," +
            "update_time TEXT," +
            "unread_count TEXT," +
            "channel_type TEXT," +
            "last_news_time TEXT," +
            "ext_json TEXT" +
            ")";
    /**
     * This adds ext_json untyped. On a table made by the CREATE above, which already declares the
     * column, SQLite reports a duplicate column.
     */
    public static final String ALTER_SAFETY_SUBSCRIBED_CHANNELS_ADD_EXT_JSON = "ALTER TABLE " + SAFETY_SUBSCRIBED_CHANNELS_TABLE_NAME + " ADD ext_json";


    /**
     * With no key, the same news_id may be stored more than once. push_timestamp is TEXT and
     * orders as a string, so "999" sorts after "1000".
     */
    public static final String CREATE_SAFETY_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS " + SAFETY_NEWS_TABLE_NAME
            + "(" +
            "account TEXT," +
            "channel_id TEXT," +
            "news_id TEXT ," +
            "push_timestamp TEXT ," +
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
            "json_data TEXT," +
            "is_delete INTEGER" +
            ")";
    /**
     * Like the musterUsers ALTERs, this one names the type INTEGER, so an altered table gets the
     * same affinity as a fresh one.
     */
    public static final String ALTER_SAFETY_NEWS_ADD_IS_DELETE = "ALTER TABLE " + SAFETY_NEWS_TABLE_NAME + " ADD is_delete INTEGER";

    /**
     * The key allows one row per alertId, account and groupId, with the alert stored as text in
     * alertJsonData.
     */
    public static final String CREATE_ALERT_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + ALERT_HISTORY_TABLE_NAME
            + " ( " +
            "alertId INTEGER," +
            "account TEXT," +
            "groupId INTEGER," +
            "alertJsonData TEXT," +
            "PRIMARY KEY(alertId,account,groupId)" +
            ")";

    /**
     * musterId is the rowid, so each musterId appears once overall. account and groupId are plain
     * columns and do not widen the key.
     */
    public static final String CREATE_MUSTER_TABLE = "CREATE TABLE IF NOT EXISTS muster " +
            "( " +
            "musterId INTEGER PRIMARY KEY," +
            "account TEXT," +
            "groupId INTEGER ," +
            "musterSubject TEXT ," +
            "timestamp INTEGER," +
            "musterInformation TEXT," +
            "startTime INTEGER," +
            "endTime INTEGER," +
            "startUserId INTEGER," +
            "startUserName TEXT," +
            "startUserAlias TEXT," +
            "endUserId INTEGER," +
            "endUserName TEXT," +
            "endUserAlias TEXT," +
            "myReportPointId INTEGER," +
            "myReportPointName TEXT," +
            "reportedCount INTEGER," +
            "unReportedCount INTEGER," +
            "musterJSON TEXT" +
            ")";

    /**
     * The key is musterId and account only. A second status row for the same muster and account
     * conflicts even under another groupId.
     */
    public static final String CREATE_STATUS_MUSTER_TABLE = "CREATE TABLE IF NOT EXISTS statusMuster " +
            "( " +
            "musterId INTEGER," +
            "account TEXT," +
            "groupId INTEGER ," +
            "musterEventStatus INTEGER," +
            "myReportPointId INTEGER," +
            "reportByUserId INTEGER," +
            "reportByUserName TEXT," +
            "musterJSON TEXT," +
            "PRIMARY KEY(musterId,account)" +
            ")";

    /**
     * The key allows one row per musterId, account and userId. The seven columns from email to
     * extJsonData also have typed ALTER strings below.
     */
    public static final String CREATE_MUSTER_USERS_TABLE = "CREATE TABLE IF NOT EXISTS musterUsers " +
            "( " +
            "musterId INTEGER," +
            "account TEXT," +
            "groupId INTEGER," +
            "memberTimestamp INTEGER," +
            "userName TEXT," +
            "firstName TEXT," +
            "lastName TEXT," +
            "userId INTEGER," +
            "userRoleType INTEGER," +
            "email TEXT," +
            "staffID TEXT," +
            "lastInBadgeTime INTEGER," +
            "manualMemberUUID TEXT," +
            "depName TEXT," +
            "depUUID TEXT," +
            "extJsonData TEXT," +
            "PRIMARY KEY(musterId,account,userId)" +
            ")";
    /**
     * The key is the same as in musterUsers. reportComment and manualMemberUUID come last and also
     * have ALTER strings below.
     */
    public static final String CREATE_MUSTER_REPORT_USERS_TABLE = "CREATE TABLE IF NOT EXISTS musterReportUsers " +
            "( " +
            "musterId INTEGER," +
            "account TEXT," +
            "groupId INTEGER," +
            "reportTimestamp INTEGER," +
            "userId INTEGER," +
            "reportStatus INTEGER," +
            "reportTime INTEGER," +
            "reportPointId INTEGER," +
            "reportByUserId INTEGER," +
            "reportByUserName TEXT," +
            "reportComment TEXT," +
            "manualMemberUUID TEXT," +
            "PRIMARY KEY(musterId,account,userId)" +
            ")";


    /**
     * These ALTERs give each column's type, matching the CREATE, so an altered musterUsers table
     * gets the same affinities as a fresh one. The table name is a literal repeated from its
     * CREATE.
     */
    public static final String ALTER_MUSTER_USERS_ADD_EMAIL = "ALTER TABLE " + "musterUsers" + " ADD email TEXT";

    public static final String ALTER_MUSTER_USERS_ADD_STAFF_ID = "ALTER TABLE " + "musterUsers" + " ADD staffID TEXT";

    public static final String ALTER_MUSTER_USERS_ADD_LAST_IN_BADGE_TIME = "ALTER TABLE " + "musterUsers" + " ADD lastInBadgeTime INTEGER";

    public static final String ALTER_MUSTER_USERS_ADD_MANUAL_MEMBER_UUID = "ALTER TABLE " + "musterUsers" + " ADD manualMemberUUID TEXT";

    public static final String ALTER_MUSTER_USERS_ADD_DEP_NAME = "ALTER TABLE " + "musterUsers" + " ADD depName TEXT";

    public static final String ALTER_MUSTER_USERS_ADD_DEP_UUID = "ALTER TABLE " + "musterUsers" + " ADD depUUID TEXT";

    public static final String ALTER_MUSTER_USERS_ADD_EXT_JSON_DATA  = "ALTER TABLE " + "musterUsers" + " ADD extJsonData TEXT";

    /**
     * These ALTERs add the three columns untyped, as they are in the CREATE.
     */
    public static final String ALTER_ALL_GROUP_MEMBER_ADD_USER_ROLE_TYPE = "ALTER TABLE " + ALL_GROUP_MEMBER_SMS_OR_EMAIL_TABLE_NAME + " ADD user_role_type";

    public static final String ALTER_ALL_GROUP_MEMBER_ADD_SMS_SELECT_STATUS = "ALTER TABLE " + ALL_GROUP_MEMBER_SMS_OR_EMAIL_TABLE_NAME + " ADD sms_select_status";
    public static final String ALTER_ALL_GROUP_MEMBER_ADD_EMAIL_SELECT_STATUS = "ALTER TABLE " + ALL_GROUP_MEMBER_SMS_OR_EMAIL_TABLE_NAME + " ADD email_select_status";

    /**
     * select_status is the last column of both the SMS and email member CREATE strings, and each
     * ALTER fails on a table that already has it.
     */
    public static final String ALTER_SMS_MEMBER_TABLE_ADD_SELECT_STATUS = "ALTER TABLE " + SMS_MEMBER_TABLE_NAME + " ADD select_status";

    public static final String ALTER_EMAIL_MEMBER_TABLE_ADD_SELECT_STATUS = "ALTER TABLE " + EMAIL_MEMBER_TABLE_NAME + " ADD select_status";

    /**
     * The column is typed TEXT as in the CREATE; the statement is split over two source lines only
     * for width.
     */
    public static final String ALTER_MUSTER_REPORT_USERS_ADD_REPORT_COMMENT = "ALTER TABLE " + "musterReportUsers" +
            " ADD reportComment TEXT";
    public static final String ALTER_MUSTER_REPORT_USERS_ADD_MANUAL_MEMBER_UUID = "ALTER TABLE " + "musterReportUsers" +
            " ADD manualMemberUUID TEXT";

}
