package com.android.exchange.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the EAS log (Eas.FILE_LOG) to emaillog.txt in the process's temporary directory, which
 * Android sets to the application's cache directory.
 */
public class FileLogger {
    public static final File LOG_FILE =
            new File(System.getProperty("java.io.tmpdir"), "emaillog.txt");

    public static synchronized void log(String tag, String msg) {
        try (PrintWriter out = new PrintWriter(new FileWriter(LOG_FILE, true))) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + tag + ": " + msg);
        } catch (IOException e) {
            // The file log is best effort; logcat has the same lines.
        }
    }

    public static void log(Exception e) {
        log("Exception", String.valueOf(e));
    }
}
