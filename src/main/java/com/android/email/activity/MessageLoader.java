/*
 * Loads a mailbox's messages, or search results, on background tasks and hands them to a
 * registered callback. It then fills in each message's relative date text and VIP flag. A loading
 * task reads the mailbox and its message list and formats the first ten itself. On success it
 * reports the list and starts a serial formatting task over the whole list. A search collects
 * three result lists and formats their union the same way. Static caches of VIP addresses and
 * inbox ids are shared by every instance and kept current by database observers that the first
 * constructed loader registers.
 */
package com.android.email.activity;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.email.repository.MailContactDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Loads, searches and formats messages asynchronously.
 */
public class MessageLoader {
    static final String TAG = MessageLoader.class.getSimpleName();

    Context context;
    MessageLoaderCallback callback;
    EmailAsyncTask.Tracker tracker;
    /**
     * Current load; cleared by cancelTasks, or by the task's own onSuccess only while it is still
     * this one, so a newer load stays referenced.
     */
    MessagesLoadingTask loadingTask;
    /**
     * Cleared when its search finishes; cancelTasks leaves it alone.
     */
    private MessagesSearchTask searchTask;
    MessagesFormateTask formatTask;
    
    MessageDao messageDao;
    MailboxDao mailboxDao;

    /**
     * Null until getVipAddresses first loads it; while null, contact changes are not applied to
     * it.
     */
    private static List vipEmails;
    private static MailboxDao sharedMailboxDao;
    /**
     * 所有收件箱的ID
     */
    private static List inboxIds;
    /**
     * Set once by the first constructor; being non-null means contactObserver is already
     * registered, and later loaders skip registration.
     */
    private static MailContactDao sharedContactDao;

    /**
     * Single and batch mailbox changes are applied one mailbox at a time, while a pull change
     * rebuilds the whole id list from the database.
     */
    private static DatabaseObserver mailboxObserver = new DatabaseObserver<MailboxBean>() {
        @Override
        public void onChange(Operation type, MailboxBean mailbox) {
            updateInboxList(type, mailbox);
        }

        @Override
        public void onPullChanged() {
            reloadInboxList();
        }

        @Override
        public void onBatchChange(Operation type, List<MailboxBean> list) {
            for(MailboxBean m : list) {
                updateInboxList(type, m);
            }
        }
    };

    /**
     * A pull change leaves the VIP cache as it is; only per-contact and batch changes update it.
     */
    private static DatabaseObserver contactObserver = new DatabaseObserver<MailContactBean>() {
        @Override
        public void onChange(Operation type, MailContactBean contact) {
            updateVipCache(contact);
        }

        @Override
        public void onPullChanged() {
        }

        @Override
        public void onBatchChange(Operation type, List<MailContactBean> list) {
            for(MailContactBean c : list) {
                updateVipCache(c);
            }
        }
    };


    /**
     * Adds the address when the contact is VIP and not yet cached, and removes it when it is no
     * longer VIP, so the cache holds each address at most once. Before the cache is first loaded
     * nothing happens, because the later load reads the flagged addresses from the database.
     */
    static void updateVipCache(MailContactBean contact) {
        String email = contact.mEmailAddress;
        if (vipEmails != null) {
            if (contact.isVip() && !vipEmails.contains(email)) {
                vipEmails.add(email);
            } else if (!contact.isVip() && vipEmails.contains(email)) {
                vipEmails.remove(email);
            }
        }
    }

    /**
     * Rebuilds the list in place rather than replacing it, so a list already returned by
     * getAllInboxIds sees the new ids. Needs sharedMailboxDao, which the first constructor sets.
     */
    static void reloadInboxList() {
        Log.d("QRT", "reloadInboxList()");

        List<MailboxBean> inboxes = sharedMailboxDao.getInboxes();
        if (inboxIds == null) {
            inboxIds = new ArrayList();
        } else {
            inboxIds.clear();
        }
        for(MailboxBean m : inboxes) {
            inboxIds.add(m.mId);
        }
    }

    /**
     * Only mailboxes with mType 0 affect the list, and only after the list exists. Insert adds the
     * id once. Delete removes it boxed as Long, so List.remove(Object) is chosen, not remove(int
     * index). Other operations are ignored.
     */
    private static void updateInboxList(DatabaseObserver.Operation type, MailboxBean mailbox) {
        if (!LogUtils.QUIET)
            Log.d("QRT", "updateInboxList()");

        long id = mailbox.mId;
        if (mailbox.mType == 0 && inboxIds != null) {
            if (type == DatabaseObserver.Operation.Insert && !inboxIds.contains(id)) {
                inboxIds.add(id);
            } else if (type == DatabaseObserver.Operation.Delete) {
                inboxIds.remove(Long.valueOf(id));
            }
        }
    }

    /**
     * Holds the list's monitor while dates and VIP flags are set, so other code synchronizing on
     * the same list never sees it half formatted.
     */
    public static void formatMessageList(Context context, List messages) {
        synchronized (messages) {
            formatMessages(context, messages);
            updateVipFlags(context, messages);
        }
    }

    public static void formatMessage(Context context, MessageBean message) {
        formatDate(context, message);
        updateVipFlag(context, message);
    }
    
    /**
     * Callers receive the shared cached list itself, loaded on first use or when forceReload is
     * true.
     */
    static List getVipAddresses(Context context, boolean forceReload) {
        if (forceReload || vipEmails == null) {
            vipEmails = MailContactDao.getInstance(context).getFlaggedEmailAddresses();
        }
        return vipEmails;
    }

    /**
     * Loads lazily on first call; the returned list is the live static one kept current by
     * mailboxObserver. The context argument is not used.
     */
    public static List getAllInboxIds(Context context) {
        if (!LogUtils.QUIET) {
            Log.d("QRT", "getAllInboxIds()");
        }

        if (inboxIds == null) {
            reloadInboxList();
        }
        return inboxIds;
    }

    /**
     * Only the first address parsed from mFrom counts, compared by exact string against the cache.
     * When nothing parses, the earlier mIsFromVIP value is kept.
     */
    private static void updateVipFlag(Context context, MessageBean message) {
        List<String> vipAddresses = getVipAddresses(context, false);
        Address address = Address.parseFirst(message.mFrom);
        if (address != null) {
            message.mIsFromVIP = vipAddresses.contains(address.getAddress());
        }
    }

    /**
     * Same rule as updateVipFlag, with the VIP cache read once for the whole collection.
     */
    public static void updateVipFlags(Context context, Collection messages) {
        List<String> vipAddresses = getVipAddresses(context, false);
        for(MessageBean message : (Collection<MessageBean>)messages) {
            Address address = Address.parseFirst(message.mFrom);
            if (address != null) {
                message.mIsFromVIP = vipAddresses.contains(address.getAddress());
            }
        }
    }
    
    /**
     * Without a context nothing is formatted or logged; an empty or null list only logs the
     * elapsed time.
     */
    private static void formatMessages(Context context, List messages) {
        long start = System.currentTimeMillis();
        if (context != null) {
            if (messages != null && messages.size() > 0) {
                for (MessageBean message : (List<MessageBean>)messages) {
                    formatDate(context, message);
                }
            }
            Log.d(TAG, "formateMessage" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * A timestamp of zero or below gives an empty date string; any later one gets DateUtils'
     * relative time text. Without a context the message is left untouched.
     */
    private static void formatDate(Context context, MessageBean message) {
        if (context != null) {
            if (message.mTimeStamp <= 0) {
                message.mFormattedDate = "";
            } else {
                message.mFormattedDate = DateUtils.getRelativeTimeSpanString(context, message.mTimeStamp).toString();
            }
        }
    }

    /**
     * Each loader keeps its own DAO references. The static DAOs and their observers are set up
     * only while those static fields are still null, which keeps each observer registered once.
     */
    public MessageLoader(Context context, EmailAsyncTask.Tracker tracker) {
        this.context = context;
        this.messageDao = MessageDao.getInstance(this.context, true);
        this.mailboxDao = MailboxDao.getInstance(this.context);
        if (sharedContactDao == null) {
            sharedContactDao = MailContactDao.getInstance(this.context);
            sharedContactDao.registerObserver(contactObserver);
        }
        if (sharedMailboxDao == null) {
            if (!LogUtils.QUIET)
                Log.d("QRT", "Register observers in MessageLoader constructor!");
            sharedMailboxDao = MailboxDao.getInstance(this.context);
            sharedMailboxDao.registerObserver(mailboxObserver);
        }
        this.tracker = tracker;
    }

    public void setCallback(MessageLoaderCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels with interruption allowed and drops both references.
     */
    public void cancelTasks() {
        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        
        if (formatTask != null) {
            formatTask.cancel(true);
            formatTask = null;
        }
    }

    /**
     * Replaces loadingTask without cancelling a previous load; an older task still reports to the
     * callback when it ends.
     */
    public void loadMessages(long mailboxId, long titleKey, String searchKey, int listMode) {
        loadingTask = new MessagesLoadingTask(this, mailboxId, titleKey, searchKey, listMode);
        loadingTask.executeParallel();
    }

    public void searchMessages(long mailboxId, String searchKey, boolean includeContacts) {
        searchTask = new MessagesSearchTask(this, searchKey, mailboxId, includeContacts);
        searchTask.executeParallel();
    }
    
    /**
     * Runs serially, so formatting for successive loads happens one task after another.
     */
    private void startFormatting(List messages) {
        formatTask = new MessagesFormateTask(this,context, messages);
        formatTask.executeSerial();
    }
    
    class MessagesLoadingTask extends EmailAsyncTask<Void, Void, Boolean> {

        private long mailboxId;
        private String searchKey;
        private long titleKey;
        private int listMode;
        private MailboxBean mailbox;
        private List messages;

        public MessagesLoadingTask(MessageLoader loader, long mailboxId, long titleKey, String searchKey,int listMode) {
            super(loader.tracker);
            this.mailboxId = mailboxId;
            this.listMode = listMode;
            this.titleKey = titleKey;
            this.searchKey = searchKey;
        }

        /**
         * The mailbox is loaded first because loadMessages passes it to the DAO. A null list
         * reports an error, while an empty list counts as success.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {
            
            mailbox = loadMailbox();
            
            messages = loadMessages();

            if (messages != null) {
                formatFirstTen();
            }

            return (messages != null);
        }

        /**
         * The callback first gets the list with only the leading ten formatted. The rest is
         * formatted in the background, and onLoadComplete follows.
         */
        @Override
        protected void onSuccess(Boolean result) {
            if (result) {
                if (callback != null) {
                    callback.onMessagesLoaded(mailbox, messages);
                }
                startFormatting(messages);
            } else {
                if (callback != null) {
                    callback.onLoaderError("empty");
                }
            }
            if (loadingTask == this) {
                loadingTask = null;
            }
        }
        
        /**
         * A query failure is printed and treated like a missing row, so the result is never null.
         * At worst it is a bare MailboxBean carrying only the requested id.
         */
        private MailboxBean loadMailbox() {
            MailboxBean mailbox = null;
            
            /*
             * 先查询数据库，如果查询失败则构造临时Mailbox
             */
            try {
                mailbox = mailboxDao.queryForId(mailboxId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
            if (mailbox == null) {
                mailbox = new MailboxBean();
                mailbox.mId = mailboxId;
            }
            
            return mailbox;
        }
        
        /**
         * Load messages of the specified mailbox from database.
         */
        private List loadMessages() {
            long start = System.currentTimeMillis();

            List list = null;
            // Mode 1 lists one mailbox, or all messages for the combined id. Mode 3 narrows to
            // titleKey in the same two ways. Mode 2 searches searchKey and ignores the mailbox.
            switch (listMode) {
            case 1:
                if (mailboxId == EmailActivity.COMBINED_MAILBOX_ID) {
                    list = messageDao.listMessages();
                } else {
                    list = messageDao.getMessages(mailbox);
                }
                break;
            case 3:
                if (mailboxId == EmailActivity.COMBINED_MAILBOX_ID) {
                    list = messageDao.getMessagesByTitleKey(titleKey);
                } else {
                    list = messageDao.getMessagesByTitle(mailbox, titleKey);
                }
                break;
            case 2:
                list = messageDao.searchFromList(searchKey);
                break;
            default:
                // Any other list mode, including 0, behaves like list mode 1 for a real mailbox id.
                list = messageDao.getMessages(mailbox);
                break;
            }
            Log.d(TAG, "loadFromDatabase:" + (System.currentTimeMillis() - start));
            
            return list;
        }
        
        /**
         * 优先格式化前面十条数据
         */
        private void formatFirstTen() {
            final long start = System.currentTimeMillis();
            
            // For example, 25 messages give max 10 and 4 messages give max 4. These get dates and
            // VIP flags before the callback sees the list.
            final int max = Math.min(messages.size(), 10);
            for (int i = 0; i < max; ++i) {
                final MessageBean message = (MessageBean) messages.get(i);
                MessageLoader.formatMessage(context, message);
            }
            
            Log.d(TAG, "formateFirstTenMessage:" + (System.currentTimeMillis() - start));
        }
    }

    class MessagesSearchTask extends EmailAsyncTask<Void, Void, Boolean> {
        private long mailboxId;
        private String searchKey;
        private List mailboxResults;
        private List treeResults;
        private List displayNameResults;
        private boolean searchDisplayNames;
        private String errorReason;

        public MessagesSearchTask(MessageLoader loader, String searchKey, long mailboxId, boolean includeContacts) {
            super(loader.tracker);
            this.searchKey = searchKey;
            this.mailboxId = mailboxId;
            searchDisplayNames = includeContacts;
        }

        /**
         * A null or empty key fails at once with empty_search_key. Without contact search the name
         * results are an empty list, so the all-null check below can only fail when contact search
         * was requested.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (searchKey == null || searchKey.equals("")) {
                errorReason = "empty_search_key";
                return false;
            }
            mailboxResults = messageDao.searchInMailbox(mailboxId, searchKey);
            treeResults = messageDao.searchInMailboxTree(mailboxId, searchKey);
            if (searchDisplayNames) {
                displayNameResults = messageDao.getMessagesByDisplayName(searchKey);
            } else {
                displayNameResults = Collections.emptyList();
            }
            if (mailboxResults == null && treeResults == null && displayNameResults == null) {
                errorReason = "empty_result";
                return false;
            }
            
            return true;
        }

        /**
         * Null result lists are skipped when merging. For example, 3 mailbox hits, null tree hits
         * and 2 name hits give 5 messages to format. A message found by several searches appears
         * once per list.
         */
        @Override
        protected void onSuccess(Boolean result) {
            if (result) {
                if (callback != null) {
                    callback.onLoaderResults(searchKey, mailboxResults, treeResults, displayNameResults);
                }
                
                // 批量更新格式化信息
                List allResults = new ArrayList();
                if (mailboxResults != null) allResults.addAll(mailboxResults);
                if (treeResults != null) allResults.addAll(treeResults);
                if (displayNameResults != null) allResults.addAll(displayNameResults);
                startFormatting(allResults);
            } else {
                if (callback != null) {
                    callback.onLoaderError(errorReason);
                }
            }
            searchTask = null;
        }
    }
    
    /**
     * Formats the full list off the UI thread. formatMessageList locks the same list again, which
     * works because Java monitors are reentrant.
     */
    class MessagesFormateTask extends EmailAsyncTask<Void, Void, Void> {

        private Context context;
        private List list;
        final MessageLoader loader;

        public MessagesFormateTask(MessageLoader loader, Context context, List list) {
            super(loader.tracker);
            this.loader = loader;
            this.context = context;
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (list) {
                formatMessageList(context, list);
            }
            return null;
        }
        
        @Override
        protected void onSuccess(Void result) {
            if (callback != null) {
                callback.onLoadComplete();
            }
            // A newer formatting task that replaced this one stays referenced.
            if (formatTask == this) {
                formatTask = null;
            }
        }

    }
    
    /**
     * onMessagesLoaded and onLoaderResults arrive before formatting ends, and onLoadComplete after
     * it. onLoaderError carries "empty", "empty_search_key" or "empty_result".
     */
    public interface MessageLoaderCallback {
        public void onLoaderResults(String searchKey, List uniqResults, List treeResults, List contactResults);
        public void onMessagesLoaded(MailboxBean mailbox, List messages);
        public void onLoadComplete();
        public void onLoaderError(String errorReason);
    }

    public interface MessageSearchCallback {
    }
}
