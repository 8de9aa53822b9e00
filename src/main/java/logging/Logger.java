package logging;

import android.content.Context;
import android.util.Log;

import com.jalsatec.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Each line goes to logcat and is appended to files/log/mylog.txt, the file that
 * the feedback screens zip and send. Once that file passes 1 MB it becomes old_mylog.txt and a new
 * one is started.
 */
public class Logger {
    static final long MAX_LOG_SIZE = 1024 * 1024;

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void a(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void print(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void writeLog(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    static synchronized void write(int priority, String tag, String msg) {
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        try {
            File dir = new File(context.getFilesDir(), "log");
            dir.mkdirs();
            File file = new File(dir, "mylog.txt");
            if (file.length() > MAX_LOG_SIZE) {
                file.renameTo(new File(dir, "old_mylog.txt"));
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(time + " " + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("Logger", "log file write error=" + e);
        }
    }
}
