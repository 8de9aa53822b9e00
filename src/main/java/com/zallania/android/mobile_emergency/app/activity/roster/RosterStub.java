/*
 * Declares an empty public class in the roster package.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

public class RosterStub {
}
