/*
 * Shows a contact card for one email address above a message list built for that address, and lets
 * the user open those messages, toggle the address's VIP flag, compose to it or add it to the
 * system contacts. onCreate binds the header from MailContactDao and attaches a
 * MessageListFragment. It then registers a DatabaseObserver whose Update events rebind the header
 * when the contact row changes. Opening a message swaps in a MessageViewFragment on the back stack
 * and hides the header, and back pops it again. currentFragment and messageViewFragment are shared
 * by the action bar, navigation and back handling to tell which of the two modes is on screen.
 */
package com.android.email.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.InfomationDialog;
import com.android.email.activity.message.MessageActivityBase;
import com.android.email.activity.observers.ContactMessageObserver;
import com.android.email.activity.observers.MessageObserver;
import com.android.email.database.DatabaseObserver;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailContactDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

/**
 * Acts as its own click listener for the compose and VIP buttons, and gives the list fragment an
 * action-bar hook through handleCustomAction.
 */
public class ContactInfoActivity extends MessageActivityBase implements View.OnClickListener,
        MessageListFragment.ActionBarActionAccessInterface {
    static final String TAG = ContactInfoActivity.class.getSimpleName();

    private MailContactDao contactDao;

    private DatabaseObserver contactObserver;

    private TextView nameView;

    /**
     * Last contact row read for accountEmail; onContactChanged compares incoming beans against it,
     * so while it is null no update is applied.
     */
    private MailContactBean contact;
    private ImageView vipButton;
    private ImageView composeButton;
    private TextView emailView;


    private Context context;

    /**
     * Whether the address already exists in the system contacts; updateActionBar hides the contact
     * bar only when this is true.
     */
    private boolean isContact = false;



    View headerView;

    /**
     * Created when the activity object is constructed, so it is bound to that thread's looper;
     * both the contact observer and the message observer post through it.
     */
    private Handler observerHandler = new Handler();

    /**
     * Non-null only while a message is open; onBackPressed uses its nullness to choose between
     * leaving message view and leaving the activity.
     */
    MessageViewFragment messageViewFragment;

    MessageListFragment messageListFragment;

    /**
     * Holds whichever fragment is on screen and is compared by identity, not by type, in
     * updateActionBar and the move methods.
     */
    Fragment currentFragment;


    FragmentManager fragmentManager;

    /**
     * Set by bindContactView and used as the name in both the compose address and the contacts
     * insert screen; it keeps its last value when bindContactView gets a null contact.
     */
    String displayName;

    /**
     * Keeps the view fragment showing currentMessage from the base class, and hands close events
     * to the base class's navigateAfterAction.
     */
    MessageViewFragment$MessageViewFragmentCallback messageViewCallback = new MessageViewFragment$MessageViewFragmentCallback() {
        @Override
        public void onMessageShown() {
            messageViewFragment.setMessage(currentMessage);
        }

        @Override
        public void onMessageClosed() {
            navigateAfterAction();
        }
    };

    /**
     * Builds the launch intent, carrying the address and account id under the keys ARGUMENT_EMAIL
     * and ARGUMENT_ACCOUNT.
     */
    public static Intent newIntent(Context context, String email, long accountId) {
        Intent i = new Intent(context, ContactInfoActivity.class);
        i.putExtra("ARGUMENT_EMAIL", email);
        i.putExtra("ARGUMENT_ACCOUNT", accountId);
        return i;
    }

    /**
     * Created with the object, before onCreate, so it can be handed to the fragment factory in
     * onCreate; it keeps a reference to this activity.
     */
    protected final MessageListFragmentCallback messageListCallback = new MessageListFragmentCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        contactDao = MailContactDao.getInstance(context);

        // Computed here, before the first updateActionBar call below reads it; addContact
        // computes it again.
        isContact = hasContact(this, accountEmail);


        setContentView(R.layout.contact_info_activity);
        headerView = UiUtilities.findViewOrThrow(this, R.id.contact_info_header);
        nameView = UiUtilities.findViewOrThrow(this, R.id.tv_contacts_name);
        emailView = UiUtilities.findViewOrThrow(this, R.id.tv_contacts_email);
        composeButton = UiUtilities.findViewOrThrow(this, R.id.btn_compose);
        vipButton = UiUtilities.findViewOrThrow(this, R.id.btn_vip);
        // A null result leaves the header unbound and makes onContactChanged ignore every later
        // update.
        contact = contactDao.findByEmailAddress(accountEmail);
        bindContactView(contact);
        composeButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);

        messageListFragment = MessageListFragment.newContactInstance(accountEmail, messageListCallback);
        // The callback is set again even though it was passed to the factory.
        messageListFragment.setCallback(messageListCallback);
        currentFragment = messageListFragment;

        // The fragment is created and attached before the observer is registered, because
        // onContactChanged calls messageListFragment.setFromVip.
        fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.lv_contact_message, messageListFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Runs synchronously here, so the list fragment is attached before updateActionBar at the
        // end of onCreate compares currentFragment against it.
        commitTransaction(ft);

        contactObserver = new DatabaseObserver(observerHandler) {
            @Override
            public void onChange(Operation type, Object obj) {
                onContactChanged(type, (MailContactBean) obj);
            }

            @Override
            public void onBatchChange(DatabaseObserver.Operation type, List list) {
                Log.d(TAG, "mContactObserver:onChange batch");
                // Only Update batches are handled; inserts, deletes and other operations leave the
                // header unchanged.
                if (type == DatabaseObserver.Operation.Update) {
                    for (MailContactBean contact : (List<MailContactBean>) list) {
                        ContactInfoActivity.this.onContactChanged(contact);
                    }
                }
            }

            public void onContactChanged(DatabaseObserver.Operation type, MailContactBean newBean) {
                Log.d(TAG, "mContactObserver:onChange single");
                if (type == DatabaseObserver.Operation.Update) {
                    ContactInfoActivity.this.onContactChanged(newBean);
                }

            }

            @Override
            public void onPullChanged() {

            }
        };

        // Paired with the unregister in onDestroy; without it the DAO would keep calling into a
        // destroyed activity.
        contactDao.registerObserver(contactObserver);

        updateActionBar();
    }

    /**
     * Skips empty transactions, allows a commit after state has been saved, and executes it at
     * once so the caller sees the new fragment attached when this returns.
     */
    protected void commitTransaction(FragmentTransaction ft) {
        if (!ft.isEmpty()) {
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onStart");
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs again on every resume so the bar matches currentFragment and isContact after
        // returning from another screen.
        updateActionBar();
    }

    @Override
    protected void onPause() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onPause");
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onStop");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onDestroy");
        }
        contactDao.unregisterObserver(contactObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onBackPressed");
        }
        boolean callSuper = false;
        if (messageViewFragment != null) {
            // Pops the transaction that onMessageOpen pushed with addToBackStack, which puts the
            // list fragment back in the container.
            fragmentManager.popBackStack();
            headerView.setVisibility(View.VISIBLE);
            messageViewFragment = null;
            currentFragment = messageListFragment;
            updateActionBar();
        } else {
            if (loadingFlag) {
                // Result code 2 is reported to the caller only when the base class's loadingFlag
                // is set; otherwise the default result stands.
                setResult(2);
            }
            callSuper = true;
        }
        if (callSuper) {
            super.onBackPressed();
        }
    }



    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.btn_compose:
                composeMail();
                break;
            case R.id.btn_vip:
                toggleVip();
                break;
        }
    }

    /**
     * Name precedence is mName, then mDisplayName, then the part of accountEmail before the first
     * '@', which requires the address to contain an '@'. For example, with both names empty and an
     * address whose local part is ann, the header shows ann.
     */
    private void bindContactView(MailContactBean contact) {
        if (contact == null) {
            if (!LogUtils.DEBUG) {
                Log.e(TAG, "bindContactView error. contact==null");
            }
            return;
        }

        String name = "";
        if (contact.mName != null && contact.mName.length() != 0) {
            name = contact.mName;
        } else if (contact.mDisplayName != null && contact.mDisplayName.length() != 0) {
            name = contact.mDisplayName;
        }


        // Fall back to the local part of the address when the contact has no name
        if(TextUtilities.isEmpty(name)) {
            name = accountEmail.substring(0, accountEmail.indexOf("@"));
        }
        displayName = name;
        nameView.setText(name);
        emailView.setText(accountEmail);
        if (contact.isVip()) {
            vipButton.setImageResource(R.drawable.ic_vip_star_on_large_light);
        } else {
            vipButton.setImageResource(R.drawable.ic_vip_star_off_large_light);
        }
    }

    /**
     * isContact is recomputed first, so an address added to contacts since onCreate just refreshes
     * the action bar and hides the contact bar instead of prompting again.
     */
    private void addContact() {
        isContact = hasContact(this, accountEmail);
        if (isContact) {
            updateActionBar();
            return;
        }

        DialogBase.DialogCallback callback = new DialogBase.DialogCallback() {
            @Override
            public void onPositive() {
                // Opens the system contact insert screen prefilled with the displayed name and the
                // address; the user still has to save there.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, accountEmail);
                startActivity(intent);
                updateActionBar();
            }


            @Override
            public void onNegative() {
            }

            @Override
            public void onNeutral() {

            }
        };


        InfomationDialog dialog =
                InfomationDialog.newInstance(ContactInfoActivity.this, null, callback,
                        getResources().getString(R.string.add_contact_prompt, accountEmail), true, true);
        dialog.show();
    }

    /**
     * Looks up the address through the contacts email lookup URI, encoding it as one path segment,
     * and returns true when at least one row matches. A null address or a null cursor gives false,
     * and the cursor is closed in every case.
     */
    public static boolean hasContact(Context context, String email) {
        boolean hasContact = false;
        if (email != null) {
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                    Uri.encode(email)
            );
            Cursor contactsCursor = context.getContentResolver().query(
                    uri,
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID}, null, null, null);


            try {
                hasContact = contactsCursor != null && contactsCursor.getCount() > 0;
            } finally {
                if (contactsCursor != null)
                    contactsCursor.close();
            }
        }
        return hasContact;
    }


    /**
     * The contact is read fresh from the DAO instead of using the cached field. The star icon is
     * not changed here; it is redrawn only when an Update for this contact reaches contactObserver
     * and onContactChanged rebinds the header.
     */
    private void toggleVip() {

        contact = contactDao.findByEmailAddress(accountEmail);
        if (contact != null) {
            long contactType = contact.mContactType;
            // Flip the VIP bit of the contact type
            contactType = contactType ^ MailContactBean.TYPE_VIP_CONTACT;
            // Only the type column is written; any other bits in mContactType keep their value,
            // since XOR flips only the VIP bit.
            contactDao.updateColumn(contact.mId, "type", contactType);
        }
    }

    /**
     * Applies only when newBean equals the contact on display, so updates for other addresses in a
     * batch are skipped. The VIP states are compared before contact is replaced; swapping those
     * steps would compare the new bean with itself and never update the list fragment.
     */
    final void onContactChanged(MailContactBean newBean) {
        if (newBean == null || contact == null)
            return;
        if (newBean.equals(contact)) {
            if (contact.isVip() != newBean.isVip())
                messageListFragment.setFromVip(newBean.isVip());
            contact = newBean;
            bindContactView(contact);
        }

    }

    @Override
    protected void updateActionBar() {
        // In list mode the title is fixed. The contact bar is hidden only for addresses already in
        // contacts.
        if (currentFragment == messageListFragment) {
            actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_CONTACT);
            if (isContact)
                actionBarController.setContactBarVisible(false);
            actionBarController.setTitle(getResources().getString(R.string.title_contact_info));
        } else {
            // In message view the base class fills in the rest of the bar for the current message.
            actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_MESSAGE_VIEW);
            super.updateActionBar();
        }
    }

    /**
     * The mailto URI is built from Address.toString, so the recipient carries displayName as well
     * as the address.
     */
    private void composeMail() {
        String uri = "mailto:" + new Address(accountEmail, displayName).toString();
        long accountId = getDefaultAccountId();
        ActivityHelper.openLink(this, uri, accountId);
    }


    /**
     * Uses the account id known to the base class unless it is -1; otherwise the account marked
     * default, then the first account, and -1 when there are no accounts or the query fails.
     */
    private long getDefaultAccountId() {
        if (accountId != -1) {
            return accountId;
        }
        try {
            AccountDao dao = AccountDao.getInstance(context);
            List<AccountBean> accounts = dao.queryForAll();
            for (AccountBean account : accounts) {
                if (account.mIsDefault) {
                    return account.mId;
                }
            }
            if (accounts.size() > 0) {
                return accounts.get(0).mId;
            }
        } catch (SQLException e) {
        }
        return -1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", "FLAG_DISMISS_KEYGUARD onWindowFocusChanged " + hasFocus);
        }
        if (hasFocus) {
            // Once the window has focus the keyguard-dismiss flag is cleared, so it has no effect
            // beyond the moment the window is first shown.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // Home behaves exactly like back, so it also leaves message view first.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onMessagesLoaded(MailboxBean mailbox, List msgList) {
        // The base class handles the loaded list first; the fragment then gets the same list.
        super.onMessagesLoaded(mailbox, msgList);
        updateActionBar();
        messageListFragment.setMessages(msgList);
    }

    @Override
    public void onLoadComplete() {
        messageListFragment.onMessagesUpdated();
    }

    @Override
    protected void moveToPreviousMessage() {
        super.moveToPreviousMessage();
        // The message view is refreshed only while it is on screen and the base class left a
        // current message.
        if (currentFragment == messageViewFragment) {
            if (currentMessage != null)
                messageViewFragment.setMessage(currentMessage);
        }
    }

    @Override
    protected void moveToNextMessage() {
        super.moveToNextMessage();
        if (currentFragment == messageViewFragment) {
            if (currentMessage != null)
                messageViewFragment.setMessage(currentMessage);
        }
    }

    @Override
    public boolean handleCustomAction(int id) {
        if (R.id.more == id) {
            addContact();
        } else if (messageViewFragment == null || !messageViewFragment.handleMenuAction(id)) {
            actionBarController.setTitle(getResources().getString(R.string.title_contact_info));
            return false;
        }
        return true;
    }

    public int getHeaderHeight() {
            return headerView.getHeight();
    }

    @Override
    public MessageObserver createMessageObserver() {
        // Created lazily and cached in the base class's observer field, so repeated calls return
        // the same enabled ContactMessageObserver for this address.
        if (observer == null) {
            observer = new ContactMessageObserver(this, observerHandler, accountEmail);
            observer.setEnabled(true);
        }
        return observer;
    }

    /**
     * Static, holding the activity explicitly, and drives the switch from list to message view.
     */
    static class MessageListFragmentCallback extends EmptyCallback {
        final ContactInfoActivity activity;

        MessageListFragmentCallback(ContactInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessageOpen(List messages, int position) {
            // Expects every entry of messages to be a MessageBean and position to be in range;
            // either failure throws before the header is touched.
            long messageId = ((MessageBean) messages.get(position)).mId;

            // The header is hidden before the lookup and shown again when no message is found.
            activity.headerView.setVisibility(View.GONE);

            // selectMessageById in the base class decides whether the message can be shown; the
            // view fragment then reads it through onMessageShown.
            if (activity.selectMessageById(messageId)) {
                activity.messageViewFragment = MessageViewFragment.newInstance(activity.messageViewCallback);
                FragmentTransaction ft = activity.fragmentManager.beginTransaction();
                ft.replace(R.id.lv_contact_message, activity.messageViewFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                // Pushed on the back stack so onBackPressed can return to the list with
                // popBackStack.
                ft.addToBackStack(null);
                activity.commitTransaction(ft);

                activity.currentFragment = activity.messageViewFragment;
                activity.updateActionBar();
            } else {
                activity.headerView.setVisibility(View.VISIBLE);
                Log.e(TAG, "onMessageOpen: can't find message");
            }
        }

        public void onMessageFlagChanged(long messageId, long mailboxId, int flag, boolean value) {

        }

        public void onSelectionChanged(boolean updateMessage) {
        }

        public void onFolderChanged(long folderId, String folderName) {
        }

        @Override
        public void loadMessages(long mailboxId, long titleKey, String contactEmail, int listMode) {
            if (activity.getMessageList() == null || activity.currentMessage == null) {
                activity.loader.loadMessages(activity.mailboxId, -1L, activity.accountEmail, 2);
            }
            else {
                activity.messageListFragment.setMessages(activity.getMessageList());
            }
        }

        public void onListRefreshed() {
        }

        public void onMessageSelected(long messageId, long folderId, int selectionCount, String folderName, boolean groupMode) {


        }

        public void onListLoading() {

        }

        public void onListEmpty() {
        }


    }

}
