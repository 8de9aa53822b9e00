/*
 * Declares an empty final class that has no fields, methods or constructors.
 */
package com.zallania.jalsatec.activity.creategroup;

public final class SoftKeyboardResizer {
}
