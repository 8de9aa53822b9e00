package com.zallania.android.mobile_emergency.app.db;

import android.database.Cursor;

import com.jalsatec.BaseApplication;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The external emergency contacts of the account (external_contact_table of CrisisDbHelper),
 * listed, paged and searched for the emergency contact screens. Each row comes back as the
 * ReportInfo that EmergencyContactDetailsActivity shows (title in phone, country code in first
 * name, first/last name in location/email, category in brief, and so on).
 */
public class ContactSearchDao {

    private final CrisisDbHelper dbHelper;

    public ContactSearchDao() {
        dbHelper = CrisisDbHelper.getInstance(BaseApplication.getAppContext());
    }

    private static String orderBy(int sortMode, boolean byCategory) {
        String names = sortMode == 1 ? "lower(lastname), lower(firstname)" : "lower(firstname), lower(lastname)";
        return " ORDER BY " + (byCategory ? "lower(category), " : "") + names;
    }

    private static String text(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    private List<ReportInfo> query(String where, String order, String... args) {
        List<ReportInfo> list = new ArrayList<>();
        String[] all = new String[args.length + 1];
        all[0] = Constants.account;
        System.arraycopy(args, 0, all, 1, args.length);
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT * FROM external_contact_table WHERE account = ?" + where + order, all);
            try {
                while (c.moveToNext()) {
                    ReportInfo r = new ReportInfo();
                    r.setPhone(text(c, "title"));
                    r.setFirstName(text(c, "countrycode"));
                    r.setNickname(text(c, "workphone"));
                    r.setLocation(text(c, "firstname"));
                    r.setEmail(text(c, "lastname"));
                    r.setBrief(text(c, "category"));
                    r.setStatus(text(c, "cellphone"));
                    r.setCode(text(c, "busphoneext"));
                    r.setOwner(text(c, "busphone"));
                    r.setReason(text(c, "homephone"));
                    r.setNote(text(c, "email"));
                    r.setCreatedAt(text(c, "companyname"));
                    r.setUpdatedAt(text(c, "descriptionbox"));
                    list.add(r);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    public int getContactCount() {
        synchronized (dbHelper) {
            Cursor c = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM external_contact_table WHERE account = ?", new String[]{Constants.account});
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    public List<ReportInfo> getAllContacts(int sortMode) {
        return query("", orderBy(sortMode, false));
    }

    public List<ReportInfo> getContacts(int sortMode, int limit) {
        return query("", orderBy(sortMode, false) + " LIMIT " + limit);
    }

    public List<ReportInfo> getAllContactsByCategory(int sortMode) {
        return query("", orderBy(sortMode, true));
    }

    public List<ReportInfo> getContactsByCategory(int sortMode, int limit) {
        return query("", orderBy(sortMode, true) + " LIMIT " + limit);
    }

    /** Contacts whose name, title, company or category contains the text. */
    public List<ReportInfo> searchContacts(int sortMode, String text, int limit) {
        String like = "%" + text + "%";
        return query(" AND (fullName LIKE ? OR firstname LIKE ? OR lastname LIKE ? OR title LIKE ? OR companyname LIKE ? OR category LIKE ?)",
                orderBy(sortMode, false) + " LIMIT " + limit, like, like, like, like, like, like);
    }
}
