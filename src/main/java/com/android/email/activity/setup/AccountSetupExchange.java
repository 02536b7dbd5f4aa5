/*
 * Hosts AccountSetupExchangeFragment for manual Exchange server settings, with the Next button
 * owned by the activity. startExchangeSetup puts the mode and account into the shared SetupData
 * before launch, because the intent carries neither. The fragment reports through the Callback
 * methods: onSettingsChecked switches Next on or off, and onServerCheckResult closes the screen
 * for check type 2. A click on Next hands control to the fragment's onNext. SetupData is written
 * to and read from the instance-state bundle, so it survives the activity being recreated.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;

/**
 * Manual server setup screen for an Exchange account.
 */
public class AccountSetupExchange extends AccountSetupActivity implements View.OnClickListener,
        AccountServerBaseFragment.Callback {

    /**
     * Declared in the layout, so it exists once setContentView returns. It is looked up by the id
     * request_focus.
     */
    AccountSetupExchangeFragment fragment;
    /**
     * Mirrors the fragment's last report. Nothing in this class reads it.
     */
    boolean nextEnabled;


    private Button nextButton;

    /**
     * Stores the setup mode and account in SetupData, then launches this activity.
     *
     * @param parentActivity the caller
     * @param mode the setup mode
     * @param account the account of interest
     */
    public static void startExchangeSetup(Activity parentActivity, int mode, AccountBean account) {
        // Set the mode and then start
        SetupData.setSetupMode(mode);
        SetupData.setAccount(account);
        Intent i = new Intent(parentActivity, AccountSetupExchange.class);
        parentActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onCreate");
        }

        super.onCreate(savedInstanceState);
        ActivityHelper.setSecureFlag(this);
        setContentView(R.layout.account_manual_setup_exchange);
        fragment = (AccountSetupExchangeFragment) getFragmentManager().findFragmentById(R.id.request_focus);
        // The callback must be set before the fragment can report, or onSettingsChecked never
        // reaches the button.
        fragment.setCallback(this);

        nextButton = UiUtilities.findViewOrThrow(this, R.id.email_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_next:
                fragment.onNext();
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving SetupData along with the activity state lets onRestoreInstanceState bring it back
        // after recreation.
        SetupData.saveToBundle(outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SetupData.loadFromBundle(savedInstanceState);
    }

    @Override
    public void onSettingsChecked(boolean enableNextButton) {
        // Each report overwrites the previous one. For example, a report of false after true
        // disables Next again.
        nextEnabled = enableNextButton;
        nextButton.setEnabled(enableNextButton);
    }

    @Override
    public void onServerCheckResult(int checkType, int setupMode) {
        // Only checkType 2 closes this screen; other values are ignored.
        switch (checkType) {
            case 2:
                finish();
                break;
        }
    }

}
