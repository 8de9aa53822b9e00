package com.obvovan.ptouch.sdk;

import com.obvovan.sdk.lmprinter.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * The driver's log: each public call opens a logging session named after it; the logs made during
 * the call pass through the session's filter and go to the callbacks added for that session.
 */
public final class Logging {
    private static String sessionName = "";
    private static UnaryOperator<Log> filter = UnaryOperator.identity();
    private static final List<Consumer<Log>> callbacks = new ArrayList<>();

    private Logging() {
    }

    /** The name of the method that called the method calling this one. */
    public static String getCurrentMethodName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] this method, [2] its caller.
        return stack.length > 2 ? stack[2].getMethodName() : "";
    }

    /** Starts a new session: the callbacks of the last one are dropped. */
    public static synchronized void setNewGlobalLogging(String longName, UnaryOperator<Log> logFilter) {
        sessionName = longName;
        filter = logFilter == null ? UnaryOperator.identity() : logFilter;
        callbacks.clear();
    }

    public static synchronized void addCallback(Consumer<Log> callback) {
        callbacks.add(callback);
    }

    /** Makes a log of the current session and hands it to the callbacks. */
    public static void send(Log.Level level, int errorCode, String description, String where) {
        List<Consumer<Log>> targets;
        Log log;
        synchronized (Logging.class) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            log = filter.apply(new Log(time, level, description, errorCode, where, sessionName));
            targets = new ArrayList<>(callbacks);
        }
        if (log == null) {
            return;
        }
        for (Consumer<Log> callback : targets) {
            callback.accept(log);
        }
    }
}
