package api;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;

/**
 * A node picked from the alert type list.
 */
public interface OnNodeSelectListener {
    void onNodeSelect(SchoolContact node);
}
