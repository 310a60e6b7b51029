/*
 * Sends log messages at five levels to logcat, to an append-only text file, or to both, through a
 * static facade over one shared instance. init must run first: it fixes the two output switches
 * and the log file path in static fields, and every static level call throws
 * IllegalArgumentException until it has. Each level method prefixes the caller's thread and source
 * location, found by walking the stack, before writing to logcat and, with a timestamp, to the
 * file. getLogStr reads the file back and empties it, and writeWebConsoleLog appends raw lines to
 * the same file.
 */
package com.raldanor.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.raldanor.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Replaced on every init call; while it is null the static facade methods refuse to log.
     */
    private static Logger instance;

    private static String TAG = "PUDDING_Logger";

    /**
     * Storage root chosen by init; it is assigned only when file writing is enabled.
     */
    private static String ROOT = "";

    private static String FILE_NAME = "";

    /**
     * Full path used by every file operation. It stays an empty string until an init enables file
     * writing, and a later init that disables writing leaves the earlier path in place.
     */
    private static String logFile = "";

    /**
     * True only when file output was requested and the chosen storage is available; each level
     * method checks it before writing to the file.
     */
    private static boolean IS_SDCARD_WRITE = false;

    private static boolean IS_LOGCAT_WRITE = false;

    private Logger() {
    }

    /**
     * Initializes the logger and resolves the log file location.
     *
     * @param context     used for the package name and the app-specific storage directory
     * @param isWriteFile whether logs are written to a file
     * @param isLogcat    whether logs are written to logcat
     * @return the new logger
     */
    public static Logger init(Context context, boolean isWriteFile, boolean isLogcat) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "Context can't be null!!!");
        }
        // The date is taken once here, so all entries go into the folder for the day init ran,
        // even after midnight, until init is called again.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        IS_LOGCAT_WRITE = isLogcat;
        boolean legacyStorage = false;
        // If isExternalStorageLegacy throws, the exception is swallowed and legacyStorage stays
        // false, so on Q and later the app-specific branch is taken.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                legacyStorage = Environment.isExternalStorageLegacy();
            }
        } catch (Exception e) {
        }
        //android q 没有legacy存储模式则无法使用外部存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !legacyStorage) {
            // Unlike the other branch, the mount state is not checked here, only that the app's
            // documents folder is available, and the path omits the package name.
            IS_SDCARD_WRITE = isWriteFile && context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null;
            // FILE_NAME is relative: LOG_FOLDER_PATH, then a folder named in yyyy-MM-dd form, then
            // Log.txt.
            FILE_NAME =
                    Constants.LOG_FOLDER_PATH
                            + File.separator
                            + currentDate
                            + File.separator
                            + "Log.txt";
        } else {
            // This branch covers devices before Q, and Q or later with legacy storage. It requires
            // the external storage state to be MEDIA_MOUNTED, and the path gets a per-package
            // folder between LOG_FOLDER_PATH and the date folder.
            IS_SDCARD_WRITE = isExternalStorageWritable() && isWriteFile;
            FILE_NAME =
                    Constants.LOG_FOLDER_PATH
                            + File.separator
                            + context.getPackageName()
                            + File.separator
                            + currentDate
                            + File.separator
                            + "Log.txt";
        }
        // When file writing is off, ROOT and logFile are not touched, so they keep any values from
        // an earlier init.
        if (IS_SDCARD_WRITE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !legacyStorage) {
                ROOT = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator;
                logFile = ROOT + File.separator + FILE_NAME;
            } else {
                // Writing under the shared external storage root depends on the app holding the
                // external storage write permission.
                ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
                logFile = ROOT + File.separator + FILE_NAME;
            }
        }
        // All logging state is static, so a Logger obtained from an earlier init still writes with
        // the settings of the latest one.
        instance = new Logger();
        return instance;
    }

    /**
     * Add debug level log;
     *
     * @param ex Exception
     */
    public static void d(Exception ex) {
        if (instance != null) {
            // A null exception is logged as the text "null" instead of failing.
            instance.debug(ex != null ? ex.toString() : "null");
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add debug level log;
     *
     * @param msg Message
     */
    public static void d(String msg) {
        if (instance != null) {
            instance.debug(msg);
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add error level log;
     *
     * @param ex Exception
     */
    public static void e(Exception ex) {
        if (instance != null) {
            // The exception object itself is passed on so error(Exception) can list its stack
            // frames.
            instance.error(ex);
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add error level log;
     *
     * @param msg Message
     */
    public static void e(String msg) {
        if (instance != null) {
            instance.error(msg);
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add info level log;
     *
     * @param ex Exception
     */
    public static void i(Exception ex) {
        if (instance != null) {
            instance.info(ex != null ? ex.toString() : "null");
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add info level log;
     *
     * @param msg Message
     */
    public static void i(String msg) {
        if (instance != null) {
            instance.info(msg);
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Check if external storage is writable
     *
     * @return True or false
     */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Add verbose level log;
     *
     * @param ex Exception
     */
    public static void v(Exception ex) {
        if (instance != null) {
            instance.verbose(ex != null ? ex.toString() : "null");
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add verbose level log;
     *
     * @param msg Message
     */
    public static void v(String msg) {
        if (instance != null) {
            instance.verbose(msg);
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add warn level log;
     *
     * @param ex Exception
     */
    public static void w(Exception ex) {
        if (instance != null) {
            instance.warn(ex != null ? ex.toString() : "null");
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * Add warn level log;
     *
     * @param msg Message
     */
    public static void w(String msg) {
        if (instance != null) {
            instance.warn(msg);
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    /**
     * 写运行用的log
     *
     * @param content line appended to the log file
     */
    public static void writeWebConsoleLog(String content) {
        // Appends content and a newline with no timestamp or caller prefix. It does not check
        // IS_SDCARD_WRITE and does not create missing folders, so if the folder is absent
        // createNewFile throws, and the IOException is only printed.
        try {
            File file = new File(logFile);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The writer opens in append mode so earlier entries are kept, and the finally block
            // closes it even when the write fails.
            FileWriter writer = new FileWriter(file, true);
            try {
                content = content + "\n";// write line break
                writer.write(content);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting and recreating the file leaves an empty file at the same path; a failure to create
     * it is printed and ignored.
     */
    private static void resetLogFile() {
        File file = new File(logFile);
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole log file and then empties it.
     */
    public static String getLogStr() {
        StringBuilder stringBuilder = new StringBuilder();
        File file = new File(logFile);
        BufferedReader reader = null;
        try {
            // readLine drops each line terminator, including the \r\n used by error(Exception),
            // and a '\n' is appended in its place, so the returned text uses only \n.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                stringBuilder.append(tempString);
                stringBuilder.append('\n');
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            // The reset runs in finally, so the file is emptied even when opening or reading
            // fails, and any unread content is lost; a missing file gives "" and an empty file is
            // created where possible.
            resetLogFile();
        }
        return stringBuilder.toString();
    }

    /**
     * Applies the same initialization check as the static facade.
     */
    public static Logger getLogger() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalArgumentException(
                    "The logger is not initialized and cannot be used!!!");
        }
    }

    private String createMessage(String msg) {
        String functionName = getFunctionName();
        // With a caller found the result reads, for example, "[main(2): Foo.java:42] - started";
        // otherwise it is msg unchanged.
        String message = functionName == null ? msg : (functionName + " - " + msg);
        return message;
    }

    private void debug(String msg) {
        String message = createMessage(msg);
        // Logcat
        if (IS_LOGCAT_WRITE) {
            // Empty messages are skipped only for logcat; the file write below has no such check.
            if (!TextUtils.isEmpty(message)) {
                Log.d(TAG, message);
            }
        }
        // File
        if (IS_SDCARD_WRITE) {
            // Unlike the other levels, the file line here gets msg without the caller prefix that
            // logcat receives.
            instance.writeLog(msg);
        }
    }

    private void error(Exception ex) {
        // Builds a header line with the caller prefix and the exception's toString, then one line
        // per stack frame.
        StringBuffer sb = new StringBuffer();
        String functionName = getFunctionName();
        StackTraceElement[] st = ex.getStackTrace();
        if (functionName != null) {
            sb.append(functionName + " - " + ex + "\r\n");
        } else {
            sb.append(ex + "\r\n");
        }
        if (st != null && st.length > 0) {
            for (StackTraceElement stackTraceElement : st) {
                if (stackTraceElement != null) {
                    // Each frame contributes only its file name and line number, for example "[
                    // Foo.java:12 ]", not the class or method name.
                    sb.append("[ " +
                            stackTraceElement.getFileName() +
                            ":" + stackTraceElement.getLineNumber() +
                            " ]\r\n");
                }
            }
        }
        // Logcat
        if (IS_LOGCAT_WRITE) {
            if (!TextUtils.isEmpty(sb.toString())) {
                Log.e(TAG, sb.toString());
            }
        }
        // File
        if (IS_SDCARD_WRITE) {
            instance.writeLog(sb.toString());
        }
    }

    private void error(String msg) {
        String message = createMessage(msg);
        // Logcat
        if (IS_LOGCAT_WRITE) {
            if (!TextUtils.isEmpty(message)) {
                Log.e(TAG, message);
            }
        }
        // File
        if (IS_SDCARD_WRITE) {
            instance.writeLog(message);
        }
    }

    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            // Skipping every Logger frame removes both the private level method and the static
            // facade method, leaving the application frame that called the facade.
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return "[" +
                    Thread.currentThread().getName() +
                    "(" + Thread.currentThread().getId() +
                    "): " + st.getFileName() +
                    ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    private void info(String msg) {
        String message = createMessage(msg);
        // Logcat
        if (IS_LOGCAT_WRITE) {
            if (!TextUtils.isEmpty(message)) {
                Log.i(TAG, message);
            }
        }
        // File
        if (IS_SDCARD_WRITE) {
            instance.writeLog(message);
        }
    }

    private void verbose(String msg) {
        String message = createMessage(msg);
        // Logcat
        if (IS_LOGCAT_WRITE) {
            if (!TextUtils.isEmpty(message)) {
                Log.v(TAG, message);
            }
        }
        // File
        if (IS_SDCARD_WRITE) {
            instance.writeLog(message);
        }
    }

    private void warn(String msg) {
        String message = createMessage(msg);
        // Logcat
        if (IS_LOGCAT_WRITE) {
            if (!TextUtils.isEmpty(message)) {
                Log.w(TAG, message);
            }
        }
        // File
        if (IS_SDCARD_WRITE) {
            instance.writeLog(message);
        }
    }

    /**
     * Each entry is a yyyy-MM-dd HH:mm:ss timestamp, four spaces, the content and a newline. On
     * the first write to a new path the missing folders and file are created. An IOException is
     * printed and swallowed, so a file failure does not reach the caller.
     */
    private void writeLog(String content) {
        try {
            File file = new File(logFile);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date());
            content = date + "    " + content + "\n";
            // If file not exist then create it
            if (!file.exists()) {
                // mkdirs creates the whole chain down to the date folder, which does not exist yet
                // on a new day or on first use.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            // Write data
            FileOutputStream stream = new FileOutputStream(file, true);
            try {
                // getBytes uses the platform default charset, which on Android is UTF-8 and so
                // matches the UTF-8 reader in getLogStr.
                stream.write(content.getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
