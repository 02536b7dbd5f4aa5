/*
 * Applies one mail folder's Sync commands to the local message store. For each Add, Change, Delete
 * or SoftDelete, command reads the block's fields into a fresh MessageBean, a separate BodyBean
 * and two optional read and flag values. It then looks up the local message with the same server
 * id in the service's mailbox and decides what to do. Adds fill in the account, mailbox, flags and
 * snippet and also record the sender as a contact. attachment and meetingInfo read nested blocks
 * from the same token stream, so they must be called while their start tag is current. SQL
 * failures are logged, and parsing then moves on to the next command.
 */
package com.android.exchange.adapter;

import com.android.email.repository.MailContactDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.EasSyncService;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the Sync response of a mail folder: keeps the collection's Status and SyncKey, and adds
 * (with their attachments' names and file references, and a meeting invitation's details),
 * changes (read, flag) and deletes the folder's messages as the server's commands say. Local
 * writes go through the unobserved MessageDao, so they are not uploaded again.
 */
public class EmailSyncParser extends SyncResponseParser {
    /**
     * Supplies the context, account, mailbox and logging that every step below uses.
     */
    private final EasSyncService mService;
    private final MessageDao mDao;

    public EmailSyncParser(InputStream in, EasSyncService service) {
        super(in);
        mService = service;
        // One dao for the parser's whole life; every lookup, insert, update and delete of a
        // message in this class goes through it.
        mDao = MessageDao.getInstance(service.context, false);
    }

    @Override
    protected void command(int command) {
        // A new bean per command, so no field carries over from the previous message.
        MessageBean msg = new MessageBean();
        // The list is created up front so the Attachment case can append to it directly.
        msg.mAttachments = new ArrayList<AttachmentBean>();
        BodyBean body = new BodyBean();
        // Null means the server sent no such value, so a Change updates only the columns it
        // actually carries.
        Boolean read = null;
        Boolean flagged = null;
        // nextTag returns END at the end of this command's own block, so the fields of the next
        // command are never read here.
        while (nextTag(command) != END) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    msg.mServerId = getValue();
                    break;
                case Tags.EMAIL_SUBJECT:
                    msg.mSubject = getValue();
                    break;
                case Tags.EMAIL_FROM:
                    // The sender is unpacked once and used for both the packed form and the
                    // friendly display name.
                    Address[] from = Address.unpack(getValue());
                    msg.mFrom = Address.pack(from);
                    msg.mDisplayName = Address.toFriendly(from);
                    break;
                case Tags.EMAIL_TO:
                    msg.mTo = Address.pack(Address.unpack(getValue()));
                    break;
                case Tags.EMAIL_CC:
                    msg.mCc = Address.pack(Address.unpack(getValue()));
                    break;
                case Tags.EMAIL_REPLY_TO:
                    msg.mReplyTo = Address.pack(Address.unpack(getValue()));
                    break;
                case Tags.EMAIL_DATE_RECEIVED:
                    msg.mTimeStamp = Utility.parseDateTimeToMillis(getValue());
                    break;
                case Tags.EMAIL_READ:
                    // Only 1 counts as read; 0 or an empty value (read as 0) gives false.
                    read = getValueInt() == 1;
                    break;
                case Tags.EMAIL_FLAG:
                    // An empty Flag clears it; a FlagStatus inside sets it.
                    flagged = false;
                    break;
                case Tags.EMAIL_FLAG_STATUS:
                    // Only status 2 counts as flagged; 0 or 1 give false.
                    flagged = getValueInt() == 2;
                    break;
                case Tags.BASE_DATA:
                    // The text is kept apart from msg; add attaches the body only when text
                    // arrived.
                    body.mTextContent = getValue();
                    break;
                case Tags.BASE_ATTACHMENT:
                    // attachment() reads the whole Attachment block, up to and including its end.
                    msg.mAttachments.add(attachment());
                    msg.mFlagAttachment = true;
                    break;
                case Tags.EMAIL_MEETING_REQUEST:
                    // The subject read so far becomes the invitation's TITLE.
                    msg.mMeetingInfo = meetingInfo(msg.mSubject);
                    msg.mFlags |= MessageBean.FLAG_INCOMING_MEETING_INVITE;
                    break;
                default:
                    break;
            }
        }
        // The lookup runs only after the whole block is read, because the ServerId may appear
        // anywhere in it.
        MessageBean local = findLocal(msg.mServerId);
        try {
            if (command == Tags.SYNC_ADD) {
                // An Add for a server id that already exists locally is dropped, so a repeated Add
                // makes no duplicate.
                if (local == null) {
                    add(msg, body, read, flagged);
                }
            } else if (local == null) {
                mService.logDebug("No local message for server id " + msg.mServerId);
            } else if (command == Tags.SYNC_CHANGE) {
                if (read != null) {
                    mDao.updateColumn(local.mId, "flagRead", read);
                }
                if (flagged != null) {
                    mDao.updateColumn(local.mId, "flagFavorite", flagged);
                }
            } else {
                mDao.deleteMessage(local);
            }
        } catch (SQLException e) {
            // The failure ends only this command; the parser goes on with the next one.
            mService.logError("Sync command failed", e);
        }
    }

    private void add(MessageBean msg, BodyBean body, Boolean read, Boolean flagged) {
        msg.mAccount = mService.account;
        msg.mMailbox = mService.mailbox;
        // An absent value (null) stores false.
        msg.mFlagRead = read != null && read;
        msg.mFlagFavorite = flagged != null && flagged;
        msg.mFlagLoaded = MessageBean.FLAG_LOADED_COMPLETE;
        if (msg.mSubject == null) {
            // An absent subject is stored as empty, so getTitleKey and the stored row never get
            // null.
            msg.mSubject = "";
        }
        msg.mTitleKey = MessageBean.getTitleKey(msg.mSubject);
        if (body.mTextContent != null) {
            // Whitespace runs collapse to one space, then the text is cut to 200 chars; for
            // example "Hi\n\n  there " becomes "Hi there".
            String text = body.mTextContent.replaceAll("\\s+", " ").trim();
            msg.mSnippet = text.length() > 200 ? text.substring(0, 200) : text;
            msg.mBody = body;
        }
        mDao.createMessage(msg, true);
        // The sender addresses are saved as contacts using the message's received time, only after
        // the message itself is created.
        MailContactDao.getInstance(mService.context).saveAddresses(Address.unpack(msg.mFrom), msg.mTimeStamp,
                MailContactBean.ADDRESS_FROM);
    }

    /** An Attachment: its name, size and file reference (its location, for ItemOperations). */
    private AttachmentBean attachment() {
        AttachmentBean attachment = new AttachmentBean();
        // The account key is set before the block is read, so it is present even on an empty
        // Attachment.
        attachment.mAccountKey = mService.account.mId;
        while (nextTag(Tags.BASE_ATTACHMENT) != END) {
            if (tag == Tags.BASE_DISPLAY_NAME) {
                attachment.mFileName = getValue();
                // The MIME type is guessed from the file name alone.
                attachment.mMimeType = AttachmentUtilities.resolveMimeType(attachment.mFileName, null);
            } else if (tag == Tags.BASE_ESTIMATED_DATA_SIZE) {
                attachment.mSize = getValueInt();
            } else if (tag == Tags.BASE_FILE_REFERENCE) {
                // The location is kept so the file can be fetched later by reference.
                attachment.mLocation = getValue();
            }
        }
        return attachment;
    }

    /**
     * A MeetingRequest as the viewer reads it: key\2value pairs joined by \1 (TITLE is the
     * subject, which comes before it).
     */
    private String meetingInfo(String title) {
        // The result grows in tag order; for example, subject "Review" then Location "Room 4"
        // gives "TITLE\2Review\1LOC\2Room 4".
        StringBuilder info = new StringBuilder("TITLE\2").append(title);
        while (nextTag(Tags.EMAIL_MEETING_REQUEST) != END) {
            String key = tag == Tags.EMAIL_DTSTAMP ? "DTSTAMP" : tag == Tags.EMAIL_START_TIME
                    ? "DTSTART" : tag == Tags.EMAIL_END_TIME ? "DTEND" : tag == Tags.EMAIL_LOCATION
                    ? "LOC" : tag == Tags.EMAIL_ORGANIZER ? "ORGMAIL" : null;
            // Tags with no key are not read here; the next nextTag call passes over their text and
            // end tokens.
            if (key != null) {
                info.append("\1").append(key).append("\2").append(getValue());
            }
        }
        return info.toString();
    }

    private MessageBean findLocal(String serverId) {
        try {
            // The match is by this service's mailbox plus server id, and only the first row found
            // is used.
            List found = mDao.queryBuilder().where().eq("mailboxKey", mService.mailbox).and()
                    .eq("syncServerId", serverId).query();
            return found.isEmpty() ? null : (MessageBean) found.get(0);
        } catch (SQLException e) {
            mService.logError("Message lookup failed", e);
            // A failed lookup counts as "no local message": an Add then inserts, and a Change or
            // Delete is only logged.
            return null;
        }
    }
}
