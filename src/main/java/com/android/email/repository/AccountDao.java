/*
 * Reads and writes email accounts through ORMLite and keeps their linked send and receive
 * HostAuthBean records in step with them. getById and loadAll fetch accounts and then refresh each
 * linked host auth through HostAuthDao, and the protocol filters trim a loadAll(true) result in
 * place. The write methods shown all end in insertRecord or updateWithDefault, including the
 * generic create, update, insertBean and updateBean overrides, so the single-default rule applies
 * whichever entry point is used. saveAccount picks insert or update from isSaved and can save the
 * host auths in the same transaction.
 */
package com.android.email.repository;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.EmailContentBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class AccountDao extends EmailContentDaoImpl<AccountBean> {
    /**
     * Created lazily by getInstance; if the constructor throws, it stays null, that call returns
     * null, and the next call tries again.
     */
    private static AccountDao instance;

    /**
     * Casts without checking, so passing a non-account bean throws ClassCastException; routing
     * through updateWithDefault keeps the default flag reconciled.
     */
    @Override
    public int updateBean(EmailContentBean emailContentBean) throws SQLException {
        return updateWithDefault((AccountBean) emailContentBean);
    }

    @Override
    public int insertBean(EmailContentBean emailContentBean) throws SQLException {
        return insertRecord((AccountBean) emailContentBean);
    }

    /**
     * Delegates to getById, so the account comes back with both host auths refreshed, or null when
     * no row has that id.
     */
    @Override
    public EmailContentBean queryById(long id) {
        return getById(id);
    }

    /**
     * The generic ORMLite create and update are redirected to the same paths as insertBean and
     * updateBean.
     */
    @Override
    public int create(AccountBean data) throws SQLException {
        return insertRecord(data);
    }

    @Override
    public int update(AccountBean data) throws SQLException {
        return updateWithDefault(data);
    }

    /**
     * Used only to look up the HostAuthDao singleton.
     */
    Context context;

    public AccountDao(Context context, ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, AccountBean.class);

        this.context = context;
    }

    /**
     * Synchronized so two threads cannot both build an instance; later calls return the first
     * instance whatever context they pass.
     */
    public static synchronized AccountDao getInstance(Context context) {
        if (instance == null) {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try {
                instance = new AccountDao(context, helper.getConnectionSource());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Refreshes an existing send host auth in place; if it is null, an empty HostAuthBean is
     * attached to the account but not stored. A refresh failure is only logged, and the bean is
     * returned as it was.
     */
    public HostAuthBean getHostAuthSend(AccountBean accountBean) {
        HostAuthDao hostAuthDao = HostAuthDao.getInstance(context);
        if (accountBean.mHostAuthSend != null) {
            try {
                hostAuthDao.refresh(accountBean.mHostAuthSend);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            accountBean.mHostAuthSend = new HostAuthBean();
        }
        return accountBean.mHostAuthSend;
    }

    public HostAuthBean getHostAuthRecv(AccountBean accountBean) {
        if (accountBean.mHostAuthRecv != null) {
            // A non-empty protocol is taken to mean the receive host auth is already loaded, so
            // the database read is skipped.
            if (!TextUtils.isEmpty(accountBean.mHostAuthRecv.mProtocol)) {
                return accountBean.mHostAuthRecv;
            }
            try {
                HostAuthDao hostAuthDao = HostAuthDao.getInstance(context);
                hostAuthDao.refresh(accountBean.mHostAuthRecv);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            accountBean.mHostAuthRecv = new HostAuthBean();
        }
        return accountBean.mHostAuthRecv;
    }

    /**
     * Prefers the first row flagged isDefault; if none is flagged, falls back to the first account
     * row. Returns null for an empty table or on a query error.
     */
    public AccountBean getDefaultAccount() {
        AccountBean result = null;
        try {
            List<AccountBean> accountBeans = queryForEq("isDefault", true);
            if (accountBeans != null && accountBeans.size() > 0) {
                result = accountBeans.get(0);
            } else {
                result = queryBuilder().queryForFirst();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }


    public void clearFlagForAllAccounts() {
        // Clears FLAGS_SECURITY_HOLD on every account that still has it set
        try {
            List<AccountBean> list = queryForAll();
            for (AccountBean account : list) {
                int flags = account.mFlags;
                if ((flags & AccountBean.FLAGS_SECURITY_HOLD) != 0) {
                    // Writes only the flags column for that id; the bean in the list keeps its old
                    // mFlags.
                    updateColumn(account.mId, "flags", flags & ~AccountBean.FLAGS_SECURITY_HOLD);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the address to the query as given, with no empty check, unlike findByEmailAddress;
     * returns null when nothing matches or the query fails.
     */
    public AccountBean getByEmailAddress(String emailAddrss) {
        AccountBean accountBean = null;
        QueryBuilder<AccountBean, Long> accountBeanQueryBuilder = queryBuilder();
        Where<AccountBean, Long> where = accountBeanQueryBuilder.where();

        try {
            where.eq("emailAddress", emailAddrss);
            accountBean = queryForFirst(accountBeanQueryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accountBean;
    }

    /**
     * Returns an immutable empty list if queryForAll fails. If a refresh fails partway, the
     * accounts already loaded are still returned, and only some of them have refreshed host auths.
     */
    public List<AccountBean> loadAll(boolean needHostAuth) {
        List<AccountBean> accountBeans = Collections.emptyList();
        try {
            accountBeans = queryForAll();
            if (needHostAuth && accountBeans != null) {
                HostAuthDao hostAuthDao = HostAuthDao.getInstance(context);
                for (AccountBean accountBean: accountBeans) {
                    hostAuthDao.refresh(accountBean.mHostAuthRecv);
                    hostAuthDao.refresh(accountBean.mHostAuthSend);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accountBeans;
    }

    /**
     * Removes entries through the iterator, so it relies on loadAll returning a list that supports
     * removal; the empty fallback list is never modified because it has no elements.
     */
    public List<AccountBean> getNonEasAccounts() {
        List<AccountBean> accountBeans = loadAll(true);
        Iterator<AccountBean> accountBeanIterator = accountBeans.iterator();
        while (accountBeanIterator.hasNext()) {
            AccountBean accountBean = accountBeanIterator.next();
            if (accountBean.isEasAccount()) {
                accountBeanIterator.remove();
            }
        }

        return accountBeans;
    }

    /**
     * Same in-place filtering as getNonEasAccounts, keeping only accounts whose isImapAccount is
     * true.
     */
    public List<AccountBean> getImapAccounts() {
        List<AccountBean> accountBeans = loadAll(true);
        Iterator<AccountBean> accountBeanIterator = accountBeans.iterator();
        while (accountBeanIterator.hasNext()) {
            AccountBean accountBean = accountBeanIterator.next();
            if (!accountBean.isImapAccount()) {
                accountBeanIterator.remove();
            }
        }

        return accountBeans;
    }

    /**
     * Keeps only accounts whose isPop3Account is true; host auths were already refreshed by
     * loadAll(true).
     */
    public List<AccountBean> getPop3Accounts() {
        List<AccountBean> accountBeans = loadAll(true);
        Iterator<AccountBean> accountBeanIterator = accountBeans.iterator();
        while (accountBeanIterator.hasNext()) {
            AccountBean accountBean = accountBeanIterator.next();
            if (!accountBean.isPop3Account()) {
                accountBeanIterator.remove();
            }
        }

        return accountBeans;
    }

    /**
     * Keeps only EAS accounts, the complement of getNonEasAccounts.
     */
    public List<AccountBean> getEasAccounts() {
        List<AccountBean> accountBeans = loadAll(true);
        Iterator<AccountBean> accountBeanIterator = accountBeans.iterator();
        while (accountBeanIterator.hasNext()) {
            AccountBean accountBean = accountBeanIterator.next();
            if (!accountBean.isEasAccount()) {
                accountBeanIterator.remove();
            }
        }

        return accountBeans;
    }

    /**
     * Refreshes the host auths only when a row was found, and returns null both for a missing id
     * and for a query error.
     */
    public AccountBean getById(long id) {
        AccountBean accountBean = null;
        try {
            accountBean = queryForId(id);
            if (accountBean != null) {
                HostAuthDao hostAuthDao =  HostAuthDao.getInstance(context);
                hostAuthDao.refresh(accountBean.mHostAuthSend);
                hostAuthDao.refresh(accountBean.mHostAuthRecv);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accountBean;
    }

    /**
     * Returns null without querying when the address is null or empty.
     */
    public AccountBean findByEmailAddress(String emailAddress) {
        AccountBean account = null;
        if (!TextUtils.isEmpty(emailAddress)) {
            QueryBuilder<AccountBean, Long> accountBuilder = queryBuilder();
            try {
                accountBuilder.where().eq("emailAddress", emailAddress);
                account = accountBuilder.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return account;
    }

    /**
     * Default flags must be cleared before the update is written; if the order were reversed,
     * clearing every row would also wipe this account's new default.
     */
    public int updateWithDefault(AccountBean data) throws SQLException {
        clearDefaultFlag(data);
        return super.updateBean(data);
    }

    private void clearDefaultFlag(AccountBean account) throws SQLException {
        if (account.mIsDefault) {
            // Reads the stored row, so the account must already exist under mId. Only a change
            // from non-default to default clears isDefault on every row. An account that was
            // already default skips this, which avoids rewriting the whole table.
            if (!queryForId(account.mId).mIsDefault) {
                updateColumnAll("isDefault", false);
            }
        }
    }

    /**
     * Rejects unsaved accounts. Returns the account row count, or 0 if any step throws an
     * SQLException, which is logged.
     */
    public int updateAccount(final AccountBean accountBean, boolean autoSaveHostAuth) {
        if (!accountBean.isSaved()) {
            throw new UnsupportedOperationException();
        }
        int result = 0;

        try {
            if (autoSaveHostAuth) {
                // Both host auth updates and the account update run in one transaction, so a
                // failure in any of them rolls back all three.
                result = TransactionManager.callInTransaction(connectionSource, new Callable<Integer>() {
                    @Override
                    public Integer call() throws SQLException {
                        HostAuthDao hostAuthDao = HostAuthDao.getInstance(context);
                        if (accountBean.mHostAuthRecv != null) {
                            hostAuthDao.updateBean(accountBean.mHostAuthRecv);
                        }
                        if (accountBean.mHostAuthSend != null) {
                            hostAuthDao.updateBean(accountBean.mHostAuthSend);
                        }
                        return updateWithDefault(accountBean);
                    }
                });
            } else {
                result = updateWithDefault(accountBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int insertRecord(AccountBean accountBean) throws SQLException {
        return super.insertBean(accountBean);
    }

    /**
     * Choosing the branch from isSaved means neither insertAccount nor updateAccount reaches its
     * UnsupportedOperationException.
     */
    public int saveAccount(AccountBean accountBean, boolean autoSaveHostAuth) {
        if (!accountBean.isSaved()) {
            return insertAccount(accountBean, autoSaveHostAuth);
        } else {
            return updateAccount(accountBean, autoSaveHostAuth);
        }
    }

    /**
     * Mirror of updateAccount for new accounts: throws if already saved and returns 0 when an
     * SQLException is logged.
     */
    public int insertAccount(final AccountBean accountBean, boolean autoSaveHostAuth) {
        if (accountBean.isSaved()) {
            throw new UnsupportedOperationException();
        }

        int result = 0;

        try {
            if (autoSaveHostAuth) {
                // Inside the transaction, the receive and send host auths are inserted before the
                // account row, and null host auths are skipped.
                result = TransactionManager.callInTransaction(connectionSource, new Callable<Integer>() {
                    @Override
                    public Integer call() throws SQLException {
                        HostAuthDao hostAuthDao = HostAuthDao.getInstance(context);
                        if (accountBean.mHostAuthRecv != null) {
                            hostAuthDao.insertBean(accountBean.mHostAuthRecv);
                        }
                        if (accountBean.mHostAuthSend != null) {
                            hostAuthDao.insertBean(accountBean.mHostAuthSend);
                        }
                        return insertRecord(accountBean);
                    }
                });
            } else {
                result = insertRecord(accountBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;

    }
}
