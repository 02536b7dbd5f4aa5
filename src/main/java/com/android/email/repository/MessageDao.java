/*
 * Stores and queries MessageBean rows through an ORMLite DAO, held as two singleton instances that
 * differ only in the observing flag. On the observing instance, updateColumn*, updateMessage and
 * their aliases first copy the stored row into updatedMessageDao, and each delete adds the message
 * to deletedMessageDao. Deletes on the plain instance clear both records instead. For
 * updateColumn, updateColumnByIds and every delete, the record and the change run in one batch.
 * Saves can also write bodies and attachments, keyed by the message mId that is read after the
 * message itself is written. Most queries join a MailboxDao query to restrict the mailboxes, sort
 * newest timeStamp first and return an empty list on SQLException.
 */
package com.android.email.repository;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.database.DatabaseHelper;
import com.android.email.database.DatabaseObserver;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * create, insertBean, update, updateBean, delete, deleteBean and deleteById are routed to the
 * message-specific methods below, so the record-keeping paths run whichever of these entry points
 * a caller uses.
 */
public class MessageDao extends EmailContentDaoImpl {

    /**
     * Used to look up the BodyDao, AttachmentDao and MailboxDao singletons inside methods, and
     * read by the batch insert task as well.
     */
    Context context;

    /**
     * Receives the pre-change copy of messages edited through an observing instance; entries are
     * removed again when the message is deleted.
     */
    UpdatedMessageDao updatedMessageDao;

    /**
     * Receives message rows removed through an observing instance; a non-observing delete instead
     * removes any such entry for the same message.
     */
    DeletedMessageDao deletedMessageDao;

    /**
     * Singleton returned when getInstance is called with changeObserve false.
     */
    private static MessageDao instance;

    /**
     * 可数据库change监听实例,相当于代理
     */
    private static MessageDao observedInstance;

    /**
     * Fixed at construction and true only for observedInstance; it decides whether edits and
     * deletes are recorded in the updated and deleted tables.
     */
    boolean observing;

    /**
     * Registers with whichever singletons already exist; a singleton that is still null is
     * skipped.
     */
    public static void registerObserverOnSingletons(DatabaseObserver observer) {
        // 所有实例经过registerObserver 统一状态同步
        if (instance != null) {
            instance.registerObserver(observer);
        }
        if (observedInstance != null) {
            observedInstance.registerObserver(observer);
        }
    }

    /**
     * Mirror of registerObserverOnSingletons, skipping any singleton not yet created.
     */
    public static void unregisterObserverOnSingletons(DatabaseObserver observer) {
        if (instance != null) {
            instance.unregisterObserver(observer);
        }
        if (observedInstance != null) {
            observedInstance.unregisterObserver(observer);
        }
    }

    /**
     * Lazily builds one of two singletons chosen by changeObserve, under the class lock so
     * concurrent callers share one object. Whichever instance is built second links its observable
     * to the other's, so the two end up linked in either creation order. If the constructor throws
     * SQLException, the error is only printed and null is returned, and a later call tries again
     * because the field is still null.
     */
    public static synchronized MessageDao getInstance(Context context, boolean changeObserve) {
        if (changeObserve) {
            if (observedInstance == null) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                try {
                    observedInstance = new MessageDao(context,
                            databaseHelper.getConnectionSource(), true);
                    if (instance != null) {
                        observedInstance.observable.link(instance.observable);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return observedInstance;
        } else {
            if (instance == null) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                try {
                    instance = new MessageDao(context, databaseHelper.getConnectionSource(), false);
                    if (observedInstance != null) {
                        instance.observable.link(observedInstance.observable);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return instance;
        }
    }

    /**
     * Obtains the updated and deleted message DAOs up front; the record-keeping in the update and
     * delete methods uses these fields.
     */
    protected MessageDao(Context context, ConnectionSource connectionSource, boolean observing)
            throws SQLException {
        super(connectionSource, MessageBean.class);
        this.context = context;
        this.observing = observing;
        this.updatedMessageDao = UpdatedMessageDao.getInstance(context);
        this.deletedMessageDao = DeletedMessageDao.getInstance(context);
    }

    /**
     * The current rows must be read before super runs. Otherwise the record would hold the new
     * value instead of the old one. Record and change are one transaction, so that an upsync
     * never reads the record without the change and forgets it as a change of nothing.
     */
    @Override
    public int updateColumnByIds(final Collection ids, final String column, final Object value) {
        return inTransaction(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (observing) {
                    List messages = queryByIds(ids);
                    updatedMessageDao.insertAllIfAbsent(messages);
                }
                return MessageDao.super.updateColumnByIds(ids, column, value);
            }
        });
    }

    /**
     * A failed lookup is only logged and the update still goes ahead, so this change goes
     * unrecorded. Record and change are one transaction, as in updateColumnByIds.
     */
    @Override
    public int updateColumn(final long id, final String column, final Object value) {
        return inTransaction(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (observing) {
                    try {
                        MessageBean message = (MessageBean) queryForId(id);
                        updatedMessageDao.insertIfAbsent(message);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return MessageDao.super.updateColumn(id, column, value);
            }
        });
    }

    /**
     * Runs the update through callBatchTasks so the record and the change are committed together.
     * Any exception, including one thrown by the update itself, is printed and reported as 0 rows
     * changed, so a failure reads the same as an update that matched nothing.
     */
    private int inTransaction(Callable<Integer> update) {
        try {
            return (Integer) callBatchTasks(update);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unlike the id-based variants, this records all messages and then changes them without
     * wrapping both in one batch. A failed read of all rows only skips the record, and the update
     * still runs.
     */
    @Override
    public int updateColumnAll(String column, Object value) {
        if (observing) {
            try {
                List messages = queryForAll();
                updatedMessageDao.insertAllIfAbsent(messages);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return super.updateColumnAll(column, value);
    }

    /**
     * Both create and insertBean reach this single insert point. It goes straight to the base
     * insert; a new message gets no record in the updated or deleted tables.
     */
    public int insertMessage(MessageBean messageBean) throws SQLException {
        return super.insertBean(messageBean);
    }

    @Override
    public int insertBean(EmailContentBean bean) throws SQLException {
        return insertMessage((MessageBean) bean);
    }

    @Override
    public int create(Object messageBean) throws SQLException {
        return insertMessage((MessageBean) messageBean);
    }

    /**
     * Reads the stored row by mId before the base update so the record holds the old values; if
     * that read fails it is printed and the update still runs.
     */
    public int updateMessage(MessageBean messageBean) throws SQLException {
        if (observing) {
            try {
                MessageBean oldMessage = (MessageBean) queryForId(messageBean.mId);
                updatedMessageDao.insertIfAbsent(oldMessage);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return super.updateBean(messageBean);
    }

    @Override
    public int updateBean(EmailContentBean bean) throws SQLException {
        return updateMessage((MessageBean) bean);
    }

    /**
     * Chooses by isSaved: an unsaved bean is created and a saved one is updated, each with the
     * same relateData flag.
     */
    public int saveMessage(MessageBean messageBean, boolean relateData) {
        if (!messageBean.isSaved()) {
            return createMessage(messageBean, relateData);
        }
        return updateMessage(messageBean, relateData);
    }

    /**
     * Only for unsaved beans; a saved one throws UnsupportedOperationException. With relateData
     * and a body or a non-empty attachment list, the message, its body and each attachment are
     * inserted in one ORMLite transaction, so a failing child insert rolls back the message as
     * well. Returns 1 in that case, insertMessage's result otherwise, and -1 after a printed
     * SQLException.
     */
    public int createMessage(final MessageBean messageBean, boolean relateData) {
        if (messageBean.isSaved()) {
            throw new UnsupportedOperationException();
        }
        try {
            if (relateData) {
                if (messageBean.mBody != null
                        || (messageBean.mAttachments != null && !messageBean.mAttachments.isEmpty())) {
                    final BodyDao bodyDao = BodyDao.getInstance(context);
                    final AttachmentDao attachmentDao = AttachmentDao.getInstance(context);
                    return TransactionManager.callInTransaction(getConnectionSource(),
                            new Callable<Integer>() {

                                @Override
                                public Integer call() throws SQLException {
                                    // Must run before the children are written: they take their
                                    // key from messageBean.mId, which is read only after this
                                    // insert.
                                    insertMessage(messageBean);
                                    BodyBean bodyBean = messageBean.mBody;
                                    if (bodyBean != null) {
                                        bodyBean.mMessageKey = messageBean.mId;
                                        bodyDao.insertBean(bodyBean);
                                    }
                                    if (messageBean.mAttachments != null) {
                                        for (AttachmentBean attachment : messageBean.mAttachments) {
                                            attachment.mMessageKey = messageBean.mId;
                                            attachmentDao.insertBean(attachment);
                                        }
                                    }
                                    return 1;
                                }
                            });
                } else {
                    return insertMessage(messageBean);
                }
            } else {
                return insertMessage(messageBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Without relateData, only the messages go through insertOrUpdateBatch and that result is
     * returned. With relateData, messages, then bodies, then attachments are written in one
     * callBatchTasks. The return value is then the collection size rather than a row count, and an
     * SQLException gives -1.
     */
    public int saveMessages(Collection<MessageBean> messageBeans, boolean relateData) {
        if (!relateData) {
            return insertOrUpdateBatch(messageBeans);
        }
        try {
            callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    insertOrUpdateBatch(messageBeans);
                    BodyDao bodyDao = BodyDao.getInstance(context);
                    AttachmentDao attachmentDao = AttachmentDao.getInstance(context);

                    // Sized for at most one body per message; the attachment list has no known
                    // size and starts empty.
                    List<BodyBean> bodyBeans = new ArrayList<>(messageBeans.size());

                    List<AttachmentBean> attachmentBeans = new ArrayList<>();

                    for (MessageBean messageBean : messageBeans) {
                        BodyBean bodyBean = messageBean.mBody;
                        if (bodyBean != null) {
                            bodyBean.mMessageKey = messageBean.mId;
                            bodyBeans.add(bodyBean);
                        }
                        if (messageBean.mAttachments != null) {
                            for (AttachmentBean attachment : messageBean.mAttachments) {
                                attachment.mMessageKey = messageBean.mId;
                                attachmentBeans.add(attachment);
                            }
                        }

                    }
                    // Bodies and attachments go through insertOrUpdateBatch like the messages,
                    // after every mMessageKey has been set in the loop above.
                    bodyDao.insertOrUpdateBatch(bodyBeans);
                    attachmentDao.insertOrUpdateBatch(attachmentBeans);
                    return null;
                }
            });
            return messageBeans.size();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Only for saved beans; an unsaved one throws UnsupportedOperationException. With relateData
     * on an observing instance, the old row is recorded here before the transaction, and
     * updateMessage(MessageBean) records it again through insertIfAbsent. Unlike
     * updateMessage(MessageBean), a failed read of the old row here returns -1 before anything is
     * written. Returns 1 when children are written, the plain update result otherwise.
     */
    public int updateMessage(final MessageBean messageBean, boolean relateData) {
        if (!messageBean.isSaved()) {
            throw new UnsupportedOperationException();
        }
        try {
            if (relateData) {
                if (observing) {
                    MessageBean oldMessageBean = (MessageBean) queryForId(messageBean.mId);
                    updatedMessageDao.insertIfAbsent(oldMessageBean);
                }
                // Only a body or a non-empty attachment list needs the transaction; otherwise the
                // single message update is enough.
                if (messageBean.mBody != null
                        || (messageBean.mAttachments != null && !messageBean.mAttachments.isEmpty())) {
                    final BodyDao bodyDao = BodyDao.getInstance(context);
                    final AttachmentDao attachmentDao = AttachmentDao.getInstance(context);
                    return TransactionManager.callInTransaction(getConnectionSource(),
                            new Callable<Integer>() {

                                @Override
                                public Integer call() throws SQLException {
                                    updateMessage(messageBean);
                                    BodyBean bodyBean = messageBean.mBody;
                                    if (bodyBean != null) {
                                        bodyBean.mMessageKey = messageBean.mId;
                                        bodyDao.updateBean(bodyBean);
                                    }
                                    if (messageBean.mAttachments != null) {
                                        for (AttachmentBean attachment : messageBean.mAttachments) {
                                            attachment.mMessageKey = messageBean.mId;
                                            attachmentDao.updateBean(attachment);
                                        }

                                    }
                                    return 1;
                                }
                            });
                } else {
                    return updateMessage(messageBean);
                }
            } else {
                return updateMessage(messageBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs in one callBatchTasks: first the record tables, then bodies by message id, then the
     * messages. When observing, the beans as passed, not re-read from the database, go into the
     * deleted table and their update records are dropped. When not observing, both records are
     * dropped.
     */
    @Override
    public int delete(final Collection collection) throws SQLException {
        return (Integer) callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws SQLException {
                if (observing) {
                    updatedMessageDao.delete(collection);
                    deletedMessageDao.insertAllIfAbsent(collection);
                } else {
                    updatedMessageDao.delete(collection);
                    deletedMessageDao.delete(collection);
                }
                // Every element must be a MessageBean; any other type fails the cast and aborts
                // the batch.
                List<Long> msgIds = new ArrayList<>();
                for (Object obj : collection) {
                    MessageBean messageBean = (MessageBean) obj;
                    msgIds.add(messageBean.mId);
                }

                BodyDao.getInstance(context).deleteByMessageKeys(msgIds);
                return MessageDao.super.delete(collection);
            }
        });
    }

    /**
     * Same order as delete(Collection), for a single id: records first, then the body, then the
     * message row.
     */
    @Override
    public int deleteRecordById(final Long id) throws SQLException {
        return (Integer) callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws SQLException {
                if (observing) {
                    // Read before anything is removed, so the deleted table receives the stored
                    // values of the message.
                    MessageBean oldMessage = (MessageBean) queryForId(id);
                    updatedMessageDao.deleteRecordById(id);
                    deletedMessageDao.insertIfAbsent(oldMessage);
                } else {
                    updatedMessageDao.deleteRecordById(id);
                    deletedMessageDao.deleteRecordById(id);
                }
                BodyDao.getInstance(context).deleteByMessageKey(id);
                return MessageDao.super.deleteRecordById(id);
            }
        });
    }

    /**
     * Old messages are queried before the records and rows go, so the deleted table gets stored
     * values rather than bare ids. deleteByMailbox and deleteByAccount also end here.
     */
    @Override
    public int deleteIds(final Collection ids) throws SQLException {
        return (Integer) callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws SQLException {
                if (observing) {
                    List<MessageBean> oldMessages = queryByIds(ids);
                    updatedMessageDao.deleteIds(ids);
                    deletedMessageDao.insertAllIfAbsent(oldMessages);
                } else {
                    updatedMessageDao.deleteIds(ids);
                    deletedMessageDao.deleteIds(ids);
                }
                BodyDao.getInstance(context).deleteByMessageKeys(ids);
                return MessageDao.super.deleteIds(ids);
            }
        });
    }

    @Override
    public int deleteBean(EmailContentBean bean) throws SQLException {
        return deleteMessage((MessageBean) bean);
    }

    /**
     * Works like delete(Collection) for a single bean: the bean as given goes into the deleted
     * table, and its body is removed by mId before the message row.
     */
    public int deleteMessage(final MessageBean messageBean) throws SQLException {
        return (Integer) callBatchTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws SQLException {
                if (observing) {
                    updatedMessageDao.deleteMessage(messageBean);
                    deletedMessageDao.insertIfAbsent(messageBean);
                } else {
                    updatedMessageDao.deleteMessage(messageBean);
                    deletedMessageDao.deleteMessage(messageBean);
                }
                BodyDao.getInstance(context).deleteByMessageKey(messageBean.mId);
                return MessageDao.super.deleteBean(messageBean);
            }
        });
    }

    @Override
    public int delete(Object messageBean) throws SQLException {
        return deleteMessage((MessageBean) messageBean);
    }

    @Override
    public int deleteById(Object id) throws SQLException {
        return deleteRecordById((Long) id);
    }

    @Override
    public int update(Object message) throws SQLException {
        return updateMessage((MessageBean) message);
    }

    /**
     * Selects only the _id column of messages whose mailboxKey matches, then hands those ids to
     * deleteIds inside the same batch. The filter value is a MailboxBean with only mId set.
     * Returns deleteIds' count, or -1 after a printed SQLException.
     */
    public int deleteByMailbox(final long mailboxKey) {
        try {
            return (Integer) callBatchTasks(new Callable<Integer>() {

                @Override
                public Integer call() throws SQLException {
                    MailboxBean mail = new MailboxBean();
                    mail.mId = mailboxKey;

                    QueryBuilder queryBuilder = queryBuilder();
                    queryBuilder.where().eq("mailboxKey", mail);
                    queryBuilder.selectColumns("_id");
                    List<MessageBean> messageBeans = queryBuilder.query();

                    List<Long> ids = new ArrayList<>();
                    for (MessageBean messageBean : messageBeans) {
                        ids.add(messageBean.mId);
                    }
                    // This DAO's deleteIds, so the record tables and bodies are handled as for any
                    // deletion by id.
                    return deleteIds(ids);
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same flow as deleteByMailbox, filtered on accountKey, except that full message rows are
     * loaded even though only their ids are used.
     */
    public int deleteByAccount(final long accountId) {
        try {
            return (Integer) callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws SQLException {
                    AccountBean accountBean = new AccountBean();
                    accountBean.mId = accountId;
                    QueryBuilder queryBuilder = queryBuilder();
                    queryBuilder.where().eq("accountKey", accountBean);
                    List<MessageBean> messageBeans = queryBuilder.query();

                    List<Long> ids = new ArrayList<>();
                    for (MessageBean messageBean : messageBeans) {
                        ids.add(messageBean.mId);
                    }
                    return deleteIds(ids);
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public List listMessages() {
        return queryMessages(false);
    }

    /**
     * Returns completely or partially loaded messages in the mailboxes selected by
     * MailboxDao.inboxQuery, newest timeStamp first; an SQLException gives an empty list.
     */
    public List queryMessages(boolean includeChild) {
        List<MessageBean> messageBeans;
        try {
            //获取收件箱查询对应器
            QueryBuilder inboxQuery = MailboxDao.getInstance(context).inboxQuery();
            //邮件查询
            QueryBuilder messageQuery = queryBuilder();
            Where messageWhere = messageQuery.where();
            messageWhere.in("flagLoaded", MessageBean.FLAG_LOADED_COMPLETE, MessageBean.FLAG_LOADED_PARTIAL);
            orderByTimeStamp(messageQuery);
            messageQuery.join(inboxQuery);
            messageBeans = messageQuery.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    /**
     * 获取会话对应邮件
     */
    public List getMessagesByTitleKey(long titleKey) {
        // Unlike queryMessages there is no flagLoaded filter, so messages of the conversation are
        // returned whatever their load state. An OutOfMemoryError during the query is also caught
        // and gives an empty list.
        try {
            QueryBuilder inboxQuery = MailboxDao.getInstance(context).inboxQuery();
            //邮件查询
            QueryBuilder messageQuery = queryBuilder();
            Where messageWhere = messageQuery.where();
            messageWhere.eq("titleKey", titleKey);
            orderByTimeStamp(messageQuery);
            messageQuery.join(inboxQuery);
            return messageQuery.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return Collections.emptyList();

    }

    /**
     * and(3) combines the three clauses just added, so a row must be at least partially loaded,
     * have an _id above messageId and be unread. The join limits rows to inbox mailboxes, and
     * results run from the highest _id down. For example, messageId 40 with unread inbox ids 38,
     * 41 and 45 gives [45, 41].
     */
    public List getUnreadMessagesAfter(long messageId) {
        List<MessageBean> messageBeans;
        //获取收件箱查询对应器
        QueryBuilder inboxQuery = MailboxDao.getInstance(context).inboxQuery();
        QueryBuilder messageQuery = queryBuilder();
        Where messageWhere = messageQuery.where();
        try {
            messageWhere.in("flagLoaded", MessageBean.FLAG_LOADED_COMPLETE, MessageBean.FLAG_LOADED_PARTIAL);
            messageWhere.gt("_id", messageId);
            messageWhere.eq("flagRead", false);
            messageWhere.and(3);
            messageQuery.orderBy("_id", false);
            messageQuery.join(inboxQuery);
            messageBeans = messageQuery.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    public List getMessages(MailboxBean mailbox) {
        return getMessagesWithDetails(mailbox, false, false);
    }

    /**
     * A null or unsaved mailbox yields an empty list. Bodies are fetched with one query per
     * message. Attachments are loaded for messages whose mAttachments is still null.
     * OutOfMemoryError also falls back to an empty list.
     */
    public List getMessagesWithDetails(final MailboxBean mailbox, final boolean hasBody,
            final boolean hasAttachment) {
        try {
            if (mailbox != null && mailbox.isSaved()) {
                return (List) callBatchTasks(new Callable<List>() {
                    @Override
                    public List call() throws SQLException {
                        QueryBuilder queryBuilder = buildMailboxQuery(mailbox);
                        orderByTimeStamp(queryBuilder);
                        List<MessageBean> messageBeans = queryBuilder.query();
                        MessageBean messageBean;
                        if (hasBody) {
                            BodyDao bodyDao = BodyDao.getInstance(context);
                            for (Object obj : messageBeans) {
                                messageBean = (MessageBean) obj;
                                messageBean.mBody = bodyDao.getByMessageKey(messageBean.mId);
                            }
                        }
                        if (hasAttachment) {
                            AttachmentDao attachmentDao = AttachmentDao.getInstance(context);
                            for (Object obj : messageBeans) {
                                messageBean = (MessageBean) obj;
                                if (messageBean.mAttachments == null) {
                                    messageBean.mAttachments = attachmentDao
                                            .listByMessageKey(messageBean.mId);
                                }
                            }
                        }

                        return messageBeans;
                    }
                });
            } else {
                return Collections.emptyList();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return Collections.emptyList();

    }

    /**
     * Filters on both mailbox and conversation key without joining a mailbox query, so any mailbox
     * type qualifies; the mailbox bean itself is the value compared against mailboxKey.
     */
    public List getMessagesByTitle(MailboxBean mailbox, long titleKey) {
        List<MessageBean> messageBeans;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            Where where = queryBuilder.where();
            where.eq("mailboxKey", mailbox);
            where.and();
            where.eq("titleKey", titleKey);
            orderByTimeStamp(queryBuilder);
            messageBeans = queryBuilder.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    /**
     * Substring match on fromList, with % added on both sides of from. The join keeps only hits in
     * mailboxes returned by MailboxDao.queryDefaultSyncTypes, and any % or _ inside from acts as a
     * LIKE wildcard.
     */
    public List searchFromList(String from) {
        List<MessageBean> messageBeans;
        try {
            QueryBuilder query = queryBuilder();
            Where where = query.where();
            where.like("fromList", '%' + from + '%');
            orderByTimeStamp(query);
            QueryBuilder mailboxQuery = MailboxDao.getInstance(context).queryDefaultSyncTypes();
            query.join(mailboxQuery);
            messageBeans = query.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    /**
     * false means descending, so each query using this lists the newest timeStamp first.
     */
    private void orderByTimeStamp(QueryBuilder queryBuilder) {
        queryBuilder.orderBy("timeStamp", false);
    }

    /**
     * A null or blank filter returns an empty list before any query. A mailboxId of -2 searches
     * the mailboxes from inboxQuery; any other value restricts the search to that one mailbox
     * through idQuery.
     */
    public List searchInMailbox(long mailboxId, String searchFilter) {
        if (searchFilter == null || TextUtils.isEmpty(searchFilter.trim())) {
            return Collections.emptyList();
        } else {
            List<MessageBean> messageBeans;
            try {
                QueryBuilder query = queryBuilder();
                Where where = query.where();
                addSearchFilter(where, searchFilter);
                orderByTimeStamp(query);
                MailboxDao mailboxDao = MailboxDao.getInstance(context);
                QueryBuilder queryBuilder;
                if (mailboxId == -2) {
                    queryBuilder = mailboxDao.inboxQuery();
                } else {
                    queryBuilder = mailboxDao.idQuery(mailboxId);
                }
                query.join(queryBuilder);
                messageBeans = query.query();
            } catch (SQLException e) {
                messageBeans = Collections.emptyList();
                e.printStackTrace();
            }
            return messageBeans;
        }
    }

    /**
     * Same word filter as searchInMailbox, but the join uses MailboxDao's move-target queries: all
     * of them for -2, otherwise all except exclusiveMailboxId.
     */
    public List searchInMailboxTree(long exclusiveMailboxId, String searchFilter) {
        if (searchFilter == null || TextUtils.isEmpty(searchFilter.trim())) {
            return Collections.emptyList();
        } else {
            List<MessageBean> messageBeans;
            try {
                QueryBuilder query = queryBuilder();
                Where where = query.where();
                addSearchFilter(where, searchFilter);
                orderByTimeStamp(query);
                MailboxDao mailboxDao = MailboxDao.getInstance(context);
                QueryBuilder queryBuilder;
                if (exclusiveMailboxId == -2) {
                    queryBuilder = mailboxDao.queryMoveTargets();
                } else {
                    queryBuilder = mailboxDao.queryMoveTargetsExcluding(exclusiveMailboxId);
                }
                query.join(queryBuilder);
                messageBeans = query.query();
            } catch (SQLException e) {
                messageBeans = Collections.emptyList();
                e.printStackTrace();
            }
            return messageBeans;
        }
    }

    /**
     * The match is on the mailbox, not the message: a message is returned when its mailbox has
     * type 8 and a displayName equal to from. There is no message-level where clause.
     */
    public List getMessagesByDisplayName(String from) {
        List<MessageBean> messageBeans;
        try {
            QueryBuilder messageQuery = queryBuilder();
            orderByTimeStamp(messageQuery);

            QueryBuilder mailboxQuery = MailboxDao.getInstance(context).queryBuilder();
            mailboxQuery.where().eq("type", 8).and().eq
                    ("displayName", from);

            messageQuery.join(mailboxQuery);
            messageBeans = messageQuery.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    /**
     * Builds an OR over six columns, each holding an AND over all words, so a message matches when
     * one column contains every word. For "ann report" the result is (fromList LIKE %ann% AND
     * fromList LIKE %report%) OR the same pair on toList, and so on across all six columns.
     * and(wordCount) folds the per-word clauses just added, and or(columnSize) folds the six
     * groups. Words come from splitting on single spaces.
     */
    private void addSearchFilter(Where where, String searchFilter) throws SQLException {
        if (searchFilter != null && searchFilter.trim().length() > 0) {
            String[] words = searchFilter.split(" ");
            int wordCount = words.length;
            String[] columns = new String[]{"fromList", "toList", "ccList",

                    "subject", "snippet",
                    "displayName"};
            int columnSize = columns.length;

            for (String column : columns) {
                for (String word : words) {
                    where.like(column, '%' + word + '%');
                }
                where.and(wordCount);
            }
            where.or(columnSize);
        }
    }

    /**
     * A null mailbox, or one whose mId is -1, throws IllegalArgumentException. That exception is
     * unchecked, so it passes through countMessages to the caller.
     */
    private QueryBuilder buildMailboxQuery(MailboxBean mailbox) {
        if (mailbox == null || mailbox.mId == -1L) {
            throw new IllegalArgumentException("illegal Mailbox");
        }
        QueryBuilder queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("mailboxKey", mailbox);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return queryBuilder;
    }

    /**
     * Counts with countOf instead of loading rows; the long result is cast to int, and -1 is
     * returned on SQLException.
     */
    public int countMessages(MailboxBean mailbox) {
        QueryBuilder queryBuilder = buildMailboxQuery(mailbox);
        try {
            return (int) queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A message counts as unsynced when syncServerId is null or empty; the join with idQuery keeps
     * only those in mailboxId.
     */
    public List getUnsyncedMessages(long mailboxId) {
        MailboxDao mailboxDao = MailboxDao.getInstance(context);
        QueryBuilder queryBuilder = queryBuilder();
        Where where = queryBuilder.where();

        List<MessageBean> messageBeans;
        try {
            where.isNull("syncServerId");
            where.or();
            where.eq("syncServerId", "");
            queryBuilder.join(mailboxDao.idQuery(mailboxId));
            messageBeans = queryBuilder.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;

    }

    /**
     * Keeps only messages with FLAG_LOADED_PARTIAL in mailboxId. Only _id and syncServerId are
     * selected, so the other fields of the returned beans are not filled from the row.
     */
    public List getLoadedMessageIds(long mailboxId) {
        QueryBuilder mailboxQuery = MailboxDao.getInstance(context).idQuery(mailboxId);
        QueryBuilder messageQuery = queryBuilder();
        Where loadedIdsWhere = messageQuery.where();
        List<MessageBean> messageBeans;
        try {
            messageQuery.selectColumns("_id", "syncServerId");
            loadedIdsWhere.eq("flagLoaded", MessageBean.FLAG_LOADED_PARTIAL);
            messageQuery.join(mailboxQuery);
            messageBeans = messageQuery.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    /**
     * The inner eq, isNull and ne calls are evaluated first as arguments, and the enclosing or and
     * and then combine them. The result is mailboxKey = byMailboxKey AND (syncServerId IS NULL OR
     * syncServerId <> 1). mailboxKey is compared with a Long here rather than a MailboxBean.
     */
    public List getPendingMessages(long byMailboxKey) {
        QueryBuilder query = queryBuilder();
        Where where = query.where();
        List<MessageBean> messageBeans;
        try {
            where.and(where.eq("mailboxKey", Long.valueOf(byMailboxKey)), where.or
                    (where.isNull("syncServerId"), where.ne("syncServerId", Integer.valueOf(1))));
            messageBeans = query.query();
        } catch (SQLException e) {
            messageBeans = Collections.emptyList();
            e.printStackTrace();
        }
        return messageBeans;
    }

    /**
     * Latest means the highest _id in the mailbox, not the newest timeStamp. queryForFirst gives
     * null when the mailbox has no messages, and null is also returned after a printed
     * SQLException.
     */
    public MessageBean getLatestMessage(MailboxBean mailbox) {
        QueryBuilder query = queryBuilder();
        try {
            query.where().eq("mailboxKey", mailbox);
            query.orderBy("_id", false);
            return (MessageBean) query.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


}
