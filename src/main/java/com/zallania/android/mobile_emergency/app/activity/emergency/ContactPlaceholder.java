/*
 * Declares an empty final class with no fields or methods.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

public final class ContactPlaceholder {
}
