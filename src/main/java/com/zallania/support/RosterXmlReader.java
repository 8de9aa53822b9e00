/*
 * Reads XML files about rosters, tips, alerts and reunification status, and turns them into entity
 * lists or into rows in member tables. Most readers open the file with
 * FileCrypto.getDecryptedInputStream and walk it with an XmlPullParser event loop that acts on
 * START_TAG, and sometimes on END_TAG. Missing attributes get empty or "0" defaults. The four
 * import methods share the class lock and one volatile flag per roster kind, so only one import of
 * each kind runs at a time. Each import compares a stored version with the incoming one, replaces
 * the members and records the new version. Several readers also write to static collections shared
 * with activities: tipUrls, MainActivity.openTipIdsByGroup and the ReunificationOperateActivity
 * lists.
 */
package com.zallania.support;

import app.file.FileCrypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.EmailMemberDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.android.mobile_emergency.app.db.SmsMemberDao;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.ContactInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.entity.TimestampedItem;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.DateFormatUtils;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instance methods return the lists they parse. Static methods also touch the shared static fields
 * below, so calls from different threads can see each other's effects.
 */
public class RosterXmlReader {
	/**
	 * Maps a group id, as text, to a map from tip id to tip url. readTipFiles adds or overwrites
	 * entries in it, and nothing in this class removes them.
	 */
	public static Map<String, Map<String, String>> tipUrls = new HashMap<>();
	/**
	 * Set while loadReunificationStatus is parsing. A second call made during that time returns
	 * true at once and parses nothing.
	 */
	public static boolean reunificationBusy = false;
	/**
	 * Guards importVersionedRoster. The flag is set under the class lock and cleared on every way
	 * out of that method, so a waiting caller can run once it sees false.
	 */
	public static volatile boolean insertingStaffRoster = false;
	/**
	 * Each of these three flags guards one import method, in the same way as insertingStaffRoster:
	 * classes for importClassRosterByVersion, groups for importGroupRosterByVersion, units for
	 * importRosterByVersion.
	 */
	static volatile boolean insertingClassRoster = false;
	static volatile boolean insertingGroupRoster = false;
	static volatile boolean insertingUnitRoster = false;

	/**
	 * Collects one TimestampedItem per <group> element, taking the name and id from its
	 * attributes. Any parse or read error ends the loop through the outer catch, and the method
	 * returns the groups collected up to that point.
	 */
	public List<TimestampedItem> readGroups(File file) {
		List<TimestampedItem> groupEntities = new ArrayList<TimestampedItem>();

		try {
			TimestampedItem groupEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			InputStream inputStream = FileCrypto.getDecryptedInputStream(file);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("group")) {
							String groupName = parser.getAttributeValue(null, "name");
							if (groupName == null) {
								groupName = "";
							}

							String groupId = parser.getAttributeValue(null, "id");
							// A blank id such as "  " is treated like a missing one and becomes 0.
							if (groupId == null || groupId.trim().equals("")) {
								groupId = "0";
							}

							try {
								groupEntity = new TimestampedItem();
								groupEntity.setName(groupName);
								// The add comes after parseLong, so a group whose id is not
								// numeric, such as "abc", is left out of the list without stopping
								// the parse.
								groupEntity.setId(Long.parseLong(groupId));
								groupEntities.add(groupEntity);
							} catch (Exception e) {

							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

			if(inputStream != null){
				inputStream.close();
			}
		} catch (Exception e) {

		}

		return groupEntities;
	}

	/**
	 * Reads <Tip> elements and keeps them according to mode and tip_tpl_type. Mode 0 keeps a type
	 * that is empty or "0", mode 1 keeps "1", and mode -1 keeps every tip. Any other mode returns
	 * an empty list. For example, a tip with tip_tpl_type="1" is dropped in mode 0 and kept in
	 * mode 1.
	 */
	public List<ContactInfo2> readTipList(File file, int mode) {
		List<ContactInfo2> tipEntities = new ArrayList<>();

		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inputStream = FileCrypto.getDecryptedInputStream(file);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("Tip")) {
							ContactInfo2 groupEntity = new ContactInfo2();
							String tipTplType = "";
							String tipName = parser.getAttributeValue(null, "name");
							if (tipName == null) {
								tipName = "";
							}

							String tipTimestr = parser.getAttributeValue(null, "timestamp");
							if (tipTimestr == null) {
								tipTimestr = "";
							}

							String tipUrl = parser.getAttributeValue(null, "url");
							if (tipUrl == null) {
								tipUrl = "";
							}

							try {
								// A missing tip_tpl_type becomes "", so in mode 0 it counts as the
								// default template type.
								tipTplType = parser.getAttributeValue(null, "tip_tpl_type");
								if (tipTplType == null) {
									tipTplType = "";
								}
							} catch (Exception e) {

							}

							// The tip list screen shows and sorts the entry by its email field and
							// takes its path from phone; name keeps the timestamp.
							groupEntity.setEmail(tipName);
							groupEntity.setPhone(tipUrl);
							groupEntity.setName(tipTimestr);

							// Filtering happens after the entity is filled, so a dropped tip costs
							// only its allocation.
							if (mode == 0) {
								if (tipTplType.equals("") || tipTplType.equals("0")) {
									tipEntities.add(groupEntity);
								}
							} else if (mode == 1) {
								if (tipTplType.equals("1")) {
									tipEntities.add(groupEntity);
								}
							} else if (mode == -1) {
								tipEntities.add(groupEntity);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}

		// Logged on every path, including after a swallowed error, so a size of 0 can mean an
		// empty file or a failed read.
		Logger.log("rosterlog", "readTipFileList size=" + tipEntities.size());
		return tipEntities;
	}

	/**
	 * Builds a history of MediaItem entries for one tip, from <handle>, <forward> and <submit>
	 * elements. Handle and forward entries are added at their start tag. A submit entry is added
	 * only at its end tag, once its nested receivers are known. A time, fw_code or forward user
	 * that is not numeric throws out of the loop, and the method returns the entries gathered so
	 * far.
	 */
	public List<MediaItem> readTipHandles(File file) {
		List<MediaItem> tipHandleEntities = new ArrayList<>();

		try {
			MediaItem tipHandleEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			InputStream inputStream = FileCrypto.getDecryptedInputStream(file);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();

			// Receiver lists for the current <submit> and the current <forward>. Each list is
			// replaced by a new one whenever its element opens.
			List<UserInfo> userEntities = null;
			List<UserInfo> forwardUserEntities = null;

			// true while inside a <forward> element, so receivers belong to the forward
			boolean isReceiver = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						if (parser.getName().equals("tip")) {
							String tipType = parser.getAttributeValue(null, "type");
							String tipId = parser.getAttributeValue(null, "id");
							String tipState = parser.getAttributeValue(null, "state");
						} else if (parser.getName().equals("handle")) {
							String handleUser = parser.getAttributeValue(null, "user");
							// An empty user is treated like a missing one and becomes "0".
							if (handleUser == null || handleUser.equals("")) {
								handleUser = "0";
							}

							String handleName = parser.getAttributeValue(null, "name");
							if (handleName == null) {
								handleName = "";
							}

							String handleTime = parser.getAttributeValue(null, "time");
							if (handleTime == null) {
								handleTime = "0";
							}

							String handleComments = parser.getAttributeValue(null, "comments");
							if (handleComments == null) {
								handleComments = "";
							}

							String handleState = parser.getAttributeValue(null, "state");
							if (handleState == null) {
								handleState = "0";
							}

							// handleTime is parsed twice, here and for setTime. A missing time
							// becomes "0", which is passed to the formatter as 0.
							String showTime = DateFormatUtils.secondFormat(MyApplication.getInstance(), Long.parseLong(handleTime));
							String tmpTip = Constants.mContext.getString(R.string.TipDeatilsActivity_str3) + " " + handleComments;
							// The localized prefix is kept only when the comment has text after
							// trimming. For example, "  " becomes "" and "late" becomes the
							// prefix, a space and "late".
							handleComments = handleComments.trim().equals("") ? "" : tmpTip;

							MediaItem item = new MediaItem();
							item.setShowTime(showTime);
							item.setTime(Long.parseLong(handleTime));
							item.setComments(handleComments);
							item.setUserName(handleName);
							try {
								// A user that is not numeric leaves the user id unset, but the
								// item is still added.
								item.setUserId(Long.parseLong(handleUser));
							} catch (Exception e) {

							}
							item.setState(handleState);

							tipHandleEntities.add(item);
						} else if (parser.getName().equals("forward")) {
							// Set here and cleared at </forward>. Receivers read while it is true
							// go to forwardUserEntities, and all others go to userEntities.
							isReceiver = true;
							forwardUserEntities = new ArrayList<>();

							String fwUser = parser.getAttributeValue(null, "user");
							if (fwUser == null) {
								fwUser = "0";
							}

							String fwName = parser.getAttributeValue(null, "name");
							if (fwName == null) {
								fwName = "";
							}

							String fwTime = parser.getAttributeValue(null, "time");
							if (fwTime == null) {
								fwTime = "0";
							}

							String fwToGroupId = parser.getAttributeValue(null, "fw_to_group_id");
							String groupName = parser.getAttributeValue(null, "fw_to_group_name");
							if (groupName == null) {
								groupName = "";
							}

							String fwComments = parser.getAttributeValue(null, "comments");
							if (fwComments == null) {
								fwComments = "";
							}

							String fwCodeStr = parser.getAttributeValue(null, "fw_code");
							if (fwCodeStr == null) {
								fwCodeStr = "0";
							}

							// fw_code defaults to "0", which keeps the default forward text below.
							int fwCode = Integer.parseInt(fwCodeStr);

							String tmpTip = Constants.mContext.getString(R.string.TipDeatilsActivity_str3) + " " + fwComments;
							fwComments = fwComments.equals("") ? "" : tmpTip;

							String showTime = DateFormatUtils.secondFormat(MyApplication.getInstance(), Long.parseLong(fwTime));
							// The default text is the label joined directly to the group name,
							// with no space. Codes 10 and 11 replace it with other labels followed
							// by a space and the group name.
							String forwardTips = Constants.mContext.getString(R.string.TipDeatilsActivity_str4) + groupName;
							
							if(fwCode == 10){
								forwardTips = Constants.mContext.getString(R.string.TipTypeActivity_str15) + " " + groupName;
							}else if(fwCode == 11){
								forwardTips = Constants.mContext.getString(R.string.TipTypeActivity_str16) + " " + groupName;
							}
							
							
							MediaItem forwardEntity = new MediaItem();
							forwardEntity.setShowTime(showTime);
							forwardEntity.setContent(forwardTips);
							forwardEntity.setTime(Long.parseLong(fwTime));
							forwardEntity.setComments(fwComments);
							forwardEntity.setUserName(fwName);
							// This parse has no catch of its own, unlike the one for handle users,
							// so a forward user that is not numeric ends the whole read.
							forwardEntity.setUserId(Long.parseLong(fwUser));

							tipHandleEntities.add(forwardEntity);
						} else if (parser.getName().equals("submit")) {
							// The reporter entry is built here, but its content, the list of
							// receiver names, is set at </submit>.
							userEntities = new ArrayList<>();
							String reportUser = parser.getAttributeValue(null, "reporter_id");
							if (reportUser == null) {
								reportUser = "0";
							}

							String reportName = parser.getAttributeValue(null, "reporter_name");
							if (reportName == null) {
								reportName = "";
							}

							String reportTime = parser.getAttributeValue(null, "report_time");
							if (reportTime == null) {
								reportTime = "0";
							}

							String showTime = DateFormatUtils.secondFormat(MyApplication.getInstance(), Long.parseLong(reportTime));

							tipHandleEntity = new MediaItem();
							tipHandleEntity.setShowTime(showTime);
							tipHandleEntity.setUserName(reportName);
							tipHandleEntity.setUserId(Long.parseLong(reportUser));
							tipHandleEntity.setTime(Long.parseLong(reportTime));

						} else if (parser.getName().equals("receiver")) {
							String receiverId = parser.getAttributeValue(null, "id");
							String receiverName = parser.getAttributeValue(null, "name");
							if (receiverName == null) {
								receiverName = "";
							}

							if (receiverId == null) {
								receiverId = "0";
							}

							UserInfo userEntity = new UserInfo();
							userEntity.setName(receiverName);
							userEntity.setUserId(Integer.parseInt(receiverId));

							// Chooses the list by whether the parser is inside a <forward>, not by
							// the enclosing element's name.
							if (isReceiver) {
								forwardUserEntities.add(userEntity);
							} else {
								userEntities.add(userEntity);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("forward")) {
							isReceiver = false;
						} else if (parser.getName().equals("submit")) {
							// Joins the receiver names with commas and no spaces. For example,
							// receivers "Ann" and "Bo" give "Ann,Bo", which then replaces "[%1]"
							// in the localized template.
							String receiverStr = "";
							for (int i = 0; i < userEntities.size(); i++) {
								if (i == 0) {
									receiverStr = userEntities.get(i).getName();
								} else {
									receiverStr = receiverStr + "," + userEntities.get(i).getName();
								}
							}
							tipHandleEntity.setContent(Constants.mContext.getString(R.string.TipDeatilsActivity_str2).replace("[%1]", receiverStr));
							tipHandleEntities.add(tipHandleEntity);
						}
						break;
				}
				eventType = parser.next();
			}

			if(inputStream != null){
				inputStream.close();
			}
		} catch (Exception e) {

		}
		return tipHandleEntities;
	}

	/**
	 * Reads a <tips> file into ConversationInfo entries, one per <tip>, each holding the receivers
	 * nested inside it. The group_id on <tips> and the type on the latest <tip_info> are applied
	 * to every tip that follows them. The method also records each tip's url in tipUrls, and after
	 * a complete parse it stores the ids of open tips in MainActivity.openTipIdsByGroup under the
	 * group id.
	 */
	public List<ConversationInfo> readTipFiles(File file) {
		List<ConversationInfo> tipEntities = new ArrayList<>();

		try {
			ConversationInfo tipEntity = null;

			// Ids of tips whose state is 1 or 2. These are the tips passed to openTipIdsByGroup.
			List<String> tips = new ArrayList<String>();
			XmlPullParser parser = Xml.newPullParser();
			InputStream inputStream = FileCrypto.getDecryptedInputStream(file);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();
			List<UserInfo> userEntities = null;
			// These values persist across elements. tipId and tipUrl are read again later for
			// tipUrls, and groupId and tipType apply to every later tip.
			String tipId = "";
			String tipState = "";
			String tipUrl = "";
			long groupId = 0;
			String tipType = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("tips")) {
							String groupIdStr = parser.getAttributeValue(null, "group_id");
							if (groupIdStr == null) {
								groupIdStr = "0";
							}

							try {
								// A group_id that is not numeric keeps the previous value, which
								// starts at 0.
								groupId = Long.parseLong(groupIdStr);
							} catch (Exception e) {

							}
						} else if (parser.getName().equals("tip_info")) {
							tipType = parser.getAttributeValue(null, "type");
							if (tipType == null) {
								tipType = "";
							}
						} else if (parser.getName().equals("tip")) {
							tipId = parser.getAttributeValue(null, "id");
							if (tipId == null) {
								tipId = "0";
							}

							tipState = parser.getAttributeValue(null, "state");
							if (tipState == null) {
								tipState = "0";
							}

							String reporterId = parser.getAttributeValue(null, "reporter_id");
							if (reporterId == null) {
								reporterId = "0";
							}

							String reporterName = parser.getAttributeValue(null, "reporter_name");
							if (reporterName == null) {
								reporterName = "";
							}

							String reportTime = parser.getAttributeValue(null, "report_time");
							if (reportTime == null) {
								reportTime = "0";
							}

							String handlerTime = parser.getAttributeValue(null, "handler_time");
							if (handlerTime == null) {
								handlerTime = "0";
							}

							tipUrl = parser.getAttributeValue(null, "url");
							if (tipUrl == null) {
								tipUrl = "";
							}

							String delStr = parser.getAttributeValue(null, "del");
							if (delStr == null) {
								delStr = "0";
							}

							String title = parser.getAttributeValue(null, "title");
							if (title == null) {
								title = "";
							}

							// tpl_type stays 0 when the attribute is missing or not numeric. Both
							// catch blocks only print the error.
							int tpl_type = 0;
							try {
								String tplTypeStr = parser.getAttributeValue(null, "tpl_type");
								if (tplTypeStr == null) {
									tplTypeStr = "0";
								}

								try {
									tpl_type = Integer.parseInt(tplTypeStr);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The setters run in order, so the first field that fails to parse
							// stops the rest. For example, reporter_id="x" leaves state, url and
							// the later fields unset and keeps the tip out of the open list. The
							// half-filled entity is still added at </tip>.
							try {
								tipEntity = new ConversationInfo();
								userEntities = new ArrayList<UserInfo>();

								tipEntity.setTipType(tipType);
								tipEntity.setTipId(Long.parseLong(tipId));
								tipEntity.setReporterId(Integer.parseInt(reporterId));
								tipEntity.setState(Integer.parseInt(tipState));
								tipEntity.setUrl(tipUrl);
								tipEntity.setDeleted((byte) Integer.parseInt(delStr));
								tipEntity.setReportTime(Long.parseLong(reportTime));
								tipEntity.setReporterName(reporterName);
								tipEntity.setHandlerTime(Long.parseLong(handlerTime));
								tipEntity.setGroupId(groupId);
								tipEntity.setTplType(tpl_type);
								tipEntity.setTitle(title);

								// Only states 1 and 2 count as open. Any other number, or a state
								// that is not numeric, leaves the tip out.
								if (Integer.parseInt(tipState) == 1 || Integer.parseInt(tipState) == 2) {
									tips.add(tipId);
								}
							} catch (Exception e) {

							}

							try {
								// The inner map is created the first time a group key is seen. The
								// key is the group id as text, so a file with no group_id files
								// its urls under "0".
								if (tipUrls.get("" + groupId) == null) {
									tipUrls.put("" + groupId, new HashMap<String, String>());
								}
								tipUrls.get("" + groupId).put(tipId, tipUrl);
							} catch (Exception e) {

							}
						} else if (parser.getName().equals("receiver")) {
							String receiverId = parser.getAttributeValue(null, "id");
							String receiverName = parser.getAttributeValue(null, "name");
							if (receiverName == null) {
								receiverName = "";
							}

							if (receiverId == null) {
								receiverId = "0";
							}

							UserInfo userEntity = new UserInfo();
							userEntity.setName(receiverName);
							userEntity.setUserId(Integer.parseInt(receiverId));
							userEntities.add(userEntity);
						}
						break;
					case XmlPullParser.END_TAG:
						// Receivers are attached only when the tip closes. The receiver list is
						// the one created at this tip's start tag.
						if (parser.getName().equals("tip")) {
							tipEntity.setUserInfos(userEntities);
							tipEntities.add(tipEntity);
						}
						break;
				}
				eventType = parser.next();
			}

			if(inputStream != null){
				inputStream.close();
			}
			// Reached only when the whole file parsed. It replaces any earlier open list for this
			// group.
			MainActivity.openTipIdsByGroup.put("" + groupId, tips);
		} catch (Exception e) {

		}

		Logger.log("rosterlog", "ReadXMLFile tipEntities size=" + tipEntities.size());
		return tipEntities;
	}

	/**
	 * Reads the file without decryption and makes one UserInfo per <u> element from its id, n and
	 * t attributes. Errors are logged, the stream is closed in finally, and the users read so far
	 * are returned.
	 */
	public static List<UserInfo> parseUserList(File file){
		Logger.log("rosterlog", "readRosterFile=" + file.getAbsolutePath());
		List<UserInfo> userEntities = new ArrayList<UserInfo>();

		FileInputStream inputStream = null;
		try {
			UserInfo userEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			inputStream = new FileInputStream(file);
			parser.setInput(inputStream, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("u")) {
							// Concatenating with "" turns a missing attribute into the text
							// "null". Because of this, the name falls back to the id only when n
							// is present but empty.
							String account = "" + parser.getAttributeValue(null, "id");
							String name = "" + parser.getAttributeValue(null, "n");
							String type = "" + parser.getAttributeValue(null, "t");
							if (name.equals("")) {
								name = account;
							}

							userEntity = new UserInfo();
							userEntity.setName(name);
							userEntity.setNickName(name);

							// Both values are parsed before either setter runs, so if either one
							// fails, both the id and the type stay unset. For example, t="300"
							// does not fit in a byte, so the user is added with no id or type.
							try {
								long id = Long.parseLong(account);
								byte userType = Byte.parseByte(type);
								userEntity.setUserType(userType);
								userEntity.setUserId(id);
							} catch (Exception e) {

							}

							userEntities.add(userEntity);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("rosterlog", "e=" + e.toString() + e.getMessage());
		} finally {
			// Closes the stream on both the success path and the failure path.
			FileUtils.closeQuietly(inputStream);
		}

		Logger.log("rosterlog", "parser3 userEntities.size=" + userEntities.size());

		return userEntities;
	}

	/**
	 * Compares trimmed, lower-cased names, so " bob" and "Bob" are equal. A null name compares as
	 * the text "null". The result is reduced to -1, 0 or 1.
	 */
	private static final Comparator<SchoolContact> NAME_COMPARATOR = new Comparator<SchoolContact>() {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(SchoolContact d1, SchoolContact d2) {
			String name1 = ("" + d1.getName()).trim().toLowerCase();
			String name2 = ("" + d2.getName()).trim().toLowerCase();
			int cmp = name1.compareTo(name2);
			return cmp != 0 ? (cmp > 0 ? 1 : -1) : 0;
		}
	};

	/**
	 * Sorts the whole list in place with NAME_COMPARATOR.
	 */
	public static void sortByName(List<SchoolContact> studentSchoolEntities, int endIndex) {
		Collections.sort(studentSchoolEntities, NAME_COMPARATOR);
	}

	/**
	 * Sorts the list by name, then takes out every entry whose name parses as an int, sorts those
	 * entries by numeric value and puts them back at the front. For example, names "b", "10", "A",
	 * "2" become "2", "10", "A", "b". Integer.parseInt does not trim, so " 7" stays with the text
	 * names.
	 */
	public static void moveNumericIdsFirst(List<SchoolContact> resultList, int end) {
		try {

			Collections.sort(resultList, NAME_COMPARATOR);

			List<SchoolContact> numericList = new ArrayList<>();

			for (int i = 0; i < resultList.size(); i++) {

				String staffId = resultList.get(i).getName();
				// -1 marks a name that is not numeric, so a name that is exactly "-1" also stays
				// with the text names.
				int integerId = -1;
				try {
					integerId = Integer.parseInt(staffId);
				} catch (Exception e) {

				}

				if (integerId != -1) {
					Logger.log("rosterlog", "integerId=" + integerId);
					numericList.add(resultList.get(i));
					// After a removal, the next element shifts into index i. Stepping back means
					// it is still examined.
					resultList.remove(i);
					i--;
				}

			}

			if (numericList.size() >= 1) {

				// Each pass swaps position i with any later entry that has a smaller value, so
				// once i is done it holds the smallest remaining value and the list ends up in
				// ascending order.
				for (int i = 0; i <= numericList.size() - 1; i++) {

					for (int j = i + 1; j <= numericList.size() - 1; j++) {

						if (Integer.parseInt(numericList.get(i).getName()) > Integer.parseInt(numericList.get(j).getName())) {
							SchoolContact e1 = numericList.get(i);
							numericList.set(i, numericList.get(j));
							numericList.set(j, e1);
						}

					}

				}

				resultList.addAll(0, numericList);

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Builds a three-level tree from the stream. A <unit> is the root at level 0, each <grade> is
	 * a child at level 1, and each <student> inside a grade is a leaf at level 2. At </unit> it
	 * sets the unit's date, sorts each grade's students by name and orders the grades with numeric
	 * names first. The caller keeps ownership of the stream, which this method does not close. It
	 * returns null when there is no <unit>.
	 */
	public static SchoolContact parseSchoolContacts(FileInputStream inputStream, boolean getUnitEntityOnly) throws XmlPullParserException {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");

		int eventType = parser.getEventType();

		String unitName = "";
		String curEstimate = "";
		List<SchoolContact> gradeLists = new ArrayList<>();

		SchoolContact unitEntity = null;
		SchoolContact gradeEntity = null;
		String curSectionName = "";
		boolean isInGrade = false;
		Map<String, SchoolContact> gradeMap = new HashMap<>();
		List<SchoolContact> studentList = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// In unit-only mode, the first start tag after <unit> returns the bare unit,
					// with no grades and no date.
					if (getUnitEntityOnly && unitEntity != null) {
						return unitEntity;
					}

					if (parser.getName().equals("grade")) {
						// A grade's display name is its id attribute. The unit name is copied only
						// if <unit> came before this grade.
						curSectionName = parser.getAttributeValue(null, "id");
						isInGrade = true;
						studentList = new ArrayList<>();
						gradeEntity = new SchoolContact(curSectionName);
						gradeEntity.setExpanded(true);
						gradeEntity.setIsGroup(true);
						gradeEntity.setLevel(1);
						if (unitEntity != null) {
							gradeEntity.setUnitName(unitEntity.getName());
						}

						gradeEntity.setGradeId(curSectionName);
					} else if (parser.getName().equals("roster")) {
						// The trimmed roster timestamp is kept until </unit>, where it is turned
						// into the unit's date.
						curEstimate = parser.getAttributeValue(null, "timestamp");
						if (curEstimate != null) {
							curEstimate = curEstimate.trim();
						} else {
							curEstimate = "";
						}
					} else if (parser.getName().equals("unit")) {
						unitName = "" + parser.getAttributeValue(null, "id");
						String nameStaff = "" + parser.getAttributeValue(null, "name");
						unitEntity = new SchoolContact(nameStaff);
						unitEntity.setExpanded(true);
						unitEntity.setIsGroup(true);
						unitEntity.setLevel(0);
						unitEntity.setIsUnit(true);
						unitEntity.setIsRoot(true);
						unitEntity.setUnitId(unitName);

					} else if (parser.getName().equals("staff")) {
					} else if (parser.getName().equals("section")) {
					} else if (parser.getName().equals("student")) {
						// A student outside a grade is ignored. This break leaves the switch, not
						// the loop.
						if (!isInGrade) {
							break;
						}
						String id = parser.getAttributeValue(null, "id");
						String firstname = "" + parser.getAttributeValue(null, "firstname");
						String lastname = "" + parser.getAttributeValue(null, "lastname");
						String allContactors = parser.getAttributeValue(null, "allemergencycontactors");
						String name2 = "";
						// Builds the display name from the name parts. Both empty gives "", one
						// empty gives the other part, and both present gives "last,first". For
						// example, firstname "Ann" and lastname "Lee" give "Lee,Ann".
						if (firstname.equals("") && lastname.equals("")) {
							name2 = "";
						} else if (firstname.equals("") && !lastname.equals("")) {
							name2 = lastname;
						} else if (!firstname.equals("") && lastname.equals("")) {
							name2 = firstname;
						} else {
							name2 = lastname + "," + firstname;
						}

						SchoolContact staffEntity = new SchoolContact(name2);
						staffEntity.setGradeId("" + curSectionName);
						staffEntity.setStudentId(id);
						staffEntity.setLevel(2);

						if (allContactors != null && !allContactors.equals("")) {
							staffEntity.setAllEmergencyContactors(allContactors);
						}
						studentList.add(staffEntity);
					}
					break;
				case XmlPullParser.END_TAG:
					try {
						Logger.log("rosterlog", "END_TAG parser.getName()=" + parser.getName());
						if (parser.getName().equals("grade")) {
							isInGrade = false;
							try {
								// Students are attached only when the grade has any, but the grade
								// itself is always added to the list.
								if (studentList.size() > 0 && gradeEntity != null) {
									gradeEntity.setStudents(studentList);
								}
								gradeLists.add(gradeEntity);
							} catch (Exception e) {

							}
						} else if (parser.getName().equals("unit")) {
							try {
								// Reads a 14-digit yyyyMMddHHmmss stamp and shows only
								// year/month/day with slashes. A missing or malformed stamp leaves
								// the date unset.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
								Date date = simpleDateFormat.parse(curEstimate);
								String showTimeStr = new SimpleDateFormat("yyyy/MM/dd").format(date);
								unitEntity.setDate(showTimeStr);
							} catch (Exception e) {

							}

							for (int i = 0; i < gradeLists.size(); i++) {
								SchoolContact listEntity = gradeLists.get(i);

								// A grade with zero or one student needs no sorting.
								if (listEntity.getStudents() != null && listEntity.getStudents().size() > 1) {
									int end = listEntity.getStudents().size();
									sortByName(listEntity.getStudents(), end);
								}
							}

							if (gradeLists.size() > 1) {
								moveNumericIdsFirst(gradeLists, gradeLists.size() - 1);
							}

							unitEntity.setGrades(gradeLists);

						}
					} catch (Exception e) {

					}
					break;
			}
			try {
				eventType = parser.next();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Returns the last unit built, or null if the document had no <unit>.
		return unitEntity;

	}

	/**
	 * Replaces the members of one staff group with those in the decrypted roster file, unless the
	 * stored version already equals rosterVersion. Each <g> element deletes that group's stored
	 * members as soon as it opens. All <u> members are saved together at the end under the last
	 * group id seen, and then the version is recorded and the file is deleted. Parse errors are
	 * swallowed, and the busy flag is cleared in every case.
	 */
	public static void importVersionedRoster(File xmlFile, String rosterVersion, String groupId) throws XmlPullParserException, Exception {

		// wait until a previous import of this roster kind has finished
		synchronized (RosterXmlReader.class) {
			while (insertingStaffRoster) {
				// wait gives up the class lock while it sleeps. Nothing here calls notify, so a
				// waiting caller notices the cleared flag within about a second.
				RosterXmlReader.class.wait(1000);
			}

			// The flag is a volatile static field polled once a second and set under the class
			// lock, which the wait gives up. It is cleared on every path out below, including the
			// early return.
			insertingStaffRoster = true;
		}

		try {
			// If the version lookup throws, for example because no version is stored yet, the
			// catch lets the import go ahead.
			String dbDataVersion = (new GroupMemberDao3()).getVersion(Constants.account, "" + groupId);
			Logger.log("rosterlog", "insertMembers version=" + rosterVersion + "dbDataVersion=" + dbDataVersion);
			// The versions are compared as strings, so "7" and "07" count as different.
			if (dbDataVersion.equals(rosterVersion)) {
				insertingStaffRoster = false;
				Logger.log("rosterlog", "insertMembers exits return version=" + rosterVersion);
				return;
			}
		} catch (Exception e) {

		}

		InputStream inputStream = null;
		try {

			Logger.log("rosterlog", "readRosterFile=" + xmlFile.getAbsolutePath());
			List<UserInfo> userEntities = new ArrayList<UserInfo>();

			UserInfo userEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			String curGroupId = "";
			inputStream = FileCrypto.getDecryptedInputStream(xmlFile);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("g")) {
							// The delete happens before any member is parsed. If parsing fails
							// later, this group is left with no members until the next import.
							curGroupId = "" + parser.getAttributeValue(null, "id");
							(new GroupMemberDao3()).deleteMembers(Constants.account, curGroupId);
						} else if (parser.getName().equals("u")) {
							String account = "" + parser.getAttributeValue(null, "id");
							String name = "" + parser.getAttributeValue(null, "n");
							String type = "" + parser.getAttributeValue(null, "t");
							if (name.equals("")) {
								name = account;
							}

							userEntity = new UserInfo();
							userEntity.setName(name);
							userEntity.setNickName(name);

							// t must fit in a byte (-128 to 127). If it does not, or if id is not
							// numeric, the user is still added but its id, type and role stay
							// unset.
							try {
								long id = Long.parseLong(account);
								byte userType = Byte.parseByte(type);
								userEntity.setUserType(userType);
								// saveMembers stores the member's role (t) from getRole
								userEntity.setRole(userType);
								userEntity.setUserId(id);
							} catch (Exception e) {

							}

							userEntities.add(userEntity);

						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

			// The version is written even when the file had no members, so an empty roster also
			// counts as current.
			if (userEntities.size() > 0) {

				GroupMemberDao3 groupMember3 = new GroupMemberDao3();
				groupMember3.saveMembers(userEntities, Constants.account, curGroupId);
				groupMember3.setVersion(Constants.account, curGroupId, rosterVersion);
				userEntities.clear();
			} else {
				(new GroupMemberDao3()).setVersion(Constants.account, curGroupId, rosterVersion);
			}

			try {
				// Deleted only after a complete parse, so a file that fails to parse stays on
				// disk.
				xmlFile.delete();
			} catch (Exception e) {

			}

			if(inputStream != null){
				inputStream.close();
			}

		} catch (Exception e) {
			FileUtils.closeQuietly(inputStream);
		}

		insertingStaffRoster = false;
	}

	/**
	 * Parses the decrypted file into four grouped lists: all students by grade, pending, checked,
	 * and missing. It then copies them into ReunificationOperateActivity's static lists.
	 * localInputStream is only closed, never read, and dateTime is only logged. It returns true
	 * right away if another load is running, false if the load is cancelled through isInSession or
	 * fails, and true after a full load.
	 */
	public static boolean loadReunificationStatus(FileInputStream localInputStream, String dateTime,
	                                              File file) throws XmlPullParserException {

		// The early true only means another load is already underway.
		if (reunificationBusy) {
			return true;
		}

		reunificationBusy = true;

		List<SchoolContact> allContacts = new ArrayList<>();
		List<SchoolContact> filterContacts = new ArrayList<>();
		List<SchoolContact> checkedContacts = new ArrayList<>();
		List<SchoolContact> pendingContacts = new ArrayList<>();
		Map<String, Map<String, SchoolContact>> curGradeSchoolcontacts = null;
		boolean loaded = false;
		try {

			// An open session is ended here and the method pauses 300 ms before parsing. The flag
			// is then set true for this load, so the loop below returns false only if it is
			// cleared again before parsing finishes.
			if (ReunificationOperateActivity.isInSession) {
				ReunificationOperateActivity.isInSession = false;

				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// Marks this load as active. The loop below watches this flag to learn whether it was
			// cancelled.
			ReunificationOperateActivity.isInSession = true;

			int deviceArea = 0;
			// The device area comes from the cached member for this device's short number. When
			// that member is not cached, it stays 0, which takes the kid-herd branches below.
			UserInfo currentUser = ChatActivity.memberCache.get("" + Constants.shortNum);
			if (currentUser != null) {
				deviceArea = currentUser.getDeviceArea();
			}

			curGradeSchoolcontacts = new HashMap<String, Map<String, SchoolContact>>();

			allContacts.clear();
			pendingContacts.clear();
			filterContacts.clear();
			checkedContacts.clear();

			XmlPullParser parser = Xml.newPullParser();

			InputStream inputstream2 = FileCrypto.getDecryptedInputStream(file);
			if(inputstream2 != null){
				parser.setInput(inputstream2, "UTF-8");
			}

			int eventType = parser.getEventType();

			// pendingAlGrade holds the kid herd ids that already have a header in pendingContacts.
			// pendingAlGuar holds the grade ids that already have headers.
			List<String> pendingAlGrade = new ArrayList<>();
			List<String> pendingAlGuar = new ArrayList<>();

			// These are buckets of students, keyed by grade id or kid herd id. State 3 students go
			// to checked, state 4 to missing and state 2 to notified. State 1 students go to
			// curGradeSchoolcontacts.
			Map<String, Map<String, SchoolContact>> checkedkidHerd = new HashMap<String, Map<String, SchoolContact>>();
			Map<String, Map<String, SchoolContact>> notifiedKidHerd = new HashMap<String, Map<String, SchoolContact>>();
			Map<String, Map<String, SchoolContact>> releasedkidHerd = new HashMap<String, Map<String, SchoolContact>>();
			Map<String, Map<String, SchoolContact>> missingkidHerd = new HashMap<String, Map<String, SchoolContact>>();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Checked before each event, so clearing the flag elsewhere ends the parse within
				// one event. The activity lists are left unchanged in that case.
				if (!ReunificationOperateActivity.isInSession) {
					FileUtils.closeQuietly(inputstream2);
					FileUtils.closeQuietly(localInputStream);
					reunificationBusy = false;
					return false;
				}

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("student")) {
							String nickName = parser.getAttributeValue(null, "name");
							String gradeId = parser.getAttributeValue(null, "grade");
							String studentId = parser.getAttributeValue(null, "student_id");
							String stateStr = parser.getAttributeValue(null, "state");
							String kidHerd_id = parser.getAttributeValue(null, "kidherd_id");
							String kidHerdJoinTime = parser.getAttributeValue(null, "kidherd_join_time");

							String releaseStaffId = parser.getAttributeValue(null, "release_staff_id");
							String guardianGreeterId = parser.getAttributeValue(null, "guardian_greeter_id");
							String releaseTime = parser.getAttributeValue(null, "release_time");
							String guardianId = parser.getAttributeValue(null, "guardian_id");
							String guardianName = parser.getAttributeValue(null, "guardian_name");
							String guardianState = parser.getAttributeValue(null, "guardian_state");
							String guardianVerifiedTime = parser.getAttributeValue(null, "guardian_verified_time");
							String guardianCheckerId = parser.getAttributeValue(null, "guardian_checker_id");
							String missingOperatorId = parser.getAttributeValue(null, "missing_operator_id");
							String missingTime = parser.getAttributeValue(null, "missing_time");
							String missingComment = parser.getAttributeValue(null, "missing_comment");
							String main_contactor = parser.getAttributeValue(null, "emergency_contactor");
							String main_contactor_phone = parser.getAttributeValue(null, "emergency_phone");
							String emergencyContactors1 = parser.getAttributeValue(null, "all_emergency_contactors");
							String guardian_phone = parser.getAttributeValue(null, "guardian_phone");
							String special_info = parser.getAttributeValue(null, "info_content");
							String info_edit_time = parser.getAttributeValue(null, "info_edit_time");
							String info_editor = parser.getAttributeValue(null, "info_editor");

							if (special_info == null) {
								special_info = "";
							}
							if (info_edit_time == null) {
								info_edit_time = "";
							}

							if (gradeId == null) {
								gradeId = "";
							}

							if (guardianGreeterId == null) {
								guardianGreeterId = "";
							}

							if (emergencyContactors1 == null) {
								emergencyContactors1 = "";
							}

							SchoolContact parent = new SchoolContact(nickName);
							parent.setInfoContent(special_info);
							parent.setInfoEditTime(info_edit_time);
							parent.setStudentId(studentId);
							parent.setGradeId(gradeId);
							parent.setLevel(2);
							parent.setEmergencyContactor(main_contactor);
							parent.setEmergencyPhone(main_contactor_phone);
							parent.setAllEmergencyContactors(emergencyContactors1);
							parent.setGuardianGreeterId(guardianGreeterId);
							parent.setState(stateStr);
							parent.setKidHerdId(kidHerd_id);
							parent.setKidHerdJoinTime(kidHerdJoinTime);
							parent.setReleaseStaffId(releaseStaffId);
							parent.setReleaseTime(releaseTime);
							parent.setGuardianId(guardianId);
							parent.setGuardianName(guardianName);
							parent.setGuardianState(guardianState);
							parent.setGuardianVerifiedTime(guardianVerifiedTime);
							parent.setGuardianCheckerId(guardianCheckerId);
							parent.setMissingOperatorId(missingOperatorId);
							parent.setMissingTime(missingTime);
							parent.setMissingComment(missingComment);
							parent.setGuardianPhone(guardian_phone);
							parent.setInfoEditor(info_editor);

							// A student with no state attribute throws here. The outer catch then
							// ends the load, which returns false.
							if (stateStr.equals("1")) {
								Map<String, SchoolContact> maps = curGradeSchoolcontacts.get(gradeId);
								if (maps == null) {
									curGradeSchoolcontacts.put(gradeId, new HashMap<String, SchoolContact>());
									maps = curGradeSchoolcontacts.get(gradeId);
								}
								// Students are keyed by the text of getId(), so two contacts whose
								// getId() text matches replace each other in the bucket.
								maps.put("" + parent.getId(), parent);

							} else if (stateStr.equals("2")) {

								Logger.log("rosterlog", "read1 state=2 name=" + parent.getName() + "grade=" + gradeId);
								// these device areas group notified students by grade, the others by kid herd
								if (deviceArea == 4 || deviceArea == 3 || deviceArea == 7 || deviceArea == 9 || deviceArea == 10
										|| deviceArea == 12 || deviceArea == 13 || (deviceArea >= 15 && deviceArea <= 19)
										|| (deviceArea >= 21 && deviceArea <= 31)) {
									Logger.log("rosterlog", "read2 state=2 name=" + parent.getName() + "grade=" + gradeId);
									Map<String, SchoolContact> gradeMaps = notifiedKidHerd.get(gradeId);
									if (gradeMaps == null) {
										notifiedKidHerd.put(gradeId, new HashMap<String, SchoolContact>());
										gradeMaps = notifiedKidHerd.get(gradeId);
									}
									gradeMaps.put("" + parent.getId(), parent);
								} else {
									Map<String, SchoolContact> gradeMaps = notifiedKidHerd.get(kidHerd_id);
									if (gradeMaps == null) {
										notifiedKidHerd.put(kidHerd_id, new HashMap<String, SchoolContact>());
										gradeMaps = notifiedKidHerd.get(kidHerd_id);
									}
									gradeMaps.put("" + parent.getId(), parent);

								}

								// Only kid-herd areas reach the last branch, where the first
								// student of each kid herd creates its level-1 header.
								if (deviceArea == 4 || deviceArea == 3 || deviceArea == 7 || deviceArea == 9 || deviceArea == 10
										|| deviceArea == 12 || deviceArea == 13) {
									;
								} else if ((deviceArea >= 15 && deviceArea <= 19) || (deviceArea >= 21 && deviceArea <= 31)) {
								} else if (!pendingAlGrade.contains(kidHerd_id)) {
									pendingAlGrade.add(kidHerd_id);

									String guardian = "";
									UserInfo userEntity = null;
									try {
										// The header is named after the member found by the
										// student's sort key in ChatActivity.currentGroup2. If the
										// lookup fails or finds no one, the header name is "".
										userEntity = (new GroupMemberDao3()).findMemberById(Constants.account,
												"" + ChatActivity.currentGroup2.getGroupId(), parent.getSortKey().trim());

									} catch (Exception e) {
									}

									if (userEntity != null) {
										guardian = userEntity.getName();
									}

									// The kid herd id is kept as the sort key. The pending fill at
									// </students> uses it to find this header's students.
									SchoolContact kidHerdName = new SchoolContact(guardian);
									kidHerdName.setKidHerdId(kidHerd_id);
									kidHerdName.setSortKey(kidHerd_id);
									kidHerdName.setIsGroup(true);
									kidHerdName.setLevel(1);
									kidHerdName.setGradeId(gradeId);

									pendingContacts.add(kidHerdName);

								}

							} else if (stateStr.equals("3")) {

								Map<String, SchoolContact> maps = checkedkidHerd.get(gradeId);

								if (maps == null) {
									checkedkidHerd.put(gradeId, new HashMap<String, SchoolContact>());
									maps = checkedkidHerd.get(gradeId);
								}
								maps.put("" + parent.getId(), parent);

							} else if (stateStr.equals("4")) {

								Map<String, SchoolContact> maps = missingkidHerd.get(gradeId);

								if (maps == null) {
									missingkidHerd.put(gradeId, new HashMap<String, SchoolContact>());
									maps = missingkidHerd.get(gradeId);
								}
								maps.put("" + parent.getId(), parent);
							}

							// every grade gets one header entry in each list
							if (!pendingAlGuar.contains(gradeId)) {
								pendingAlGuar.add(gradeId);

								SchoolContact gradeEntity1 = new SchoolContact(gradeId);
								gradeEntity1.setIsGroup(true);
								gradeEntity1.setLevel(1);
								gradeEntity1.setGradeId(gradeId);
								allContacts.add(gradeEntity1);

								gradeEntity1 = new SchoolContact(gradeId);
								gradeEntity1.setIsGroup(true);
								gradeEntity1.setLevel(1);
								gradeEntity1.setGradeId(gradeId);
								filterContacts.add(gradeEntity1);

								gradeEntity1 = new SchoolContact(gradeId);
								gradeEntity1.setIsGroup(true);
								gradeEntity1.setLevel(1);
								gradeEntity1.setGradeId(gradeId);
								checkedContacts.add(gradeEntity1);

								// pendingContacts gets a grade header only in these device areas.
								// In the others, it holds the kid herd headers built above.
								if (deviceArea == 4 || deviceArea == 3 || deviceArea == 7 || deviceArea == 9 || deviceArea == 10
										|| deviceArea == 12 || deviceArea == 13 || (deviceArea >= 15 && deviceArea <= 19)
										|| (deviceArea >= 21 && deviceArea <= 31)) {

									gradeEntity1 = new SchoolContact(gradeId);
									gradeEntity1.setIsGroup(true);
									gradeEntity1.setLevel(1);
									gradeEntity1.setGradeId(gradeId);
									pendingContacts.add(gradeEntity1);
								}

							}

						}
						break;
					case XmlPullParser.END_TAG:
						// At </students> each header is filled. Its students come from the
						// matching bucket, keyed by the header name, which is the grade id. They
						// are sorted by name, and the headers are then ordered with numeric grade
						// names first.
						if (parser.getName().equals("students")) {
							for (int i = 0; i < allContacts.size(); i++) {
								SchoolContact entity = allContacts.get(i);

								Map<String, SchoolContact> grademaps = curGradeSchoolcontacts.get(entity.getName());
								List<SchoolContact> listnow = new ArrayList<>();
								Iterator<String> iterator = null;
								if (grademaps != null) {
									String key = "";
									iterator = grademaps.keySet().iterator();
									while (iterator.hasNext()) {
										key = iterator.next();
										listnow.add(grademaps.get(key));

									}
								}
								if (listnow.size() > 1) {
									sortByName(listnow, listnow.size());
								}

								entity.setStudents(listnow);
								entity.setExpanded(true);

							}

							if (allContacts.size() > 1) {

								moveNumericIdsFirst(allContacts, allContacts.size() - 1);
							}

							for (int i = 0; i < pendingContacts.size(); i++) {
								SchoolContact entity = pendingContacts.get(i);
								String key = "";

								// In both grade-based area ranges, the key is the header name,
								// which is the grade id. In all other areas it is the kid herd id
								// kept in the sort key.
								if (deviceArea == 4 || deviceArea == 3 || deviceArea == 7 || deviceArea == 9 || deviceArea == 10
										|| deviceArea == 12 || deviceArea == 13) {
									key = entity.getName();
								} else if ((deviceArea >= 15 && deviceArea <= 19) || (deviceArea >= 21 && deviceArea <= 31)) {
									key = entity.getName();
								} else {
									key = entity.getSortKey();
								}

								Map<String, SchoolContact> grademaps = notifiedKidHerd.get(key);
								List<SchoolContact> listnow = new ArrayList<>();
								Iterator<String> iterator = null;
								if (grademaps != null) {
									String key1 = "";
									iterator = grademaps.keySet().iterator();
									while (iterator.hasNext()) {
										key1 = iterator.next();
										listnow.add(grademaps.get(key1));

									}
								}
								if (listnow.size() > 1) {
									sortByName(listnow, listnow.size());
								}

								entity.setStudents(listnow);
								entity.setExpanded(true);
							}

							if (pendingContacts.size() > 1) {

								moveNumericIdsFirst(pendingContacts, pendingContacts.size() - 1);
							}

							for (int i = 0; i < checkedContacts.size(); i++) {
								SchoolContact entity = checkedContacts.get(i);

								Map<String, SchoolContact> grademaps = checkedkidHerd.get(entity.getName());
								List<SchoolContact> listnow = new ArrayList<>();
								Iterator<String> iterator = null;
								if (grademaps != null) {
									String key = "";
									iterator = grademaps.keySet().iterator();
									while (iterator.hasNext()) {
										key = iterator.next();
										listnow.add(grademaps.get(key));

									}
								}
								if (listnow.size() > 1) {
									sortByName(listnow, listnow.size());
								}

								entity.setStudents(listnow);
								entity.setExpanded(true);

							}
							if (checkedContacts.size() > 1) {

								moveNumericIdsFirst(checkedContacts, checkedContacts.size() - 1);
							}

							for (int i = 0; i < filterContacts.size(); i++) {
								SchoolContact entity = filterContacts.get(i);

								Map<String, SchoolContact> grademaps = missingkidHerd.get(entity.getName());
								List<SchoolContact> listnow = new ArrayList<>();
								Iterator<String> iterator = null;
								if (grademaps != null) {
									String key = "";
									iterator = grademaps.keySet().iterator();
									while (iterator.hasNext()) {
										key = iterator.next();
										listnow.add(grademaps.get(key));

									}
								}
								if (listnow.size() > 1) {
									sortByName(listnow, listnow.size());
								}

								entity.setStudents(listnow);
								entity.setExpanded(true);

							}
							if (filterContacts.size() > 1) {

								moveNumericIdsFirst(filterContacts, filterContacts.size() - 1);
							}
						}
						break;
				}
				try {
					eventType = parser.next();
				} catch (IOException e) {
					// a read error ends the load as a parse error does, instead of retrying forever
					throw new XmlPullParserException(e.toString(), parser, e);
				}

			}

			// Both streams are closed, including the passed-in one that was never read.
			try {
				if (inputstream2 != null) {
					inputstream2.close();
				}
				if (localInputStream != null) {
					localInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			loaded = true;

			// The activity lists are cleared and refilled only after a full parse, so the screen
			// sees either the previous data or this load, never a partial result.
			ReunificationOperateActivity.allContacts.clear();
			ReunificationOperateActivity.filteredContacts.clear();
			ReunificationOperateActivity.checkedContacts.clear();
			ReunificationOperateActivity.pendingContacts.clear();

			ReunificationOperateActivity.allContacts.addAll(allContacts);
			ReunificationOperateActivity.filteredContacts.addAll(filterContacts);
			ReunificationOperateActivity.checkedContacts.addAll(checkedContacts);
			ReunificationOperateActivity.pendingContacts.addAll(pendingContacts);

			// Clearing the flag marks the session as finished after a successful load.
			ReunificationOperateActivity.isInSession = false;

		} catch (Exception e) {
			DebugLog.log("rosterlog", "readReunificationStatueFile error=" + e.toString());
		}

		DebugLog.log("rosterlog", "readReunificationStatueFile finished timestamp=" + dateTime);

		reunificationBusy = false;
		return loaded;
	}

	/**
	 * Parses the decrypted mFile2 into a map from student id to contact. inputStream is only
	 * closed. A later student with the same id replaces an earlier one, and a missing id is keyed
	 * as "null".
	 */
	public static HashMap<String, SchoolContact> parseStudentMap(FileInputStream inputStream, File mFile2) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();

		InputStream inputstream = FileCrypto.getDecryptedInputStream(mFile2);
		if(inputstream != null){
			parser.setInput(inputstream, "UTF-8");
		}

		int eventType = parser.getEventType();
		HashMap<String, SchoolContact> map = new HashMap<>();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			// The parse stops only when the current context is DetailsActivity and its download
			// flag has been cleared. In that case it returns the students read so far.
			if (Constants.mContext != null && Constants.mContext instanceof DetailsActivity) {

				if (!DetailsActivity.isDownloadingReunification) {
					FileUtils.closeQuietly(inputstream);
					FileUtils.closeQuietly(inputStream);
					return map;
				}
			}

			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equals("student")) {
						String nickName = parser.getAttributeValue(null, "name");
						String studentId = parser.getAttributeValue(null, "id");
						String main_contactor = parser.getAttributeValue(null, "emergencycontactor");
						String main_contactor_phone = parser.getAttributeValue(null, "emergencyphone");
						String emergencyContactors1 = parser.getAttributeValue(null, "allemergencycontactors");
						String gradeId = parser.getAttributeValue(null, "grade");

						if (gradeId == null) {
							gradeId = "";
						}

						SchoolContact parent = new SchoolContact(nickName);
						parent.setStudentId(studentId);
						parent.setGradeId(gradeId);
						parent.setEmergencyContactor(main_contactor);
						parent.setEmergencyPhone(main_contactor_phone);
						parent.setAllEmergencyContactors(emergencyContactors1);
						parent.setLevel(2);

						map.put("" + studentId, parent);

					}
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			try {
				eventType = parser.next();
			} catch (IOException e) {
				// a read error ends the parse as a parse error does, instead of retrying forever
				throw new XmlPullParserException(e.toString(), parser, e);
			}

		}

		// Both streams are closed, including the passed-in one that was never read.
		try {
			if (inputstream != null) {
				inputstream.close();
			}

			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Makes one SortableEntry per <alert>. Any exception while handling an event returns null
	 * instead of a partial list, so callers can tell a failed read from an empty file. The file's
	 * read markers are also copied into per-account SharedPreferences.
	 */
	public List<SortableEntry> readAlerts(File file) {
		List<SortableEntry> alerts = null;
		try {
			alerts = new ArrayList<>();
			SortableEntry entry = null;
			XmlPullParser parser = Xml.newPullParser();
			InputStream inputStream = FileCrypto.getDecryptedInputStream(file);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();
			SharedPreferences mySharePreference = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {

					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if (parser.getName().equals("alert")) {
								entry = new SortableEntry();
								// An alert_id that is missing or not numeric gives an id of 0.
								String id_str = parser.getAttributeValue(null, "alert_id");

								long id = 0;
								try {
									id = Long.parseLong(id_str);
								} catch (Exception e) {

								}

								entry.setAlertId(id);

								// A missing read_state throws inside this try and is skipped. Only
								// "1" is recorded.
								try {
									String readState = parser.getAttributeValue(null, "read_state");
									if (readState.equals("1")) {
										// Alerts marked read are stored in a preferences file
										// named from the account, with the id text as both key and
										// value. commit writes each one synchronously.
										mySharePreference = Constants.mContext.getSharedPreferences("alertSharePreference" + Constants.account, Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = mySharePreference.edit();
										editor.putString("" + id_str, "" + id_str);
										editor.commit();
									}
								} catch (Exception e) {

								}

								String alert_group_name = parser.getAttributeValue(null, "alert_group_name");

								String alert_scope_str = parser.getAttributeValue(null, "alert_scope");
								int alert_scope = 0;
								try {
									alert_scope = Integer.parseInt(alert_scope_str);
								} catch (Exception e) {

								}

								entry.setAlertScope(alert_scope);

								String senderUnit = parser.getAttributeValue(null, "sender_unit");

								// sender_unit is a JSON array of objects. Each object gives its
								// unit_name, so [{"unit_name":"North"}] yields ["North"].
								// Malformed JSON keeps the names read before the error.
								List<String> senderUnitList = new ArrayList<>();
								try {
									if (senderUnit != null && !senderUnit.trim().equals("")) {
										JSONArray jsonArray = new JSONArray(senderUnit);
										for (int k = 0; k < jsonArray.length(); k++) {
											JSONObject jo = (JSONObject) jsonArray.get(k);
											senderUnitList.add(jo.getString("unit_name"));
										}
									}
								} catch (Exception e) {

								}
								entry.setSenderUnits(senderUnitList);

								String distritTemp = parser.getAttributeValue(null, "district_name");

								if (distritTemp == null) {
									distritTemp = "";
								}

								entry.setDistrictName(distritTemp);

								String alert_units = parser.getAttributeValue(null, "alert_units");

								List<String> unitList = new ArrayList<>();

								// Scope 3 takes unit names from the alert_units JSON array, and
								// scope 4 uses the group name. Any other scope leaves the list
								// empty.
								if (alert_scope == 3) {
									try {
										if (alert_units != null && !alert_units.trim().equals("")) {
											JSONArray jsonArray = new JSONArray(alert_units);
											for (int k = 0; k < jsonArray.length(); k++) {
												JSONObject jo = (JSONObject) jsonArray.get(k);
												unitList.add(jo.getString("unit_name"));
											}
										}
									} catch (Exception e) {

									}
								} else if (alert_scope == 4) {
									unitList.add(alert_group_name);
								}

								entry.setAlertUnits(unitList);

								String realReceiver_name = parser.getAttributeValue(null, "sender_name");

								if (realReceiver_name == null) {
									realReceiver_name = "";
								}
								entry.setSenderName(realReceiver_name);

								String realReceiver = parser.getAttributeValue(null, "sender_account");

								if (realReceiver == null) {
									realReceiver = "";
								}

								entry.setSenderAccount(realReceiver);

								String alert_time = parser.getAttributeValue(null, "alert_time");

								if (alert_time == null) {
									alert_time = "";
								}

								long alertTime = 0;
								try {
									alertTime = Long.parseLong(alert_time);
								} catch (Exception e) {

								}

								entry.setAlertTime(alertTime);

								String alert_info = parser.getAttributeValue(null, "alert_info");

								if (alert_info == null) {
									alert_info = "";
								}
								entry.setAlertInfo(alert_info);

								String action = parser.getAttributeValue(null, "action");
								if (action == null) {
									action = "";
								}
								entry.setAction(action);

								String alert_type = parser.getAttributeValue(null, "alert_type");
								if (alert_type == null) {
									alert_type = "";
								}
								entry.setAlertType(alert_type);

								String alert_sound_type = parser.getAttributeValue(null, "alert_sound_type");
								if (alert_sound_type == null) {
									// Unlike the other attributes, a missing sound type defaults
									// to a single space, not "".
									alert_sound_type = " ";
								}

								entry.setAlertSoundType(alert_sound_type);

								alerts.add(entry);
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = parser.next();
				} catch (Exception e) {
					// A failure inside the loop returns null right away, before the stream is
					// closed below.
					return null;
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			alerts = null;
		}

		return alerts;
	}

	/**
	 * Replaces the SMS members of one group with those in the decrypted file, unless the stored
	 * version already equals rosterVersion. Members are inserted in batches during the parse and
	 * the rest at the end. Then the version is updated under the id from the <g> element and the
	 * file is deleted.
	 */
	public static void importGroupRosterByVersion(File xmlFile, long rosterVersion, String groupId) throws XmlPullParserException, Exception {

		synchronized (RosterXmlReader.class) {
			while (insertingGroupRoster) {
				RosterXmlReader.class.wait(1000);
			}

			insertingGroupRoster = true;
		}

		try {
			SmsMemberDao smsMemberDao = new SmsMemberDao();
			// The version is looked up by the groupId argument, but inserts and the version update
			// use the id read from <g>.
			long dbDataVersion = smsMemberDao.getMembersVersion("" + groupId);
			Logger.log("rosterlog", "insertMembers version=" + rosterVersion + "dbDataVersion=" + dbDataVersion);
			if (dbDataVersion == rosterVersion) {
				insertingGroupRoster = false;
				Logger.log("rosterlog", "insertMembers exits return version=" + rosterVersion);
				return;
			}
			// The old members are removed before the file is read, so a failed parse leaves only
			// the batches already inserted.
			smsMemberDao.deleteMembers("" + groupId);
		} catch (Exception e) {

		}

		InputStream inputStream = null;
		try {

			Logger.log("rosterlog", "readRosterFile=" + xmlFile.getAbsolutePath());
			List<UserInfo> userEntities = new ArrayList<UserInfo>();

			UserInfo userEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			String curGroupId = "";
			inputStream = FileCrypto.getDecryptedInputStream(xmlFile);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("g")) {
							curGroupId = "" + parser.getAttributeValue(null, "id");
						} else if (parser.getName().equals("u")) {
							String name = "" + parser.getAttributeValue(null, "n");

							String s_t = "" + parser.getAttributeValue(null, "s_t");

							String p = parser.getAttributeValue(null, "p");

							String uid = "" + parser.getAttributeValue(null, "uid");

							userEntity = new UserInfo();
							userEntity.setName(name);

							long id = 0;

							try {
								id = Long.parseLong(uid);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							userEntity.setUserId(id);
							userEntity.setPhone(p);

							// A non-numeric s_t throws out of the loop into the outer catch. The
							// import then ends without updating the version or deleting the file.
							if (s_t != null && !s_t.equals("")) {
								userEntity.setSmsType(Long.parseLong(s_t));
							}

							userEntities.add(userEntity);

							// The batch is flushed once it exceeds 200 members, at 201. For
							// example, 450 members are inserted as 201, 201 and then 48 at the
							// end.
							if (userEntities.size() > 200) {
								(new SmsMemberDao()).insertMembers(userEntities, 1, curGroupId);
								userEntities.clear();
							}

						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

			// With exactly 201 members, everything was flushed in the loop and the list is empty,
			// so the else branch still records the version.
			if (userEntities.size() > 0) {

				SmsMemberDao smsMemberDao = new SmsMemberDao();
				smsMemberDao.insertMembers(userEntities, 1, curGroupId);
				smsMemberDao.updateVersion(Constants.account, curGroupId, rosterVersion);
				userEntities.clear();
			} else {
				(new SmsMemberDao()).updateVersion(Constants.account, curGroupId, rosterVersion);
			}

			try {
				xmlFile.delete();
			} catch (Exception e) {

			}

			if(inputStream != null){
				inputStream.close();
			}

		} catch (Exception e) {
			FileUtils.closeQuietly(inputStream);
		}

		insertingGroupRoster = false;
	}

	/**
	 * Same flow as importGroupRosterByVersion, but for email members in EmailMemberDao. Each <u>
	 * gives its name, e address, uid and e_t type.
	 */
	public static void importRosterByVersion(File xmlFile, long rosterVersion, String curGroupId) throws XmlPullParserException, Exception {

		synchronized (RosterXmlReader.class) {
			while (insertingUnitRoster) {
				RosterXmlReader.class.wait(1000);
			}

			insertingUnitRoster = true;
		}

		try {
			EmailMemberDao emailMemberDao = new EmailMemberDao();
			long dbDataVersion = emailMemberDao.getVersion("" + curGroupId);
			Logger.log("rosterlog", "insertMembers version=" + rosterVersion + "dbDataVersion=" + dbDataVersion);
			if (dbDataVersion == rosterVersion) {
				insertingUnitRoster = false;
				Logger.log("rosterlog", "insertMembers exits return version=" + rosterVersion);
				return;
			}
			// The old members are removed before parsing, so a failed parse leaves only the
			// batches inserted so far.
			emailMemberDao.deleteMembers("" + curGroupId);
		} catch (Exception e) {

		}

		InputStream inputStream = null;
		try {

			Logger.log("rosterlog", "readRosterFile=" + xmlFile.getAbsolutePath());
			List<UserInfo> userEntities = new ArrayList<UserInfo>();

			UserInfo userEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			String gourpId = "";
			inputStream = FileCrypto.getDecryptedInputStream(xmlFile);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("g")) {
							gourpId = "" + parser.getAttributeValue(null, "id");
						} else if (parser.getName().equals("u")) {
							String name = "" + parser.getAttributeValue(null, "n");

							String e_t = parser.getAttributeValue(null, "e_t");

							String e = parser.getAttributeValue(null, "e");

							String uid = "" + parser.getAttributeValue(null, "uid");

							userEntity = new UserInfo();
							userEntity.setName(name);
							userEntity.setEmail(e);

							long id = 0;

							try {
								id = Long.parseLong(uid);
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							}

							userEntity.setUserId(id);

							if (e_t != null && !e_t.equals("")) {
								userEntity.setEmailType(Long.parseLong(e_t));
							}

							userEntities.add(userEntity);

							// Batches are flushed at 201 members, with the remainder inserted
							// after the loop.
							if (userEntities.size() > 200) {
								(new EmailMemberDao()).insertMembers(userEntities, 1, gourpId);
								userEntities.clear();
							}

						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

			// The version is updated under the id from <g> even when no members remain to insert.
			if (userEntities.size() > 0) {

				EmailMemberDao emailMemberDao = new EmailMemberDao();
				emailMemberDao.insertMembers(userEntities, 1, gourpId);
				emailMemberDao.updateVersion(Constants.account, gourpId, rosterVersion);
				userEntities.clear();
			} else {
				(new EmailMemberDao()).updateVersion(Constants.account, gourpId, rosterVersion);
			}

			try {
				xmlFile.delete();
			} catch (Exception e) {

			}

			if(inputStream != null){
				inputStream.close();
			}

		} catch (Exception e) {
			FileUtils.closeQuietly(inputStream);
		}

		insertingUnitRoster = false;
	}

	/**
	 * Same flow for class members in GroupMemberDao. Each <u> gives its name, phone p, email e,
	 * role r, uid, and SMS and email types.
	 */
	public static void importClassRosterByVersion(File xmlFile, long rosterVersion, String curGroupId) throws XmlPullParserException, Exception {

		synchronized (RosterXmlReader.class) {
			while (insertingClassRoster) {
				RosterXmlReader.class.wait(1000);
			}

			insertingClassRoster = true;
		}

		try {
			GroupMemberDao groupMemberDao = new GroupMemberDao();
			long dbDataVersion = groupMemberDao.getMembersVersion("" + curGroupId);
			Logger.log("rosterlog", "insertMembers version=" + rosterVersion + "dbDataVersion=" + dbDataVersion);
			if (dbDataVersion == rosterVersion) {
				insertingClassRoster = false;
				Logger.log("rosterlog", "insertMembers exits return version=" + rosterVersion);
				return;
			}
			// The old members are removed before the file is read, so a failed parse leaves the
			// class partly filled.
			groupMemberDao.deleteMembers("" + curGroupId);
		} catch (Exception e) {

		}

		InputStream inputStream = null;
		try {

			Logger.log("rosterlog", "readRosterFile=" + xmlFile.getAbsolutePath());
			List<UserInfo> userEntities = new ArrayList<UserInfo>();

			UserInfo userEntity = null;
			XmlPullParser parser = Xml.newPullParser();
			String groupId = "";
			inputStream = FileCrypto.getDecryptedInputStream(xmlFile);
			if(inputStream != null){
				parser.setInput(inputStream, "UTF-8");
			}

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("g")) {
							groupId = "" + parser.getAttributeValue(null, "id");
						} else if (parser.getName().equals("u")) {
							String name = "" + parser.getAttributeValue(null, "n");

							String s_t = "" + parser.getAttributeValue(null, "s_t");

							String e_t = parser.getAttributeValue(null, "e_t");

							String p = parser.getAttributeValue(null, "p");

							String e = parser.getAttributeValue(null, "e");
							String r = parser.getAttributeValue(null, "r");

							String uid = "" + parser.getAttributeValue(null, "uid");

							userEntity = new UserInfo();
							userEntity.setName(name);

							userEntity.setPhone(p);
							userEntity.setEmail(e);

							long id = 0;

							try {
								id = Long.parseLong(uid);
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							}

							userEntity.setUserId(id);
							// The role is cast to a byte after parsing, so r="300" is stored as
							// 44. Text that is not numeric is printed and ignored.
							if (r != null && !r.equals("")) {
								try {
									userEntity.setRole((byte) Integer.parseInt(r));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

							if (s_t != null && !s_t.equals("")) {
								userEntity.setSmsType(Long.parseLong(s_t));
							}

							if (e_t != null && !e_t.equals("")) {
								userEntity.setEmailType(Long.parseLong(e_t));
							}

							userEntities.add(userEntity);

							// Batches are flushed at 201 members, as in the other imports.
							if (userEntities.size() > 200) {
								(new GroupMemberDao()).insertMembers(userEntities, 1, groupId);
								userEntities.clear();
							}

						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = parser.next();
			}

			if (userEntities.size() > 0) {

				GroupMemberDao groupMemberDao = new GroupMemberDao();
				groupMemberDao.insertMembers(userEntities, 1, groupId);
				groupMemberDao.updateVersion(Constants.account, groupId, rosterVersion);
				userEntities.clear();
			} else {
				(new GroupMemberDao()).updateVersion(Constants.account, groupId, rosterVersion);
			}

			try {
				xmlFile.delete();
			} catch (Exception e) {

			}

			if(inputStream != null){
				inputStream.close();
			}

		} catch (Exception e) {
			FileUtils.closeQuietly(inputStream);
		}

		insertingClassRoster = false;
	}

	/**
	 * Reads the decrypted file into UserInfo entries, one per <u>, giving each a name, an email,
	 * and a phone text built from c and p. Exceptions reach the caller, and finally closes both
	 * streams.
	 */
	public static List<UserInfo> parseExtMemberFile(File file) throws XmlPullParserException, Exception {
		Logger.log("rosterlog", "readExtMemberXmlFile=" + file.getAbsolutePath());
		List<UserInfo> users = new ArrayList<UserInfo>();
		UserInfo member = null;
		XmlPullParser parser = Xml.newPullParser();
		// The plain file stream is opened only so it can be closed in finally. Parsing uses the
		// decrypted stream.
		FileInputStream inputStream = new FileInputStream(file);
		InputStream inputstream = FileCrypto.getDecryptedInputStream(file);
		try {
		if(inputstream != null){
			parser.setInput(inputstream, "UTF-8");
		}

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("u")) {

						String department = parser.getAttributeValue(null, "p");
						if (department == null) {
							department = "";
						}
						String name = parser.getAttributeValue(null, "n");

						if (name == null) {
							name = "";
						}

						String code = parser.getAttributeValue(null, "c");

						if (code == null) {
							code = "";
						}

						String email = parser.getAttributeValue(null, "e");

						if (email == null) {
							email = "";
						}

						// A code is wrapped in parentheses and put before p. For example, c="12"
						// and p="Sales" give "(12)Sales", and no code gives just "Sales".
						if (!code.equals("")) {
							code = "(" + code + ")";
						}

						member = new UserInfo();
						member.setName(name);
						member.setPhone("" + code + department);
						member.setEmail(email);
						users.add(member);

					}

					break;

				case XmlPullParser.END_TAG:
					break;
			}
			eventType = parser.next();
		}

		} finally {
			try {

				if (inputstream != null) {
					inputstream.close();
				}

				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return users;
	}

}
