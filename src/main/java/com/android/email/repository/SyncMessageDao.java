/*
 * Shared base for DAOs over message tables, each subclass choosing its table through the
 * DatabaseTableConfig it passes in. Every deletion, single or bulk, by bean or by id, ends in
 * deleteRecordById, which removes the row matching _id; bulk forms run inside callBatchTasks and
 * return the summed count. Inserts go through insertIfAbsent, which skips a message whose _id
 * already has a row. Reads by account or mailbox return null when the query fails.
 */
package com.android.email.repository;

import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class SyncMessageDao extends EmailContentDaoImpl
{
    public int deleteMessage(final MessageBean messageBean) throws SQLException
    {
        return this.deleteRecordById(messageBean.mId);
    }
    
    /**
     * The generic ORMLite delete paths are redirected so every removal passes through
     * deleteRecordById.
     */
    @Override
    public int delete(final Object message) throws SQLException
    {
        return this.deleteMessage((MessageBean)message);
    }
    
    @Override
    public int deleteById(final Object id) throws SQLException
    {
        return this.deleteRecordById((Long)id);
    }
    
    @Override
    public int deleteBean(final EmailContentBean emailContentBean) throws SQLException
    {
        return this.deleteMessage((MessageBean)emailContentBean);
    }
    
    protected SyncMessageDao(final ConnectionSource connectionSource, final DatabaseTableConfig databaseTableConfig) throws SQLException
    {
        super(connectionSource, databaseTableConfig);
    }
    
    /**
     * Collects the ids in iteration order and hands them to deleteIds; elements that are not
     * MessageBean fail the cast.
     */
    @Override
    public int delete(final Collection collection) throws SQLException
    {
        final ArrayList<Long> ids = new ArrayList<Long>();
        final Iterator<MessageBean> iterator = (Iterator<MessageBean>)collection.iterator();
        while (iterator.hasNext())
        {
            ids.add(iterator.next().mId);
        }
        return this.deleteIds(ids);
    }
    
    /**
     * Deletes through a DeleteBuilder filtered on _id and returns the rows removed, 0 when none
     * match.
     */
    @Override
    public int deleteRecordById(final Long id) throws SQLException
    {
        final DeleteBuilder deleteBuilder = this.deleteBuilder();
        deleteBuilder.where().eq("_id", id);
        return deleteBuilder.delete();
    }
    
    @Override
    public int deleteIds(final Collection collection) throws SQLException
    {
        // callBatchTasks runs the whole loop as one batch; call only forwards to deleteIdsNow, and
        // a SQLException for any id propagates out.
        return (Integer)this.callBatchTasks(new Callable() {
            public Integer deleteIdsNow() throws SQLException
            {
                int deleted = 0;
                final Iterator<Long> iterator = (Iterator<Long>)collection.iterator();
                while (iterator.hasNext())
                {
                    deleted += SyncMessageDao.this.deleteRecordById(iterator.next());
                }
                return deleted;
            }
            
            @Override
            public Object call() throws SQLException
            {
                return this.deleteIdsNow();
            }
        });
    }
    
    /**
     * Builds a MailboxBean with only the id because mailboxKey is compared by foreign id.
     * Listeners on observable are notified only when at least one row went away; returns -1 if the
     * delete fails.
     */
    public int deleteByMailboxId(final long mailboxId)
    {
        int deleted = -1;
        try
        {
            final MailboxBean mailboxBean = new MailboxBean();
            mailboxBean.mId = mailboxId;
            final DeleteBuilder deleteBuilder = this.deleteBuilder();
            deleteBuilder.where().eq("mailboxKey", mailboxBean);
            deleted = deleteBuilder.delete();
            if (deleted > 0)
            {
                this.observable.notifyChanged();
            }
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return deleted;
    }
    
    /**
     * Checks for a row with the same _id first. Returns the insert count, or 0 when the row
     * already exists or any exception is caught.
     */
    public int insertIfAbsent(final MessageBean messageBean)
    {
        try
        {
            final List existing = this.queryForEq("_id", messageBean.mId);
            if (existing == null || existing.size() < 1)
            {
                return this.insertBean(messageBean);
            }
        }
        catch (final SQLException ex)
        {
            ex.printStackTrace();
        }
        catch (final Exception ex2)
        {
            ex2.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Sums insertIfAbsent over the collection in one batch. Because insertIfAbsent catches its own
     * errors, a failing message adds 0 and the loop goes on; 0 is returned if the batch itself
     * fails.
     */
    public int insertAllIfAbsent(final Collection collection)
    {
        try
        {
            return (Integer)this.callBatchTasks(new Callable() {
                public Integer insertMessagesNow()
                {
                    int inserted = 0;
                    final Iterator<MessageBean> iterator = (Iterator<MessageBean>)collection.iterator();
                    while (iterator.hasNext())
                    {
                        inserted += SyncMessageDao.this.insertIfAbsent(iterator.next());
                    }
                    return inserted;
                }
                
                @Override
                public Object call()
                {
                    return this.insertMessagesNow();
                }
            });
        }
        catch (final SQLException ex)
        {
            ex.printStackTrace();
        }
        catch (final Exception ex2)
        {
            ex2.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Records a message as it stands before a change on the device, for the services to send the
     * change to the server. The first record of a message stays until it is synced.
     */
    public int recordMessage(final MessageBean messageBean)
    {
        return messageBean == null ? 0 : this.insertIfAbsent(messageBean);
    }

    /**
     * Null-safe bulk form of recordMessage.
     */
    public int recordMessages(final Collection collection)
    {
        return collection == null ? 0 : this.insertAllIfAbsent(collection);
    }

    /**
     * Records of one account ordered by mailboxKey ascending; null on failure.
     */
    public List getByAccount(final AccountBean accountBean)
    {
        List records = null;
        try
        {
            final QueryBuilder queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("accountKey", accountBean);
            queryBuilder.orderBy("mailboxKey", true);
            records = queryBuilder.query();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            records = null;
        }
        return records;
    }
    
    /**
     * A null or unsaved mailbox gives an empty list without querying, which also keeps
     * mailboxQuery from throwing; null on query failure.
     */
    public List getByMailbox(final MailboxBean mailboxBean)
    {
        List records = null;
        try
        {
            if (mailboxBean != null && mailboxBean.isSaved())
            {
                records = this.mailboxQuery(mailboxBean).query();
            }
            else
            {
                records = Collections.emptyList();
            }
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            records = null;
        }
        return records;
    }
    
    private QueryBuilder mailboxQuery(final MailboxBean mailboxBean)
    {
        // Rejects a null mailbox or one still at id -1 with IllegalArgumentException.
        if (null == mailboxBean || mailboxBean.mId == -1L)
        {
            throw new IllegalArgumentException("illegal Mailbox");
        }
        final QueryBuilder queryBuilder = this.queryBuilder();
        try
        {
            queryBuilder.where().eq("mailboxKey", mailboxBean);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
}
