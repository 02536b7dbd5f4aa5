package com.android.emailcommon;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * The id this device gives servers (Exchange requires one). It is made once, at random, and kept
 * in the app's files so that it stays the same across starts.
 */
public class Device {
    private static String deviceId = null;

    public static synchronized String getDeviceId(Context context) throws IOException {
        if (deviceId == null) {
            deviceId = getDeviceIdInternal(context);
        }
        return deviceId;
    }

    private static String getDeviceIdInternal(Context context) throws IOException {
        File f = context.getFileStreamPath("deviceName");
        if (f.exists()) {
            if (f.canRead()) {
                BufferedReader rdr = new BufferedReader(new FileReader(f), 128);
                try {
                    String id = rdr.readLine();
                    if (id != null && id.length() > 0) {
                        return id;
                    }
                } finally {
                    rdr.close();
                }
            }
            f.delete();
        }
        // Letters and digits only, at most 32 characters, as Exchange servers expect
        String id = "androidc" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        BufferedWriter w = new BufferedWriter(new FileWriter(f), 128);
        try {
            w.write(id);
        } finally {
            w.close();
        }
        return id;
    }
}
