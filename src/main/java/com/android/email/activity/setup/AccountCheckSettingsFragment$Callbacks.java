package com.android.email.activity.setup;

/** What the settings check reports to the screen that started it. */
public interface AccountCheckSettingsFragment$Callbacks {
    /** 0: the check passed; 4: the servers are unknown, the user picks the account type. */
    default void onCheckSettingsResult(int result) {
    }

    /** Called with 0 when the servers answered: the checked settings are kept. */
    void runServerCheck(int result);
}
