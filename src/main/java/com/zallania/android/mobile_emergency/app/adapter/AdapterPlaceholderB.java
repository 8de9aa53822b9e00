/*
 * Declares an empty public class with no members, and it can be subclassed.
 */
package com.zallania.android.mobile_emergency.app.adapter;

public class AdapterPlaceholderB {
}
