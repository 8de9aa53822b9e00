package logging;

/** Another name of the app's logger, {@link Logger}. */
public class LogUtils extends Logger {

    public static void d(String msg) {
        d("LogUtils", msg);
    }
}
