package listener;

/**
 * A view that redraws itself when the audio being played changes.
 */
public interface PendingTask {
    void refresh();
}
