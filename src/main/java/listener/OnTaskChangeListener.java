package listener;

/**
 * Collaborative task screens told when a task or one of its subtasks changes.
 */
public interface OnTaskChangeListener {
    void onTaskUpdated(long taskId);

    void onTaskRemoved(long taskId);

    void onTaskClosed(long taskId);

    void onSubTaskUpdated(long taskId, long subTaskId);

    void onSubTaskChanged(long taskId, long subTaskId);

    void onSubTaskClosed(long taskId, long subTaskId);
}
