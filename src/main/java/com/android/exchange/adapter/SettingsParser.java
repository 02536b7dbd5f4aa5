/*
 * Reads an Exchange Settings response from a stream and reports whether a top-level status element
 * carried the value 1. parse walks the outermost level, logging each status through the sync
 * service and passing device information blocks to parseDeviceInformation. That method in turn
 * passes set blocks to parseSetBlock, and any tag not handled at a level is skipped with skipTag.
 */
package com.android.exchange.adapter;

import com.android.exchange.EasSyncService;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for the Settings response
 */
public class SettingsParser extends Parser {
    private final EasSyncService mService;

    public SettingsParser(final InputStream in, final EasSyncService service) {
        super(in);
        mService = service;
    }

    @Override
    public boolean parse() throws IOException {
        boolean res = false;
        // If the first tag is not the settings root, an IOException with no message is thrown
        // instead of returning false.
        if (nextTag(0) == Tags.SETTINGS_SETTINGS) {
            while (nextTag(0) != END) {
                // Status tag
                if (tag == 1158) {
                    int status = getValueInt();
                    mService.userLog("Settings status = ", status);
                    // Each top-level status overwrites res, so the last one read decides the
                    // result: statuses 1 then 2 give false, and a response with no status gives
                    // false.
                    res = status == 1;
                } else if (tag == Tags.SETTINGS_DEVICE_INFORMATION) {
                    parseDeviceInformation();
                } else {
                    skipTag();
                }
            }
        } else {
            throw new IOException();
        }
        return res;
    }

    public void parseDeviceInformation() {
        while (nextTag(Tags.SETTINGS_DEVICE_INFORMATION) != END) {
            // Set block
            if (tag == Tags.SETTINGS_SET) {
                parseSetBlock();
            } else {
                skipTag();
            }
        }
    }

    public void parseSetBlock() {
        // Set status values are only logged and never change the result of parse.
        while (nextTag(Tags.SETTINGS_SET) != END) {
            // Status tag
            if (tag == 1158) {
                mService.userLog("Set status = ", getValueInt());
            } else {
                skipTag();
            }
        }
    }
}
