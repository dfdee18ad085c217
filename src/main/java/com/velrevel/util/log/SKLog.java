package com.velrevel.util.log;

import android.content.Context;
import android.util.Log;

import com.velrevel.util.SKSharePerfance;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's logger. Messages at or above the configured level (android.util.Log priorities) go
 * to Logcat and, when file logging is on, to one file per day in the log directory.
 */
public class SKLog {

    private static final String TAG = "SKLog";

    private static int level = Log.DEBUG;
    private static boolean writeFile = false;
    private static String logDir;

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(Throwable t) {
        log(Log.INFO, TAG, stackText(t));
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, TAG, stackText(t));
    }

    /**
     * Logs any object; an array (such as a StackTraceElement[]) is logged one element a line.
     */
    public static void e(Object obj) {
        String msg;
        if (obj instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Object[]) obj) {
                sb.append(o).append('\n');
            }
            msg = sb.toString();
        } else {
            msg = String.valueOf(obj);
        }
        log(Log.ERROR, TAG, msg);
    }

    /**
     * @param toFile   also write the log to files in logDir
     * @param logLevel lowest priority logged (Log.DEBUG = 3 ...)
     * @param dir      directory of the log files
     * @param keepDays log files older than this are deleted
     */
    public static void configure(boolean toFile, int logLevel, String dir, int keepDays) {
        level = logLevel;
        writeFile = toFile;
        logDir = dir;
        if (!toFile || dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files != null) {
            long limit = System.currentTimeMillis() - keepDays * 24L * 3600 * 1000;
            for (File f : files) {
                if (f.isFile() && f.lastModified() < limit) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Keeps the text of an uncaught exception under the preference "errorLog" (read by
     * DataReportManager.reportCrashEvent), then hands the exception on to the handler that was
     * installed before.
     */
    public static void processGlobalException(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            // Installed again (a new Application): keep one link to the original handler.
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                String text = stackText(ex);
                log(Log.ERROR, TAG, "crash in " + thread.getName() + ": " + text);
                SKSharePerfance.getInstance().putString("errorLog", text);
            } catch (Throwable ignored) {
                // The crash must still reach the previous handler.
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    // The full stack trace: first line "Class: message", then "\n\tat ..." lines.
    private static String stackText(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static void log(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        if (msg == null) {
            msg = "null";
        }
        Log.println(priority, tag == null ? TAG : tag, msg);
        if (writeFile && logDir != null) {
            writeToFile(priority, tag, msg);
        }
    }

    private static synchronized void writeToFile(int priority, String tag, String msg) {
        Date now = new Date();
        File dir = new File(logDir);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(now) + " " + priority + " "
                    + tag + ": " + msg + "\n");
        } catch (Exception e) {
            // Storage not writable: Logcat still has the message.
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
