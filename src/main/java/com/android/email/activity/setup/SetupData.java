/*
 * Holds the state of the account setup flow in static fields, so every screen in the process reads
 * and writes the same mode, account, address, password and two flags. resetAndSetMode starts a
 * flow by clearing all of it. saveToBundle and loadFromBundle copy every field into and out of a
 * Bundle under keys prefixed with "SetupData.", so the flow can be restored when the process is
 * recreated.
 */
package com.android.email.activity.setup;

import android.os.Bundle;

import com.android.emailcommon.provider.AccountBean;

/**
 * The state of the account setup flow, shared by its screens for the whole process: the flow
 * mode, the account being set up, and what the basics screen entered.
 */
public class SetupData {
    private static int mode;
    private static AccountBean account;
    private static String emailAddress;
    /** The password typed on the basics screen, put back in its field when that screen returns. */
    private static String password;
    private static boolean syncRequired;
    private static boolean allowEdit;

    /**
     * Clears everything except the new mode, so nothing from an earlier flow carries into this
     * one.
     */
    public static void resetAndSetMode(int newMode) {
        mode = newMode;
        account = null;
        emailAddress = null;
        password = null;
        syncRequired = false;
        allowEdit = false;
    }

    public static int getSetupMode() {
        return mode;
    }

    public static void setSetupMode(int newMode) {
        mode = newMode;
    }

    public static AccountBean getAccount() {
        return account;
    }

    public static void setAccount(AccountBean newAccount) {
        account = newAccount;
    }

    /**
     * Unlike resetAndSetMode, this leaves the address, password and flags as they were.
     */
    public static void setModeAndAccount(int newMode, AccountBean newAccount) {
        mode = newMode;
        account = newAccount;
    }

    public static String getEmailAddress() {
        return emailAddress;
    }

    public static void setEmailAddress(String address) {
        emailAddress = address;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String newPassword) {
        password = newPassword;
    }

    public static void setSyncRequired(boolean required) {
        syncRequired = required;
    }

    public static void setAllowEdit(boolean allow) {
        allowEdit = allow;
    }

    public static void saveToBundle(Bundle out) {
        out.putInt("SetupData.mode", mode);
        out.putParcelable("SetupData.account", account);
        out.putString("SetupData.emailAddress", emailAddress);
        out.putString("SetupData.password", password);
        out.putBoolean("SetupData.syncRequired", syncRequired);
        out.putBoolean("SetupData.allowEdit", allowEdit);
    }

    /**
     * A key that is absent from the bundle yields the Bundle default: mode 0, a null account and
     * null strings, and false for both flags.
     */
    public static void loadFromBundle(Bundle in) {
        mode = in.getInt("SetupData.mode");
        account = in.getParcelable("SetupData.account");
        emailAddress = in.getString("SetupData.emailAddress");
        password = in.getString("SetupData.password");
        syncRequired = in.getBoolean("SetupData.syncRequired");
        allowEdit = in.getBoolean("SetupData.allowEdit");
    }
}
