package logging;

/** Another name of the app's logger, {@link Logger}. */
public class DebugLogger extends Logger {

    public static void debugLog(String tag, String msg) {
        debug(tag, msg);
    }
}
