/*
 * Reads a school's encrypted roster XML file and turns it into grade, staff, section and student
 * SchoolContact records stored through RosterDatabase, along with a few sort helpers for lists of
 * those nodes. readRosterXml is the entry point. For AppSettings.defaultIndex 1 or 2 it runs
 * readRosterByPull, a full streaming parse that first deletes the school's rows, and otherwise
 * readRosterHeader, which only processes the roster tag's attributes. Both parses share static
 * state: readingSchools marks schools being parsed, rosterDate holds the selected date, and
 * dayalainItems holds the keys parsed from the roster tag's dayalain JSON. Progress is reported by
 * sending message codes to the PeriodActivity and BusinessMainActivity handlers.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactGroup;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.entity.GroupInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

public class RosterReader 
{
	/**
	 * Static fields are shared by every RosterReader instance and by every thread that parses, so
	 * a write here is seen by all readers.
	 */
	public static boolean rosterLoading = false;
	public static boolean rosterSyncing = false;
	/**
	 * Selected date text. When empty, the roster tag handling loads it from the "roster"+account
	 * preferences, and it is reset to "" when the dayalain JSON yields no entries.
	 */
	public static String rosterDate = "";
	public static List<SchoolContact> rosterCache = new ArrayList<SchoolContact>();
	public static boolean rosterDirty = false;
	public static boolean isLoaded = false;
	public static boolean isRefreshed = false;
	public static List<SchoolContact> removedNodes = new ArrayList<SchoolContact>();
	/**
	 * Rebuilt at each roster tag from the dayalain JSON; a TreeMap, so iteration runs in key
	 * order.
	 */
	public static TreeMap<String, String> dayalainItems = new TreeMap<String, String>();
	/**
	 * Per-school entries, matched by getSchoolId. readRosterByPull clears the student nodes of the
	 * first match before re-reading that school.
	 */
	public static List<SchoolContact> studentRosters = new ArrayList<SchoolContact>();
	/**
	 * Same as studentRosters, but the unit nodes of the first matching entry are cleared.
	 */
	public static List<SchoolContact> unitRosters = new ArrayList<SchoolContact>();
	/**
	 * Used as a set of school ids whose full parse is in progress; key and value are both the id.
	 * readRosterXml skips a school already present here.
	 */
	public static Map<String, String> readingSchools = new HashMap<String,String>();

	ContactGroup 		contactGroup = null;
	GroupInfo 			groupInfo = null;
	List<String> 		idList = null;
	List<GroupInfo> 	groupInfoList = null;
	ContactInfo 		contactInfo = null;
	Map<String,List<ContactInfo>> contactInfoMap = null;
	RosterDatabase rosterDbHelper;
	List<SchoolContact> treeNodes;
	List<String> nodeTitles;
	List<ContactInfo> rosterEntities;
	String schoolId = null;
	/**
	 * Set at each staff start tag and added to the staff list at the matching end tag, so it
	 * always refers to the staff element being read.
	 */
	SchoolContact currentStaff = null;
	SchoolContact currentNode = null;
	String lastTimestamp = "";
	String lastUrl = "";
	String lastDayalain = "";
	int sectionCount = 0;
	int studentCount = 0;

	/**
	 * Quicksort on the inclusive range begin..end, comparing lowercased titles. A swap happens
	 * when the left title is smaller, so greater titles end up first. For example, ["a","b"]
	 * becomes ["b","a"].
	 */
	public static void sortTitlesAscending(List<SchoolContact> dataList, int begin, int end){
		if (begin >= end) {
			return;
		}
	    // i and j walk toward each other with the pivot always at one of them. f=1 means the pivot
	    // sits at i and j moves left; each swap moves the pivot to the other end and flips f.
	    int i=begin;
	    int j=end;
	    int f=1;
	    while(i!=j){
	    	try{
	            // Swapping when the left title is smaller moves larger titles left of the pivot
	            // and smaller ones right of it.
	            if(dataList.get(i).getTitle().toLowerCase().compareTo(dataList.get(j).getTitle().toLowerCase())<0){
	                SchoolContact node = dataList.get(i);
	                dataList.set(i,dataList.get(j));
	                dataList.set(j,node);
	                if(f==1){
	                    f=0;
	                }else{
	                    f=1;
	                }
	            }
	            if(f!=0){
	                j--;
	            }else{
	                i++;
	            }
	    	}catch(Exception e){
	            if(f!=0){
	                j--;
	            }else{
	                i++;
	            }
	    	}
	    }

	    // When i meets j the pivot is at that index. Stepping i down and j up excludes it from
	    // both recursive halves.
	    j++;
	    i--;

	    try{
	        sortTitlesAscending(dataList, begin, i);
	        sortTitlesAscending(dataList, j, end);		
		}catch(Exception e){		
		}
	}

	/**
	 * The same quicksort as sortTitlesAscending, but it swaps when the left title is greater, so
	 * the order is smaller lowercased titles first. For example, ["b","a"] becomes ["a","b"].
	 */
	public static void sortTitlesDescending(List<SchoolContact> dataList, int begin, int end){
		if (begin >= end) {
			return;
		}
	    int i=begin;
	    int j=end;
	    int f=1;		
	    while(i != j){
	    	try{
	            // The only difference from sortTitlesAscending is the sign of this comparison.
	            if(dataList.get(i).getTitle().toLowerCase().compareTo(dataList.get(j).getTitle().toLowerCase())>0){
	                SchoolContact node = dataList.get(i);
	                dataList.set(i,dataList.get(j));
	                dataList.set(j,node);
	                if(f==1){
	                    f=0;
	                }else{
	                    f=1;
	                }
	            }
	            if(f!=0){
	                j--;
	            }else{
	                i++;
	            }
	    	}catch(Exception e){
	            if(f!=0){
	                j--;
	            }else{
	                i++;
	            }
	    	}
	    }
	    j++;
	    i--;

	    try{
	        sortTitlesDescending(dataList, begin, i);
	        sortTitlesDescending(dataList, j, end);		
		}catch(Exception e){		
		}
	}

	/**
	 * Reads one object written by Java serialization from the byte array and closes the stream
	 * before returning it.
	 */
	public Object deserialize(byte[] blob) throws Exception {

	    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(blob));
	    Object obj = in.readObject();

	    in.close();

	    return obj;
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened, so callers must check the
	 * result.
	 */
	public FileInputStream openInputStream(File file)  {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		return null;
	}

	/**
	 * Exchange sort, ascending by getId parsed as an int. A non-numeric id throws
	 * NumberFormatException, which the outer catch swallows, leaving the list as far as the sort
	 * had got.
	 */
	public void sortByIntegerId(List<SchoolContact> treeNodes) {
		try {
			int i, j;
			SchoolContact tempValue = null;
					 
			for (i = 0; i < treeNodes.size(); i = i + 1) {
					// Each pass fixes position i by swapping in any later node with a smaller id,
					// so after pass i the first i+1 positions hold the smallest ids in order.
					for (j = i + 1; j <= treeNodes.size() - 1; j = j + 1) {
								// Compare the elements in pairs
					    if (Integer.parseInt(treeNodes.get(i).getId()) > Integer.parseInt(treeNodes.get(j).getId())) {
			            // Switch the two
			            // Values
			            tempValue = treeNodes.get(i);
			            treeNodes.set(i,treeNodes.get(j));
			            treeNodes.set(j,tempValue);
			         }
				   }
			}
		}catch(Exception e) {
			
		}
	}

	/**
	 * Shell sort of the first count nodes by lowercased title. The nodes whose title parses as an
	 * integer are then pulled out, sorted numerically and put at the front. For example,
	 * ["b","10","a","2"] becomes ["2","10","a","b"].
	 */
	public void sortRosterNodes(List<SchoolContact> treeNodes,int count) {
		try {
			int i, j, increment;
			SchoolContact temp;
			// The gap halves each round, e.g. count 10 gives gaps 5, 2, 1. The final gap of 1 is a
			// plain insertion sort, which completes the ordering.
			for (increment = count / 2; increment > 0; increment /= 2) {
				for (i = 0; i < increment; i++) {
					for (j = i + increment; j < count; j += increment) {
						String jstring = treeNodes.get(j).getTitle();
						String istring = treeNodes.get(j-increment).getTitle();
						// A node is only shifted if it is smaller than its gap neighbour;
						// otherwise its chain is already in order at that point.
						if (jstring.toLowerCase().compareTo(istring.toLowerCase())<0) {
							temp = treeNodes.get(j);
							int k = j - increment;

							// Gap-strided insertion: larger nodes move up by one gap until the
							// slot for temp is found.
							while (k >= 0 && treeNodes.get(k).getTitle().toLowerCase().compareTo(temp.getTitle().toLowerCase()) > 0) {
								treeNodes.set(k+increment,treeNodes.get(k));
								k -= increment;
							}
							treeNodes.set(k + increment,temp);
						}
					}
				}
			}

			// Nodes whose title is a number are moved to the front, in numeric order
			int tempIdx = 0;
			List<SchoolContact> temp1 = new ArrayList<SchoolContact>();
			// A string compare puts "10" before "2", so numeric titles are re-sorted separately
			// here.
			for(tempIdx=0;tempIdx<treeNodes.size();tempIdx++) {
				String idText = treeNodes.get(tempIdx).getTitle();
				int integerId = -1;
				try {
					integerId = Integer.parseInt(idText);
				}catch(Exception ex) {
					
				}

				// -1 marks "not a number", so a title that parses to -1 itself also stays in
				// place.
				if(integerId!=-1) {
					Logger.log("rosterlog","integerId="+integerId);
					temp1.add(treeNodes.get(tempIdx));
					treeNodes.remove(tempIdx);
					// Removing shifts the next node into tempIdx, and stepping back keeps that
					// node from being skipped.
					tempIdx--;
				}
			}

			if(temp1.size()>=1) {
				SchoolContact tempValue;
				for (i = 0; i < temp1.size(); i++) {
					for (j = i + 1; j <= temp1.size() - 1; j++) {
						// Exchange sort of the numeric titles by value; every title here parsed
						// successfully above, so parseInt cannot fail.
						if (Integer.parseInt(temp1.get(i).getTitle()) > Integer.parseInt(temp1.get(j).getTitle())) {
							tempValue = temp1.get(i);
							temp1.set(i,temp1.get(j));
							temp1.set(j,tempValue);
						}
					}
				}
				// Inserting at index 0 keeps the numeric block in its sorted order ahead of the
				// title-sorted rest.
				treeNodes.addAll(0,temp1);
			}
		}catch(Exception e) {
			
		}
	}

	/**
	 * The same Shell sort by lowercased title as sortRosterNodes. The numeric block is picked by
	 * getId rather than by title, and it is ordered with sortByIntegerId.
	 */
	public void sortTreeNodes(List<SchoolContact> treeNodes,int count) {
		try {
			int i, j, increment;
			SchoolContact temp;
			for (increment = count / 2; increment > 0; increment /= 2) {
				for (i = 0; i < increment; i++) {
					for (j = i + increment; j < count; j += increment) {
						String jstring = treeNodes.get(j).getTitle();
						String istring = treeNodes.get(j-increment).getTitle();
						if (jstring.toLowerCase().compareTo(istring.toLowerCase())<0) {
							temp = treeNodes.get(j);
							int k = j - increment;

							while (k >= 0 && treeNodes.get(k).getTitle().toLowerCase().compareTo(temp.getTitle().toLowerCase()) > 0) {
								treeNodes.set(k+increment,treeNodes.get(k));
								k -= increment;
							}
							treeNodes.set(k + increment,temp);
						}
					}
				}
			}

			// Logs the title order after the Shell sort and before the numeric ids are moved.
			for(i=0;i<treeNodes.size();i++) {
				Logger.log("rosterlog","treeNodes.title1="+treeNodes.get(i).getTitle());
			}

			// Nodes with a numeric id are moved to the front, in numeric order
			int tempIdx = 0;
			List<SchoolContact> temp1 = new ArrayList<SchoolContact>();
			for(tempIdx=0;tempIdx<treeNodes.size();tempIdx++) {
				// Unlike sortRosterNodes, this checks the node id, so a node with a numeric id
				// moves to the front even when its title is text.
				String idText = treeNodes.get(tempIdx).getId();
				int integerId = -1;
				try {
					integerId = Integer.parseInt(idText);
				}catch(Exception ex) {
					
				}

				if(integerId!=-1) {
					Logger.log("rosterlog","integerId="+integerId);
					temp1.add(treeNodes.get(tempIdx));
					treeNodes.remove(tempIdx);
					tempIdx--;
				}
			}

			if(temp1.size()>=1) {
				// sortByIntegerId cannot fail here, since every id in temp1 already parsed as an
				// int.
				sortByIntegerId(temp1);				
				treeNodes.addAll(0,temp1);
			}
		}catch(Exception e) {
			
		}
	}

	/**
	 * Full streaming parse of one school's roster file. It deletes the school's stored records,
	 * builds nodes from nested tags whose ids carry from parent to child, writes them to
	 * RosterDatabase and then reports through BusinessMainActivity.mainHandler. Only
	 * XmlPullParserException is caught. Other runtime exceptions close the stream and propagate,
	 * skipping the final steps, and readRosterXml then clears readingSchools.
	 */
	public void readRosterByPull(boolean isMainThread,final String readSchoolId,final boolean isNeedShowSelectDateDialog,File readFile) {
		DebugLog.log("rosterlog", "ReadRosterBypull start" + readSchoolId);
		// Marks the school as being read. It is removed again after the parse, whether the parse
		// finished or stopped at a parse error.
		readingSchools.put(readSchoolId, readSchoolId);

		int rosterIdx = 0;
		try {
			// Only the first entry matching the school is cleared, because of the break.
			for (rosterIdx = 0; rosterIdx < studentRosters.size(); rosterIdx++) {
				if (studentRosters.get(rosterIdx).getSchoolId().equals(readSchoolId)) {
					studentRosters.get(rosterIdx).getStudentNodes().clear();
					break;
				}
			}
		} catch (Exception ex) {

		}

		try {
			for (rosterIdx = 0; rosterIdx < unitRosters.size(); rosterIdx++) {
				if (unitRosters.get(rosterIdx).getSchoolId().equals(readSchoolId)) {
					unitRosters.get(rosterIdx).getUnitNodes().clear();
					break;
				}
			}
		} catch (Exception ex) {

		}

		HashSet<String> staffIdSet = new HashSet<String>();
		HashSet<String> readUnitSet = new HashSet<String>();
		boolean isAllNumeric = true;

		RosterDatabase rosterDbHelper = new RosterDatabase();
		List<SchoolContact> staffSections = new ArrayList<SchoolContact>();
		InputStream fis = null;
		// Existing rows for this account and school are deleted before parsing. A parse error
		// therefore leaves only the rows written up to that point.
		rosterDbHelper.deleteSchoolRecords(Constants.account, readSchoolId);
		
		try {

			XmlPullParser xmlParser = Xml.newPullParser();
			// The file is decrypted as a stream and parsed as UTF-8. If no stream is returned, no
			// input is set on the parser.
			fis = FileCrypto.getDecryptedInputStream(readFile);
			if (fis != null) {
				xmlParser.setInput(fis, "UTF-8");
			}

			int eventType = xmlParser.getEventType();
			// createdGrades and createdGradeNodes are parallel lists: the index of a grade id in
			// the first gives its node in the second.
			List<String> createdGrades = new ArrayList<String>();
			List<SchoolContact> createdGradeNodes = new ArrayList<SchoolContact>();
			// Preferences read for "permissionRosterUnit" and written back with the new unit list
			// in the staff branch.
			SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("roster_permission"+Constants.account, MyApplication.getInstance().MODE_PRIVATE);
			
			List<SchoolContact> gradeList = new ArrayList<SchoolContact>();
			List<SchoolContact> studentGradeList = new ArrayList<SchoolContact>();
			List<SchoolContact> sectionStudentList = new ArrayList<SchoolContact>();
			List<SchoolContact> sectionList = new ArrayList<SchoolContact>();
			List<SchoolContact> staffList = new ArrayList<SchoolContact>();
			String staffIds = "";
			String time = "";
			String rId = "";
			String dayalainStr = "";
			String serverUrl = "";
			String period = "";
			String staffId = "";
			String sectionId = "";
			String roster = "";
			String firstName = "";
			String lastName = "";
			String displayName = "";
			SchoolContact gradeContact = null;
			SchoolContact rosterInfo = null;
			boolean sectionHasStudent = false;
			boolean hasStaff = false;
			boolean isInGrade = false;
			boolean hasStudentInGrade = false;
			
			// Tag handling depends on the order of elements in the file. rId, roster and time come
			// from the last unit and roster tags, staffId from the enclosing staff tag, and
			// sectionId and period from the enclosing section tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:					
					// A grade tag starts a grade block, and student tags inside it are treated as
					// grade students until the grade end tag.
					if(xmlParser.getName().equals("grade")) {
						String gradeId = xmlParser.getAttributeValue(null,"id");
						// Grades are sorted by number only while every grade id is numeric
						if (gradeId != null && gradeId.equals("") == false && isAllNumeric) {
							try {
								Integer.parseInt(gradeId);
							} catch (Exception ex) {
								isAllNumeric = false;
							}
						}

						// A grade id that appears more than once reuses the node made the first
						// time, so its students all belong to one grade node.
						if (createdGrades.contains(gradeId) == false) {
							createdGrades.add(gradeId);
							gradeContact = new SchoolContact(gradeId);
							gradeContact.setExpandable(false);
							gradeContact.setTopLevel(false);
							gradeContact.setLevel(2);
							gradeContact.setGradeId(gradeId);
							// rId, time and roster are whatever the last unit and roster tags set,
							// so a grade read before them gets the initial empty values.
							gradeContact.setSchoolId(rId);
							gradeContact.setGradeTimestamp(time);
							gradeContact.setRosterName(roster);
							createdGradeNodes.add(gradeContact);
						}
						else {
							gradeContact = createdGradeNodes.get(createdGrades.indexOf(gradeId));
						}
						// Reset per grade block; the grade end tag adds the grade only if a
						// student was seen inside it.
						hasStudentInGrade = false;
						isInGrade = true;
					}
					else if (xmlParser.getName().equals("roster")) {
						Logger.log("rosterlog", "readData  readRosterBypull2");
						// The roster tag supplies the timestamp, dayalain JSON and server url used
						// for the nodes that follow.
						String timestamp = xmlParser.getAttributeValue(null,"timestamp");
						// Concatenating with "" turns a missing attribute into the text "null".
						// The dayalain empty checks below therefore only match an attribute given as empty,
						// while "null" fails JSON parsing and leaves dataCount at 0.
						dayalainStr = "" + xmlParser.getAttributeValue(null,"dayalain");
						serverUrl = "" + xmlParser.getAttributeValue(null,"url");
						// The url is only taken when the attribute exists and is not blank, so an
						// absent url keeps the previous PeriodActivity.serverUrl.
						if (xmlParser.getAttributeValue(null,"url") != null && serverUrl.trim().equals("") == false) {
							PeriodActivity.serverUrl = serverUrl;
						}

						try {
							// The raw dayalain text is stored even when it is "null" or empty;
							// failures are ignored so the parse continues.
							rosterDbHelper.updateDayAlains(dayalainStr, Constants.account);
						}catch(Exception ex) {

						}

						// When no date is selected yet, it is looked up under a key built from
						// today's date in year-day-month order.
						if(rosterDate.equals("") && MyApplication.getInstance()!=null) {
							SharedPreferences rosterSelectedDatePreference = MyApplication.getInstance().getSharedPreferences("roster"+Constants.account, MyApplication.getInstance().MODE_PRIVATE);
							Date dayAlainDate = new Date();			
							rosterDate = rosterSelectedDatePreference.getString(""+new SimpleDateFormat("yyyy-dd-MM").format(dayAlainDate), "");
						}

						// An empty dayalain clears every saved date choice for this account.
						if (dayalainStr == null || dayalainStr.equals("")) {
							try {
								SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("roster"+Constants.account, MyApplication.getInstance().MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
							}catch(Exception ex) {
							}

							Context context = Constants.mContext;
							if (context != null && context instanceof PeriodActivity) {
								Handler messageHandler = PeriodActivity.messageHandler;
								if (messageHandler != null) {
									// Code 25 is sent only when the current context is a
									// PeriodActivity.
									messageHandler.sendEmptyMessage(25);
								}
							}
						}

						if (timestamp != null) {
							time = timestamp.trim();
						}
						else {
							time = "";
						}

						int dataCount = 0;
						try {
							// Cleared before parsing, so invalid JSON leaves dayalainItems empty
							// and dataCount at 0.
							dayalainItems.clear();
							JSONObject jsonObject = new JSONObject(dayalainStr);
							Iterator itKeys = jsonObject.keys();
							dataCount = 0;
							while (itKeys.hasNext()) {
								String keyStr = itKeys.next().toString();
								String valueStr = jsonObject.getString(keyStr);
								// A blank value is replaced by its key. For example,
								// {"k1":"","k2":"v"} gives k1→k1, k2→v and dataCount 2, while a
								// blank key is skipped and not counted.
								if (valueStr == null || valueStr.equals("")) {
									valueStr = "" + keyStr;
								}
								if (keyStr.trim().equals("") == false) {
									dayalainItems.put(keyStr, valueStr);
									dataCount += 1;
								}
							}
						}catch (Exception ex) {
						}

						// Code 30 carries isNeedShowSelectDateDialog in its data bundle for
						// PeriodActivity.
						if (dataCount > 0) {
							if (dayalainItems.size() > 0 && PeriodActivity.messageHandler != null) {
								Message message = new Message();
								message.what = 30;
								message.getData().putBoolean("isNeedShowSelectDateDialog", isNeedShowSelectDateDialog);
								PeriodActivity.messageHandler.sendMessage(message);
							}
						}

						// With no usable entries, a previously selected date is dropped from
						// memory and from preferences.
						if (dataCount == 0) {
							if (rosterDate.equals("") == false) {
								rosterDate = "";
								try {
									if (MyApplication.getInstance() != null) {
										SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("roster"+Constants.account, MyApplication.getInstance().MODE_PRIVATE).edit();
										editor.clear();
										editor.commit();
									}
								}catch(Exception ex) {
								}
							}
						}
					}
					else if (xmlParser.getName().equals("unit")) {
						DebugLog.log("ReadRosterByPull", "dayalain="+dayalainStr);
						// Missing id or name attributes become the text "null", which is then used
						// as the school id and roster name of the nodes that follow.
						rId = "" + xmlParser.getAttributeValue(null,"id");
						roster = "" + xmlParser.getAttributeValue(null,"name");

						// Top-level node (level 0) for the school. It takes the timestamp and
						// dayalain of the roster tag read before it, and is completed and stored
						// after the parse.
						rosterInfo = new SchoolContact(roster);
						rosterInfo.setExpandable(true);
						rosterInfo.setTopLevel(true);
						rosterInfo.setLevel(0);
						rosterInfo.setFolder(true);
						rosterInfo.setVisible(true);
						rosterInfo.setSchoolId(rId);
						rosterInfo.setTimestamp(time);
						rosterInfo.setDayAlain(dayalainStr);
					}
					else if (xmlParser.getName().equals("staff")) {
						// Each staff tag starts fresh section and unit collections; the staff end
						// tag uses them to decide whether the staff is kept.
						staffSections = new ArrayList<SchoolContact>();
						readUnitSet = new HashSet<String>();
						staffId = xmlParser.getAttributeValue(null,"id");
						if (staffId == null) {
							staffId = "";
						}

						String newUnits = xmlParser.getAttributeValue(null, "unit");	
						newUnits = "" + newUnits;
						// For the signed-in staff member, update the units this user may see
						if ((AppSettings.defaultIndex == 2 || AppSettings.defaultIndex == 1) && (""+BackgroundViewModel.businessUser.getUserId()).toLowerCase().equals(staffId.toLowerCase())  && isMainThread == false) {

							// Only for AppSettings.defaultIndex 1 or 2, off the main thread, when
							// this staff id equals the signed-in user's id ignoring case.
							String permissionUnits = MyApplication.getInstance().getSharedPreferences("roster_permission"+Constants.account, MyApplication.getInstance().MODE_PRIVATE).getString("permissionRosterUnit", "");
							if (permissionUnits.equals("") == false) {
								String[] unitArray = permissionUnits.split(",");
								// Rows of previously permitted units missing from the new unit
								// attribute are removed, but never the current unit rId. The check
								// matches whole entries of the comma-separated text.
								for (int unitIdx = 0; unitIdx < unitArray.length; unitIdx++) {
									String unitx = "" + unitArray[unitIdx];
									if (unitx.equals(rId) == false) {
										if (("," + newUnits + ",").contains("," + unitx + ",") == false) {
											rosterDbHelper.deleteSchoolAndRecords(Constants.account,unitx);
										}
									}
								}
							}

							// The stored list leaves out the current unit and any unit in
							// Constants.other_buildings. For example, with rId "5", unit "5,7,9"
							// and "9" in other_buildings, it becomes "7", and "7" is added to
							// permissionRosterUnits if absent.
							if (newUnits.equals(rId) == false) {
								String[] units = newUnits.split(",");
								if (units != null && units.length > 0) {
									String oldUnits = "";

									for (int i = 0; i < units.length; i++) {
										String findUnitId = "" + units[i];
										if (findUnitId.toLowerCase().equals(rId.toLowerCase()) == false) {
											if (Constants.other_buildings.get(units[i] + "") == null) {
												if (oldUnits.equals("")) {
													oldUnits = "" + units[i];
												}
												else {
													oldUnits = oldUnits + "," + units[i];
												}
												boolean existEmrList = false;
												// Linear search so that each unit id is added to
												// permissionRosterUnits at most once.
												for (int emrIdx = 0; emrIdx < EmergencyXmlManager.permissionRosterUnits.size(); emrIdx++) {
													if (EmergencyXmlManager.permissionRosterUnits.get(emrIdx).equals(units[i] + "")) {
														existEmrList = true;
													}
												}
												if (existEmrList == false) {
													EmergencyXmlManager.permissionRosterUnits.add(units[i] + "");
												}
											}

										}
									}

									EmergencyXmlManager tempEmgXmlManager = new EmergencyXmlManager();
									try {
										// The emergency list is re-read after
										// permissionRosterUnits changes; any failure is only
										// printed.
										tempEmgXmlManager.reReadEmgList(new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/emg_list.xml"));
									}catch (Exception e1) {
										e1.printStackTrace();
									}

									// The saved value is compared against the next unit attribute
									// on a later read, to find units whose rows must be deleted.
									SharedPreferences.Editor permissionEditor = preferences.edit();
									permissionEditor.putString("permissionRosterUnit", oldUnits);	
									permissionEditor.commit();
								}
							}
						}

						firstName = "" + xmlParser.getAttributeValue(null,"firstname");
						lastName = "" + xmlParser.getAttributeValue(null,"lastname");
						// The display name is "last,first" when both are non-empty, otherwise
						// whichever is non-empty. Because missing attributes become "null", these
						// empty checks only match attributes present but empty.
						if (firstName.equals("") == false && lastName.equals("")) {
							displayName = firstName;
						}
						else if (lastName.equals("") == false && firstName.equals("")) {
							displayName = lastName;
						}
						else if (lastName.equals("") && firstName.equals("")) {
							displayName = "";
						}
						else {
							displayName = lastName + "," + firstName;
						}

						// Level-1 folder node for the staff member. It is kept only if the staff
						// end tag finds hasStaff set.
						currentStaff = new SchoolContact(displayName);
						currentStaff.setFirstName(firstName);
						currentStaff.setLastName(lastName);
						currentStaff.setExpandable(true);
						currentStaff.setVisible(true);
						currentStaff.setLevel(1);
						currentStaff.setFolder(true);
						currentStaff.setStudentId(staffId);
						currentStaff.setSchoolId(rId);
						currentStaff.setUnits(newUnits);
						hasStaff = false;
					}
					else if (xmlParser.getName().equals("section")) {
						// sectionId is kept raw and may be null. It and period are copied into
						// every student read until the next section tag.
						sectionId = xmlParser.getAttributeValue(null,"id");
						String roomId = "" + xmlParser.getAttributeValue(null,"room");
						String courseNames = "" + xmlParser.getAttributeValue(null,"coursename");
						String courseid = "" + xmlParser.getAttributeValue(null,"coursenumber");
						String term = "" + xmlParser.getAttributeValue(null,"term");
						String sectionStartDate = "" + xmlParser.getAttributeValue(null,"startdate");
						String sectionEndDate = "" + xmlParser.getAttributeValue(null,"enddate");
						String sectionName = "" + xmlParser.getAttributeValue(null,"name");
						String sectionSubject = "" + xmlParser.getAttributeValue(null,"subject");
						period = "" + xmlParser.getAttributeValue(null,"period");
						String sectionGradeId = xmlParser.getAttributeValue(null,"grade");
						
						// Level-2 section node; it is appended to staffSections and kept only if a
						// student is read before its end tag.
						SchoolContact currentSection = new SchoolContact(sectionName);
						currentSection.setExpandable(false);
						currentSection.setName(sectionName);
						currentSection.setLevel(2);
						currentSection.setVisible(true);
						currentSection.setFolder(false);
						currentSection.setStaffId(staffId);
						currentSection.setSectionId(sectionId);
						currentSection.setSchoolId(rId);
						currentSection.setRoom(roomId);
						currentSection.setCourseName(courseNames);
						currentSection.setSectionName(sectionName);
						currentSection.setPeriod(period);
						currentSection.setSubject(sectionSubject);
						currentSection.setStartDate(sectionStartDate);
						currentSection.setEndDate(sectionEndDate);
						currentSection.setTerm(term);
						currentSection.setCourseNumber(courseid);
						currentSection.setGradeId(sectionGradeId);
						staffSections.add(currentSection);
						// Reset per section; the section end tag checks it.
						sectionHasStudent = false;
					}
					else if (xmlParser.getName().equals("student")) {
						// A student outside any grade block is a section enrollment that carries
						// only ids, dates and the enclosing period, staff and section.
						if (isInGrade == false) {
							String studentId = xmlParser.getAttributeValue(null, "id");
							String startDate = xmlParser.getAttributeValue(null, "startdate");
							String endDate = xmlParser.getAttributeValue(null, "enddate");

							SchoolContact student = new SchoolContact("");
							student.setStudentId(studentId);
							student.setStartDate(startDate);
							student.setEndDate(endDate);
							student.setPeriod(period);
							student.setStaffId(staffId);
							student.setSchoolId(rId);
							student.setSectionId(sectionId);
							sectionStudentList.add(student);

							// Store section students in batches of 1000 on a background thread
							if (sectionStudentList.size() == 1000) {
								// At 1000 entries a copy is handed to a new thread and the list
								// starts over. Leftovers below 1000 are inserted after the loop.
								// The method does not wait for these threads, so batches can
								// finish after it returns.
								final List<SchoolContact> subList = new ArrayList<SchoolContact>();							
								subList.addAll(sectionStudentList.subList(0,1000));
								sectionStudentList = new ArrayList<SchoolContact>();
								Thread thread = new Thread() {
					                @Override
					                public void run() {
					                    RosterDatabase rosterDbHelper = new RosterDatabase();
										rosterDbHelper.insertSectionStudents(subList, Constants.account);
					                    super.run();
					                }
					            };
					            thread.start();	
							}

							sectionHasStudent = true;
						}
						else {
							// A student inside a grade block carries names and contacts.
							// gradeContact is set, because the enclosing grade tag always runs
							// first.
							firstName = "" + xmlParser.getAttributeValue(null,"firstname");
							lastName = "" + xmlParser.getAttributeValue(null, "lastname");	
							
							if (lastName.equals("") == false && firstName.equals("")) {
								displayName = lastName;
							}
							else if (firstName.equals("") == false && lastName.equals("")) {
								displayName = firstName;
							}
							else if (lastName.equals("") && firstName.equals("")) {
								displayName = "";
							}
							else {
								displayName = lastName + "," + firstName;
							}
							String studentId = xmlParser.getAttributeValue(null, "id");
							String allEmgContactors = xmlParser.getAttributeValue(null,"allemergencycontactors");						
								
							SchoolContact student = new SchoolContact(displayName);
							student.setSchoolId(rId);
							student.setGradeId(gradeContact.getGradeId());
							student.setStudentId(studentId);						
							student.setAllEmergencyContactors(allEmgContactors);
							student.setFirstName(firstName);
							student.setLastName(lastName);
							studentGradeList.add(student);

							// Store grade students in batches of 1000 on a background thread
							if (studentGradeList.size() == 1000) {
								// Same batching as for section students: each full batch of 1000
								// is written by its own thread, and the rest is written after the
								// parse.
								final List<SchoolContact> subList = new ArrayList<SchoolContact>();							
								subList.addAll(studentGradeList.subList(0,1000));
								studentGradeList = new ArrayList<SchoolContact>();
								Thread thread = new Thread() {
					                @Override
					                public void run() {
					                    RosterDatabase rosterDbHelper = new RosterDatabase();
										rosterDbHelper.insertGradeStudents(subList, Constants.account);
					                    super.run();
					                }
					            };
					            thread.start();	
							}

							hasStudentInGrade = true;
						}
					}
					break;
				// End-tag failures, such as a staff end tag with no current staff, are swallowed
				// so the parse goes on.
				case XmlPullParser.END_TAG:
					try {
						if (xmlParser.getName().equals("grade")) {
							// A grade repeated in the file has the same node, so this check keeps
							// it from being added to gradeList twice.
							if (hasStudentInGrade == true && gradeList.contains(gradeContact) == false) {
								gradeList.add(gradeContact);
							}
							isInGrade = false;
						}
						else if (xmlParser.getName().equals("staff")) {
							String tempUnit = "";
							if (readUnitSet.size() > 0) {
								List<String> tempUnits = new ArrayList<String>(readUnitSet);

								for (int unitIdx = 0; unitIdx < tempUnits.size(); unitIdx++) {
									if (tempUnit.equals("")) {
										tempUnit = tempUnits.get(unitIdx);
									}
									else {
										tempUnit += "," + tempUnits.get(unitIdx);
									}
								}
							}
							
							// A staff member is stored only if at least one of their sections had
							// a student.
							if (hasStaff == true) {
								currentStaff.setUnitIds(tempUnit);
								staffList.add(currentStaff);
							}
						}
						else if (xmlParser.getName().equals("section")) {
							if (sectionHasStudent == true) {
								// Sections are appended at their start tag, so the last entry of
								// staffSections is the section now closing.
								sectionList.add(staffSections.get(staffSections.size() - 1));
								hasStaff = true;
							}
						}
					} catch (Exception ex) {
					}
				    break;
				default:
				    break;
				}

				try {
					// Advances to the next event; the loop stops at END_DOCUMENT.
					eventType = xmlParser.next();
				} catch (IOException e) {
					// a read error ends the parse as a parse error does, instead of retrying forever
					throw new XmlPullParserException(e.toString(), xmlParser, e);
				}
			}

			// The stream is closed here and again in finally; a second close only matters if it
			// throws.
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Writes the grades, staff, sections and leftover student lists that the batch threads
			// did not take.
			rosterDbHelper.insertGrades(gradeList, Constants.account);
			rosterDbHelper.insertGradeStudents(studentGradeList, Constants.account);
			rosterDbHelper.insertSections(sectionList, Constants.account);
			rosterDbHelper.insertSectionStudents(sectionStudentList, Constants.account);
			rosterDbHelper.insertStaffs(staffList, Constants.account);
			if (staffIdSet.size() > 0) {
				List<String> tempUnits = new ArrayList<String>(staffIdSet);

				staffIds = "";
				for (int unitIdx = 0; unitIdx < tempUnits.size(); unitIdx++) {
					if (staffIds.equals("")) {
						staffIds = tempUnits.get(unitIdx);
					}
					else {
						staffIds += "," + tempUnits.get(unitIdx);
					}
				}
			}
			// rosterInfo is created by the unit tag, so the file must contain one before this
			// point.
			rosterInfo.setUnitIds(staffIds);
			rosterInfo.setUrl(serverUrl);
			rosterInfo.setMainThread(isMainThread);

			// Stored as "0" or "1" text: "1" when any staff member with students was found.
			if (staffList.size() == 0) {
				rosterInfo.setHasStaff("0");
			}
			else {
				rosterInfo.setHasStaff("1");
			}
			// Saves the school node with its timestamp, dayalain, url and thread flag.
			rosterDbHelper.updateSchoolNoUrl(rosterInfo, Constants.account);	
		}
		catch (XmlPullParserException e) {
			// A parse error stops the loop. Nodes collected so far are not inserted, but the steps
			// after this block still run.
			Logger.log("rosterlog","ReadRosterByPull error="+e.toString());
			e.printStackTrace();
		}
		finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Cleared here on normal finish or parse error, so readRosterXml can read this school
		// again.
		readingSchools.remove(readSchoolId);
		if(MyApplication.getInstance()!=null)
		{
			SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("sortGradeByNum", MyApplication.getInstance().MODE_PRIVATE).edit();
			// Stored per school id: true unless some non-empty grade id failed to parse. For
			// example, ids "1","2","K" store false.
			editor.putBoolean(readSchoolId,isAllNumeric);
			editor.commit();
		}
		
		if(BusinessMainActivity.mainHandler != null){
			// Code 30 is sent after every run that reaches this point, even one that stopped at a
			// parse error.
			BusinessMainActivity.mainHandler.sendEmptyMessage(30);
		}				
	}

	/**
	 * Lighter read that only handles the first roster tag: url, dayalain, date reset and
	 * dayalainItems, the same way as the full parse. It then closes the stream and returns without
	 * touching grade, staff or student rows. Every exception is swallowed.
	 */
	public void readRosterHeader(boolean isNeedShowSelectDateDialog,File readFile) {
		InputStream fis = null;

		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			fis = FileCrypto.getDecryptedInputStream(readFile);
			if (fis != null) {
				xmlParser.setInput(fis, "UTF-8");
			}

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:					
				
					// Start tags other than roster fall through to the END_TAG case, which just
					// breaks.
					if (xmlParser.getName().equals("roster")) {
						Logger.log("rosterlog", "readData  readRosterBypull2");
						// The timestamp is read but not kept; only dayalain and url are used here.
						xmlParser.getAttributeValue(null,"timestamp");
						String dayalain = "" + xmlParser.getAttributeValue(null,"dayalain");
						String url = "" + xmlParser.getAttributeValue(null,"url");				    	
						if (xmlParser.getAttributeValue(null,"url") != null) {
							if(url.trim().equals("")==false)
								PeriodActivity.serverUrl = url;			    		
						}

						RosterDatabase rosterDbHelper = new RosterDatabase();
						try {
							rosterDbHelper.updateDayAlains(dayalain, Constants.account);
						}catch(Exception ex) {

						}

						if(rosterDate.equals("") && MyApplication.getInstance()!=null) {
							SharedPreferences rosterSelectedDatePreference = null;

				    		rosterSelectedDatePreference = MyApplication.getInstance().getSharedPreferences("roster"+Constants.account, MyApplication.getInstance().MODE_PRIVATE);
							Date dayAlainDate = new Date();			
							rosterDate = rosterSelectedDatePreference.getString(""+new SimpleDateFormat("yyyy-dd-MM").format(dayAlainDate), "");
						}

						// As in the full parse, an empty dayalain clears the saved date choices
						// and sends code 25 when the current context is a PeriodActivity.
						if (dayalain==null || dayalain.equals("")) {

							try {
								SharedPreferences rosterSelectedDatePreference = null;

					    		rosterSelectedDatePreference = MyApplication.getInstance().getSharedPreferences("roster"+Constants.account, MyApplication.getInstance().MODE_PRIVATE);

				    			SharedPreferences.Editor editor = rosterSelectedDatePreference.edit();
				    			editor.clear();
								editor.commit();
							}catch(Exception ex) {					    		
							}

							Context context = Constants.mContext;
							if (context != null) {
								if (context instanceof PeriodActivity) {
									if (PeriodActivity.messageHandler != null) {
										PeriodActivity.messageHandler.sendEmptyMessage(25);
									}
								}
							}							
						}

						// Same JSON handling as readRosterByPull: blank values take their key,
						// blank keys are skipped, and invalid JSON leaves dataCount 0.
						int dataCount = 0;		
			        	try {
			        		dayalainItems.clear();
					        JSONObject jsonObject = new JSONObject(dayalain);					        
					        Iterator itKeys = jsonObject.keys();  
					        dataCount = 0;
					        while (itKeys.hasNext()) {  
					            String keyStr = itKeys.next().toString();  
					            String valueStr = jsonObject.getString(keyStr);  	
					            if (valueStr == null || valueStr.equals("")) {
					            	valueStr = "" + keyStr;
					            }
					            if (keyStr.trim().equals("") == false) {
					            	dayalainItems.put(keyStr, valueStr);
					            	dataCount += 1;
					            }
					        } 
				        }catch (Exception ex) {				        	
				        }
				        if (dataCount > 0) {
				        	try {
				        		if (dayalainItems.size() > 0) {
				        			if (PeriodActivity.messageHandler != null) {
					 		            Message message= new Message();
					 		            message.what = 30;
										message.getData().putBoolean("isNeedShowSelectDateDialog", isNeedShowSelectDateDialog);
										PeriodActivity.messageHandler.sendMessage(message);
									}				        			
				        		}
				        		
							}catch(Exception ex) {							
							}
				        }

				        if (dataCount == 0) {
				        	if (rosterDate.equals("") == false) {
				        		rosterDate = "";				        		

								try {
									SharedPreferences rosterSelectedDatePreference = null;

						    		if(MyApplication.getInstance() != null)
						    		{
							    		rosterSelectedDatePreference = MyApplication.getInstance().getSharedPreferences("roster"+Constants.account, MyApplication.getInstance().MODE_PRIVATE);

						    			SharedPreferences.Editor editor = rosterSelectedDatePreference.edit();
						    			editor.clear();
										editor.commit();
						    		}
								}catch(Exception ex) {					    		
								}
				        	}
				        }					    					
						
						// Returning at the first roster tag means the rest of the file is never
						// parsed.
						if (null != fis) {
							fis.close();
						}
						return;
					}
				
				// Reached by fall-through from any non-roster start tag as well as by real end
				// tags.
				case XmlPullParser.END_TAG:
				    break;
				default:
				    break;
				}

				try {
					eventType = xmlParser.next();
				} catch (IOException e) {
					// a read error ends the parse as a parse error does, instead of retrying forever
					throw new XmlPullParserException(e.toString(), xmlParser, e);
				}
			}

			if (null != fis) {
				fis.close();
			}

		}
		catch (Exception e) {
			
		}		
	}

	/**
	 * Entry point for one school file. It first saves the file version, then chooses the full or
	 * header-only read from AppSettings.defaultIndex. The file path is built from
	 * Constants.getSDPath, the account and the school id.
	 */
	public void readRosterXml(String readSchoolId,String fileVersion,boolean isMainThread,boolean isNeedShowSelectDateDialog) {
		DebugLog.log("rosterlog", "readRosterXml4444  readSchoolId="+readSchoolId);
		RosterDatabase rosterDbHelper = new RosterDatabase();
		// The file version is saved before any parse, so it is recorded even when the parse is
		// skipped or fails.
		rosterDbHelper.updateSchoolFileVersion(readSchoolId, Constants.account,fileVersion);

		DebugLog.log("rosterlog", "readRosterXml5555  readSchoolId="+readSchoolId);
		
		if (AppSettings.defaultIndex == 1 || AppSettings.defaultIndex == 2) {

			// A school already in readingSchools is skipped, so a second request during a full
			// read does nothing.
			if (readingSchools.get(readSchoolId) == null) {
				readingSchools.put(readSchoolId, readSchoolId);

				try {			
					// Runs on the caller's thread. isMainThread is passed on only to turn off the
					// permission update and to be stored on the school node.
					readRosterByPull(isMainThread, readSchoolId,isNeedShowSelectDateDialog,new File(
							Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization/"+Constants.account + "/xml/roster/"
									+ readSchoolId + ".xml"));
				
				}			
				catch (Exception e) {
					// An unchecked exception from the full parse skips its own cleanup, so the
					// school is unmarked here to allow a later retry.
					readingSchools.remove(readSchoolId);
				}				
			}
		}
		else {
			try {
				// Modes other than 1 and 2 only refresh date and url data from the roster tag; any
				// failure is ignored.
				readRosterHeader(isNeedShowSelectDateDialog,new File(
						Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization/"+Constants.account + "/xml/roster/"
								+ readSchoolId + ".xml"));
			}			
			catch (Exception e) {
				
			}
		}
	}
}
