/*
 * Account settings screen that reloads one stored account on every resume and binds its fields to
 * setting rows, writing each change straight back to the account table one column at a time.
 * onCreateView only finds the row views. populateSettings runs from onResume after the account is
 * fetched; it fills the values and attaches the listeners, so it depends on that load. The rows
 * shown depend on the receive protocol. EAS accounts get contact and calendar sync, a sync window
 * and folder choice. IMAP accounts with idle support get folder choice only. Accounts that are
 * neither EAS nor IMAP get the delete policy switch. Deleting the account is handed to a callback
 * the host sets.
 */
package com.android.email.activity.setting;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.SyncStateContract;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.InfomationDialog;
import com.android.email.activity.setup.AccountSetupExchange;
import com.android.email.activity.setup.AccountSetupExchangeFragment;
import com.android.email.activity.setup.AccountSetupPopImapActivity;
import com.android.email.activity.setup.AccountSetupPopImapFragment;
import com.android.email.activity.setup.SetupData;
import com.android.email.mail.Store;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.exchange.adapter.CalendarSyncAdapter;
import com.android.mail.utils.LogUtils;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class AccountSettingFragment extends Fragment {
    /**
     * Key under which the account id is stored in the fragment arguments.
     */
    private static String accountIdKey = "AccountSettingFragment.AccountID";
    /**
     * This field is shared by every instance: the latest newInstance call or resume sets it from
     * the arguments.
     */
    static long accountId;

    /**
     * The host activity, captured in onCreate and used for the DAOs, provider calls and sync
     * service starts.
     */
    Context context;
    /**
     * Loaded fresh in onResume. Each listener changes this bean and then writes only the changed
     * column.
     */
    AccountBean account;
    AccountDao accountDao;
    MailboxDao mailboxDao;
    private ActionBarController actionBarController;

    EditActionItem signatureItem;
    EditItem displayNameItem;
    EditItem senderNameItem;
    SwitchItem defaultAccountItem;
    private ActionItem serverSettingsItem;

    private View syncOptionsView;
    SwitchItem contactSyncItem;
    SwitchItem calendarSyncItem;

    SwitchItem deletePolicyItem;
    private View deletePolicyContainer;

    ListItem syncWindowItem;
    private View syncWindowContainer;
    private ActionItem syncFolderItem;
    private Button deleteButton;
    private View syncFolderContainer;

    /**
     * Puts the id into the arguments; onResume reads it back from there.
     */
    public static AccountSettingFragment newInstance(long accountId) {
        AccountSettingFragment accountSettingsFragment = new AccountSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(accountIdKey, accountId);
        accountSettingsFragment.setArguments(bundle);
        AccountSettingFragment.accountId = accountId;
        return accountSettingsFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAOs are fetched here, so they are ready before onResume loads the account.
        context = getActivity();
        accountDao = AccountDao.getInstance(context);
        mailboxDao = MailboxDao.getInstance(context);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View root = inflater.inflate(R.layout.account_setting_fragment, null);
        // Returns false, so it never consumes a touch and the view's own touch handling still
        // runs.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return false;
            }
        });

        signatureItem = UiUtilities
                .findViewOrThrow(root, R.id.setting_signature);
        displayNameItem = UiUtilities.findViewOrThrow(root,
                R.id.setting_display_name);
        senderNameItem = UiUtilities.findViewOrThrow(root,
                R.id.setting_sender_name);
        defaultAccountItem = UiUtilities.findViewOrThrow(
                root, R.id.setting_default_account);
        serverSettingsItem = UiUtilities.findViewOrThrow(
                root, R.id.setting_server_settings);
        syncOptionsView = UiUtilities.findViewOrThrow(root, R.id.setting_sync_options);
        contactSyncItem = UiUtilities.findViewOrThrow(root,
                R.id.setting_sync_contact);
        calendarSyncItem = UiUtilities.findViewOrThrow(
                root, R.id.setting_sync_calendar);
        syncWindowItem = UiUtilities.findViewOrThrow(root,
                R.id.setting_sync_window);
        syncWindowContainer = UiUtilities.findViewOrThrow(root,
                R.id.setting_sync_window_container);
        syncFolderItem = UiUtilities.findViewOrThrow(root,
                R.id.setting_sync_folder);
        deleteButton = UiUtilities.findViewOrThrow(root,
                R.id.setting_delete);
        deleteButton.setBackgroundResource(R.drawable.settings_button_background);
        syncFolderContainer = UiUtilities.findViewOrThrow(root,
                R.id.setting_sync_folder_container);
        deletePolicyContainer = UiUtilities.findViewOrThrow(root,
                R.id.setting_delete_policy_container);
        deletePolicyItem = UiUtilities.findViewOrThrow(root,
                R.id.setting_delete_policy);

        return root;
    }

    /**
     * Turns the stored HTML signature into plain text, with its tags dropped. A null signature
     * stays null.
     */
    final String getSignatureText() {
        String signature = MessageCompose.getSignature(context, account);
        return signature != null ? Html.fromHtml(signature).toString() : signature;
    }

    private void populateSettings() {
        String signature = getSignatureText();
        // With no signature, the row keeps whatever text its layout gives it.
        if (signature != null) {
            signatureItem.setText(signature);
        }
        signatureItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                String signatureText = signatureItem.getText();
                // A cleared field is saved as a single space, so the column never holds the HTML
                // of an empty string.
                signatureText = TextUtils.isEmpty(signatureText) ? " " : signatureText;

                LogUtils.logEvent(context, "set_signature");

                SpannableString spannable = new SpannableString(signatureText);
                // The signature is stored as HTML, the same form getSignatureText reads back
                // through Html.fromHtml.
                account.mSignature = Html.toHtml(spannable);
                accountDao.updateColumn(account.mId, "signature", account.mSignature);
            }
        });

        // A null display name shows as "". The value is trimmed both when shown and when saved.
        String displayName = account.mDisplayName;
        if (displayName == null) {
            displayName = "";
        }
        displayNameItem.setValue(displayName.trim());
        displayNameItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                account.mDisplayName = displayNameItem.getValue().trim();
                accountDao.updateColumn(account.mId, "displayName", account.mDisplayName);
            }
        });

        senderNameItem.setValue(account.mSenderName);
        senderNameItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                account.mSenderName = senderNameItem.getValue();
                accountDao.updateColumn(account.mId, "senderName",
                        account.mSenderName);
                // After the sender name changes, the signature row is refreshed from getSignature
                // on the updated bean.
                String signature = getSignatureText();
                if (signature != null && signatureItem != null) {
                    signatureItem.setText(signature);
                }
            }
        });

        defaultAccountItem.setValue(account.mIsDefault);
        defaultAccountItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                // The bean is updated first. A new default first clears the flag of the others,
                // then the isDefault column of this row is written.
                account.setDefaultAccount(defaultAccountItem.getValue());
                if (account.mIsDefault) accountDao.updateColumnAll("isDefault", false);
                accountDao.updateColumn(account.mId, "isDefault",
                        defaultAccountItem.getValue());
            }
        });

        // Chooses a setup fragment from the store's setup class and puts mode 1 and the account
        // into SetupData first. If the store or the class is null, nothing opens.
        serverSettingsItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                try {
                    Store store = Store.getStore(account, getActivity().getApplication());
                    if (store != null) {
                        Class settings = store.getSetupClass();
                        if (settings != null) {
                            SetupData.setModeAndAccount(1, account);
                            Fragment newFragment;
                            if (settings.equals(AccountSetupPopImapActivity.class)) {
                                newFragment = new AccountSetupPopImapFragment();
                                newFragment.setArguments(AccountSetupPopImapFragment.createArguments());
                            } else if (settings.equals(AccountSetupExchange.class)) {
                                newFragment = new AccountSetupExchangeFragment();
                                newFragment
                                        .setArguments(AccountSetupExchangeFragment.createArguments());
                            } else {
                                // Jumps to the catch below, so an unknown setup class is only
                                // logged and no screen opens.
                                throw new Exception("unknow setting type");
                            }
                            SettingActivity.showFragment(newFragment, "AccountServerBaseFragment");
                        }
                    }
                } catch (Exception e) {
                    Log.d("Email", "Error while trying to invoke store settings.", e);
                }
            }
        });

        HostAuthBean hostAuthRecv = account.mHostAuthRecv;
        // A null receive host is treated as non-EAS, so the sync options block is hidden.
        if (hostAuthRecv != null && hostAuthRecv.isEas()) {
            boolean contactSync = account.contactAutoSync;
            boolean calendarSync = account.calendarAutoSync;

            contactSyncItem.setValue(contactSync);
            contactSyncItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
                @Override
                public void onSettingChanged() {
                    LogUtils.logEvent(getActivity(), "setting_sync_contact");
                    boolean isContactSync = contactSyncItem.getValue();
                    account.contactAutoSync = isContactSync;
                    accountDao.updateColumn(account.mId, "contactAutoSync", isContactSync);
                    // The bean and the column are saved before the provider reset. The sync
                    // service is started only when sync is turned on.
                    onContactSyncChanged(isContactSync);
                    if (isContactSync) {
                        Email.startSyncService(context);
                    }
                }
            });
            calendarSyncItem.setValue(calendarSync);
            calendarSyncItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
                @Override
                public void onSettingChanged() {
                    LogUtils.logEvent(getActivity(), "setting_sync_calendar");
                    boolean isCalendarSync = calendarSyncItem.getValue();
                    account.calendarAutoSync = isCalendarSync;
                    accountDao.updateColumn(account.mId, "calendarAutoSync", isCalendarSync);
                    onCalendarSyncChanged(isCalendarSync);
                    if (isCalendarSync) {
                        Email.startSyncService(context);
                    }
                }
            });

        } else {
            syncOptionsView.setVisibility(View.GONE);
        }

        if (hostAuthRecv != null && hostAuthRecv.isEas()) {
            syncWindowItem.setValue(getSyncWindowLabel(account));
            syncWindowItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
                @Override
                public void onSettingChanged() {
                    LogUtils.logEvent(getActivity(), "setting_sync_window");
                    // The row value is a decimal string, the same form getSyncWindowLabel writes;
                    // for example, a lookback of 3 shows as "3" and parses back to 3.
                    account.mSyncLookback = Integer.parseInt(syncWindowItem.getValue());
                    accountDao.updateColumn(account.mId, "syncLookback", 
                            account.mSyncLookback);

                    // This account's mailboxes whose lookback is 0 keep it, and its other mailbox
                    // rows take the new account value.
                    UpdateBuilder statement = mailboxDao.updateBuilder();
                    try {
                        statement.updateColumnValue("syncLookback", account.mSyncLookback);
                        statement.where().ne("syncLookback", 0).and().eq("accountKey", account.mId);
                        statement.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    Email.startSyncService(context);
                }
            });
            // An EAS account with no display mailboxes gets a disabled folder row, while in the
            // IMAP branch the row's container is hidden.
            List<MailboxBean> displayMailboxes = mailboxDao.getDisplayMailboxes(account.mId);

            if (displayMailboxes == null || displayMailboxes.size() == 0) {
                syncFolderItem.setEnabled(false);
            } else {
                syncFolderItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
                    @Override
                    public void onSettingChanged() {
                        // Takes the sync window from the row, not the bean, and the account id
                        // from the shared static field.
                        int newLookback = Integer.parseInt(syncWindowItem.getValue());

                        syncFolderFragment = SyncFolderFragment.newInstance(
                                accountId, newLookback);
                        SettingActivity.showFragment(syncFolderFragment);
                    }
                });

            }
        } else if (account.isImapAccount() && account.supportImapIdle()) {
            syncWindowItem.setEnabled(false);
            syncWindowItem.setVisibility(View.GONE);
            syncWindowContainer.setVisibility(View.GONE);
            syncFolderItem.setLayoutBackgroundRes(R.drawable.settings_container_bg_all);

            List<MailboxBean> displayMailboxes = mailboxDao.getDisplayMailboxes(account.mId);
            if (displayMailboxes == null || displayMailboxes.size() == 0) {
                syncFolderContainer.setVisibility(View.GONE);
            } else {
                syncFolderItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
                    @Override
                    public void onSettingChanged() {
                        syncFolderFragment = SyncFolderFragment.newInstance(
                                accountId);
                        SettingActivity.showFragment(syncFolderFragment);
                    }
                });
            }
        } else {
            // Any other account type gets no folder choice.
            syncFolderContainer.setVisibility(View.GONE);
        }

        // The delete policy option is hidden for EAS and IMAP accounts
        if (hostAuthRecv != null && (hostAuthRecv.isEas() || hostAuthRecv.isImap())) {
            deletePolicyItem.setVisibility(View.GONE);
            deletePolicyContainer.setVisibility(View.GONE);
        } else {
            // 对POP的处理
            deletePolicyItem.setValue(account.getDeletePolicy() == AccountBean.DELETE_POLICY_ON_DELETE);
            deletePolicyItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
                @Override
                public void onSettingChanged() {
                    // Switch on gives DELETE_POLICY_ON_DELETE and switch off gives
                    // DELETE_POLICY_NEVER. The result is saved by writing account.mFlags to the
                    // flags column after setDeletePolicy.
                    int newDeletePolicy = deletePolicyItem.getValue() ? AccountBean.DELETE_POLICY_ON_DELETE
                            : AccountBean.DELETE_POLICY_NEVER;
                    account.setDeletePolicy(newDeletePolicy);
                    accountDao.updateColumn(account.mId, "flags", account.mFlags);
                }
            });
        }

        // On confirm, the host callback runs first and then the back stack pops.
        // deleteAccountCallback is used without a null check, so the host must set it before the
        // user can confirm.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogBase.DialogCallback callback = new DialogBase.DialogCallback() {

                    @Override
                    public void onPositive() {
                        deleteAccountCallback.onAccountDeleted();
                        SettingActivity.popBackStack();
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onNeutral() {
                    }
                };
                // The confirmation text is built from the current display name.
                String message = getActivity().getString(R.string.account_delete_dlg_message_fmt,
                        account.mDisplayName);
                InfomationDialog.newInstance(getActivity(), null, callback, message, true, true)
                        .show();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // The controller is kept only when the host implements the action bar interface; without
        // it, onResume sets no title.
        if ((activity != null) && (activity instanceof MessageListFragment.ActionBarActionAccessInterface)) {
            this.actionBarController = ((MessageListFragment.ActionBarActionAccessInterface) activity)
                    .getActionBarController();
        }
    }

    @Override
    public void onStart() {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onResume");
        super.onResume();
        // Reloaded on every resume so the screen matches the stored row. Both the title and
        // populateSettings read it. The id comes from the arguments, which outlive the process.
        accountId = getArguments().getLong(accountIdKey);
        // The title and populateSettings read fields of this bean without a null check, so the id
        // must name an existing account row.
        account = accountDao.getById(accountId);
        if (this.actionBarController != null) {
            actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_SETTING_NOFEEDBACK);
            actionBarController.setTitle(account.mDisplayName);
        }
        // Runs on every resume, so the values are filled in again and a new set of listeners
        // replaces the old ones.
        populateSettings();
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG && Email.DEBUG) Log.d("Email", "AccountSettingsFragment onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the account lookback as a decimal string, for example 5 becomes "5".
     */
    private String getSyncWindowLabel(AccountBean account) {
        return String.valueOf(account.mSyncLookback);
    }

    /**
     * Set by the host through setDeleteAccountCallback and called when deletion is confirmed.
     */
    AccountSettingFragment$OnDeleteAccountCallback deleteAccountCallback;
    /**
     * Holds the folder fragment most recently opened from the sync folder row.
     */
    SyncFolderFragment syncFolderFragment;

    public void setDeleteAccountCallback(final AccountSettingFragment$OnDeleteAccountCallback deleteAccountCallback) {
        this.deleteAccountCallback = deleteAccountCallback;
    }

    /**
     * Turning sync on sets the contacts sync state for the platform account to the bytes of "0".
     * It then resets the type 66 mailbox to sync key "0" with push interval. Turning sync off
     * deletes that account's raw contacts.
     */
    private void onContactSyncChanged(boolean syncEnabled) {
        if (syncEnabled) {
            ContentProviderClient provider = context.getContentResolver()
                    .acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
            try {
                Account systemAccount = new Account(
                        account.mEmailAddress,
                        "com.eldaren.exchange");
                SyncStateContract.Helpers.set(provider, ContactsContract.SyncState.CONTENT_URI,
                        systemAccount, "0".getBytes());
            } catch (RemoteException e) {
                Log.e(getTag(), "reset contact synckey error");
            } finally {
                // Released in finally, so the client is returned even when writing the sync state
                // throws.
                provider.release();
            }

            // The result is used without a null check, so the account must have a mailbox of type
            // 66.
            MailboxBean systemContactMailbox = mailboxDao.findByAccountAndType(account,
                    66);
            systemContactMailbox.mSyncKey = "0";
            systemContactMailbox.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
            try {
                mailboxDao.updateBean(systemContactMailbox);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // With CALLER_IS_SYNCADAPTER set to true, the contacts provider removes the rows
            // outright instead of marking them deleted for a later sync.
            Uri systemContactUri = ContactsContract.RawContacts.CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME,
                            account.mEmailAddress)
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE,
                            "com.eldaren.exchange")
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                            "true").build();
            context.getContentResolver().delete(systemContactUri, null, null);
        }
    }

    /**
     * Same pattern as onContactSyncChanged, for the calendar provider and the type 65 mailbox. The
     * sync state URI is built by CalendarSyncAdapter.buildSyncUri for this account name and type.
     */
    final void onCalendarSyncChanged(boolean syncEnabled) {
        if (syncEnabled) {
            ContentProviderClient provider = context.getContentResolver()
                    .acquireContentProviderClient(CalendarContract.CONTENT_URI);
            try {
                Account systemAccount = new Account(
                        account.mEmailAddress,
                        "com.eldaren.exchange");
                SyncStateContract.Helpers.set(
                        provider,
                        CalendarSyncAdapter.buildSyncUri(CalendarContract.SyncState.CONTENT_URI, account.mEmailAddress, "com.eldaren.exchange"),
                        systemAccount, "0".getBytes());
            } catch (RemoteException e) {
                Log.e(getTag(), "reset calendar synckey error");
            } finally {
                provider.release();
            }

            // Used without a null check, so the account must have a mailbox of type 65.
            MailboxBean systemCalendarMailbox = mailboxDao.findByAccountAndType(account,
                    65);
            systemCalendarMailbox.mSyncKey = "0";
            systemCalendarMailbox.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
            try {
                mailboxDao.updateBean(systemCalendarMailbox);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // The delete matches calendars by this account's name and type and is made as a sync
            // adapter, like the contacts delete above.
            Uri systemCalendarUri = CalendarContract.Calendars.CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.mEmailAddress)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                            "com.eldaren.exchange")
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
            context.getContentResolver().delete(systemCalendarUri, null, null);
        }
    }

}
