package com.android.email;

import android.content.Context;

import com.android.email.mail.BeanConversions;
import com.android.email.mail.Store;
import com.android.email.mail.store.ImapFolder;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.SmtpSender;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.BodyDao;
import com.android.email.repository.DeletedMessageDao;
import com.android.email.repository.MailContactDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.repository.UpdatedMessageDao;
import com.android.email.service.ImapPopService;
import com.android.email.service.ImapPush.ImapPushReceiver;
import com.android.email.service.ImapPush.ImapPusher;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder$OpenMode;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The IMAP/POP3/SMTP engine of the IMAP/POP service: it syncs an account's mailbox list and a
 * mailbox's messages into the database, carries the changes made on the device to the server,
 * sends the outbox, loads attachments, searches the server and keeps IMAP IDLE running. Status
 * goes to the service's callbacks (1 started, 0 done, 32 failed).
 */
public class MessagingController {
    /** Messages a mailbox shows when it has no visible limit of its own. */
    static final int DEFAULT_VISIBLE_LIMIT = 25;

    private static MessagingController instance;

    private final Context context;
    /** Per account: the pusher and the ids of the mailboxes it pushes. */
    private final HashMap<Long, ImapPusher> pushers = new HashMap<Long, ImapPusher>();
    private final HashMap<Long, List<Long>> pushedMailboxes = new HashMap<Long, List<Long>>();
    private final HashMap<Long, Object> accountLocks = new HashMap<Long, Object>();

    private MessagingController(Context context) {
        this.context = context;
    }

    /** The context may be a service not yet attached; it is only used once work starts. */
    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingController(context);
        }
        return instance;
    }

    Context appContext() {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    IEmailServiceCallback callback() {
        return ImapPopService.getCallbackHandler();
    }

    /** Work on one account's server and data is done one at a time. */
    private Object lockFor(long accountId) {
        synchronized (accountLocks) {
            Object lock = accountLocks.get(accountId);
            if (lock == null) {
                lock = new Object();
                accountLocks.put(accountId, lock);
            }
            return lock;
        }
    }

    private MessageDao messages() {
        // Writes made here come from the server, so they are not recorded for upsync.
        return MessageDao.getInstance(appContext(), false);
    }

    private MailboxDao mailboxes() {
        return MailboxDao.getInstance(appContext());
    }

    public void syncAccounts() {
        for (AccountBean account : AccountDao.getInstance(appContext()).getNonEasAccounts()) {
            syncAccount(account.mId);
        }
    }

    /** Syncs the account's list of mailboxes. */
    public void syncAccount(long accountId) {
        AccountBean account = AccountDao.getInstance(appContext()).getById(accountId);
        if (account == null) {
            return;
        }
        callback().syncMailboxListStatus(accountId, 1, 0);
        try {
            synchronizeMailboxList(account);
            callback().syncMailboxListStatus(accountId, 0, 100);
        } catch (MessagingException e) {
            callback().syncMailboxListStatus(accountId,
                    e.getExceptionType() == MessagingException.AUTHENTICATION_FAILED ? 2 : 32, 0);
        }
    }

    void synchronizeMailboxList(AccountBean account) throws MessagingException {
        Folder[] folders = Store.getStore(account, appContext()).getAllFolders();
        HashSet<String> names = new HashSet<String>();
        synchronized (lockFor(account.mId)) {
            for (Folder folder : folders) {
                names.add(folder.getName());
                if (mailboxes().findByServerIdAndAccount(folder.getName(), account) == null) {
                    List<String> attributes = folder instanceof ImapFolder
                            ? ((ImapFolder) folder).attributes : new ArrayList<String>();
                    String name = account.isImapAccount()
                            ? ImapStore.decodeFolderName(folder.getName()) : folder.getName();
                    addMailbox(account, folder.getName(), name, typeOf(name, attributes));
                }
            }
            for (Object o : mailboxes().listByAccount(account.mId)) {
                MailboxBean mailbox = (MailboxBean) o;
                if (mailbox.mServerId != null && mailbox.mType != 8 && !names.contains(mailbox.mServerId)) {
                    messages().deleteByMailbox(mailbox.mId);
                    try {
                        mailboxes().deleteRecordById(mailbox.mId);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Outbox, and whatever of Drafts, Sent and Trash the server lacks, are kept here.
            String[] localNames = {"Drafts", "Outbox", "Sent", "Trash"};
            int[] localTypes = {3, 4, 5, 6};
            for (int i = 0; i < localTypes.length; i++) {
                if (mailboxes().findByAccountAndType(account, localTypes[i]) == null) {
                    addMailbox(account, null, localNames[i], localTypes[i]);
                }
            }
        }
        if (account.isImapAccount() && (account.mFlags & AccountBean.FLAGS_SUPPORTS_SEARCH) == 0) {
            account.mFlags |= AccountBean.FLAGS_SUPPORTS_SEARCH;
            AccountDao.getInstance(appContext()).updateColumn(account.mId, "flags", account.mFlags);
        }
        // A pusher finds out whether the server has IDLE and records it on the account.
        if (account.isImapAccount() && !account.supportImapIdle() && Pushability.isPushEnabled(context)) {
            registerImapIdle(account);
        }
    }

    static int typeOf(String name, List<String> attributes) {
        String n = name.toLowerCase(Locale.US);
        if (n.equals("inbox")) {
            return 0;
        } else if (attributes.contains("\\Drafts") || n.contains("draft")) {
            return 3;
        } else if (attributes.contains("\\Sent") || n.contains("sent")) {
            return 5;
        } else if (attributes.contains("\\Trash") || n.contains("trash") || n.contains("deleted")) {
            return 6;
        } else if (attributes.contains("\\Junk") || n.contains("junk") || n.contains("spam")) {
            return 7;
        }
        return 1;
    }

    private void addMailbox(AccountBean account, String serverId, String name, int type) {
        MailboxBean mailbox = new MailboxBean();
        mailbox.mAccount = account;
        mailbox.mServerId = serverId;
        mailbox.mDisplayName = name;
        mailbox.mType = type;
        mailbox.mFlagVisible = true;
        mailbox.mParentKey = -1;
        mailbox.mSyncInterval = type == 0 || type == 4 ? account.mSyncInterval : -1;
        mailbox.mVisibleLimit = DEFAULT_VISIBLE_LIMIT;
        try {
            mailboxes().insertBean(mailbox);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the device's changes to the server, then brings the mailbox's newest messages (up
     * to its visible limit), their flags and deletions from the server. An outbox is sent instead.
     * Returns 0 when it worked, 1 when the server could not be reached, 2 when the login was
     * refused and 3 for any other failure.
     */
    public int synchronizeMailbox(AccountBean account, MailboxBean mailbox) {
        callback().syncMailboxStatus(mailbox.mId, 1, 0);
        int result = 0;
        try {
            processPendingActions(account);
            if (mailbox.mType == 4) {
                MailboxBean sent = mailboxes().findByAccountAndType(account, 5);
                sendPendingMessages(account, sent == null ? -1 : sent.mId);
            } else if (mailbox.mServerId != null && mailbox.mType != 8) {
                synchronized (lockFor(account.mId)) {
                    downloadMessages(account, mailbox);
                }
            }
        } catch (MessagingException e) {
            int type = e.getExceptionType();
            result = type == MessagingException.IOERROR ? 1
                    : type == MessagingException.AUTHENTICATION_FAILED ? 2 : 3;
        }
        callback().syncMailboxStatus(mailbox.mId, result == 0 ? 0 : result == 2 ? 2 : 32,
                result == 0 ? 100 : 0);
        return result;
    }

    private void downloadMessages(AccountBean account, MailboxBean mailbox) throws MessagingException {
        Folder folder = Store.getStore(account, appContext()).getFolder(mailbox.mServerId);
        folder.open(Folder$OpenMode.READ_WRITE);
        try {
            int count = folder.getMessageCount();
            int limit = mailbox.mVisibleLimit > 0 ? mailbox.mVisibleLimit : DEFAULT_VISIBLE_LIMIT;
            Message[] remote = folder.getMessages(Math.max(1, count - limit + 1), count);
            HashMap<String, MessageBean> local = new HashMap<String, MessageBean>();
            for (Object o : messages().getMessages(mailbox)) {
                MessageBean message = (MessageBean) o;
                if (message.mServerId != null && message.mServerId.length() > 0) {
                    local.put(message.mServerId, message);
                }
            }
            // A POP3 message the user deleted is in the trash, or recorded as deleted, under its
            // uid: it comes no more.
            List deletedHere = new ArrayList();
            if (!account.isImapAccount()) {
                MailboxBean trash = mailboxes().findByAccountAndType(account, 6);
                List records = DeletedMessageDao.getInstance(appContext()).getByAccount(account);
                deletedHere.addAll(trash == null ? Collections.emptyList()
                        : messages().getMessages(trash));
                deletedHere.addAll(records == null ? Collections.emptyList() : records);
            }
            HashSet<String> trashed = new HashSet<String>();
            for (Object o : deletedHere) {
                trashed.add(((MessageBean) o).mServerId);
            }
            List<Message> fresh = new ArrayList<Message>();
            for (Message message : remote) {
                MessageBean known = local.remove(message.uid);
                if (known == null) {
                    if (!trashed.contains(message.uid)) {
                        fresh.add(message);
                    }
                } else if (account.isImapAccount()
                        // A change made here that the server has not had yet wins over its flags.
                        && UpdatedMessageDao.getInstance(appContext()).queryById(known.mId) == null) {
                    if (known.mFlagRead != message.isSet(Flag.SEEN)) {
                        messages().updateColumn(known.mId, "flagRead", message.isSet(Flag.SEEN));
                    }
                    if (known.mFlagFavorite != message.isSet(Flag.FLAGGED)) {
                        messages().updateColumn(known.mId, "flagFavorite", message.isSet(Flag.FLAGGED));
                    }
                }
            }
            // What the server no longer has in the window is gone here too.
            if (!local.isEmpty()) {
                List<Long> gone = new ArrayList<Long>();
                for (MessageBean message : local.values()) {
                    gone.add(message.mId);
                }
                try {
                    messages().deleteIds(gone);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            for (Message message : fresh) {
                folder.fetch(new Message[] {message}, true);
                saveMessage(account, mailbox, message, null);
            }
        } finally {
            folder.close(false);
        }
    }

    /**
     * Stores a whole message from the server. Attachment content is kept only for accounts that
     * download attachments in the background; others load it on request. Its sender is recorded
     * as a contact.
     */
    private MessageBean saveMessage(AccountBean account, MailboxBean mailbox, Message message,
            String searchInfo) {
        MessageBean bean = new MessageBean();
        BeanConversions.updateMessageFields(bean, message, account, mailbox);
        bean.mProtocolSearchInfo = searchInfo;
        bean.mBody = BeanConversions.toBodyBean(message);
        List<AttachmentBean> attachments = BeanConversions.toAttachmentBeans(message, account.mId);
        if ((account.mFlags & AccountBean.FLAGS_BACKGROUND_ATTACHMENTS) == 0) {
            for (AttachmentBean attachment : attachments) {
                attachment.mContentBytes = null;
            }
        }
        bean.mAttachments = attachments;
        messages().createMessage(bean, true);
        MailContactDao.getInstance(appContext()).saveAddresses(Address.unpack(bean.mFrom), bean.mTimeStamp,
                MailContactBean.ADDRESS_FROM);
        return bean;
    }

    /** The server folder a message of this mailbox is in (a search result names its own). */
    private static String folderOf(MailboxBean mailbox, MessageBean message) {
        if (mailbox == null) {
            return null;
        }
        return mailbox.mType == 8 ? message.mProtocolSearchInfo : mailbox.mServerId;
    }

    /**
     * Sends the changes recorded on the device to the account's server: read and star flags,
     * moves (copied to the target folder when it is on the server) and deletions. A change that
     * reached the server, or that the server cannot take, is forgotten; on a failure to reach
     * the server the rest wait for the next time.
     */
    public void processPendingActions(long accountId) {
        AccountBean account = AccountDao.getInstance(appContext()).getById(accountId);
        if (account != null && !account.isEasAccount()) {
            try {
                processPendingActions(account);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    void processPendingActions(AccountBean account) throws MessagingException {
        synchronized (lockFor(account.mId)) {
            Store store = Store.getStore(account, appContext());
            DeletedMessageDao deleted = DeletedMessageDao.getInstance(appContext());
            List records = deleted.getByAccount(account);
            for (Object o : records == null ? Collections.emptyList() : records) {
                MessageBean record = (MessageBean) o;
                MailboxBean mailbox = (MailboxBean) mailboxes().queryById(record.getMailboxId());
                String folder = folderOf(mailbox, record);
                if (folder != null && record.mServerId != null && (account.isImapAccount()
                        || account.getDeletePolicy() == AccountBean.DELETE_POLICY_ON_DELETE)) {
                    removeFromServer(store, folder, record.mServerId);
                } else if (record.mServerId != null && !account.isImapAccount()) {
                    // A POP3 message left on the server stays recorded: the download skips its uid.
                    continue;
                }
                forget(deleted, record);
            }
            UpdatedMessageDao updated = UpdatedMessageDao.getInstance(appContext());
            records = updated.getByAccount(account);
            for (Object o : records == null ? Collections.emptyList() : records) {
                MessageBean record = (MessageBean) o;
                MessageBean current = (MessageBean) messages().queryById(record.mId);
                MailboxBean mailbox = (MailboxBean) mailboxes().queryById(record.getMailboxId());
                String folder = folderOf(mailbox, record);
                if (current != null && folder != null && record.mServerId != null) {
                    if (account.isImapAccount()) {
                        upsyncChange(store, folder, record, current);
                    } else if (current.getMailboxId() != record.getMailboxId()
                            && account.getDeletePolicy() == AccountBean.DELETE_POLICY_ON_DELETE) {
                        // a POP3 message moves only to the trash: it leaves the server as deleted
                        removeFromServer(store, folder, record.mServerId);
                    }
                }
                forget(updated, record);
            }
        }
    }

    private void upsyncChange(Store store, String folderName, MessageBean record,
            MessageBean current) throws MessagingException {
        Folder folder = store.getFolder(folderName);
        folder.open(Folder$OpenMode.READ_WRITE);
        try {
            Message[] message = {new Message(record.mServerId)};
            if (current.mFlagRead != record.mFlagRead) {
                folder.setFlags(message, new Flag[] {Flag.SEEN}, current.mFlagRead);
            }
            if (current.mFlagFavorite != record.mFlagFavorite) {
                folder.setFlags(message, new Flag[] {Flag.FLAGGED}, current.mFlagFavorite);
            }
            if (current.getMailboxId() != record.getMailboxId()) {
                MailboxBean target = (MailboxBean) mailboxes().queryById(current.getMailboxId());
                boolean onServer = target != null && target.mServerId != null && target.mType != 8;
                if (onServer) {
                    ((ImapFolder) folder).copyMessages(message, target.mServerId);
                }
                folder.setFlags(message, new Flag[] {Flag.DELETED}, true);
                ((ImapFolder) folder).expunge();
                try {
                    if (onServer) {
                        // The target's next sync brings the copy with its new uid.
                        messages().deleteRecordById(current.mId);
                    } else {
                        messages().updateColumn(current.mId, "syncServerId", null);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            folder.close(false);
        }
    }

    private void removeFromServer(Store store, String folderName, String uid)
            throws MessagingException {
        Folder folder = store.getFolder(folderName);
        folder.open(Folder$OpenMode.READ_WRITE);
        try {
            folder.setFlags(new Message[] {new Message(uid)}, new Flag[] {Flag.DELETED}, true);
        } finally {
            folder.close(true);
        }
    }

    private static void forget(com.android.email.repository.SyncMessageDao dao, MessageBean record) {
        try {
            dao.deleteRecordById(record.mId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the messages waiting in the account's outbox over SMTP. A sent message is filed in
     * the Sent mailbox (and appended to the server's Sent folder when there is one), or deleted
     * when the account has none. A message that failed is marked so that it waits until the
     * outbox is sent again by request.
     */
    public void sendPendingMessages(AccountBean account, long sentMailboxId) {
        // Loaded again with its server settings, which a refreshed account lacks.
        account = AccountDao.getInstance(appContext()).getById(account.mId);
        MailboxBean outbox = account == null ? null : mailboxes().findByAccountAndType(account, 4);
        if (outbox == null) {
            return;
        }
        List pending = messages().getPendingMessages(outbox.mId);
        if (pending.isEmpty()) {
            return;
        }
        MailboxBean sent = (MailboxBean) mailboxes().queryById(sentMailboxId);
        SmtpSender sender = new SmtpSender(account);
        try {
            sender.open();
            for (Object o : pending) {
                sendOne(account, sender, (MessageBean) o, sent);
            }
        } catch (MessagingException e) {
            for (Object o : pending) {
                MessageBean message = (MessageBean) o;
                messages().updateColumn(message.mId, "syncServerId", "1");
                callback().sendMessageStatus(message.mId, message.mSubject, 32, 0);
            }
        } finally {
            sender.close();
        }
    }

    private void sendOne(AccountBean account, SmtpSender sender, MessageBean bean, MailboxBean sent) {
        callback().sendMessageStatus(bean.mId, bean.mSubject, 1, 0);
        List<AttachmentBean> attachments = AttachmentDao.getInstance(appContext()).listByMessageKey(bean.mId);
        Message message = BeanConversions.toMessage(bean,
                BodyDao.getInstance(appContext()).getByMessageKey(bean.mId), attachments);
        try {
            sender.sendMessage(message);
        } catch (MessagingException e) {
            messages().updateColumn(bean.mId, "syncServerId", "1");
            callback().sendMessageStatus(bean.mId, bean.mSubject, 32, 0);
            return;
        }
        try {
            if (sent == null) {
                messages().deleteRecordById(bean.mId);
            } else {
                String uid = null;
                if (sent.mServerId != null && account.isImapAccount()) {
                    try {
                        ImapFolder folder = (ImapFolder) Store.getStore(account, appContext())
                                .getFolder(sent.mServerId);
                        folder.appendMessages(new Message[] {message});
                        folder.close(false);
                        uid = message.uid;
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
                messages().updateColumn(bean.mId, "syncServerId", uid);
                messages().updateColumn(bean.mId, "flagRead", true);
                messages().updateColumn(bean.mId, "mailboxKey", sent.mId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        callback().sendMessageStatus(bean.mId, bean.mSubject, 0, 100);
    }

    /** Fetches an attachment's content from the server and stores it with the attachment. */
    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId,
            boolean background) {
        callback().loadAttachmentStatus(messageId, attachmentId, 1, 0);
        AccountBean account = AccountDao.getInstance(appContext()).getById(accountId);
        MessageBean bean = (MessageBean) messages().queryById(messageId);
        MailboxBean mailbox = (MailboxBean) mailboxes().queryById(mailboxId);
        AttachmentDao attachments = AttachmentDao.getInstance(appContext());
        AttachmentBean attachment = (AttachmentBean) attachments.queryById(attachmentId);
        String folderName = folderOf(mailbox, bean);
        if (account == null || bean == null || attachment == null || folderName == null) {
            callback().loadAttachmentStatus(messageId, attachmentId, 16, 0);
            return;
        }
        try {
            Part part;
            synchronized (lockFor(accountId)) {
                Folder folder = Store.getStore(account, appContext()).getFolder(folderName);
                folder.open(Folder$OpenMode.READ_ONLY);
                Message message = new Message(bean.mServerId);
                try {
                    folder.fetch(new Message[] {message}, true);
                } finally {
                    folder.close(false);
                }
                part = findPart(message, attachment.mLocation);
            }
            if (part == null || part.content == null) {
                throw new MessagingException("No part " + attachment.mLocation);
            }
            attachment.mContentBytes = part.content;
            attachment.mSize = part.content.length;
            attachment.mUiDownloadedSize = part.content.length;
            attachment.mFlags &= ~(AttachmentBean.FLAG_DOWNLOAD_USER_REQUEST
                    | AttachmentBean.FLAG_DOWNLOAD_FORWARD | AttachmentBean.FLAG_DOWNLOAD_FAILED);
            attachments.updateBean(attachment);
            callback().loadAttachmentStatus(messageId, attachmentId, 0, 100);
        } catch (MessagingException | SQLException e) {
            attachments.updateColumn(attachmentId, "flags", (attachment.mFlags
                    & ~AttachmentBean.FLAG_DOWNLOAD_USER_REQUEST) | AttachmentBean.FLAG_DOWNLOAD_FAILED);
            callback().loadAttachmentStatus(messageId, attachmentId, 32, 0);
        }
    }

    private static Part findPart(Part part, String section) {
        if (section != null && section.equals(part.section)) {
            return part;
        }
        for (Part child : part.parts) {
            Part found = findPart(child, section);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches an IMAP mailbox on the server and stores the page of matches asked for (newest
     * first) in the account's search mailbox. Returns how many messages match in all.
     */
    public int searchMailbox(long accountId, SearchParams params, long callbackHandle)
            throws MessagingException {
        AccountBean account = AccountDao.getInstance(appContext()).getById(accountId);
        MailboxBean mailbox = (MailboxBean) mailboxes().queryById(params.mMailboxId);
        if (account == null || !account.isImapAccount() || mailbox == null
                || mailbox.mServerId == null || mailbox.mType == 8) {
            return 0;
        }
        MailboxBean results = mailboxes().getOrCreateSearchMailbox(account);
        // Named after the query, by which the search lists its server matches.
        mailboxes().updateColumn(results.mId, "displayName", new SelectArg(params.mFilter));
        synchronized (lockFor(accountId)) {
            ImapFolder folder = (ImapFolder) Store.getStore(account, appContext())
                    .getFolder(mailbox.mServerId);
            folder.open(Folder$OpenMode.READ_ONLY);
            try {
                String[] uids = folder.search(params.mFilter);
                Long[] sorted = new Long[uids.length];
                for (int i = 0; i < uids.length; i++) {
                    sorted[i] = Long.valueOf(uids[i]);
                }
                Arrays.sort(sorted, Collections.reverseOrder());
                HashSet<String> present = new HashSet<String>();
                List<Long> stale = new ArrayList<Long>();
                for (Object o : messages().getMessages(results)) {
                    MessageBean found = (MessageBean) o;
                    if (mailbox.mServerId.equals(found.mProtocolSearchInfo)) {
                        if (params.mOffset == 0) {
                            stale.add(found.mId);
                        } else {
                            present.add(found.mServerId);
                        }
                    }
                }
                try {
                    messages().deleteIds(stale);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                int end = Math.min(sorted.length, params.mOffset + params.mLimit);
                for (int i = params.mOffset; i < end; i++) {
                    String uid = String.valueOf(sorted[i]);
                    if (!present.contains(uid)) {
                        Message message = new Message(uid);
                        folder.fetch(new Message[] {message}, true);
                        saveMessage(account, results, message, mailbox.mServerId);
                    }
                }
                return uids.length;
            } finally {
                folder.close(false);
            }
        }
    }

    /**
     * Keeps IMAP IDLE running on the account's inbox and on its mailboxes set to push. The
     * pushers are made again only when that set of mailboxes changes.
     */
    public void registerImapIdle(AccountBean account) {
        List<MailboxBean> pushed = new ArrayList<MailboxBean>();
        List<Long> ids = new ArrayList<Long>();
        for (Object o : mailboxes().listByAccount(account.mId)) {
            MailboxBean mailbox = (MailboxBean) o;
            if (mailbox.mServerId != null && (mailbox.mType == 0
                    || mailbox.mSyncInterval == AccountBean.CHECK_INTERVAL_PUSH)) {
                pushed.add(mailbox);
                ids.add(mailbox.mId);
            }
        }
        synchronized (pushers) {
            if (ids.equals(pushedMailboxes.get(account.mId))) {
                return;
            }
            ImapPusher pusher = pushers.get(account.mId);
            if (pusher == null) {
                try {
                    pusher = new ImapPusher((ImapStore) Store.getStore(account, appContext()),
                            new ImapPushReceiver(appContext(), account, this));
                } catch (MessagingException e) {
                    return;
                }
                pushers.put(account.mId, pusher);
            }
            pushedMailboxes.put(account.mId, ids);
            pusher.updateFolders(pushed);
        }
    }

    /** Ends IMAP IDLE on every account, as the service stops or push is turned off. */
    public void stopImapIdle() {
        synchronized (pushers) {
            for (ImapPusher pusher : pushers.values()) {
                pusher.stopAll();
            }
            pushers.clear();
            pushedMailboxes.clear();
        }
    }
}
