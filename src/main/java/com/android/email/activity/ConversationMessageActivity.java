/*
 * Shows a mailbox's conversations one at a time and lets the user step between conversations and
 * between the messages inside one. Static starters pack extras into an Intent; onCreate reads
 * them, builds a MessageLoader and a ConversationObserver (a SearchConversationObserver in search
 * mode), creates three fragments and shows one. Loader callbacks push filtered messages or search
 * results into the observer, then selectConversation picks the conversation whose titleKey equals
 * conversationId and shows it. conversationPosition/currentConversation and
 * messagePosition/currentMessage are shared state read by the action bar buttons, the auto-advance
 * logic and updateActionBar.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.observers.AbstractMessageObserver;
import com.android.email.activity.observers.ConversationObserver;
import com.android.email.activity.observers.SearchConversationObserver;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hosts a list pane and two view panes, and answers ActionBarActionAccessInterface through
 * getActionBarController, which lazily builds the controller.
 */
public class ConversationMessageActivity extends Activity implements MessageListFragment.ActionBarActionAccessInterface {
    public static final String TAG = ConversationMessageActivity.class.getSimpleName();

    /**
     * mode stays MODE_NORMAL unless the type extra is present; in the code here only
     * buildSearchIntent writes that extra, with MODE_SEARCH.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_SEARCH = 1;
    public static int MODE_MESSAGE_LIST = 2;

    // Extra used to give a conversation id, message id...
    private static String typeExtra = "ARGUMENT_TYPE";
    /**
     * Extra keys shared by the intent builders and onCreate; a key read in onCreate but absent
     * from the intent falls back to that read's default.
     */
    private static String accountIdExtra = "ARGUMENT_ACCOUNTID";
    private static String mailboxExtra = "ARGUMENT_MAILBOX";
    private static String messageIdExtra = "ARGUMENT_MESSAGEID";
    private static String titleKeyExtra = "ARGUMENT_TITLEKEY";
    private static String messageCountExtra = "ARGUMENT_MESSAGE_COUNT";
    private static String listModeExtra = "ARGUMENT_LISTMODE";
    private static String listCategoryExtra = "ARGUMENT_LISTCATEGORY";
    private static String searchKeyExtra = "ARGUMENT_SEARCHKEY";
    private static String isSingleExtra = "ARGUMENT_ISSINGLE";
    private static String messageIdsExtra = "ARGUMENT_MESSAGEIDS";
    private static String isLocalSearchExtra = "ARGUMENT_ISLOCALSERACH";

    /**
     * Created with the activity and handed to the observer in onCreate.
     */
    private Handler handler = new Handler();
    // Views
    MessageListFragment messageListFragment;
    /**
     * Two instances of the same fragment class, told apart only by their callbacks: this one shows
     * a conversation that has a single message, the next one shows a message picked from a
     * multi-message conversation. Action handling compares currentFragment against them by
     * identity.
     */
    MessageViewFragment conversationViewFragment;
    MessageViewFragment messageViewFragment;

    /**
     * Only switchFragment changes these; previousFragment is restored by onBackPressed when
     * leaving the message pane, the only pane put on the back stack.
     */
    Fragment currentFragment;
    private Fragment previousFragment;
    private FragmentManager fragmentManager;
    // Arguments
    private long accountId;
    /**
     * Also passed to the observer and to every reload and search.
     */
    long mailboxId;
    /**
     * Holds a title key rather than a row id; -1 when neither the opened message nor the title key
     * extra gives one, in which case selectConversation falls back to the first conversation.
     */
    long conversationId;
    private long messageId;
    // 1 means search mode
    int mode = MODE_NORMAL;
    /**
     * Only handed to the list fragment at creation.
     */
    private int messageCount = 0;
    // Conversation index, has the index to the conversationList
    private int conversationPosition;
    // Current conversation
    Conversation currentConversation;
    // Current message position inside the current conversation
    int messagePosition;
    // Current message
    MessageBean currentMessage;
    // Action bar Management
    private ActionBarController actionBarController;
    // Used to have the listMode
    int listMode = -1;
    /**
     * Built in onCreate with asyncTaskTracker, so onDestroy's cancelAll covers its tasks.
     */
    MessageLoader messageLoader;
    //浏览多个邮件时当前mailbox中的所有邮件列表，可能是存在多个邮件的会话列表，如果是其中一个会话，则也是指所在的邮件列表
    ConversationObserver conversationObserver;
    // Task tracker, used to cancel
    private final EmailAsyncTask.Tracker asyncTaskTracker = new EmailAsyncTask.Tracker();

    /**
     * Message ids that filterMessages keeps whatever their read or star flag; empty when the
     * intent carries no id array.
     */
    private List messageIds;
    private EmailActivity$ListCategory listCategory;

    private String searchKey;
    private boolean isLocalSearch;
    /**
     * Primary icon goes back; up and tool step through messages while the message pane is shown,
     * otherwise through conversations. Any other action is handed to whichever fragment is
     * current; the cast assumes it is one of the two view fragments when it is not the list.
     */
    private ActionBarController.ActionBarActionCallback actionBarCallback
            = new ActionBarController.ActionBarActionCallback() {
        @Override
        public boolean onAction(int action) {
            // The three built-in actions always report handled; only the delegated branch can
            // return false.
            boolean handled = true;
            switch (action) {
                case R.id.primary_icon:
                    onBackPressed();
                    break;
                case R.id.up:
                    if (currentFragment == messageViewFragment) {
                        moveToPreviousMessage();
                    } else {
                        moveToPreviousConversation();
                    }
                    break;
                case R.id.tool:
                    if (currentFragment == messageViewFragment) {
                        moveToNextMessage();
                    } else {
                        moveToNextConversation();
                    }
                    break;
                default:
                    if (currentFragment == messageListFragment) {
                        handled = messageListFragment.handleMenuAction(action);
                    } else {
                        handled = ((MessageViewFragment) currentFragment).handleMenuAction(action);
                    }
            }
            return handled;
        }
    };

    // Receives the results of the message loader
    private MessageLoader.MessageLoaderCallback
            messageLoaderCallback
            = new MessageLoader.MessageLoaderCallback() {

        @Override
        public void onLoadComplete() {
            if (currentFragment == messageListFragment) {
                messageListFragment.onMessagesUpdated();
            }
        }

        // Inbox and outbox conversations are each wrapped in a SortedConversationList and merged
        // into one list; null or empty inputs are skipped, so empty results leave empty lists. The
        // cast relies on onCreate having created the search observer, which it does in search
        // mode.
        @Override
        public void onLoaderResults(String query,
                                   List wholeBoxInboxConversations,
                                   List wholeBoxOutboxConversations,
                                   List searchResults) {
            SortedConversationList allConversations = new SortedConversationList();
            if (wholeBoxInboxConversations != null && wholeBoxInboxConversations.size() > 0)
                allConversations.addAll(new SortedConversationList(wholeBoxInboxConversations));
            if (wholeBoxOutboxConversations != null && wholeBoxOutboxConversations.size() > 0)
                allConversations.addAll(new SortedConversationList(wholeBoxOutboxConversations));
            SortedConversationList searchedConversations = new SortedConversationList();
            if (searchResults != null && !searchResults.isEmpty())
                searchedConversations.addAll(new SortedConversationList(searchResults));
            SearchConversationObserver searchConversationObserver
                    = (SearchConversationObserver) conversationObserver;
            searchConversationObserver.setConversations(allConversations);
            searchConversationObserver.setSearchResults(searchedConversations);
            // The conversation list comes back from the observer, not from the lists just built.
            selectConversation(searchConversationObserver.getConversationList());
        }

        @Override
        public void onLoaderError(String errorReason) {
        }

        // Messages are filtered by list category first; when nothing survives, the method returns
        // before touching the observer, so the shown conversation and pane stay as they were.
        @Override
        public void onMessagesLoaded(MailboxBean mailbox,
                                     List messages) {
            List filteredMessages = filterMessages(messages);
            if (filteredMessages == null || filteredMessages.size() <= 0) {
                return;
            }
            conversationObserver.setMessages(filteredMessages);
            selectConversation(conversationObserver.getConversationList());
        }
    };

    /**
     * Drives the pane that shows a single-message conversation.
     */
    private MessageViewFragment$MessageViewFragmentCallback conversationViewCallback
            = new MessageViewFragment$MessageViewFragmentCallback() {
        @Override
        public void onMessageShown() {
            // Before any conversation is selected this starts a load or search; its results reach
            // selectConversation through the loader callback, which then sets the message. Once
            // data exists the first message is shown directly.
            if (conversationObserver.getConversationList() == null
                    || currentConversation == null) {
                if (mode == MODE_SEARCH) {
                    messageLoader.searchMessages(mailboxId, searchKey, true);
                } else {
                    // Reload conversations if not set
                    messageLoader.loadMessages(mailboxId, conversationId, null, listMode);
                }
            } else {
                conversationViewFragment.setMessage(currentConversation.getFirstMessage());
            }
        }

        @Override
        public void onMessageClosed() {
            // Closing the message moves on according to the auto-advance preference.
            autoAdvanceConversation();
        }
    };

    private MessageViewFragment$MessageViewFragmentCallback messageViewCallback
            = new MessageViewFragment$MessageViewFragmentCallback() {
        @Override
        public void onMessageShown() {
            // currentMessage is only set by onMessageOpen and the previous/next steps, so this
            // pane expects one of those to have run first.
            if (currentMessage == null) {
                Log.e(TAG, "mConversations or mCurrentConversation is null");
            } else {
                messageViewFragment.setMessage(currentMessage);
            }
        }

        @Override
        public void onMessageClosed() {
            autoAdvanceMessage();
        }
    };

    private MessageListFragment.MessageListFragmentCallback messageListCallback
            = new EmptyCallback() {
        @Override
        public void onSearch(long mailboxId, String query) {
            SearchConversationObserver searchConversationObserver
                    = (SearchConversationObserver) conversationObserver;
            searchConversationObserver.setQuery(query);
            messageLoader.searchMessages(mailboxId, query, true);
        }

        @Override
        public void onMessageListChanged() {
            updateActionBar();
        }
        @Override
        public void onMessageOpen(List messages, int position) {
            // The local messageId shadows the field. An id of -1, or no conversation selected,
            // leaves the view unchanged.
            long messageId = ((MessageBean) messages.get(position)).mId;
            if (messageId == -1 || currentConversation == null) {
                return;
            }
            // Linear search by id inside the current conversation; setting both the message and
            // its index lets up/tool step from there. Example: a 3-message conversation where the
            // id matches index 1 gives messagePosition 1 and a title of "2 / 3".
            for (int i = 0; i < currentConversation.count; i++) {
                MessageBean message = currentConversation.getMessage(i);
                if (message.mId == messageId) {
                    currentMessage = message;
                    messagePosition = i;
                    // 在conversation中选择某一个message
                    showCurrentMessage();
                    return;
                }
            }
        }

        public void onSelectionCleared() {
        }

        @Override
        public void loadMessages(long folderId,
                             long messageIdToOpen,
                             String queryString,
                             int reloadListMode) {
            // The arguments are not read; a reload uses the activity's own mailboxId,
            // conversationId, listMode and searchKey, the same choice onMessageShown makes.
            if (getConversationList() == null
                    || currentConversation == null) {
                if (mode == MODE_SEARCH) {
                    messageLoader.searchMessages(mailboxId, searchKey, true);
                } else {
                    // Reload conversations if not set
                    messageLoader.loadMessages(mailboxId, conversationId, null, listMode);
                }
            } else {
                messageListFragment.setMessages(currentConversation.getMessages());

            }

        }

        public void onLoadCancel() {
            // Cancels the loader's running tasks.
            messageLoader.cancelTasks();
        }

        public void onBatchEditChanged(long selectedId,
                                       long mailboxId,
                                       int selectedCount,
                                       boolean isEdit) {

        }

        public void onEditModeChanged(boolean enterEditMode) {

        }

        public void onSelectionChanged(long selectedAccountId,
                                       long mailboxId,
                                       int count,
                                       String selectIndex,
                                       boolean isSelect) {

        }
    };

    /**
     * listCategory must be non-null because its code is read here. messageIds may be null;
     * onCreate then leaves its id list empty.
     */
    private static Intent buildIntentWithIds(Context context,
                                             long accountId,
                                             long mailboxId,
                                             long messageId,
                                             int listMode,
                                             EmailActivity$ListCategory listCategory,
                                             boolean isSingle,
                                             long[] messageIds) {
        Intent intent = new Intent(context, ConversationMessageActivity.class);
        intent.putExtra(mailboxExtra, mailboxId);
        intent.putExtra(accountIdExtra, accountId);
        intent.putExtra(messageIdExtra, messageId);
        intent.putExtra(listModeExtra, listMode);
        intent.putExtra(listCategoryExtra, listCategory.getCode());
        intent.putExtra(isSingleExtra, isSingle);
        intent.putExtra(messageIdsExtra, messageIds);
        return intent;
    }

    /**
     * Writes no list mode or category, so onCreate falls back to -1 and the category for code 0.
     */
    static private Intent buildSearchIntent(Context context,
                                     long accountId,
                                     long mailboxId,
                                     long titleKey,
                                     String searchKey,
                                     boolean isSingle) {
        Intent intent = new Intent(context, ConversationMessageActivity.class);
        intent.putExtra(typeExtra, MODE_SEARCH);
        intent.putExtra(accountIdExtra, accountId);
        intent.putExtra(mailboxExtra, mailboxId);
        intent.putExtra(titleKeyExtra, titleKey);
        intent.putExtra(searchKeyExtra, searchKey);
        intent.putExtra(isSingleExtra, isSingle);
        return intent;
    }

    /**
     * Start Activity for a conversation, without a list of message ids
     */
    public static void startConversation(Context context,
                                         long accountId,
                                         long mailboxId,
                                         long messageId,
                                         int listMode,
                                         EmailActivity$ListCategory listCategory, boolean isSingle) {
        // Passes a null id array, so no message is exempted from category filtering except
        // messageId itself.
        context.startActivity(
                buildIntentWithIds(context, accountId, mailboxId,
                        messageId, listMode, listCategory, isSingle,
                        null));
    }

    /**
     * isLocalSearch is added here only; other starts leave it absent and onCreate reads true.
     */
    public static void startSearch(Context context,
                                   long accountId,
                                   long mailboxId,
                                   long titleKey,
                                   String searchKey,
                                   boolean isSingle, boolean isLocalSearch) {
        Intent intent = buildSearchIntent(context, accountId, mailboxId,
                titleKey, searchKey, isSingle);
        intent.putExtra(isLocalSearchExtra, isLocalSearch);
        context.startActivity(intent);
    }

    /**
     * An empty list starts nothing. Each element is cast to Long and unboxed, so elements must be
     * non-null Longs.
     */
    public static void startWithMessageIds(Context context,
                                           long accountId,
                                           long mailboxId,
                                           long messageId,
                                           int listMode,
                                           EmailActivity$ListCategory listCategory,
                                           boolean isSingle,
                                           List messageIds) {
        if (messageIds.isEmpty()) {
            // No message id, just do nothing there.
            return;
        }
        // Converted to long[] because the Intent carries a primitive array; onCreate boxes it back
        // into a List.
        long[] messageIdArray = new long[messageIds.size()];
        int index = 0;
        Iterator itr = messageIds.iterator();
        while (itr.hasNext()) {
            Long id = (Long) itr.next();
            messageIdArray[index++] = id;
        }
        context.startActivity(
                buildIntentWithIds(context, accountId, mailboxId,
                        messageId, listMode, listCategory, isSingle,
                        messageIdArray));
    }

    /**
     * Order matters: extras are read first, the action bar controller is built before any
     * updateActionBar call, the loader and observer exist before the fragments are created and
     * shown, and the observer is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_message);
        Intent intent = getIntent();
        fragmentManager = getFragmentManager();
        // Get Extra
        mode = intent.getIntExtra(typeExtra, MODE_NORMAL);
        accountId = intent.getLongExtra(accountIdExtra, -1L);
        mailboxId = intent.getLongExtra(mailboxExtra, -1L);
        messageId = intent.getLongExtra(messageIdExtra, -1L);
        // A conversation opened from one of its messages is named by that message's title key,
        // which selectConversation matches against Conversation.titleKey. A search gives the title
        // key itself.
        MessageBean opened = (MessageBean) MessageDao.getInstance(this, false).queryById(messageId);
        conversationId = opened != null ? opened.mTitleKey : intent.getLongExtra(titleKeyExtra, -1L);
        // Defaults to true, so every start except a search with the extra set to false scans
        // conversations from index 0 in selectConversation.
        isLocalSearch = intent.getBooleanExtra(isLocalSearchExtra,true);
        listMode = intent.getIntExtra(listModeExtra, -1);

        messageCount = intent.getIntExtra(messageCountExtra, 0);
        searchKey = intent.getStringExtra(searchKeyExtra);
        // A missing category extra decodes from code 0.
        listCategory = EmailActivity$ListCategory.fromCode(intent.getIntExtra(listCategoryExtra, 0));
        // Defaults to true, so a start without the extra opens on the single-message conversation
        // pane.
        boolean isSingle = intent.getBooleanExtra(isSingleExtra, true);

        long[] messageIdArray = intent.getLongArrayExtra(messageIdsExtra);
        messageIds = new ArrayList<Long>();
        if (messageIdArray != null) {
            // The loop variable shadows the messageId field; each primitive is boxed so contains()
            // in isInMessageIds can match boxed ids.
            for (Long messageId : messageIdArray) {
                messageIds.add(messageId);
            }
        }
        // Init action bar
        actionBarController = getActionBarController();
        actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_CONVERSATION_MESSAGES);
        // Build loaders
        messageLoader = new MessageLoader(this, asyncTaskTracker);
        messageLoader.setCallback(messageLoaderCallback);
        if (mode == MODE_SEARCH) {
            conversationObserver = new SearchConversationObserver(
                    this, handler, mailboxId, searchKey);
        } else {
            conversationObserver = new ConversationObserver(
                    this, handler, mailboxId, listCategory);
        }
        conversationObserver.setSuppressed(true);
        // Any change seen by the observer refreshes the counts in the action bar and, when the
        // list pane is up, the list.
        conversationObserver.setCallback(new AbstractMessageObserver.CALLBACK() {

            @Override
            public void onChanged() {
                updateActionBar();
                refreshListIfShown();
            }
        });
        setupFragments();
        // Picks the first pane; no conversation is selected yet, so it starts with nothing to show
        // until a load completes.
        if (isSingle) {
            showConversationPane();
        } else {
            showListPane();
        }
        // Registered only after fragments and callbacks exist, since change callbacks use both.
        MessageDao.registerObserverOnSingletons(conversationObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering the observer and cancelling tracked tasks stops change and loader
        // callbacks from touching fragments after the activity is gone.
        super.onDestroy();
        MessageDao.unregisterObserverOnSingletons(conversationObserver);
        asyncTaskTracker.cancelAll();
    }

    /**
     * Each fragment is created once and reused; switchFragment then replaces the content by
     * identity.
     */
    private void setupFragments() {
        messageListFragment = MessageListFragment.newInstance(accountId, mailboxId, messageCount, conversationId,
                messageListCallback);
        conversationViewFragment = MessageViewFragment.newInstance(conversationViewCallback);
        messageViewFragment = MessageViewFragment.newInstance(messageViewCallback);
    }

    /**
     * -1 when nothing is selected or the current message is no longer found in its conversation;
     * onActivityResult reads a negative value as a removed message.
     */
    private int currentMessageIndex() {
        if (currentConversation == null || currentMessage == null) {
            return -1;
        }
        return currentConversation.indexOfMessage(currentMessage);
    }

    /**
     * -1 when nothing is loaded, nothing is selected, or the current conversation is no longer in
     * the list.
     */
    private int currentConversationIndex() {
        List conversationList = conversationObserver.getConversationList();
        if (conversationList == null || currentConversation == null) {
            return -1;
        }
        return conversationList.indexOf(currentConversation);
    }

    final void moveToPreviousMessage() {
        // The index is decremented before the check, so stepping back from 0 leaves
        // messagePosition at -1, which updateActionBar shows as an empty title.
        messagePosition--;
        if (messagePosition < 0) {
            onBackPressed();
        } else {
            currentMessage = currentConversation.getMessage(messagePosition);
            showCurrentMessage();
        }
    }

    final void moveToNextMessage() {
        // With 3 messages, stepping from 2 gives 3, which is not below count, so the activity goes
        // back instead of showing a message.
        messagePosition++;
        if (messagePosition >= currentConversation.count) {
            onBackPressed();
        } else {
            currentMessage = currentConversation.getMessage(messagePosition);
            showCurrentMessage();
        }
    }

    final List getConversationList() {
        return conversationObserver.getConversationList();
    }
    final void moveToPreviousConversation() {
        // No wrap-around: at the first conversation this does nothing.
        if(conversationPosition > 0) {
            conversationPosition -= 1;
            currentConversation = (Conversation)getConversationList().get(conversationPosition);
            showCurrentConversation();
        }
    }

    final void moveToNextConversation() {
        // Needs a loaded conversation list; at the last conversation this does nothing.
        if(conversationPosition < getConversationList().size() - 1) {
            conversationPosition += 1;
            currentConversation = (Conversation)getConversationList().get(conversationPosition);
            showCurrentConversation();
        }
    }
    /**
     * Shown through the back-stacked pane, so back returns to the conversation's list.
     */
    final void showCurrentMessage() {
        showMessagePane();
        messageViewFragment.setMessage(currentMessage);
        updateActionBar();
    }

    private void showCurrentConversation() {
        // A single-message conversation goes to the conversation pane; otherwise the list pane
        // gets the conversation's messages. Neither goes on the back stack.
        if (currentConversation.hasSingleMessage()) {
            showConversationPane();
            conversationViewFragment.setMessage(currentConversation.getFirstMessage());
        } else {
            showListPane();
            messageListFragment.setMessages(currentConversation.getMessages());
        }
        updateActionBar();
    }

    private void selectConversation(List conversations) {
        int startIndex;
        // Without local search the first getConversationCount() entries are skipped when matching;
        // if that count is 5, matching starts at index 5.
        if (!isLocalSearch) {
            startIndex = ((SearchConversationObserver)conversationObserver).getConversationCount();
        } else {
            startIndex = 0;
        }

        // The first conversation whose titleKey equals conversationId wins.
        for (int i = startIndex; i < conversations.size(); i++) {
            Conversation conversation = (Conversation) conversations.get(i);
            if (conversationId == conversation.titleKey) {
                conversationPosition = i;
                currentConversation = conversation;
                break;
            }
        }
        // Only when nothing was ever selected does it fall back to index 0, which needs a
        // non-empty list; a conversation already selected by an earlier call is kept when no match
        // is found.
        if (currentConversation == null) {
            conversationPosition = 0;
            currentConversation = (Conversation)conversations.get(0);
        }
        showCurrentConversation();
    }
    
    private boolean isInMessageIds(long id){
    	return (messageIds != null && messageIds.contains(id));
    }

    /**
     * UNREAD_LIST keeps unread messages and STAR_LIST keeps starred ones; in both, the opened
     * message and any id in messageIds are kept whatever their flag. Example: in an unread list, a
     * read message whose id is messageId still passes. Other categories return the input list
     * itself.
     */
    final List filterMessages(List messages) {
        List filteredMessages = new ArrayList();
        switch (listCategory) {
            case UNREAD_LIST:
                for (MessageBean messageBean : (List<MessageBean>)messages) {
                    if (!messageBean.mFlagRead || messageId == messageBean.mId || isInMessageIds(messageBean.mId)) {
                        filteredMessages.add(messageBean);
                    }
                }
                messages = filteredMessages;
                break;
            case STAR_LIST:
                for (MessageBean messageBean : (List<MessageBean>)messages) {
                    if (messageBean.mFlagFavorite || messageId == messageBean.mId || isInMessageIds(messageBean.mId)) {
                        filteredMessages.add(messageBean);
                    }
                }
                messages = filteredMessages;
                break;
            default:
                break;

        }
        return messages;
    }

    private void showMessagePane() {
        // Only the message pane is added to the back stack.
        switchFragment(messageViewFragment, true);
    }

    private void showListPane() {
        switchFragment(messageListFragment, false);
    }

    private void showConversationPane() {
        switchFragment(conversationViewFragment, false);
    }

    private void switchFragment(Fragment fragment, boolean addToBackStack) {
        // Showing the pane already current does nothing, so previousFragment is not overwritten by
        // a repeated call.
        if (currentFragment != fragment) {
            previousFragment = currentFragment;
            currentFragment = fragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A batch edit consumes the back press and ends without leaving the pane.
        if (messageListFragment.isBatchEditing()) {
            messageListFragment.endBatchEdit();
        } else {
            // Leaving the message pane restores previousFragment before super pops the back stack,
            // so the action bar is refreshed for the pane coming back; on other panes super has no
            // entry to pop.
            if (currentFragment == messageViewFragment) {
                currentFragment = previousFragment;
                updateActionBar();
            }
            super.onBackPressed();
        }
    }

    @Override
    public ActionBarController getActionBarController() {
        if (actionBarController == null) {
            actionBarController = new ActionBarController(getActionBar(), actionBarCallback);
        }
        return actionBarController;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is checked; if the current message or conversation has
        // disappeared from its list, auto-advance picks what comes next.
        if (resultCode == Activity.RESULT_OK) {
            if (currentFragment == messageViewFragment) {
                if (currentMessageIndex() < 0) {
                    autoAdvanceMessage();
                }
            } else {
                if (currentConversationIndex() < 0) {
                    autoAdvanceConversation();
                }
            }
        }
    }

    // Directions: 0 default, 1 previous, 2 next, 3 back to the list
    final void autoAdvanceConversation() {
        int autoAdvanceDirection = Preferences.getPreferences(this)
                .getAutoAdvance();
        // The preference is only adjusted when the current conversation is gone: an empty list
        // forces back, default 0 becomes next, and a step past either end becomes back. Example: 4
        // conversations, position 3, preference next gives 3 + 1 >= 4, so back. When the
        // conversation is still present, 0 matches no case and nothing happens.
        if (currentConversationIndex() < 0) {
            if (getConversationList().size() == 0) autoAdvanceDirection = 3;
            if (autoAdvanceDirection == 0) {
                autoAdvanceDirection = 2;
            }
            switch (autoAdvanceDirection) {
                case 2:
                    if (conversationPosition + 1 >= getConversationList().size()) {
                        autoAdvanceDirection = 3;
                    }
                    break;
                case 1:
                    if (conversationPosition - 1 < 0) {
                        autoAdvanceDirection = 3;
                    }
                    break;
            }
        }
        switch (autoAdvanceDirection) {
            case 1:
                moveToPreviousConversation();
                break;
            case 2:
                moveToNextConversation();
                break;
            case 3:
                // Dispatches the primary icon action through the controller, the same action
                // actionBarCallback maps to onBackPressed.
                actionBarController.handleAction(R.id.primary_icon);
                break;
            default:
        }
    }

    // Directions: 0 default, 1 previous, 2 next, 3 back to the list
    final void autoAdvanceMessage() {
        int autoAdvanceDirection = Preferences.getPreferences(this)
                .getAutoAdvance();
        // Same adjustment as for conversations, measured against the message count. Example: 3
        // messages, position 0, preference previous gives 0 - 1 < 0, so back.
        if (currentMessageIndex() < 0) {
            if(currentConversation.count == 0) autoAdvanceDirection = 3;
            if (autoAdvanceDirection == 0) {
                autoAdvanceDirection = 2;
            }
            switch (autoAdvanceDirection) {
                case 2:
                    if (messagePosition + 1 >= currentConversation.count) {
                        autoAdvanceDirection = 3;
                    }
                    break;
                case 1:
                    if (messagePosition - 1 < 0) {
                        autoAdvanceDirection = 3;
                    }
                    break;
            }
        }
        switch (autoAdvanceDirection) {
            case 1:
                moveToPreviousMessage();
                break;
            case 2:
                moveToNextMessage();
                break;
            case 3:
                // Going back from a message also advances the conversation.
                actionBarController.handleAction(R.id.primary_icon);
                autoAdvanceConversation();
                break;
            default:
        }
    }

    final void refreshListIfShown() {
        // Keeps the list pane in step with observer changes; hidden panes are not refreshed.
        if (currentFragment == messageListFragment) {
            messageListFragment.onMessagesUpdated();
        }
    }

    final void updateActionBar() {
        // Returns early only before onCreate has built the controller.
        if (actionBarController == null) {
            return;
        }
        actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_CONVERSATION_MESSAGES);
        if (currentFragment == messageViewFragment) {
            // In the message pane, up is enabled past the first message and tool before the last;
            // the title counts within the conversation, as in "2 / 3".
            if (messagePosition > 0) {
                actionBarController.setUpButtonEnabled(true);
            } else {
                actionBarController.setUpButtonEnabled(false);
            }
            if (currentConversation != null
                    && messagePosition < currentConversation.count - 1 && messagePosition != -1) {
                actionBarController.setToolButtonEnabled(true);
            } else {
                actionBarController.setToolButtonEnabled(false);
            }
            String messagesCount = (messagePosition + 1) + " / " + currentConversation.count;
            // Position -1, reached by stepping back from the first message, disables both buttons
            // and blanks the title.
            if (messagePosition == -1) {
                actionBarController.setUpButtonEnabled(false);
                actionBarController.setToolButtonEnabled(false);
                messagesCount = "";
            }
            actionBarController.setTitle(messagesCount);
        } else {
            // Same rules across conversations, with the tool button also requiring a loaded list.
            if (conversationPosition > 0) {
                actionBarController.setUpButtonEnabled(true);
            } else {
                actionBarController.setUpButtonEnabled(false);
            }
            if ( getConversationList() != null
                    && conversationPosition < getConversationList().size() - 1
                    && conversationPosition != -1) {
                actionBarController.setToolButtonEnabled(true);
            } else {
                actionBarController.setToolButtonEnabled(false);
            }
            // The total comes from the observer's getCount, not from the list size checked above.
            String messagesCount = (conversationPosition + 1) + " / " + conversationObserver.getCount();
            // -1 blanks the title and disables both buttons.
            if (conversationPosition == -1) {
                actionBarController.setUpButtonEnabled(false);
                actionBarController.setToolButtonEnabled(false);
                messagesCount = "";
            }
            actionBarController.setTitle(messagesCount);
        }
    }
}
