package com.zallania.application;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What MyApplication's CrashHandler does with an uncaught exception before it ends the process
 * (System.exit(10), held back here): the trace goes into the app's error log, the log the
 * feedback screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Before
    public void holdBackExit() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheErrorLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread crashed = new Thread("worker-7");
        try {
            CrashHandler.getInstance().uncaughtException(crashed, new IllegalStateException("printer stream closed"));
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertTrue(exit.getMessage(), exit.getMessage().equals("exit 10"));
        }
        File log = new File(app.getFilesDir(), "log/error2_log.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: printer stream closed"));
        assertTrue(text, text.contains("at " + CrashLogTest.class.getName()));
    }
}
