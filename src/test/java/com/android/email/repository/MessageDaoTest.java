/*
 * Checks MessageDao's save, move and delete paths together with the DAOs that keep related rows.
 * UpdatedMessageDao keeps a message's earlier state after updateColumn, DeletedMessageDao keeps
 * the deleted message, and BodyDao holds the body row that goes with it. AttachmentDao's service
 * field is replaced by a recorder, so saving a message with an attachment shows which downloads it
 * asks for. The second test checks which inbox messages getUnreadMessagesAfter returns, by load
 * state, and in what order.
 */
package com.android.email.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest extends DataTestSupport {

    /**
     * Unlike DataTestSupport.mailbox, this leaves name and server id unset, because these tests
     * only need the account and the type.
     */
    private MailboxBean mailbox(AccountBean account, int type) throws Exception {
        MailboxBean mailbox = new MailboxBean();
        mailbox.mAccount = account;
        mailbox.mType = type;
        MailboxDao.getInstance(context).insertBean(mailbox);
        return mailbox;
    }

    @Test
    public void messageWithBodyAndAttachmentIsCreatedFlaggedMovedAndDeletedWithTrackingRows()
            throws Exception {
        AccountBean account = new AccountBean();
        AccountDao.getInstance(context).saveAccount(account, false);
        MailboxBean inbox = mailbox(account, 0);
        MailboxBean trash = mailbox(account, 6);
        final List<Long> downloads = new ArrayList<Long>();
        // The service is set before saveMessage, so any download requests made while saving land
        // in the downloads list.
        AttachmentDao.getInstance(context).service = new AttachmentDao.AttachmentService() {
            @Override
            public void startDownload(android.content.Context c, long id, int flags) {
                downloads.add(id);
            }
        };
        MessageDao dao = MessageDao.getInstance(context, true);
        MessageBean message = new MessageBean();
        message.mAccount = account;
        message.mMailbox = inbox;
        message.mSubject = "Report";
        message.mBody = new BodyBean();
        message.mBody.mTextContent = "See attached";
        AttachmentBean attachment = new AttachmentBean();
        attachment.mFileName = "report.pdf";
        message.mAttachments = new ArrayList<AttachmentBean>();
        message.mAttachments.add(attachment);

        // saveMessage stores the message with its body and attachment and returns 1. By then the
        // attachment has its id, which the download list check compares against.
        assertEquals(1, dao.saveMessage(message, true));
        MessageBean loaded = (MessageBean) dao.getMessagesWithDetails(inbox, true, true).get(0);
        assertEquals("See attached", loaded.mBody.mTextContent);
        assertEquals("report.pdf", loaded.mAttachments.get(0).mFileName);
        assertEquals("[" + attachment.mId + "]", downloads.toString());

        // After two updates, the UpdatedMessageDao row still shows the favourite flag false and
        // the inbox as mailbox. It therefore keeps the state from before the first change, not the
        // state after each change.
        dao.updateColumn(message.mId, "flagFavorite", true);
        dao.updateColumn(message.mId, "mailboxKey", trash.mId);
        MessageBean moved = (MessageBean) dao.getMessages(trash).get(0);
        assertEquals(message.mId, moved.mId);
        MessageBean original = (MessageBean) UpdatedMessageDao.getInstance(context).queryById(message.mId);
        assertFalse(original.mFlagFavorite);
        assertEquals(inbox.mId, original.getMailboxId());

        // Deleting removes the message, its UpdatedMessageDao row and its body. The
        // DeletedMessageDao row records the trash mailbox the message was deleted from.
        dao.deleteMessage(moved);
        assertNull(dao.queryById(message.mId));
        assertNull(UpdatedMessageDao.getInstance(context).queryById(message.mId));
        assertEquals(trash.mId, ((MessageBean) DeletedMessageDao.getInstance(context)
                .queryById(message.mId)).getMailboxId());
        assertNull(BodyDao.getInstance(context).getByMessageKey(message.mId));
    }

    @Test
    public void unreadInboxMessagesAfterAnIdIncludeCompleteAndPartialOnes() throws Exception {
        AccountBean account = new AccountBean();
        AccountDao.getInstance(context).saveAccount(account, false);
        MailboxBean inbox = mailbox(account, 0);
        MessageDao dao = MessageDao.getInstance(context, false);
        int[] states = {MessageBean.FLAG_LOADED_COMPLETE, MessageBean.FLAG_LOADED_PARTIAL,
                MessageBean.FLAG_LOADED_UNLOADED};
        List<Long> ids = new ArrayList<Long>();
        for (int state : states) {
            MessageBean message = new MessageBean();
            message.mAccount = account;
            message.mMailbox = inbox;
            message.mFlagLoaded = state;
            // insertBean is called in the order complete, partial, unloaded, and ids holds each id
            // in that order.
            dao.insertBean(message);
            ids.add(message.mId);
        }

        // With -1 as the lower bound every id qualifies. The unloaded message is left out, and the
        // other two come highest id first: partial, then complete.
        List<MessageBean> unread = dao.getUnreadMessagesAfter(-1L);
        assertEquals(2, unread.size());
        assertEquals(ids.get(1).longValue(), unread.get(0).mId);
        assertEquals(ids.get(0).longValue(), unread.get(1).mId);
    }
}
