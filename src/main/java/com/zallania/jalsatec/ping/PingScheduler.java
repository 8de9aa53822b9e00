package com.zallania.jalsatec.ping;

/**
 * The application's keep-alive ping to the server: schedule the next one, or cancel it.
 */
public interface PingScheduler {
    void schedulePing();

    void cancelPing();
}
