/*
 * Declares an empty final class with no fields or methods.
 */
package com.zallania.jalsatec.checkin.activity;

public final class CheckInActivityMarker {
}
