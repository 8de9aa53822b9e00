/*
 * Declares an empty final class that has no fields and no methods.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

public final class TaskViewHolder {
}
