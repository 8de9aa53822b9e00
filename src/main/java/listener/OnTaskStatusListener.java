package listener;

/**
 * Collaborative task screens told to load their task list again.
 */
public interface OnTaskStatusListener {
    void refreshTaskList();
}
