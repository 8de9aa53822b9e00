package com.zallania.android.mobile_emergency.app.activity.emergency;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The organisation's emergency data read from its XML files (emergency list, roster units,
 * contacts, maps), kept in statics that the screens share, with the flags that tell them what is
 * being read and what changed.
 */
public class EmergencyXmlManager {

    /** Districts and contacts of the emergency list. */
    public static List<SchoolContact> emergencyDistricts = new ArrayList<>();
    /** The organisation tree of the roster, and its nodes by key. */
    public static List<SchoolContact> rosterNodes = new ArrayList<>();
    public static Map<String, SchoolContact> rosterTreeNodes = new ConcurrentHashMap<>();
    public static Map<String, SchoolContact> nodeMap = new ConcurrentHashMap<>();
    /** Map and document items by id, by role, and the roster units that have maps. */
    public static Map<String, ItemInfo> itemMap = new ConcurrentHashMap<>();
    public static Map<String, ItemInfo> roleItemMap = new ConcurrentHashMap<>();
    public static Map<String, ItemInfo> mapRosterUnits = new ConcurrentHashMap<>();
    public static Map<String, ItemInfo> newEmergencyMyXml = new ConcurrentHashMap<>();
    public static Map<String, List<ItemInfo>> permissionCheckList = new ConcurrentHashMap<>();
    public static List<String> permissionRosterUnits = new ArrayList<>();
    /** Disaster plans: all, those of the selected role, and by role. */
    public static List<UserProfile> disasterList = new ArrayList<>();
    public static List<UserProfile> disastersList = new ArrayList<>();
    public static List<UserProfile> tempCheckLists = new ArrayList<>();
    public static Map<String, List<UserProfile>> disasterMapsByRole = new ConcurrentHashMap<>();
    public static ItemInfo emergencyContactEntry;

    public static String disasterUrl = "";
    public static String workspace = "";
    public static String workspaceId = "";

    /** 0 not read yet, 1 reading, 2 read. */
    public static int readState;
    public static int parseIndex;

    public static boolean emergencyContactChanged;
    public static boolean emergencyContactDownFailed;
    public static boolean isContactLoading;
    public static boolean isEmgListChanged;
    public static boolean isExternalXmlLoading;
    public static boolean isLoadFinished;
    public static boolean isLoadFinished2;
    public static boolean isMapReadReady;
    public static boolean isNeedReadEmergency;
    public static boolean isReadingContacts;
    public static boolean isReadingEmgList;
    public static boolean isRosterChanged;
    public static boolean loadDone;
    public static boolean loadFinished;
    public static boolean localReadInProgress;
    public static boolean mapReadPending;
    public static boolean mapSyncDone;
    public static boolean readFinished;
    public static boolean showUpdateLayout;
    public static boolean xmlLoaded;

    /** Deletes a file; a file that is not there, or cannot be deleted, is left alone. */
    public static boolean deleteFileSafely(File file) {
        return file != null && file.exists() && file.delete();
    }
}
