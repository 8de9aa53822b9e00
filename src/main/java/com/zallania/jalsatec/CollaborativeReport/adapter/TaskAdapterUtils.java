/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

public final class TaskAdapterUtils {
}
