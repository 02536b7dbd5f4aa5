/*
 * Builds the global settings screen: onCreateView finds the rows, and on every onResume
 * bindSettings rebuilds the account list, seeds each row from Preferences, and attaches a listener
 * that writes the new choice back. Some listeners also push the choice into every stored account
 * through AccountDao, then call Email.updateServices and Email.notifyAccountsChanged. Account rows
 * open AccountSettingFragment, whose delete callback records the id in the static
 * pendingDeleteAccountId; the next reload leaves that account out and deletes it in the
 * background. When no account with a type-0 mailbox remains, the host activity is finished.
 */
package com.android.email.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.activity.setup.DebugFragment;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.utils.LogUtils;
import com.google.common.base.Joiner;
import com.android.email.R;

import java.util.ArrayList;
import java.util.List;

public class JadeSettingFragment extends Fragment {
    private ActionBarController actionBarController;
    Context context;

    private ActionItem addAccountItem;
    private SettingGroup accountListGroup;
    SwitchItem autoSyncItem;
    SwitchItem autoDownloadAttachmentItem;
    ListItem notificationItem;
    private ActionItem notificationSettingItem;
    SwitchItem pushItem;
    ListItem pullIntervalItem;
    ListItem autoAdvanceItem;
    ListItem autoLoadPictureItem;
    SwitchItem shakeItem;
    private ActionItem aboutItem;
    private ActionItem debugItem;

    Preferences preferences;

    /**
     * Account id to delete on the next reloadAccountList, or -1 for none. Because it is static, it
     * outlives the fragment instance that was on screen when AccountSettingFragment reported the
     * deletion.
     */
    static long pendingDeleteAccountId = -1;


    private AccountDao accountDao;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because the listeners and apply helpers use it after this method
        // returns.
        context = getActivity();
        accountDao = AccountDao.getInstance(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.jade_setting_layout, null);
        preferences = Preferences.getPreferences(context);

        autoAdvanceItem = UiUtilities.findViewOrThrow(view, R.id.automatic_advance);
        autoLoadPictureItem = UiUtilities.findViewOrThrow(view, R.id.auto_load_picture);
        pushItem = UiUtilities.findViewOrThrow(view, R.id.push);
        pullIntervalItem = UiUtilities.findViewOrThrow(view, R.id.pull_interval);
        autoDownloadAttachmentItem = UiUtilities.findViewOrThrow(view, R.id.auto_download_attachment);
        autoSyncItem = UiUtilities.findViewOrThrow(view, R.id.auto_sync);
        notificationItem = UiUtilities.findViewOrThrow(view, R.id.notification);
        notificationSettingItem = UiUtilities.findViewOrThrow(view, R.id.notification_setting);
        accountListGroup = UiUtilities.findViewOrThrow(view, R.id.account);
        shakeItem = UiUtilities.findViewOrThrow(view, R.id.shake);

        // addAccountItem is not looked up here; populateAccountList inflates a new one each time
        // the account list is rebuilt.
        aboutItem = UiUtilities.findViewOrThrow(view, R.id.about);
        debugItem = UiUtilities.findViewOrThrow(view, R.id.debug);
        return view;
    }

    /**
     * Runs on every onResume, so rows show values changed in sub-screens such as
     * NotificationFragment, or the list after an account was deleted. Each row gets its stored
     * value first and its listener second; for a ListItem, setValue and setValueIndex only change
     * the shown text, so seeding writes nothing back.
     */
    private void bindSettings() {
        // Must come before the addAccountItem listener below, because populateAccountList is what
        // creates that row; on the first resume the field is still null before this call.
        reloadAccountList();

        autoAdvanceItem.setValueIndex(preferences.getAutoAdvance());
        autoAdvanceItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_auto_advance");
                int index = autoAdvanceItem.getValueIndex();
                preferences.setAutoAdvance(index);
            }
        });

        autoLoadPictureItem.setValueIndex(preferences.getAutoLoadPicture());
        autoLoadPictureItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_auto_load_picture");
                int index = autoLoadPictureItem.getValueIndex();
                preferences.setAutoLoadPicture(index);
            }
        });

        // The push and pull-interval listeners both pass the current state of both rows, so the
        // per-account interval is derived from the pair, whichever one changed.
        pushItem.setValue(preferences.getPush());
        pushItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_push");
                preferences.setPush(pushItem.getValue());
                // Integer.parseInt throws NumberFormatException unless the pull-interval entry
                // values are numeric strings.
                applySyncInterval(context, pushItem.getValue(), Integer.parseInt(pullIntervalItem.getValue()));
            }
        });

        pullIntervalItem.setValue(preferences.getPullInterval());
        pullIntervalItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_pull_interval");
                preferences.setPullInterval(pullIntervalItem.getValue());
                applySyncInterval(context, pushItem.getValue(), Integer.parseInt(pullIntervalItem.getValue()));
            }
        });

        autoDownloadAttachmentItem.setValue(preferences.getAutoDownloadAttachment());
        autoDownloadAttachmentItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_auto_download_attachment");
                preferences.setAutoDownloadAttachment(autoDownloadAttachmentItem.getValue());
                applyAutoDownloadAttachment(context, autoDownloadAttachmentItem.getValue());
            }
        });

        autoSyncItem.setValue(preferences.getAutoSync());
        autoSyncItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_auto_sync");
                preferences.setAutoSync(autoSyncItem.getValue());
                applyAutoSyncFlag(context, autoSyncItem.getValue());
            }
        });

        // The notification setting is stored as an int but a ListItem holds strings, so it is
        // converted to text here and parsed back in the listener; a value of 0 turns notifications
        // off and any other value turns them on.
        notificationItem.setValue(String.valueOf(preferences.getNotification()));
        notificationItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_notification");
                int value = Integer.parseInt(notificationItem.getValue());
                preferences.setNotification(value);
                NotificationController.getInstance(context).setNotificationsEnabled(value != 0);
            }
        });

        // Always-quiet wins over quiet hours: with both set, the summary is the always-on text;
        // with only quiet hours, it is the start and end times joined by a hyphen; otherwise it is
        // the none text.
        boolean isQuitHours = preferences.isQuietHoursEnabled();
        String summary;
        if(preferences.isAlwaysQuiet()) {
            summary = context.getString(R.string.general_notification_quiet_hour_always_on);
        } else if(isQuitHours) {
            String startTime = preferences.getQuietHoursStart();
            String endTime = preferences.getQuietHoursEnd();
            summary = startTime + "-" + endTime;
        } else {
            summary = context.getString(R.string.general_notification_quiet_hour_none);
        }
        notificationSettingItem.setValue(summary);
        notificationSettingItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                SettingActivity.showFragment(new NotificationFragment());
            }
        });

        addAccountItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                AccountSetupBasics.actionEmailSetup(getActivity());
            }
        });

        shakeItem.setValue(preferences.getShake());
        shakeItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                LogUtils.logEvent(getActivity(), "setting_shake");
                preferences.setShake(shakeItem.getValue());
            }
        });

        aboutItem.setOnSettingItemChangeListener(new OnSettingItemChangeListener() {
            @Override
            public void onSettingChanged() {
                AboutActivity.launch(context);
            }
        });

        // The debug row appears only in non-release builds when
        // SettingActivity.isSettingsChanged() returns true; otherwise it is hidden and gets no
        // click listener.
        if(LogUtils.RELEASE_BUILD || !SettingActivity.isSettingsChanged()) {
            debugItem.setVisibility(View.GONE);
        } else {
            debugItem.setVisibility(View.VISIBLE);
            debugItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingActivity.showFragment(new DebugFragment());
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Lifecycle logging here and in the callbacks below happens only when both Logging.DEBUG
        // and Email.DEBUG are set.
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // If the host activity does not implement the interface, actionBarController stays null
        // and onResume leaves the action bar untouched.
        if (activity != null && activity instanceof MessageListFragment.ActionBarActionAccessInterface) {
            // Use the host activity's action bar controller
            actionBarController = ((MessageListFragment.ActionBarActionAccessInterface) activity).getActionBarController();
        }
    }

    @Override
    public void onStart() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onStart");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onResume");
        }
        super.onResume();

        if (actionBarController != null) {
            actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_SETTINGS);
            actionBarController.setTitle(context.getString(R.string.settings_menu_label));
        }

        // Binding runs on every resume, not once in onCreateView, so the account list and values
        // are re-read each time the user comes back from a sub-screen.
        bindSettings();
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onPause");
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onStop");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "AccountSettingsFragment onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
    }

    private void reloadAccountList() {
        accountListGroup.removeAllViews();

        // The pending id is filtered out before the delete is started, because the deletion runs
        // asynchronously and the account may still be stored when loadAll reads it. Example: after
        // account 5 is deleted in its settings screen, the list omits 5,
        // deleteAccountInBackground(5) starts, and the id is reset to -1 so the next resume does
        // not delete it again.
        List<AccountBean> list = getOtherAccountsWithMailbox(pendingDeleteAccountId);
        if (pendingDeleteAccountId != -1) {
            deleteAccountInBackground(pendingDeleteAccountId);
            pendingDeleteAccountId = -1;
        }

        // With no usable account left, the host activity is finished; the method still goes on to
        // build the empty list and the add-account row.
        if (list.size() == 0) {
            getActivity().finish();
        }

        populateAccountList(list);
    }

    /**
     * Runs Controller.deleteAccount off the UI thread through EmailAsyncTask; nothing here waits
     * for it or reports its result.
     */
    private void deleteAccountInBackground(final long accountId) {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                Controller.getInstance(context).deleteAccount(accountId);
            }
        });
    }

    /**
     * Returns accounts in loadAll order, minus deletingAccountId and minus any account whose
     * type-0 mailbox lookup gives null or an id of -1. Passing -1 excludes nothing unless an
     * account itself has id -1.
     */
    private List<AccountBean> getOtherAccountsWithMailbox(long deletingAccountId) {
        List<AccountBean> accounts = new ArrayList<AccountBean>();
        List<AccountBean> allAccounts = accountDao.loadAll(true);
        for (AccountBean account : allAccounts) {
            if (account.mId != deletingAccountId) {
                MailboxBean inbox = MailboxDao.getInstance(context).findByAccountAndType(account, 0);
                // Keep only accounts that have a mailbox of type 0
                if (inbox != null && -1L != inbox.mId) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    private View createDivider(ViewGroup parent) {
        // attachToRoot is false, so the divider only takes the parent's layout params and the
        // caller adds it.
        return LayoutInflater.from(context).inflate(R.layout.setting_divider, parent, false);
    }

    /**
     * Lays out the rows as account row, divider, account row, divider and so on, then a freshly
     * inflated add-account row at the end; with two accounts that is five children. The adapter
     * serves only as a view factory, since getView is called directly with no recycled view.
     */
    private void populateAccountList(List<AccountBean> accounts) {
        ListItemAdapter adapter = new ListItemAdapter(context, accounts);
        int count = adapter.getCount();

        accountListGroup.removeAllViews();
        if (count > 0) {
            for(int i = 0;i < count;i++) {
                View v = adapter.getView(i, null, accountListGroup);
                if (i == 0) {
                    v.setBackgroundResource(R.drawable.radius_item);
                }
                accountListGroup.addView(v);
                View divider = createDivider(accountListGroup);
                accountListGroup.addView(divider);
            }
        }

        addAccountItem = (ActionItem)LayoutInflater.from(context).inflate(R.layout.account_item, accountListGroup, false);
        accountListGroup.addView(addAccountItem);
    }

    /**
     * For each account with a receive HostAuth, sets mSyncInterval and writes that one column.
     * With push off, each such account gets the pull interval; with push on, EAS accounts and
     * accounts where supportImapIdle() is true get CHECK_INTERVAL_PUSH and the rest get the pull
     * interval. Example: push on with pull 15 gives an EAS account CHECK_INTERVAL_PUSH and a
     * non-IDLE IMAP account 15.
     */
    final void applySyncInterval(Context context, boolean push, int interval) {
        List<AccountBean> accounts = accountDao.loadAll(true);
        // Ids of all loaded accounts are collected, including those skipped for lacking a receive
        // HostAuth, and all are passed to notifyAccountsChanged.
        List<Long> accountIds = new ArrayList<Long>();
        if (accounts != null) {
            for (AccountBean account : accounts) {
                accountIds.add(account.mId);
                if (null != account.mHostAuthRecv) {
                    if (!push) {//when push is not enabled, sync interval is the pull interval
                        account.mSyncInterval = interval;
                    } else {
                        if (account.isEasAccount()) {
                            account.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
                        } else if (account.supportImapIdle()) {
                            account.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
                        } else {
                            account.mSyncInterval = interval;
                        }
                    }
                    accountDao.updateColumn(account.mId, "syncInterval", account.mSyncInterval);
                }
            }
            // Services are updated only after every account row has been written; a null account
            // list skips both calls.
            Email.updateServices(context);
            Email.notifyAccountsChanged(accountIds);
        }
    }

    /**
     * Sets or clears FLAGS_BACKGROUND_ATTACHMENTS in each account's flags and writes the flags
     * column, leaving every other bit as it was. The bit follows the switch's current state, read
     * through autoDownloadAttachmentItem. An empty or null list makes no writes and no service
     * update.
     */
    public void applyAutoDownloadAttachment(Context context, boolean shouldAutoDownload) {
        List<AccountBean> accounts = accountDao.loadAll(false);
        List<Long> accountIds = new ArrayList<Long>();
        if (accounts != null && !accounts.isEmpty()) {
            for (AccountBean account : accounts) {
                accountIds.add(account.mId);
                int newFlags = account.mFlags;
                if (autoDownloadAttachmentItem.getValue()) {
                    newFlags |= AccountBean.FLAGS_BACKGROUND_ATTACHMENTS;
                } else {
                    newFlags &= ~AccountBean.FLAGS_BACKGROUND_ATTACHMENTS;
                }
                account.mFlags = newFlags;
                accountDao.updateColumn(account.mId, "flags", account.mFlags);
            }
            Email.updateServices(this.context);
            Email.notifyAccountsChanged(accountIds);
        }
    }

    /**
     * Sets each account's own auto-sync switch (the emailAutoSync column that the sync service
     * reads) to the global one.
     */
    public void applyAutoSyncFlag(Context context, boolean autoSync) {
        // As with the other apply helpers, updateServices and notifyAccountsChanged run once after
        // all rows are written, and an empty or null account list skips them.
        List<AccountBean> accounts = accountDao.loadAll(false);
        List<Long> accountIds = new ArrayList<Long>();

        if (accounts != null && !accounts.isEmpty()) {
            for (AccountBean account : accounts) {
                accountIds.add(account.mId);
                // The in-memory bean is updated too, but only the column write outlasts this loop,
                // since the list is local.
                account.autoSync = autoSync;
                accountDao.updateColumn(account.mId, "emailAutoSync", autoSync);
            }
            Email.updateServices(this.context);
            Email.notifyAccountsChanged(accountIds);
        }
    }

    class ListItemAdapter extends ArrayAdapter<AccountBean> {
        public ListItemAdapter(Context context, List<AccountBean> objects) {
            super(context, R.layout.setting_account_item, R.id.account_title, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountBean account = getItem(position);
            // The base ArrayAdapter inflates setting_account_item and puts the bean's toString
            // into account_title; the lines below replace that text with the display name.
            View view = super.getView(position, convertView, parent);
            TextView title = UiUtilities.findViewOrThrow(view, R.id.account_title);
            TextView summary = UiUtilities.findViewOrThrow(view, R.id.account_summary);

            title.setText(account.mDisplayName);
            List<String> summaryItems = new ArrayList<String>();

            boolean syncEmail = false;
            boolean syncContacts = false;
            boolean syncCalendar = false;
            boolean syncAttachments = false;
            int flags = account.mFlags;

            // Only EAS accounts with a receive HostAuth report their own email, contact, calendar
            // and attachment switches; every other account shows just the inbox entry.
            if(account.mHostAuthRecv != null && account.isEasAccount()) {
                syncEmail = account.autoSync;
                syncContacts = account.contactAutoSync;
                syncCalendar = account.calendarAutoSync;
                // The entry under account_setting_notes_title, labelled Attachments, follows bit
                // 0x100 of the account flags: attachments downloaded with the mail.
                syncAttachments = (flags & AccountBean.FLAGS_BACKGROUND_ATTACHMENTS) != 0;
            } else {
                syncEmail = true;
            }
            if (syncEmail) {
                summaryItems.add(getString(R.string.account_setting_email_inbox));
            }
            if (syncContacts) {
                summaryItems.add(getString(R.string.account_setting_contact_title));
            }
            if (syncCalendar) {
                summaryItems.add(getString(R.string.account_setting_calendar_title));
            }
            if (syncAttachments) {
                summaryItems.add(getString(R.string.account_setting_notes_title));
            }
            // Enabled entries are joined with the mailbox_name_display_delimiter string in a fixed
            // order: inbox, contacts, calendar, notes. Example: an EAS account syncing only email
            // and calendar gets two labels with one delimiter between them; with none enabled, the
            // summary is empty.
            String summaryString = Joiner.on(context.getResources().getString(R.string.mailbox_name_display_delimiter))
                    .join(summaryItems);
            summary.setText(summaryString);

            // The touch listener returns true for every event, so it consumes the gesture and
            // handles press state itself: DOWN presses, UP unpresses and opens the account screen,
            // and any other action, such as a move or cancel, only unpresses.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setPressed(false);
                            final long accountId = account.mId;
                            LogUtils.logEvent(context, "account_settings");
                            AccountSettingFragment fragment = AccountSettingFragment.newInstance(accountId);
                            fragment.setDeleteAccountCallback(new AccountSettingFragment$OnDeleteAccountCallback() {
                                @Override
                                public void onAccountDeleted() {
                                    // Only records the id; the actual delete happens in
                                    // reloadAccountList when this fragment resumes.
                                    pendingDeleteAccountId = account.mId;
                                }
                            });
                            SettingActivity.showFragment(fragment);
                            break;
                        default:
                            v.setPressed(false);
                            break;
                    }
                    return true;
                }
            });

            return view;
        }
    }
}
