package com.android.emailcommon;

import android.content.Context;

import java.io.File;

/**
 * Where mail code puts temporary files (message bodies and attachments on their way in or out).
 */
public class TempDirectory {
    private static File tempDirectory = null;

    public static void setTempDirectory(Context context) {
        tempDirectory = context.getCacheDir();
    }

    public static File getTempDirectory() {
        if (tempDirectory == null) {
            throw new RuntimeException(
                    "TempDirectory not set.  If in a unit test, call TempDirectory.setTempDirectory(context) in setUp().");
        }
        return tempDirectory;
    }
}
