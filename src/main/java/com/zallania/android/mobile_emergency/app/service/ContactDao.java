/*
 * Stores two kinds of contacts in SQLite through the shared CrisisDbHelper. The first is a flat
 * Contact table with name, short number, address, department and photo bytes. The second is an
 * organisation table of buildings, departments and people, where each row is tagged with
 * Constants.account so every query sees only the current account's set. Every database access
 * happens inside a block synchronized on the helper, so calls from any ContactDao instance run one
 * at a time. The Contact methods open and close the database on each call and swallow exceptions,
 * returning 0, null or an empty list; the organisation methods let exceptions through. Each person
 * row also carries a pick state (choosedGroupId, groupRole) that the group-editing calls set and
 * count, and copy into the group member tables.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactDao {
    /**
     * Static, so all instances share one helper, and every synchronized block below locks on this
     * object.
     */
    private static CrisisDbHelper dbHelper;
    /**
     * Columns read by the Contact queries; each read looks a column up by name, so the order here
     * does not matter.
     */
    private String[] columns;

    public ContactDao() {
        // contactId is read back here, but insertContact and updateContact never write it.
        columns = new String[]{"contactId", "contactName", "contactShortNum", "contactAddress", "contactDepart", "mybytes"};
        // Each new instance reassigns the shared static helper from CrisisDbHelper.getInstance.
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    /**
     * The two deletes are not in one transaction: if the second throws, the Contact rows are
     * already gone and the exception is dropped.
     */
    public void clearContacts() {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // A null where clause removes every row in the table: the contacts, and the
                // organisation tree that insertContacts stores.
                db.delete("Contact", null, null);
                db.delete(ORG_TABLE, null, null);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns the number of rows removed by contactId, or 0 when none match or the call throws.
     */
    public long deleteById(int id) {
        synchronized (dbHelper) {
            long result = 0;
            //得到一个只读的SQLiteDatabase对象
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                result = db.delete("Contact", "contactId = ?", new String[]{String.valueOf(id)});
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Removes every row with this short number, so duplicates all go, and returns how many were
     * removed.
     */
    public long deleteByShortNum(String shortNum) {
        synchronized (dbHelper) {
            long result = 0;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                result = db.delete("Contact", "contactShortNum = ?", new String[]{shortNum});
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns every Contact row, or an empty list when the table is empty or the query throws; a
     * throw partway through the loop returns the rows read so far.
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        synchronized (dbHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            //得到一个只读的SQLiteDatabase对象
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("Contact", columns, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Presized to the row count; when no rows come back, the empty list created
                    // above is returned unchanged.
                    contacts = new ArrayList<Contact>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        Contact contact = new Contact();

                        contact.setContactId(cursor.getInt(cursor.getColumnIndex("contactId")));
                        contact.setName(cursor.getString(cursor.getColumnIndex("contactName")));
                        contact.setShortNumber(cursor.getString(cursor.getColumnIndex("contactShortNum")));
                        contact.setAddress(cursor.getString(cursor.getColumnIndex("contactAddress")));
                        contact.setDepart(cursor.getString(cursor.getColumnIndex("contactDepart")));
                        contact.setPhoto(cursor.getBlob(cursor.getColumnIndex("mybytes")));

                        //添加Contact对象到List中
                        contacts.add(contact);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
            return contacts;
        }
    }

    /**
     * Exact match on contactName, which SQLite compares case-sensitively by default; when several
     * rows match, each one overwrites contact and the last row read is returned; null when nothing
     * matches or the query fails.
     */
    public Contact findByName(String name) {
        synchronized (dbHelper) {
            Contact contact = null;
            //Contact对象
            Cursor cursor = null;
            //游标
            //得到一个只读的SQLiteDatabase对象
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("Contact", columns, "contactName = ?", new String[]{name}, null, null, null);
                //调用SQLiteDatabase对象的query方法进行查询,返回一个cursor
                while (cursor.moveToNext()) {
                    contact = new Contact();
                    contact.setContactId(cursor.getInt(cursor.getColumnIndex("contactId")));
                    contact.setName(cursor.getString(cursor.getColumnIndex("contactName")));
                    contact.setShortNumber(cursor.getString(cursor.getColumnIndex("contactShortNum")));
                    contact.setAddress(cursor.getString(cursor.getColumnIndex("contactAddress")));
                    contact.setDepart(cursor.getString(cursor.getColumnIndex("contactDepart")));
                    contact.setPhoto(cursor.getBlob(cursor.getColumnIndex("mybytes")));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
            return contact;
        }
    }

    /**
     * Same lookup as findByName but on contactShortNum, the key that updateContact and
     * deleteByShortNum also use.
     */
    public Contact findByShortNum(String shortNum) {
        synchronized (dbHelper) {
            Contact contact = null;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("Contact", columns, "contactShortNum = ?", new String[]{shortNum}, null, null, null);
                while (cursor.moveToNext()) {
                    contact = new Contact();
                    contact.setContactId(cursor.getInt(cursor.getColumnIndex("contactId")));
                    contact.setName(cursor.getString(cursor.getColumnIndex("contactName")));
                    contact.setShortNumber(cursor.getString(cursor.getColumnIndex("contactShortNum")));
                    contact.setAddress(cursor.getString(cursor.getColumnIndex("contactAddress")));
                    contact.setDepart(cursor.getString(cursor.getColumnIndex("contactDepart")));
                    contact.setPhoto(cursor.getBlob(cursor.getColumnIndex("mybytes")));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
            return contact;
        }
    }

    /**
     * Substring search: input made only of digits searches short numbers and anything else
     * searches names, e.g. "123" runs contactShortNum LIKE %123% and "Ann" runs contactName LIKE
     * %Ann%. % and _ in str are not escaped, so they act as wildcards.
     */
    public List<Contact> searchContacts(String str) {
        synchronized (dbHelper) {
            List<Contact> searchContacts = null;
            String Name = "select * from Contact where contactName like ?";
            String ShortNum = "select * from Contact where contactShortNum like ?";
            String[] args = new String[]{"%" + str + "%"};
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // A null str throws here and is caught, so the method returns null.
                if (str.matches("\\d*")) {
                    cursor = db.rawQuery(ShortNum, args);
                } else {
                    cursor = db.rawQuery(Name, args);
                }

                // The list is only created when at least one row exists, so no match returns null
                // rather than an empty list.
                if (cursor != null && cursor.getCount() > 0) {
                    searchContacts = new ArrayList<Contact>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Contact contact = new Contact();

                        contact.setContactId(cursor.getInt(cursor.getColumnIndex("contactId")));
                        contact.setName(cursor.getString(cursor.getColumnIndex("contactName")));
                        contact.setShortNumber(cursor.getString(cursor.getColumnIndex("contactShortNum")));
                        contact.setAddress(cursor.getString(cursor.getColumnIndex("contactAddress")));
                        contact.setDepart(cursor.getString(cursor.getColumnIndex("contactDepart")));
                        contact.setPhoto(cursor.getBlob(cursor.getColumnIndex("mybytes")));
                        //添加Contact对象到List中
                        searchContacts.add(contact);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
            return searchContacts;
        }
    }

    /**
     * Returns the number of Contact rows, or 0 if the query fails.
     */
    public long countContacts() {
        synchronized (dbHelper) {
            long count = 0;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // count(*) passed as the only column yields one row holding one value, read at
                // index 0.
                cursor = db.query("Contact", new String[]{"count(*)"}, null, null, null, null, null);
                if (cursor.moveToNext()) {
                    count = cursor.getLong(0);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }
            }
            return count;
        }
    }


    /**
     * contactId is left out so the database assigns it; returns the new row id, -1 when
     * SQLiteDatabase.insert fails, or 0 when an exception is thrown.
     */
    public long insertContact(Contact contact) {
        synchronized (dbHelper) {
            long result = 0;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("contactName", contact.getName());
                cv.put("contactShortNum", contact.getShortNumber());
                cv.put("contactAddress", contact.getAddress());
                cv.put("contactDepart", contact.getDepart());
                cv.put("mybytes", contact.getPhoto());
                result = db.insert("Contact", null, cv);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Rows are matched on the contact's own short number, which is also written back, so this call
     * can change every field except the short number; returns the number of rows changed, 0 when
     * none match or on error.
     */
    public long updateContact(Contact contact) {
        synchronized (dbHelper) {
            long result = 0;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("contactName", contact.getName());
                cv.put("contactShortNum", contact.getShortNumber());
                cv.put("contactAddress", contact.getAddress());
                cv.put("contactDepart", contact.getDepart());
                cv.put("mybytes", contact.getPhoto());
                result = db.update("Contact", cv, "contactShortNum = ?", new String[]{contact.getShortNumber()});
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    // The organisation's contacts (buildings, departments and people read from the contact XML)
    // in internal_contact_table, one set per logged-in account. A building row has level 0 and
    // its id in departId; a department row has its building in departId and its own id in
    // subDepartId; a person row has the building and department it sits in.

    private static final String ORG_TABLE = "internal_contact_table";

    /**
     * Returns the ORDER BY clause with a leading space so it can follow a WHERE clause directly;
     * lower() makes the sort case-insensitive. Mode 1 sorts by last name, mode 2 by category then
     * full name, and any other value by full name then first name.
     */
    private static String orderBy(int sortMode) {
        if (sortMode == 1) {
            return " ORDER BY lower(lastName), lower(firstName)";
        }
        if (sortMode == 2) {
            return " ORDER BY lower(contactCategory), lower(fullName)";
        }
        return " ORDER BY lower(fullName), lower(firstName)";
    }

    /** Stores contacts of the organisation tree (one transaction for the whole list). */
    public void insertContacts(List<SchoolContact> contacts) {
        // Rows are appended, never replaced, so calling this twice without clearContacts stores
        // each contact twice. An exception in the loop skips setTransactionSuccessful, and
        // endTransaction then rolls back every row inserted.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (SchoolContact c : contacts) {
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("userAccount", c.getAccount());
                    // Buildings and departments are stored as 1 and people as 0; the queries below
                    // filter on this flag.
                    values.put("isDepartment", c.isGroup() ? 1 : 0);
                    values.put("departId", c.getBuildingId());
                    values.put("subDepartId", c.getDeptId());
                    values.put("departLevel", c.getLevel());
                    values.put("departName", c.getGroupName());
                    values.put("firstName", c.getFirstName());
                    values.put("lastName", c.getLastName());
                    values.put("fullName", c.getName());
                    values.put("perId", c.getPerId());
                    values.put("shortNum", c.getShortNum());
                    values.put("roleGroup", c.getRoleGroup());
                    values.put("email", c.getEmail());
                    values.put("accountType", c.getAccountType());
                    values.put("contactCategory", c.getContactCategory());
                    values.put("phoneCountryCode", c.getPhoneCountryCode());
                    values.put("cellPhone", c.getCellPhone());
                    values.put("workPhone", c.getWorkPhone());
                    values.put("workExtension", c.getWorkExtension());
                    values.put("homePhone", c.getHomePhone());
                    values.put("buildingGroup", c.getBuildingGroup());
                    values.put("adminRole", c.getAdminRole());
                    values.put("staffId", c.getStaffId());
                    values.put("assistant", c.getAssistant());
                    values.put("crisisGroup", c.getCrisisGroup());
                    values.put("timestamp", c.getTimestamp());
                    db.insert(ORG_TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads a column as text, turning null into an empty string so SchoolContact fields are never
     * null from these rows; getColumnIndexOrThrow throws if the column is not in the cursor.
     */
    private static String text(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    /**
     * Maps one organisation row. departId fills both buildingId and schoolId, subDepartId fills
     * deptId and nodeId, and userAccount fills account and userId. The pick-state columns are not
     * read.
     */
    private static SchoolContact toSchoolContact(Cursor c) {
        SchoolContact contact = new SchoolContact(text(c, "fullName"));
        boolean department = c.getInt(c.getColumnIndexOrThrow("isDepartment")) == 1;
        contact.setGroup(department);
        contact.setDepartment(department);
        contact.setAccount(text(c, "userAccount"));
        contact.setBuildingId(text(c, "departId"));
        contact.setSchoolId(text(c, "departId"));
        contact.setDeptId(text(c, "subDepartId"));
        contact.setNodeId(text(c, "subDepartId"));
        contact.setLevel(c.getInt(c.getColumnIndexOrThrow("departLevel")));
        contact.setGroupName(text(c, "departName"));
        contact.setFirstName(text(c, "firstName"));
        contact.setLastName(text(c, "lastName"));
        contact.setPerId(text(c, "perId"));
        contact.setShortNum(text(c, "shortNum"));
        contact.setUserId(text(c, "userAccount"));
        contact.setRoleGroup(text(c, "roleGroup"));
        contact.setEmail(text(c, "email"));
        contact.setAccountType(text(c, "accountType"));
        contact.setContactCategory(text(c, "contactCategory"));
        contact.setPhoneCountryCode(text(c, "phoneCountryCode"));
        contact.setCellPhone(text(c, "cellPhone"));
        contact.setWorkPhone(text(c, "workPhone"));
        contact.setWorkExtension(text(c, "workExtension"));
        contact.setHomePhone(text(c, "homePhone"));
        contact.setBuildingGroup(text(c, "buildingGroup"));
        contact.setAdminRole(text(c, "adminRole"));
        contact.setStaffId(text(c, "staffId"));
        contact.setAssistant(text(c, "assistant"));
        contact.setCrisisGroup(text(c, "crisisGroup"));
        contact.setTimestamp(text(c, "timestamp"));
        return contact;
    }

    /**
     * Every organisation read goes through here. where and order are appended as raw SQL after the
     * account filter, and Constants.account is put first in the arguments so the placeholders in
     * where bind after it. Example: getChildContacts passes three args, giving all = {account,
     * level, parentId, parentId}.
     */
    private List<SchoolContact> queryOrg(String where, String order, String... args) {
        List<SchoolContact> list = new ArrayList<>();
        synchronized (dbHelper) {
            String[] all = new String[args.length + 1];
            all[0] = Constants.account;
            System.arraycopy(args, 0, all, 1, args.length);
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT * FROM " + ORG_TABLE + " WHERE account = ?" + where + order, all);
            try {
                while (c.moveToNext()) {
                    list.add(toSchoolContact(c));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /** The people of the organisation, sorted by first name (0), last name (1) or category (2). */
    public List<SchoolContact> getContacts(int sortMode) {
        return queryOrg(" AND isDepartment = 0", orderBy(sortMode));
    }

    /**
     * Counts people only, not buildings or departments, for the current account.
     */
    public int getContactCount() {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + ORG_TABLE + " WHERE account = ? AND isDepartment = 0",
                    new String[]{Constants.account});
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    public int getCount() {
        return getContactCount();
    }

    /**
     * Buildings and departments, as the alert report's unit scope lists them (ChooseUnitScopeAdapter
     * lists the checked ones): each by its id, a building's departId or a department's subDepartId.
     */
    public List<SchoolContact> getAllUnits() {
        // Level-0 buildings come before deeper levels, then rows are sorted by name.
        List<SchoolContact> units = queryOrg(" AND isDepartment = 1", " ORDER BY departLevel, lower(departName)");
        for (SchoolContact unit : units) {
            // A building is identified by its departId and a department by its subDepartId; every
            // unit starts checked.
            unit.setId(unit.getLevel() == 0 ? unit.getBuildingId() : unit.getDeptId());
            unit.setChecked(true);
        }
        return units;
    }

    /** The buildings, the top of the tree. */
    public List<SchoolContact> getRootContacts(int sortMode) {
        // Filters only on departLevel, so any level-0 row is returned whatever its isDepartment
        // flag.
        return queryOrg(" AND departLevel = 0", orderBy(sortMode));
    }

    public List<SchoolContact> getSchools(int sortMode) {
        return getRootContacts(sortMode);
    }

    /** The rows one level below a building or department (by its id). */
    public List<SchoolContact> getChildContacts(String parentId, int level, int sortMode) {
        // A row is a child when it is at the given level and names parentId as its building or its
        // department. Departments sort first (isDepartment DESC), followed by the chosen sort mode
        // with its ORDER BY prefix cut off. Example: level 1 and parentId B1 returns level-1 rows
        // whose departId or subDepartId is B1.
        return queryOrg(" AND departLevel = ? AND (departId = ? OR subDepartId = ?)",
                " ORDER BY isDepartment DESC," + orderBy(sortMode).substring(" ORDER BY".length()),
                "" + level, parentId, parentId);
    }

    public List<SchoolContact> queryChildNodes(String parentId, int level, int sortMode) {
        return getChildContacts(parentId, level, sortMode);
    }

    /**
     * Filters the child rows in memory and keeps only groups.
     */
    public List<SchoolContact> getDepartments(String parentId, int level, int sortMode) {
        List<SchoolContact> departments = new ArrayList<>();
        for (SchoolContact c : getChildContacts(parentId, level, sortMode)) {
            if (c.isGroup()) {
                departments.add(c);
            }
        }
        return departments;
    }

    /** The buildings with their rows below them. */
    public List<SchoolContact> getContactTree(int sortMode) {
        // Attaches one level of children to each building: the level-1 rows under its buildingId.
        // Deeper levels are not loaded here.
        List<SchoolContact> roots = getRootContacts(sortMode);
        for (SchoolContact root : roots) {
            root.addChildren(getChildContacts(root.getBuildingId(), 1, sortMode));
        }
        return roots;
    }

    /** A person found by account, short number or person id; null if none. */
    public SchoolContact findContact(String id) {
        // LIMIT 1 has no ORDER BY, so if the id matches several people (one person's account and
        // another's short number, say), which one is returned is not fixed.
        List<SchoolContact> list = queryOrg(" AND isDepartment = 0 AND (userAccount = ? OR shortNum = ? OR perId = ?)",
                " LIMIT 1", id, id, id);
        return list.isEmpty() ? null : list.get(0);
    }

    public SchoolContact findById(String id) {
        return findContact(id);
    }

    public SchoolContact findContactById(String id) {
        return findContact(id);
    }

    public SchoolContact getContact(String id) {
        return findContact(id);
    }

    public SchoolContact getContactByUserId(String id) {
        return findContact(id);
    }

    /**
     * People whose name contains the text (up to limit rows); those whose account is a key of
     * selectedIds come back selected.
     */
    public List<SchoolContact> searchContacts(int sortMode, String text, int limit, Map<String, String> selectedIds) {
        // text is not escaped, so % or _ in it act as LIKE wildcards; SQLite's LIKE ignores case
        // for ASCII letters.
        String like = "%" + text + "%";
        List<SchoolContact> list = queryOrg(" AND isDepartment = 0 AND (fullName LIKE ? OR firstName LIKE ? OR lastName LIKE ?)",
                orderBy(sortMode) + " LIMIT " + limit, like, like, like);
        for (SchoolContact c : list) {
            // selected is set on every result, so a null map clears the flag on all of them.
            c.setSelected(selectedIds != null && selectedIds.containsKey(c.getAccount()));
        }
        return list;
    }

    /** The people as rows of the contact list screen, sorted like getContacts. */
    private List<ReportInfo> queryReports(String order) {
        // Copies a subset of each person's fields into a ReportInfo; the name comes from the first
        // and last name columns, not fullName.
        List<ReportInfo> list = new ArrayList<>();
        for (SchoolContact c : queryOrg(" AND isDepartment = 0", order)) {
            ReportInfo r = new ReportInfo();
            r.setFirstName(c.getFirstName());
            r.setLastName(c.getLastName());
            r.setBuildingId(c.getBuildingId());
            r.setEmail(c.getEmail());
            r.setCellPhone(c.getCellPhone());
            r.setWorkPhone(c.getWorkPhone());
            r.setWorkExtension(c.getWorkExtension());
            r.setHomePhone(c.getHomePhone());
            r.setPhoneCountryCode(c.getPhoneCountryCode());
            r.setContactCategory(c.getContactCategory());
            r.setRoleGroup(c.getRoleGroup());
            r.setBuildingGroup(c.getBuildingGroup());
            r.setCrisisGroup(c.getCrisisGroup());
            r.setStaffId(c.getStaffId());
            list.add(r);
        }
        return list;
    }

    /** The first limit people of the list (the contact screen pages a large organisation). */
    public List<ReportInfo> getContacts(int sortMode, int limit) {
        // limit is appended as text after the sort, e.g. mode 1 with limit 50 gives " ORDER BY
        // lower(lastName), lower(firstName) LIMIT 50".
        return queryReports(orderBy(sortMode) + " LIMIT " + limit);
    }

    public List<ReportInfo> getAllContacts(int sortMode) {
        return queryReports(orderBy(sortMode));
    }

    /** The people whose first or last name contains the text, as the contact search lists them. */
    public List<ReportInfo> searchContacts(int sortMode, String text, int limit) {
        List<ReportInfo> found = new ArrayList<>();
        // Concatenation turns a null text into the word null instead of throwing.
        String key = ("" + text).toLowerCase();
        // Loads every person and filters in Java, case-insensitively on "first last", stopping
        // once limit matches are found; a limit of 0 or less returns an empty list.
        for (ReportInfo r : getAllContacts(sortMode)) {
            if (found.size() >= limit) {
                break;
            }
            if ((r.getFirstName() + " " + r.getLastName()).toLowerCase().contains(key)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Fills each member (user id in bio) with the name its contact row holds, if it has one. */
    public void fillProfiles(List<ProfileInfo> members) {
        // Each member costs one findContact query, with the bio matched as account, short number
        // or person id; company and title receive the first and last names.
        for (ProfileInfo member : members) {
            SchoolContact c = findContact(member.getBio());
            if (c != null) {
                member.setName(c.getName());
                member.setCompany(c.getFirstName());
                member.setTitle(c.getLastName());
            }
        }
    }

    // The members picked for the group being created or edited: a person row holds the group's
    // id in choosedGroupId and the member type in groupRole (3 alert group member, 4 internal
    // group member, 5 special group member, 6 special group manager, as the member picker's
    // members (1) and managers (2) screens pick them). A person is in one group
    // being edited at a time; prepareInternalGroup, prepareSpecialGroup and initGroupMembers
    // start an edit from the group's stored members. A person picked under another type is not
    // changed by the select-all calls of a type, and the creator (creatorId) keeps its state.
    // Directory calls name a building (level 0: its id in departId) or a department (deeper:
    // its id in subDepartId).

    private static final String PEOPLE = " AND isDepartment = 0";
    /**
     * Rows picked for this group under exactly this type; CAST lets the text argument compare as a
     * number with groupRole.
     */
    private static final String PICKED = " AND choosedGroupId = ? AND groupRole = CAST(? AS INTEGER)";
    /**
     * Rows open to picking under this type: anyone except the creator, and not already picked for
     * this same group under a different type. ifnull makes a null choosedGroupId count as
     * unpicked. A row with a null perId is never free, because the comparison yields null. Binds
     * three arguments: creatorId, groupId, type.
     */
    private static final String FREE = " AND perId <> ? AND NOT (ifnull(choosedGroupId, '') = ? AND groupRole <> CAST(? AS INTEGER))";

    /**
     * Returns the directory filter, or nothing for a null code (the whole organisation). Its
     * placeholder is filled by args(code, ...), which adds the code only when it is not null.
     */
    private static String unit(String code, boolean levelZero) {
        if (code == null) {
            return "";
        }
        return levelZero ? " AND departId = ?" : " AND subDepartId = ?";
    }

    /**
     * Builds the bindings in the order the SQL expects: account, then the code if there is one,
     * then the rest. Example: args("D7", "12", "G1", "4") gives {account, D7, 12, G1, 4} for unit
     * plus FREE.
     */
    private static String[] args(String code, String... rest) {
        List<String> list = new ArrayList<>();
        list.add(Constants.account);
        if (code != null) {
            list.add(code);
        }
        for (String r : rest) {
            list.add(r);
        }
        return list.toArray(new String[0]);
    }

    private int countOrg(String where, String[] args) {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + ORG_TABLE + " WHERE account = ?" + where, args);
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    /**
     * Sets choosedGroupId and groupRole on every matching row; args must start with the account
     * for the leading placeholder.
     */
    private void updateOrg(String groupId, int type, String where, String[] args) {
        synchronized (dbHelper) {
            ContentValues values = new ContentValues();
            values.put("choosedGroupId", groupId);
            values.put("groupRole", type);
            dbHelper.getWritableDatabase().update(ORG_TABLE, values, "account = ?" + where, args);
        }
    }

    /** 2 when the directory has nobody to pick, 1 when everyone free is picked, else 0. */
    private int checkState(int type, String groupId, String code, boolean levelZero, long creatorId) {
        // Example: a directory with 10 free people returns 1 when all 10 are picked and 0 when 4
        // are; if everyone is the creator or picked under another type, all is 0 and the result is
        // 2.
        String where = PEOPLE + unit(code, levelZero) + FREE;
        String[] free = args(code, "" + creatorId, groupId, "" + type);
        int all = countOrg(where, free);
        if (all == 0) {
            return 2;
        }
        // PICKED adds two more placeholders after FREE's three, so groupId and type are bound
        // twice.
        String[] picked = args(code, "" + creatorId, groupId, "" + type, groupId, "" + type);
        return countOrg(where + PICKED, picked) == all ? 1 : 0;
    }

    /**
     * Counts this type's picks in the directory without the FREE filter, so the creator is not
     * excluded here.
     */
    private int pickedCount(int type, String groupId, String code, boolean levelZero) {
        return countOrg(PEOPLE + unit(code, levelZero) + PICKED, args(code, groupId, "" + type));
    }

    /** Picks or drops everyone free in the directory (code null: the whole organisation). */
    private void select(String groupId, String code, boolean levelZero, int type, boolean select, long creatorId) {
        // Selecting moves every free row to this group and type, including rows picked for a
        // different group id. Deselecting resets to an empty group and type 0 only the rows picked
        // under this type. In both cases the creator's row is skipped, so its state stays as it
        // was.
        if (select) {
            updateOrg(groupId, type, PEOPLE + unit(code, levelZero) + FREE,
                    args(code, "" + creatorId, groupId, "" + type));
        } else {
            updateOrg("", 0, PEOPLE + unit(code, levelZero) + " AND perId <> ?" + PICKED,
                    args(code, "" + creatorId, groupId, "" + type));
        }
    }

    /** Drops the adapter's cached totals that a change in this directory makes stale. */
    private static void evict(ConcurrentHashMap<String, SchoolContact> countCache, String... codes) {
        // Always drops the "-1 0" key, then any key ending in a space followed by one of the
        // codes, e.g. code D7 removes "4 D7" but not "4 D71". ConcurrentHashMap's key set allows
        // removal during this iteration.
        if (countCache == null) {
            return;
        }
        countCache.remove("-1 0");
        for (String key : countCache.keySet()) {
            for (String code : codes) {
                if (code != null && key.endsWith(" " + code)) {
                    countCache.remove(key);
                }
            }
        }
    }

    /**
     * A null code drops the directory filter, so the levelZero argument has no effect here.
     */
    public int getOrgCheckState(int type, String groupId, long creatorId) {
        return checkState(type, groupId, null, true, creatorId);
    }

    /**
     * creatorId plays no part in this count.
     */
    public int getOrgSelectedCount(int type, String groupId, long creatorId) {
        return pickedCount(type, groupId, null, true);
    }

    /** deeper: false for a building (level 0), true for a department below it. */
    public int getGroupCheckState(int type, String groupId, String code, boolean deeper, long creatorId) {
        // deeper is inverted into levelZero, so false filters on departId and true on subDepartId.
        return checkState(type, groupId, code, !deeper, creatorId);
    }

    public int getGroupSelectedCount(int type, String groupId, String code, boolean deeper, long creatorId) {
        return pickedCount(type, groupId, code, !deeper);
    }

    public void updateOrgSelection(String groupId, int type, boolean select, long creatorId) {
        select(groupId, null, true, type, select, creatorId);
    }

    /** levelZero: true for a building, false for a department below it. */
    public void updateGroupSelection(String groupId, String code, int type, boolean select, boolean levelZero,
                                     long creatorId, ConcurrentHashMap<String, SchoolContact> countCache) {
        // The cache is evicted after the rows change, for this directory's code plus the shared
        // "-1 0" entry.
        select(groupId, code, levelZero, type, select, creatorId);
        evict(countCache, code);
    }

    /** Picks (or drops, if picked under this type) the person whose id is memberId. */
    public void updateMemberSelection(SchoolContact contact, String groupId, String memberId, int type, boolean select) {
        // Unlike select, there is no FREE check: picking overwrites whatever group and type the
        // person had, while dropping clears only a pick of this group and type.
        if (select) {
            updateOrg(groupId, type, PEOPLE + " AND perId = ?", args(null, memberId));
        } else {
            updateOrg("", 0, PEOPLE + " AND perId = ?" + PICKED, args(null, memberId, groupId, "" + type));
        }
        // Copies the pick into the member table for its type. Types 3 and 4 store no role; types
        // 5/6 and 1/2 store 1 for the manager type and 0 for the member type. Other types update
        // only the organisation row.
        if (type == 4 || type == 3) {
            keepGroupMember(type == 4 ? "orgNormalGroupMemberTable" : "alertGroupMemberTable", contact, groupId, memberId, select, null);
        } else if (type == 5 || type == 6) {
            keepGroupMember("specialGroupMemberTable", contact, groupId, memberId, select, type == 6 ? 1 : 0);
        } else if (type == 1 || type == 2) {
            keepGroupMember("basicGroupMemberTable", contact, groupId, memberId, select, type == 2 ? 1 : 0);
        }
    }

    /**
     * An internal (or alert, special, basic) group's picks are its rows in orgNormalGroupMemberTable (alertGroupMemberTable,
     * specialGroupMemberTable, basicGroupMemberTable, which keeps no name parts), where the group screens read its members
     * and changes: a new pick is a row not yet added to the group (isAddToMembers unset), a dropped member of the group is
     * flagged for deletion, a dropped new pick is removed.
     * A special or basic group's pick keeps its role as the pending role (modiftMemberRole: 1 manager, 0 member).
     */
    private void keepGroupMember(String table, SchoolContact contact, String groupId, String memberId, boolean select, Integer role) {
        // What happens depends on the member-table row. With no row, selecting inserts a new pick.
        // Selecting a kept row, or dropping one already in the group, updates isModifyDelete on
        // that row. With a row but isAddToMembers not 1, dropping deletes it. Dropping with no row
        // deletes nothing.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // userId is cast to text to compare with memberId, but the insert stores it as a long,
            // so memberId must parse as a number or Long.parseLong throws.
            String where = "account = ? AND groupId = ? AND CAST(userId AS TEXT) = ?";
            String[] whereArgs = {Constants.account, groupId, memberId};
            Cursor c = db.rawQuery("SELECT isAddToMembers FROM " + table + " WHERE " + where, whereArgs);
            boolean kept = c.moveToFirst();
            boolean inGroup = kept && c.getInt(0) == 1;
            c.close();
            if (select && !kept) {
                ContentValues values = new ContentValues();
                values.put("account", Constants.account);
                values.put("groupId", groupId);
                values.put("userId", Long.parseLong(memberId));
                values.put("name", contact.getName());
                if (!table.startsWith("basic")) {
                    values.put("firstName", contact.getFirstName());
                    values.put("lastName", contact.getLastName());
                }
                values.put("isModifyDelete", 0);
                if (role != null) {
                    values.put("modiftMemberRole", role);
                }
                db.insert(table, null, values);
            } else if (select || inGroup) {
                ContentValues values = new ContentValues();
                values.put("isModifyDelete", select ? 0 : 1);
                // Dropping leaves any pending role unchanged.
                if (role != null && select) {
                    values.put("modiftMemberRole", role);
                }
                db.update(table, values, where, whereArgs);
            } else {
                db.delete(table, where, whereArgs);
            }
        }
    }

    public void updateMemberSelection(SchoolContact contact, String groupId, String memberId, int type, boolean select,
                                      ConcurrentHashMap<String, SchoolContact> countCache) {
        updateMemberSelection(contact, groupId, memberId, type, select);
        // Evicts both the person's building and department codes, since the totals for both
        // directories include this person.
        evict(countCache, contact.getBuildingId(), contact.getDeptId());
    }

    /** The type a person (by id or short number) is picked under for the group, 0 if none. */
    public int getGroupMemberType(String id, String groupId) {
        // Matches perId or shortNum, so when an id is one person's perId and another's short
        // number, the row SQLite reads first decides the result.
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT groupRole FROM " + ORG_TABLE
                            + " WHERE account = ?" + PEOPLE + " AND (perId = ? OR shortNum = ?) AND choosedGroupId = ? LIMIT 1",
                    new String[]{Constants.account, id, id, groupId});
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    public boolean isOrganizationMemberInGroup(String id, String groupId) {
        return getGroupMemberType(id, groupId) != 0;
    }

    public boolean isOrganizationMemberInGroupWithRole(String id, String groupId, int type) {
        // Passing type 0 returns true for anyone not picked for this group.
        return getGroupMemberType(id, groupId) == type;
    }

    /** Starts an edit: nobody picked, then the group's stored members (not marked deleted) picked. */
    private void prepare(String groupId, int type, String memberTable, String roleCondition) {
        // The first update clears every row of the account, buildings and departments included;
        // the second picks members not marked deleted. roleCondition is appended inside the
        // subquery to filter the member table, and perId must equal userId as text for a match.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues none = new ContentValues();
            none.put("choosedGroupId", "");
            none.put("groupRole", 0);
            db.update(ORG_TABLE, none, "account = ?", new String[]{Constants.account});
            ContentValues values = new ContentValues();
            values.put("choosedGroupId", groupId);
            values.put("groupRole", type);
            db.update(ORG_TABLE, values, "account = ?" + PEOPLE + " AND perId IN (SELECT CAST(userId AS TEXT) FROM "
                            + memberTable + " WHERE account = ? AND groupId = ? AND ifnull(isModifyDelete, 0) = 0" + roleCondition + ")",
                    new String[]{Constants.account, Constants.account, groupId});
        }
    }

    /**
     * Internal groups use type 4 with no role filter.
     */
    public void prepareInternalGroup(String groupId) {
        prepare(groupId, 4, "orgNormalGroupMemberTable", "");
    }

    /** Managers (role other than 0, a pending role change counting) as 6, the others as 5. */
    public void prepareSpecialGroup(String groupId) {
        // ifnull maps an unset pending role to -1, which falls back to memberRole; a set
        // modiftMemberRole overrides it.
        String role = " AND (CASE WHEN ifnull(modiftMemberRole, -1) = -1 THEN memberRole ELSE modiftMemberRole END)";
        // prepare resets everyone and picks members whose effective role is 0 as type 5; the
        // update below adds the rest as type 6 without resetting, so it must run second.
        prepare(groupId, 5, "specialGroupMemberTable", role + " = 0");
        ContentValues values = new ContentValues();
        values.put("choosedGroupId", groupId);
        values.put("groupRole", 6);
        synchronized (dbHelper) {
            dbHelper.getWritableDatabase().update(ORG_TABLE, values, "account = ?" + PEOPLE
                            + " AND perId IN (SELECT CAST(userId AS TEXT) FROM specialGroupMemberTable WHERE account = ? AND groupId = ?"
                            + " AND ifnull(isModifyDelete, 0) = 0" + role + " <> 0)",
                    new String[]{Constants.account, Constants.account, groupId});
        }
    }

    public void initGroupMembers(String groupId) {
        // Alert groups use type 3 with no role filter.
        prepare(groupId, 3, "alertGroupMemberTable", "");
    }
}
