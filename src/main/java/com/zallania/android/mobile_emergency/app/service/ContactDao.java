package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.CrisisDbHelper;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method locks on the shared helper, opens a database, and closes it before returning, so no
 * connection or cursor outlives a call. Any exception is caught and the method returns its
 * starting value: 0, null or an empty list.
 */
public class ContactDao {
    /**
     * Static, so every ContactDao uses the same helper object for its lock, and each constructor
     * call reassigns it.
     */
    private static CrisisDbHelper dbHelper;
    private String[] columns;

    public ContactDao() {
        // Rows are read back by column name, so the order here does not matter, but each name must
        // exist in the Contact table.
        columns = new String[]{"contactId", "contactName", "contactShortNum", "contactAddress", "contactDepart", "mybytes"};
        dbHelper = CrisisDbHelper.getInstance(MyApplication.getInstance());
    }

    public void clearContacts() {
        synchronized (dbHelper) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // A null where clause removes every row in the table.
                db.delete("Contact", null, null);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public long deleteById(int id) {
        synchronized (dbHelper) {
            long result = 0;
            //得到一个只读的SQLiteDatabase对象
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Returns the number of rows removed, which is 0 when none match or the call
                // throws.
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

    public long deleteByShortNum(String shortNum) {
        synchronized (dbHelper) {
            long result = 0;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // A null shortNum cannot be bound as an argument, so the call throws and 0 is
                // returned.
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

    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        synchronized (dbHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            //得到一个只读的SQLiteDatabase对象
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("Contact", columns, null, null, null, null, null);
                // With no rows, the empty list created above is returned, never null.
                if (cursor != null && cursor.getCount() > 0) {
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

    public Contact findByShortNum(String shortNum) {
        synchronized (dbHelper) {
            Contact contact = null;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("Contact", columns, "contactShortNum = ?", new String[]{shortNum}, null, null, null);
                // If several rows share the short number, the last one read wins. With no match,
                // null is returned.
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

    public List<Contact> searchContacts(String str) {
        synchronized (dbHelper) {
            List<Contact> searchContacts = null;
            String Name = "select * from Contact where contactName like ?";
            String ShortNum = "select * from Contact where contactShortNum like ?";
            // The input is wrapped for a substring match, so "12" finds "3124". Any % or _ in the
            // input also acts as a LIKE wildcard.
            String[] args = new String[]{"%" + str + "%"};
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Digits only means a short-number search, and anything else searches names. An
                // empty string also matches here, and "%%" then returns every row with a non-null
                // short number.
                if (str.matches("\\d*")) {
                    cursor = db.rawQuery(ShortNum, args);
                } else {
                    cursor = db.rawQuery(Name, args);
                }

                // Unlike getAllContacts, this returns null, not an empty list, when nothing
                // matches or the query fails.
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

    public long countContacts() {
        synchronized (dbHelper) {
            long count = 0;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // count(*) always yields exactly one row, so the first column of that row is the
                // total.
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
     * contactId is not written, so the id of the new row comes from the table, not from the
     * Contact. The result is the new row id, -1 if the insert fails inside SQLite, or 0 if it
     * throws.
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
     * Rows are matched on the contact's current short number, so changing a contact's short number
     * through this method finds no row. The id is ignored. The result is the number of rows
     * changed.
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
}
