/*
 * Shows one message in a fragment, either from a mailbox list opened through start() or, with
 * argument type 1, a single message with a search key. In type 0 the fragment's onMessageShown
 * asks the inherited loader for the mailbox's messages. onMessagesLoaded then selects the launch
 * message and passes it to the fragment. Previous and next navigation from the base class pushes
 * the new current message into the fragment.
 */
package com.android.email.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.message.MessageActivityBase;
import com.android.email.activity.observers.MessageObserver;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import java.util.List;

public class MessageViewActivity extends MessageActivityBase implements MessageListFragment.ActionBarActionAccessInterface {

    private MessageViewFragment fragment;
    private MessageViewFragment$MessageViewFragmentCallback fragmentCallback;
    
    public static void start(Context context, long mailboxId, long messageId, long titleKey) {
        Intent intent = createIntent(context, mailboxId, messageId, titleKey);
        context.startActivity(intent);
    }

    public MessageViewActivity() {
        super();
        // Built in the constructor so that onCreate can hand it to the fragment.
        fragmentCallback = new MessageViewFragment$MessageViewFragmentCallback() {

            @Override
            public void onMessageShown() {
                // Load the message list when it is not available yet
                if (getMessageList() == null || currentMessage == null){
                    // List mode 0 falls to MessageLoader's default branch. The mailbox's own
                    // messages load, and titleKey is passed but not used.
                    loader.loadMessages(mailboxId, titleKey, null,0);
                }
                
            }

            @Override
            public void onMessageClosed() {
                navigateAfterAction();
            }
            
        };
    }
    
    /**
     * Argument type 0 means a launch with mailbox and message ids, which onCreate checks before
     * building the fragment.
     */
    private static Intent createIntent(Context context, long mailboxId, long messageId, long titleKey) {
        Intent intent = new Intent(context,
                MessageViewActivity.class);
        intent.putExtra("ARGUMENT_TYPE", 0);
        intent.putExtra("ARGUMENT_MAILBOX", mailboxId);
        intent.putExtra("ARGUMENT_MESSAGE", messageId);
        intent.putExtra("ARGUMENT_TITLEKEY", titleKey);
        return intent;
    }
    
    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_bare);
        // Type 0 needs valid ids and a pending index; otherwise the activity finishes before any
        // fragment is built.
        if (argumentType == 0) {
            // 直接启动本 Activity 的情况下需要以下参数
            if ((-1L == messageId) || (-1 == pendingIndex)
                    || (-1L == mailboxId)) {
                finish();
                return;
            }
            fragment = MessageViewFragment.newInstance(fragmentCallback);
        } else if (argumentType == 1){
            fragment = MessageViewFragment.newInstanceForMessage(messageId, mailboxId, searchKey);
        }
        
        actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_MESSAGE_VIEW);
        
        // Replace fragment  
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLoadComplete() {
    }
    
    @Override
    public void onMessagesLoaded(MailboxBean mailbox, List messages) {
        // The base class handles the new list first. Then the launch message is selected, and the
        // observer is asked for it.
        super.onMessagesLoaded(mailbox, messages);
        selectMessageById(messageId);
        updateActionBar();
        // A message no longer in the mailbox (moved or deleted since) leaves nothing to show.
        MessageBean appearedMessage = observer.findMessageById(messageId);
        if (appearedMessage == null) {
            finish();
            return;
        }
        fragment.setMessage(appearedMessage);
    }

    /**
     * The fragment is updated only when the base class leaves a current message after moving.
     */
    @Override
    protected void moveToPreviousMessage() {
        super.moveToPreviousMessage();
        if (currentMessage != null) {
            fragment.setMessage(currentMessage);

        }
    }
    
    @Override
    protected void moveToNextMessage() {
        super.moveToNextMessage();
        if (currentMessage != null) {
            fragment.setMessage(currentMessage);
        }
    }

    @Override
    public boolean handleCustomAction(int action) {
        return false;
    }

    @Override
    public MessageObserver createMessageObserver() {
        // The observer is created once for this mailbox in the ALL_LIST category and enabled.
        // Later calls return the same instance.
        if (observer == null) {
            observer = new MessageObserver(this, this.handler, mailboxId, EmailActivity$ListCategory.ALL_LIST);
            observer.setEnabled(true);
        }
        return observer;
    }
}
