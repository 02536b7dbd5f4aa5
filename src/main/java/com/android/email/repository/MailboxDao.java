/*
 * Reads and writes mailbox rows through ORMLite: lookups by account, type and server id, unread
 * and message counts, and query builders that callers can extend or run themselves. Most lookups
 * catch SQLException, print it, and return null, an empty list, 0 or -1 instead of throwing.
 * Filters on accountKey often pass an AccountBean, sometimes one built with only mId set, because
 * ORMLite matches a foreign field by the referenced object's id. The static flattenMailboxTree
 * turns a flat mailbox list into a depth-first list of SortedMailbox rows, using parent keys, a
 * fixed type rank and display names from FolderProperties.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.FolderProperties;
import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.EmailContentBean.MailboxColumns;
import com.android.emailcommon.provider.MailboxBean;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MailboxDao extends EmailContentDaoImpl<MailboxBean> implements MailboxColumns
{
    /**
     * Context captured from the first getInstance call; findByServerId hands it back to
     * getInstance.
     */
    private Context context;
    
    protected MailboxDao(final Context context, final ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, MailboxBean.class);
        this.context = context;
    }
    
    private static MailboxDao instance;
    
    /**
     * Lazily creates one shared DAO on the DatabaseHelper connection. If the constructor throws,
     * the error is printed and null is returned, and the next call tries again because instance is
     * still null. Once the instance exists, the context of later calls is ignored.
     */
    public static synchronized MailboxDao getInstance(final Context context)
    {
        if (MailboxDao.instance == null)
        {
            final DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try
            {
                MailboxDao.instance = new MailboxDao(context, helper.getConnectionSource());
            }
            catch (final SQLException e)
            {
                e.printStackTrace();
            }
        }
        return MailboxDao.instance;
    }
    
    /**
     * Returns the account's type 8 mailbox, inserting a hidden top-level one with server id and
     * display name __search_mailbox__ when none exists yet.
     */
    public MailboxBean getOrCreateSearchMailbox(final AccountBean account)
    {
        // Looking up first makes repeated calls reuse the existing mailbox instead of inserting
        // another row.
        MailboxBean mailboxBean = this.findByAccountAndType(account, 8);
        if (null == mailboxBean)
        {
            mailboxBean = new MailboxBean();
            mailboxBean.mAccount = account;
            mailboxBean.mServerId = "__search_mailbox__";
            mailboxBean.mFlagVisible = false;
            mailboxBean.mDisplayName = "__search_mailbox__";
            // An interval of -1 is what getSyncableMailboxes and appendTreeItems treat as not
            // syncing.
            mailboxBean.mSyncInterval = -1;
            mailboxBean.mType = 8;
            mailboxBean.mFlags = 8;
            mailboxBean.mParentKey = -1L;
            try
            {
                this.insertBean(mailboxBean);
            }
            catch (final SQLException e)
            {
                e.printStackTrace();
            }
            
            // If mId is still -1 after the insert attempt, the caller gets null instead of a bean
            // with no row.
            if (-1L == mailboxBean.mId)
            {
                mailboxBean = null;
            }
        }
        return mailboxBean;
    }
    
    /**
     * Matches both account and type; accountKey is compared by the bean's id.
     */
    public MailboxBean findByAccountAndType(final AccountBean accountBean, final int type)
    {
        final QueryBuilder queryBuilder = queryBuilder();
        final Where where = queryBuilder.where();
        MailboxBean mailboxBean = null;
        try
        {
            where.and(where.eq("accountKey", accountBean), where.eq("type", type));
            // queryForFirst returns null when no row matches, and a caught SQLException also
            // leaves null.
            mailboxBean = (MailboxBean)queryBuilder.queryForFirst();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return mailboxBean;
    }
    
    /**
     * Mailboxes of one account whose type is 0, 1, 5, 7 or 6; an empty list if the query fails.
     */
    public List getDisplayMailboxes(final long accountId)
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        final Where where = queryBuilder.where();
        List mailboxes = null;
        // The bare and() joins the accountKey clause before it with the type clause after it, so
        // both must hold.
        try
        {
            where.eq("accountKey", accountId);
            where.and();
            where.in("type", 0, 1, 5, 7, 6);
            mailboxes = queryBuilder.query();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            mailboxes = Collections.emptyList();
        }
        return mailboxes;
    }
    
    /**
     * Example of the filter below: intervals -2 and -3 are kept, while -1, 0 and 15 are dropped.
     * The rule for negative intervals matches the one appendTreeItems uses for syncEnabled.
     */
    public List getSyncableMailboxes(final long accountId)
    {
        final List displayMailboxes = this.getDisplayMailboxes(accountId);
        final List<MailboxBean> list = new ArrayList<MailboxBean>();
        for (final MailboxBean mailboxBean : (List<MailboxBean>)displayMailboxes)
        {
            // keeps mailboxes whose sync interval is negative but not -1
            if (mailboxBean.mSyncInterval < 0 && mailboxBean.mSyncInterval != -1)
            {
                list.add(mailboxBean);
            }
        }
        return list;
    }
    
    /**
     * Largest mLastSeenMessageKey over every type 0 mailbox of all accounts, or -1 when there are
     * none or the query fails. Example: keys 12, 40 and 7 give 40.
     */
    public long getMaxLastSeenMessageKey()
    {
        final List inboxes = this.getInboxes();
        long maxKey = -1L;
        for (final MailboxBean mailboxBean : (List<MailboxBean>)inboxes)
        {
            long larger = maxKey;
            if (maxKey < mailboxBean.mLastSeenMessageKey)
            {
                larger = mailboxBean.mLastSeenMessageKey;
            }
            maxKey = larger;
        }
        return maxKey;
    }
    
    /**
     * Sums mUnreadCount over every mailbox of the type across all accounts. Only the unreadCount
     * column is selected, so other fields of the fetched beans stay unset. If a SQLException is
     * thrown, the sum reached so far is returned, which is 0 when it fails before any row.
     */
    public int getUnreadCountByType(final int type)
    {
        int total = 0;
        final QueryBuilder queryBuilder = this.queryBuilder();
        final Where where = queryBuilder.where();
        try
        {
            where.eq("type", type);
            queryBuilder.selectColumns("unreadCount");
            final Iterator<MailboxBean> iterator = this.query(queryBuilder.prepare()).iterator();
            while (iterator.hasNext())
            {
                total += iterator.next().mUnreadCount;
            }
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return total;
    }
    
    /**
     * Unread count of the first mailbox matching both type and account; 0 when none matches or the
     * query fails, and any further matches are ignored.
     */
    public int getUnreadCount(final long accountId, final int type)
    {
        int unreadCount = 0;
        final QueryBuilder queryBuilder = this.queryBuilder();
        final Where where = queryBuilder.where();
        try
        {
            where.and(where.eq("type", type), where.eq("accountKey", accountId));
            queryBuilder.selectColumns("unreadCount");
            final MailboxBean mailboxBean = this.queryForFirst(queryBuilder.prepare());
            if (null != mailboxBean)
            {
                unreadCount = mailboxBean.mUnreadCount;
            }
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return unreadCount;
    }
    
    /**
     * Finds a mailbox by server id within one account; null when nothing matches or the query
     * fails.
     */
    public MailboxBean findByServerId(final String serverId, final AccountBean accountBean)
    {
        final QueryBuilder queryBuilder = getInstance(context).queryBuilder();
        MailboxBean mailboxBean = null;
        try
        {
            queryBuilder.where().eq("serverId", serverId).and().eq("accountKey", accountBean);
            mailboxBean = (MailboxBean)queryBuilder.queryForFirst();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return mailboxBean;
    }
    
    /**
     * All mailboxes with type below 64, grouped by account, ranked by type (0, 3, 5, 6, 4, 7, then
     * every other type) and then by display name; an empty list on failure.
     */
    public List getOrderedMailboxes()
    {
        List mailboxes = null;
        try
        {
            final QueryBuilder belowTypeLimit = this.queryBelowTypeLimit();
            // COLLATE LOCALIZED is Android SQLite's locale-aware collation. This type rank is not
            // the one mapTypeToOrder uses, so this list and flattenMailboxTree can place siblings
            // differently.
            belowTypeLimit.orderByRaw("accountKey, CASE type WHEN 0 THEN 0 WHEN 3 THEN 1 WHEN 5 THEN 2 WHEN 6 THEN 3 WHEN 4 THEN 4 WHEN 7 THEN 5 ELSE 10 END ,displayName COLLATE LOCALIZED ASC");
            mailboxes = belowTypeLimit.query();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            mailboxes = Collections.emptyList();
        }
        return mailboxes;
    }
    
    /**
     * Runs inboxQuery across all accounts; an empty list on failure.
     */
    public List getInboxes()
    {
        List mailboxes = null;
        try
        {
            mailboxes = this.inboxQuery().query();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            mailboxes = Collections.emptyList();
        }
        return mailboxes;
    }
    
    /**
     * Every type 8 mailbox of all accounts, the type getOrCreateSearchMailbox creates.
     */
    public List getSearchMailboxes()
    {
        List mailboxes = null;
        try
        {
            final QueryBuilder queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("type", 8);
            mailboxes = queryBuilder.query();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            mailboxes = Collections.emptyList();
        }
        return mailboxes;
    }
    
    /**
     * Keeps only the type 0 mailboxes whose mAccount is in the given list. Membership uses
     * list.contains, so it depends on AccountBean's equals. The list from getInboxes is trimmed in
     * place through its iterator; after a failed query it is the empty list and nothing is
     * removed.
     */
    public List filterByAccounts(final List list)
    {
        final List inboxes = this.getInboxes();
        final Iterator<MailboxBean> iterator = inboxes.iterator();
        while (iterator.hasNext())
        {
            if (!list.contains(iterator.next().mAccount))
            {
                iterator.remove();
            }
        }
        return inboxes;
    }
    
    /**
     * A bean holding only the id is enough because accountKey is compared by foreign id.
     */
    public MailboxBean getInboxForAccount(final long accountId)
    {
        final AccountBean account = new AccountBean();
        account.mId = accountId;
        return this.findByAccountAndType(account, 0);
    }
    
    /**
     * Returns the builder unrun so callers can add ordering or columns. If building the filter
     * throws, the builder comes back without it; the builders below follow the same pattern.
     */
    public QueryBuilder inboxQuery()
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        try
        {
            queryBuilder.where().eq("type", 0);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
    
    /**
     * Shared by getOrderedMailboxes; getMailboxCounts repeats the same bound of 64 inline.
     */
    public QueryBuilder queryBelowTypeLimit()
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        try
        {
            queryBuilder.where().lt("type", 64);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
    
    /**
     * Builder for the row with the given _id, left for the caller to run or extend.
     */
    public QueryBuilder idQuery(final long id)
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        try
        {
            queryBuilder.where().eq("_id", id);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
    
    /**
     * Move targets of types 0, 3, 4, 5 and 1, leaving out the mailbox whose id is excludedId.
     */
    public QueryBuilder queryMoveTargetsExcluding(final long excludedId)
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        final Where where = queryBuilder.where();
        try
        {
            where.in("type", 0, 3, 4, 5, 1);
            where.and();
            where.ne("_id", excludedId);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
    
    /**
     * Same types as queryMoveTargetsExcluding minus type 0, with no mailbox left out.
     */
    public QueryBuilder queryMoveTargets()
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        final Where where = queryBuilder.where();
        try
        {
            where.in("type", 3, 4, 5, 1);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
    
    /**
     * Package-private builder for types 0, 1, 7, 4 and 6.
     */
    QueryBuilder queryDefaultSyncTypes()
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        try
        {
            queryBuilder.where().in("type", 0, 1, 7, 4, 6);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return queryBuilder;
    }
    
    /**
     * Loads only unreadCount, type, messageCount and accountKey for mailboxes below type 64; every
     * other field of each bean keeps its default. An empty list on failure.
     */
    public List getMailboxCounts()
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        List mailboxes = null;
        try
        {
            queryBuilder.where().lt("type", 64);
            queryBuilder.selectColumns("unreadCount", "type", "messageCount", "accountKey");
            mailboxes = queryBuilder.query();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            mailboxes = Collections.emptyList();
        }
        return mailboxes;
    }
    
    /**
     * Same filter as findByServerId, built on this DAO and run as a prepared query; null when
     * nothing matches or it fails.
     */
    public MailboxBean findByServerIdAndAccount(final String serverId, final AccountBean accountBean)
    {
        final QueryBuilder queryBuilder = this.queryBuilder();
        MailboxBean mailboxBean = null;
        try
        {
            final Where where = queryBuilder.where();
            where.eq("serverId", serverId);
            where.and();
            where.eq("accountKey", accountBean);
            mailboxBean = this.queryForFirst(queryBuilder.prepare());
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return mailboxBean;
    }
    
    /**
     * Deletes every mailbox of the account except those of type 68 and returns the row count, or
     * -1 if the delete fails.
     */
    public int deleteByAccount(final long accountId)
    {
        int deleted = -1;
        final DeleteBuilder deleteBuilder = this.deleteBuilder();
        final AccountBean account = new AccountBean();
        account.mId = accountId;
        try
        {
            final Where where = deleteBuilder.where();
            where.eq("accountKey", account);
            where.and();
            where.ne("type", 68);
            deleted = deleteBuilder.delete();
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return deleted;
    }
    
    /**
     * All mailboxes of the account with no type filter; an empty list on failure.
     */
    public List listByAccount(final long accountId)
    {
        final AccountBean account = new AccountBean();
        account.mId = accountId;
        List mailboxes = null;
        try
        {
            mailboxes = this.queryForEq("accountKey", account);
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            mailboxes = Collections.emptyList();
        }
        return mailboxes;
    }
    
    /**
     * Node of the temporary tree; children stays null until the first child is attached.
     */
    private static class MailboxTreeItem
    {
        public List children;
        public MailboxBean mailbox;
    }
    
    /**
     * One row of the flattened folder list. depth is 1 for top-level folders, and syncEnabled and
     * movable default to true until appendTreeItems sets them.
     */
    public static class SortedMailbox
    {
        public int depth;
        public String folderName;
        public MailboxBean mailbox;
        public boolean movable;
        public boolean syncEnabled;
        
        public SortedMailbox()
        {
            this.syncEnabled = true;
            this.movable = true;
        }
        
        /**
         * Returns -1 for a row with no mailbox attached.
         */
        public long getId()
        {
            long id;
            if (this.mailbox == null)
            {
                id = -1L;
            }
            else
            {
                id = this.mailbox.mId;
            }
            return id;
        }
    }
    
    /**
     * Builds the folder tree from the parent keys and returns it flattened depth-first.
     */
    public static List<SortedMailbox> flattenMailboxTree(final Context context, final List mailboxes)
    {
        List<SortedMailbox> sorted;
        if (mailboxes != null && mailboxes.size() != 0)
        {
            sorted = new ArrayList<SortedMailbox>();
            // Indexes every node by mailbox id. The root is stored under -1, so mailboxes whose
            // mParentKey is -1 become top-level.
            final HashMap<Long, MailboxTreeItem> items = new HashMap<Long, MailboxTreeItem>();
            final MailboxTreeItem root = new MailboxTreeItem();
            root.mailbox = null;
            root.children = null;
            items.put(-1L, root);
            for (final MailboxBean mailboxBean : (List<MailboxBean>)mailboxes)
            {
                final MailboxTreeItem item = new MailboxTreeItem();
                item.mailbox = mailboxBean;
                item.children = null;
                items.put(mailboxBean.mId, item);
            }
            // Links each node to its parent. A mailbox whose mParentKey matches neither -1 nor a
            // listed id is attached nowhere, so it and its subtree are left out of the result.
            for (final Map.Entry<Long, MailboxTreeItem> entry : items.entrySet())
            {
                final MailboxTreeItem item = entry.getValue();
                if (item.mailbox != null)
                {
                    final MailboxTreeItem parent = items.get(item.mailbox.mParentKey);
                    if (parent != null)
                    {
                        if (parent.children == null)
                        {
                            parent.children = new ArrayList();
                        }
                        parent.children.add(entry.getValue());
                    }
                }
            }
            // The root is the entry with a null mailbox, so the tree is walked from there starting
            // at depth 1.
            for (final Map.Entry<Long, MailboxTreeItem> entry : items.entrySet())
            {
                final MailboxTreeItem item = entry.getValue();
                if (item.mailbox == null)
                {
                    appendTreeItems(context, sorted, item, 1);
                }
            }
        }
        else
        {
            // Null or empty input yields an immutable empty list.
            sorted = Collections.emptyList();
        }
        return sorted;
    }
    
    /**
     * Pre-order walk: each folder is added before its children, and children get depth + 1.
     */
    private static void appendTreeItems(final Context context, final List out, final MailboxTreeItem parent, final int depth)
    {
        final List children = parent.children;
        if (children != null)
        {
            // Siblings are sorted first because their order in children follows HashMap iteration.
            sortSiblings(context, children);
            final Iterator<MailboxTreeItem> iterator = children.iterator();
            while (iterator.hasNext())
            {
                final MailboxTreeItem child = iterator.next();
                final SortedMailbox sortedMailbox = new SortedMailbox();
                sortedMailbox.folderName = FolderProperties.getInstance(context).getDisplayName(child.mailbox);
                sortedMailbox.mailbox = child.mailbox;
                sortedMailbox.depth = depth;
                // A non-negative interval turns sync off except on type 0; a negative one turns it
                // on unless it is -1. Examples: 15 on type 3 gives false, 15 on type 0 gives true,
                // -2 gives true, -1 gives false.
                if (child.mailbox.mSyncInterval >= 0)
                {
                    sortedMailbox.syncEnabled = false;
                    if (child.mailbox.mType == 0)
                    {
                        sortedMailbox.syncEnabled = true;
                    }
                }
                else
                {
                    sortedMailbox.syncEnabled = (child.mailbox.mSyncInterval != -1);
                }
                sortedMailbox.movable = child.mailbox.supportMove();
                out.add(sortedMailbox);
                // Recursing inside the loop places the child's whole subtree before its next
                // sibling.
                appendTreeItems(context, out, child, depth + 1);
            }
        }
    }
    
    private static void sortSiblings(final Context context, final List list)
    {
        Collections.sort(list, new Comparator<MailboxTreeItem>() {
            @Override
            public int compare(final MailboxTreeItem first, final MailboxTreeItem second)
            {
                final FolderProperties properties = FolderProperties.getInstance(context);
                // Ranks by mapTypeToOrder, then breaks ties by display name with String.compareTo,
                // which is case-sensitive and not locale-aware. Example: types 5 and 7 rank 3 and
                // 1, so the type 7 folder comes first.
                final int rankDiff = mapTypeToOrder(first.mailbox.mType) - mapTypeToOrder(second.mailbox.mType);
                int result;
                if (rankDiff == 0)
                {
                    result = properties.getDisplayName(first.mailbox).compareTo(properties.getDisplayName(second.mailbox));
                }
                else
                {
                    result = rankDiff;
                }
                return result;
            }
        });
    }
    
    // sort position of a mailbox type among its siblings
    private static int mapTypeToOrder(final int type)
    {
        int order;
        if (type == 0)
        {
            order = 0;
        }
        else if (7 == type)
        {
            order = 1;
        }
        else if (3 == type)
        {
            order = 2;
        }
        else if (5 == type)
        {
            order = 3;
        }
        else if (6 == type)
        {
            order = 4;
        }
        else if (1 == type)
        {
            order = 5;
        }
        else if (4 == type)
        {
            order = 6;
        }
        else if (2 == type)
        {
            order = 7;
        }
        else if (8 == type)
        {
            order = 8;
        }
        else if (9 == type)
        {
            order = 9;
        }
        else
        {
            // Any type not listed ranks -1 and so sorts ahead of type 0 folders.
            order = -1;
        }
        return order;
    }
}
