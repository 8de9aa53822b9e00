/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package com.jalsatec.alarm.utils;

public final class EmptyMarker
{
}
