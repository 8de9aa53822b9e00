package com.zallania.jalsatec.handler.task;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TaskHandlerTest {
    /** The app's ping re-arms its event on the timer's thread while the main thread re-arms it too. */
    @Test
    public void twoThreadsReArmingOneEventLeaveTheTimerWorking() throws Exception {
        final int event = 987654;
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        Runnable reArm = () -> {
            try {
                for (int i = 0; i < 50000 && thrown.get() == null; i++) {
                    TaskHandler.startTask(event);
                }
            } catch (Throwable t) {
                thrown.set(t);
            }
        };
        Thread first = new Thread(reArm);
        Thread second = new Thread(reArm);
        first.start();
        second.start();
        first.join();
        second.join();
        assertNull(thrown.get());
        TaskHandler.startTask(event);
        assertTrue(TaskHandler.cancelTask(event));
    }
}
