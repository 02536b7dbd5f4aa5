/*
 * Base for a single-message reader that reads mailbox, message, account and search arguments from
 * the launching intent and loads the surrounding message list through a MessageLoader. Loaded
 * messages are held by a MessageObserver that is registered on the MessageDao singletons in
 * onCreate and unregistered in onDestroy, and every list read goes through it. A cursor made of
 * position and currentMessage points into that list. The up and tool buttons move the cursor, and
 * updateActionBar recomputes button state and the "n / total" title after each change.
 * navigateAfterAction chooses next, previous or back from the auto-advance preference once the
 * current message has been acted on.
 */
package com.android.email.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.MessageLoader;
import com.android.email.activity.observers.MessageObserver;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.List;

/**
 * Base for read message view
 */
public abstract class MessageActivityBase extends Activity implements
        MessageListFragment.ActionBarActionAccessInterface, MessageLoader.MessageLoaderCallback {
    public static final String TAG = MessageActivityBase.class.getSimpleName();
    /**
     * Current displayed message position
     */
    protected int position;

    protected int pendingIndex;
    protected int argumentType = 0;
    public long mailboxId;
    protected long messageId;
    public long titleKey;
    protected long accountId;
    public MessageLoader loader;
    protected String searchKey;
    protected Handler handler = new Handler();
    /**
     * Every loader task started through this tracker is cancelled together in onDestroy.
     */
    private EmailAsyncTask.Tracker asyncTracker = new EmailAsyncTask.Tracker();
    public String accountEmail;
    protected MessageObserver observer;
    public MessageBean currentMessage;
    protected boolean loadingFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        argumentType = i.getIntExtra("ARGUMENT_TYPE", 0);
        mailboxId = i.getLongExtra("ARGUMENT_MAILBOX", -1L);
        messageId = i.getLongExtra("ARGUMENT_MESSAGE", -1L);
        titleKey = i.getLongExtra("ARGUMENT_TITLEKEY", -1L);
        searchKey = i.getStringExtra("ARGUMENT_SEARCHKEY");
        accountEmail = i.getStringExtra("ARGUMENT_EMAIL");
        accountId = i.getLongExtra("ARGUMENT_ACCOUNT", -1L);
        // The loader shares the tracker so that onDestroy's cancelAll stops its work, and the
        // callback routes results to onMessagesLoaded and onLoaderError.
        loader = new MessageLoader(this, asyncTracker);
        loader.setCallback(this);
        // The observer must exist before it is registered, and the same instance has to be
        // unregistered in onDestroy.
        observer = createMessageObserver();
        MessageDao.registerObserverOnSingletons(observer);
        // Creates the controller here so that updateActionBar, which reads the field directly,
        // finds it non-null by the time onResume runs.
        actionBarController = getActionBarController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDao.unregisterObserverOnSingletons(observer);
        asyncTracker.cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the buttons and title, since position or the list may have changed while the
        // screen was away.
        updateActionBar();
    }

    /**
     * Created lazily by getActionBarController, and read directly by updateActionBar and
     * navigateAfterAction.
     */
    protected ActionBarController actionBarController;

    @Override
    public ActionBarController getActionBarController() {
        if (actionBarController == null) {
            // Built only once, with a callback that forwards each button id back to this activity.
            actionBarController = new ActionBarController(getActionBar(), new MessageActivityBase$1(this));
        }
        return actionBarController;
    }

    /**
     * Receives every action id the callback does not map to back, previous or next, and its return
     * value goes back to the controller.
     */
    public abstract boolean handleCustomAction(int actionId);

    @Override
    public void onLoaderResults(String searchKey, List uniqResults, List treeResults, List contactResults) {

    }

    /**
     * Called from onCreate before the observer is registered, so the subclass state it uses must
     * already be in place at that point.
     */
    public abstract MessageObserver createMessageObserver();

    @Override
    public void onLoaderError(String errorMsg) {
        // Errors are only logged, so the list and the cursor stay as they were.
        Log.d(TAG, "MessageLoader Error:" + errorMsg);
    }

    @Override
    public void onMessagesLoaded(MailboxBean mailboxBean, List resultMessages) {
        // A null result leaves the previous messages and the action bar unchanged.
        if (resultMessages != null) {
            observer.setMessages(resultMessages);
            updateActionBar();
        }
    }

    public List getMessageList() {
        return observer.getMessages();
    }

    public int getMessageCount() {
        return observer.getCount();
    }

    /**
     * Scans linearly for the first message with a matching mId, then sets both currentMessage and
     * position and returns true. With no match or no list, it changes nothing and returns false.
     */
    public boolean selectMessageById(long messageId) {
        boolean ret = false;
        List messages = getMessageList();
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                MessageBean msg = (MessageBean) messages.get(i);
                if (msg.mId == messageId) {
                    currentMessage = msg;
                    position = i;
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    protected void moveToPreviousMessage() {
        // Runs only past the first slot, so position never drops below 0 here. The list has to be
        // loaded whenever position is above 0.
        if (position > 0) {
            position--;
            currentMessage = (MessageBean) getMessageList().get(position);
            updateActionBar();
        }
    }

    /**
     * Move to next message if possible
     */
    protected void moveToNextMessage() {
        List messages = getMessageList();
        // Requires a loaded list. For example, with 5 messages, position 3 moves to 4, and at 4
        // nothing happens.
        if (position < messages.size() - 1) {
            position++;
            currentMessage = (MessageBean) messages.get(position);
            updateActionBar();

        }
    }

    /**
     * Up is enabled only when an earlier message exists, and tool only when the list is loaded and
     * a later one exists. The title is 1-based, so position 2 of 10 shows "3 / 10".
     */
    protected void updateActionBar() {
        if (position > 0) {
            actionBarController.setUpButtonEnabled(true);
        } else {
            actionBarController.setUpButtonEnabled(false);
        }
        if (getMessageList() != null && position < getMessageCount() - 1 && position != -1) {
            actionBarController.setToolButtonEnabled(true);
        } else {
            actionBarController.setToolButtonEnabled(false);
        }
        String title = position + 1 + " / " + getMessageCount();
        // A position of -1 means no message is selected and would otherwise show "0 / n", so both
        // buttons are disabled and the title is cleared.
        if (position == -1) {
            actionBarController.setUpButtonEnabled(false);
            actionBarController.setToolButtonEnabled(false);
            title = "";
        }
        actionBarController.setTitle(title);
    }

    private int getCurrentMessageIndex() {
        // Uses indexOf, which matches by equals. It returns -1 when the list or currentMessage is
        // null, or when the current message is no longer in the refreshed list.
        return getMessageList() != null && currentMessage != null ? getMessageList().indexOf(
                currentMessage) : -1;
    }

    /**
     * Navigate to next, previous or listing depending on user preference
     */
    public void navigateAfterAction() {
        int navigationPreference = Preferences.getPreferences(this).getAutoAdvance();
        // The current message has left the list, so position still points at its old slot, which
        // now holds its successor.
        if (getCurrentMessageIndex() < 0) {
            // An empty list leaves nothing to move to, so the screen returns to the list.
            if (getMessageCount() == 0) {
                navigationPreference = 3;
            }
            // Outside this branch a preference of 0 matches no case below and nothing happens, but
            // here it is treated as next.
            if (navigationPreference == 0) {
                navigationPreference = 2;
            }
            switch (navigationPreference) {
                case 2:
                    // The current message is gone; step back so that "next" lands on its successor
                    if (position >= getMessageCount()) {
                        navigationPreference = 3;
                    }
                    position--;
                    break;
                case 1:
                    // Previous needs no adjustment, because the predecessor still sits at position
                    // minus one. At slot 0 there is none, so the screen goes back.
                    if (position == 0) {
                        navigationPreference = 3;
                    }
                    break;
            }
        }

        switch (navigationPreference) {
            case 2:
                moveToNextMessage();
                break;
            case 1:
                moveToPreviousMessage();
                break;
            case 3:
                // Going back simulates a primary icon press, which the callback turns into
                // onBackPressed.
                actionBarController.handleAction(R.id.primary_icon);
                break;
        }
    }
}
