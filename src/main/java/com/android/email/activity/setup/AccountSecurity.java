/*
 * Opened from one of three intent builders, onCreate either shows a confirm dialog or goes
 * straight to tryAdvanceSecurity. That method walks the steps: when the app is not device
 * administrator and the policy is not met, it asks for administrator rights. Otherwise it
 * activates the policies and asks for a new password if the policy is still unmet; once the policy
 * is met, it calls applySecurity and finishes. onActivityResult re-enters that walk only after
 * administrator rights were granted; any other return calls applySecurity and finishes.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;

/**
 * Brings the device up to an account's security policy: asks for this app's device administrator,
 * then for a password that meets the policy, and releases the account's hold once the device
 * meets it. Opened for a password that expires soon or has expired, it leads to the password screen.
 */
public class AccountSecurity extends Activity {
    private static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String EXTRA_SHOW_DIALOG = "SHOW_DIALOG";
    private static final String EXTRA_PASSWORD_EXPIRING = "EXPIRING";
    private static final String EXTRA_PASSWORD_EXPIRED = "EXPIRED";
    private static final int REQUEST_ENABLE = 1;
    private static final int REQUEST_PASSWORD = 2;

    private AccountBean account;

    public static Intent actionUpdateSecurityIntent(Context context, long accountId, boolean showDialog) {
        Intent intent = new Intent(context, AccountSecurity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_SHOW_DIALOG, showDialog);
        return intent;
    }

    public static Intent createSecurityIntent(Context context, long accountId, boolean showDialog) {
        return actionUpdateSecurityIntent(context, accountId, showDialog);
    }

    /**
     * The password intents always set the show-dialog extra to false and carry one of the two
     * expiry extras.
     */
    public static Intent createPasswordExpirationIntent(Context context, long accountId, boolean expired) {
        Intent intent = actionUpdateSecurityIntent(context, accountId, false);
        intent.putExtra(expired ? EXTRA_PASSWORD_EXPIRED : EXTRA_PASSWORD_EXPIRING, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as -1; when no account is found, the activity ends without showing
        // anything.
        account = AccountDao.getInstance(this).getById(intent.getLongExtra(EXTRA_ACCOUNT_ID, -1));
        if (account == null) {
            finish();
            return;
        }
        boolean expired = intent.getBooleanExtra(EXTRA_PASSWORD_EXPIRED, false);
        // Expiry is checked first: an expired password gets the expired texts and an expiring one
        // the warning texts, and both lead to the password screen.
        if (expired || intent.getBooleanExtra(EXTRA_PASSWORD_EXPIRING, false)) {
            showDialog(expired ? R.string.password_expired_content_title
                    : R.string.password_expire_warning_content_title,
                    expired ? R.string.password_expired_dialog_content_fmt
                            : R.string.password_expire_warning_dialog_content_fmt, true);
        } else if (intent.getBooleanExtra(EXTRA_SHOW_DIALOG, false)) {
            showDialog(R.string.account_security_title, R.string.account_security_dialog_content_fmt, false);
        } else {
            tryAdvanceSecurity();
        }
    }

    /**
     * The message is a format string filled in with the account's display name.
     */
    private void showDialog(int title, int message, final boolean password) {
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(getString(message, account.mDisplayName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (password) {
                            // Finishes at once without waiting for the password screen, so
                            // applySecurity is not called on this path.
                            startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                            finish();
                        } else {
                            tryAdvanceSecurity();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the activity without calling applySecurity.
                        finish();
                    }
                }).show();
    }

    /** The next step the device needs: the administrator, then a password; done, the hold goes. */
    private void tryAdvanceSecurity() {
        SecurityPolicy security = SecurityPolicy.getInstance(this);
        // A device that already meets the policy skips the administrator request even when the app
        // is not an administrator.
        if (!security.isActiveAdmin() && !security.isAllowed(null)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, security.getAdminComponent());
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.account_security_policy_explanation_fmt, account.mDisplayName));
            startActivityForResult(intent, REQUEST_ENABLE);
            return;
        }
        // Runs before the second isAllowed check on every path that gets here.
        security.setActivePolicies();
        if (!security.isAllowed(null)) {
            startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), REQUEST_PASSWORD);
            return;
        }
        SecurityPolicy.applySecurity(this, account.mId, false);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; the administrator state is checked directly instead. A refused
        // request, or a return from the password screen, calls applySecurity and finishes whether
        // or not a password was set.
        if (requestCode == REQUEST_ENABLE && SecurityPolicy.getInstance(this).isActiveAdmin()) {
            tryAdvanceSecurity();
        } else {
            SecurityPolicy.applySecurity(this, account.mId, false);
            finish();
        }
    }
}
