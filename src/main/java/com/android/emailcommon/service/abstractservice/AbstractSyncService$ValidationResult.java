/*
 * Holds a validation outcome: a valid flag, a code, a message and an optional exception. OK is one
 * instance shared by every holder, so changing its fields changes it for all of them.
 */
package com.android.emailcommon.service.abstractservice;

public class AbstractSyncService$ValidationResult {
    static final AbstractSyncService$ValidationResult OK = new AbstractSyncService$ValidationResult(true, 0, null);
    boolean valid;
    int code = 0;
    String message = null;
    Exception exception = null;
    
    AbstractSyncService$ValidationResult(boolean valid, int code, String message) {
        super();
        this.valid = valid;
        this.code = code;
        this.message = message;
    }
}
