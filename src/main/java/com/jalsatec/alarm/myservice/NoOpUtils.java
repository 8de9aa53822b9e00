package com.jalsatec.alarm.myservice;

// No-op utility holder.
public final class NoOpUtils {

    /**
     * Has no effect; calls to it change no state.
     */
    public static void doNothing() {
        // Intentionally empty.
    }
}
