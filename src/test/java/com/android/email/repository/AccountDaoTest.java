/*
 * Checks AccountDao on Robolectric's database. An account with receive and send host settings is
 * saved, read back by id, listed among IMAP accounts and returned as the default. Saving a second
 * account as default clears that flag on the first. Each test starts from the singletons that
 * DataTestSupport resets, and newAccount fills the HostAuthBean objects that the DAO hands out for
 * the account before it is saved.
 */
package com.android.email.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest extends DataTestSupport {

    /**
     * Builds an unsaved account by filling the receive and send settings obtained through
     * getHostAuthRecv and getHostAuthSend. saveAccount, given only the account, then stores them,
     * as the read-back asserts show.
     */
    private AccountBean newAccount(AccountDao dao, String address, boolean isDefault) {
        AccountBean account = new AccountBean();
        account.mEmailAddress = address;
        account.mIsDefault = isDefault;
        HostAuthBean recv = dao.getHostAuthRecv(account);
        recv.setConnection("imap", "imap.example.com", 993, HostAuthBean.FLAG_SSL);
        recv.setLogin(address, "secret");
        HostAuthBean send = dao.getHostAuthSend(account);
        send.setConnection("smtp", "smtp.example.com", 587, HostAuthBean.FLAG_TLS);
        send.setLogin(address, "secret");
        return account;
    }

    @Test
    public void accountIsSavedWithBothHostSettingsAndReadBack() {
        AccountDao dao = AccountDao.getInstance(context);
        AccountBean account = newAccount(dao, "user@example.com", true);

        // saveAccount returns 1 for the one account saved. The second argument is true on each
        // first save and false on the later re-save in the other test.
        assertEquals(1, dao.saveAccount(account, true));

        AccountBean loaded = dao.getById(account.mId);
        assertEquals("user@example.com", loaded.mEmailAddress);
        assertTrue(loaded.isImapAccount());
        assertEquals("imap.example.com", loaded.mHostAuthRecv.mAddress);
        assertEquals(993, loaded.mHostAuthRecv.mPort);
        assertEquals("smtp.example.com", loaded.mHostAuthSend.mAddress);
        assertEquals("secret", loaded.mHostAuthSend.mPassword);
        assertEquals(HostAuthBean.FLAG_TLS, loaded.mHostAuthSend.mFlags);
        // Only this one account exists, so exactly one IMAP account is listed, and it is the
        // default.
        assertEquals(1, dao.getImapAccounts().size());
        assertEquals(account.mId, dao.getDefaultAccount().mId);
    }

    @Test
    public void makingAnotherAccountDefaultClearsTheFirst() {
        AccountDao dao = AccountDao.getInstance(context);
        AccountBean first = newAccount(dao, "first@example.com", true);
        AccountBean second = newAccount(dao, "second@example.com", false);
        dao.saveAccount(first, true);
        dao.saveAccount(second, true);

        second.mIsDefault = true;
        // The re-save with mIsDefault set must also turn off the default flag stored for first,
        // which is checked by reading first back from the database.
        assertEquals(1, dao.saveAccount(second, false));

        assertFalse(dao.getById(first.mId).mIsDefault);
        assertEquals(second.mId, dao.getDefaultAccount().mId);
    }
}
