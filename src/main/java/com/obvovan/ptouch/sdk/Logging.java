package com.obvovan.ptouch.sdk;

import com.obvovan.sdk.lmprinter.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

/**
 * The driver's log: each public call opens a logging session named after it; the logs made during
 * the call get the level the session's level mapping gives theirs (a level it maps to none of the
 * known levels drops the log) and go to the callbacks added for that session.
 */
public final class Logging {
    private static String sessionName = "";
    private static IntUnaryOperator levelMapping = IntUnaryOperator.identity();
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
    public static synchronized void setNewGlobalLogging(String longName, IntUnaryOperator levels) {
        sessionName = longName;
        levelMapping = levels == null ? IntUnaryOperator.identity() : levels;
        callbacks.clear();
    }

    public static synchronized void addCallback(Consumer<Log> callback) {
        callbacks.add(callback);
    }

    /** The source file of the caller of the method calling this one. */
    public static String getCurrentFileName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return stack.length > 2 && stack[2].getFileName() != null ? stack[2].getFileName() : "";
    }

    /** The line in its source file of the call to this method. */
    public static int getCurrentLine() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return stack.length > 2 ? stack[2].getLineNumber() : 0;
    }

    /** A log of the current session that is not handed to the callbacks (its maker keeps it). */
    public static Log makeLocalLog(Log.Level level, String message, int errorCode,
            String methodName, String fileName, int line) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return new Log(time, level, message, errorCode, fileName + ":" + line, methodName);
    }

    /** Logs a message with the place it comes from, as "file:line". */
    public static void sendLogWithLevelV4(Log.Level level, String message, int errorCode,
            String fileName, int line) {
        send(level, errorCode, message, fileName + ":" + line);
    }

    /** Makes a log of the current session and hands it to the callbacks. */
    public static void send(Log.Level level, int errorCode, String description, String where) {
        List<Consumer<Log>> targets;
        Log log;
        synchronized (Logging.class) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            Log.Level mapped = Log.Level.valueOf(levelMapping.applyAsInt(level.getID()));
            log = mapped == null ? null
                    : new Log(time, mapped, description, errorCode, where, sessionName);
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
