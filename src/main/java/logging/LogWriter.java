package logging;

/** Another name of the app's logger, {@link Logger}. */
public class LogWriter extends Logger {
}
