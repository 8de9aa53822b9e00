package callback;

/**
 * Keeps the server connection alive: starts and stops the periodic ping.
 */
public interface PingCallback {
    void startPing();

    void stopPing();
}
