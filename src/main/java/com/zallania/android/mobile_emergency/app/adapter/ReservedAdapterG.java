/*
 * Declares an empty final class with no fields or methods.
 */
package com.zallania.android.mobile_emergency.app.adapter;

public final class ReservedAdapterG
{
}
