/*
 * Mutable int key for the scheduled-task map; two TaskIds are equal when their ints match, and the
 * hash comes from the int's decimal string, so equal keys hash alike.
 */
package com.jalsatec.alarm.timer.task;

public class TaskId {
    private int taskId;
    public int getTaskId() {
        return taskId;
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof TaskId) {
            TaskId inputId = (TaskId) object;
            if (this.taskId == inputId.getTaskId()) {
                return true;
            }
        }
        return false;    }

    @Override
    public int hashCode() {
        return String.valueOf(this.taskId).hashCode();
    }

}
