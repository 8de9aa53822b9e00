/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.zallania.android.mobile_emergency.app.activity.changePwd;

public final class ChangePwdPlaceholder {}
