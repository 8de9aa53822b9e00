/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsatec.alarm.bstreceiver;

public final class BstReceiverHolder {
}
