/*
 * Checks that MailboxDao finds a mailbox by account and type, and that flattenMailboxTree turns
 * the result of getDisplayMailboxes into an ordered list of folder names with nesting depths.
 */
package com.android.email.repository;

import static org.junit.Assert.assertEquals;

import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailboxDaoTest extends DataTestSupport {

    /**
     * Inserts a mailbox whose server id equals its name. A parent of -1 puts it at depth 1, while
     * a mailbox id nests it one level below that mailbox, as the depths asserted below show.
     */
    private MailboxBean mailbox(MailboxDao dao, AccountBean account, int type, String name, long parent)
            throws Exception {
        MailboxBean mailbox = new MailboxBean();
        mailbox.mAccount = account;
        mailbox.mType = type;
        mailbox.mDisplayName = name;
        mailbox.mServerId = name;
        mailbox.mParentKey = parent;
        dao.insertBean(mailbox);
        return mailbox;
    }

    @Test
    public void mailboxesAreFoundByTypeAndFlattenedIntoADisplayTree() throws Exception {
        AccountBean account = new AccountBean();
        // The account is saved first so that it has the id the mailboxes and getDisplayMailboxes
        // refer to.
        AccountDao.getInstance(context).saveAccount(account, false);
        MailboxDao dao = MailboxDao.getInstance(context);
        MailboxBean work = mailbox(dao, account, 1, "Work", -1);
        mailbox(dao, account, 1, "Projects", work.mId);
        mailbox(dao, account, 6, "Deleted Items", -1);
        MailboxBean sent = mailbox(dao, account, 5, "Sent Items", -1);
        mailbox(dao, account, 3, "Drafts", -1);
        mailbox(dao, account, 0, "INBOX", -1);

        assertEquals(sent.mId, dao.findByAccountAndType(account, 5).mId);

        List<MailboxDao.SortedMailbox> tree = MailboxDao.flattenMailboxTree(context,
                dao.getDisplayMailboxes(account.mId));
        // The type 0, 5 and 6 mailboxes are expected first, named Inbox, Sent and Trash instead of
        // their stored names. Work follows, then Projects one level deeper. The type 3 Drafts
        // mailbox is expected not to appear.
        String[] names = {"Inbox", "Sent", "Trash", "Work", "Projects"};
        int[] depths = {1, 1, 1, 1, 2};
        assertEquals(names.length, tree.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tree.get(i).folderName);
            assertEquals(depths[i], tree.get(i).depth);
        }
    }
}
