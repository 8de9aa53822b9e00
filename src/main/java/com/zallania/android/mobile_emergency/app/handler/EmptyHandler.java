/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallania.android.mobile_emergency.app.handler;

public class EmptyHandler {
}
