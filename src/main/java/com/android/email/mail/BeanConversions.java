/*
 * Converts between mail messages and database beans in both directions. updateMessageFields fills
 * a MessageBean from a fetched Message, using packAddresses for the address headers and, for a
 * whole message, toBodyBean for the snippet. toBodyBean and toAttachmentBeans split a whole
 * message into its viewable text and its attachments. toMessage goes the other way, building
 * headers through header and a tree of text, alternative and mixed parts.
 */
package com.android.email.mail;

import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;

import org.apache.james.mime4j.decoder.DecoderUtil;
import org.apache.james.mime4j.field.address.AddressList;
import org.apache.james.mime4j.field.address.Mailbox;
import org.apache.james.mime4j.field.address.MailboxList;
import org.apache.james.mime4j.field.address.NamedMailbox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.text.SimpleDateFormat;

/**
 * Turns a message fetched from a server into the MessageBean, BodyBean and AttachmentBeans the
 * database keeps, and an outgoing MessageBean with its body and attachments into a Message to
 * send or append.
 */
public class BeanConversions {

    /** The header's addresses in the packed form of MessageBean's address fields, or null. */
    static String packAddresses(Message message, String header) {
        String value = message.getHeader(header);
        if (value == null) {
            return null;
        }
        try {
            MailboxList list = AddressList.parse(value).flatten();
            Address[] addresses = new Address[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Mailbox mailbox = list.get(i);
                String name = mailbox instanceof NamedMailbox ? ((NamedMailbox) mailbox).getName() : null;
                addresses[i] = new Address(mailbox.getLocalPart() + "@" + mailbox.getDomain(),
                        name == null ? null : DecoderUtil.decodeEncodedWords(name));
            }
            return Address.pack(addresses);
        } catch (Exception e) {
            // A header that does not parse is kept as its decoded raw text, which is not in packed
            // form.
            return DecoderUtil.decodeEncodedWords(value);
        }
    }

    /**
     * Sets the bean's server id, envelope, flags, account and mailbox from the message; with a
     * whole message also its attachment flag and snippet, and marks it loaded.
     */
    public static void updateMessageFields(MessageBean bean, Message message, AccountBean account,
            MailboxBean mailbox) {
        bean.mServerId = message.uid;
        bean.mAccount = account;
        bean.mMailbox = mailbox;
        String subject = message.getSubject();
        // A missing subject is stored as an empty string, but the title key is computed from the
        // subject as it came, null included.
        bean.mSubject = subject == null ? "" : subject;
        bean.mTitleKey = MessageBean.getTitleKey(subject);
        bean.mFrom = packAddresses(message, "From");
        bean.mTo = packAddresses(message, "To");
        bean.mCc = packAddresses(message, "Cc");
        bean.mBcc = packAddresses(message, "Bcc");
        bean.mReplyTo = packAddresses(message, "Reply-To");
        Address from = Address.parseFirst(bean.mFrom);
        bean.mDisplayName = from == null ? null : from.getDisplayName();
        // The time prefers the Date header, then the server's internal date, then the current
        // time; the server time prefers the internal date and otherwise copies the chosen time.
        Date sent = message.getSentDate();
        Date date = sent != null ? sent : message.internalDate;
        bean.mTimeStamp = date != null ? date.getTime() : System.currentTimeMillis();
        bean.mServerTimeStamp = message.internalDate != null ? message.internalDate.getTime() : bean.mTimeStamp;
        bean.mMessageId = message.getMessageId();
        bean.mInReplyToId = message.getHeader("In-Reply-To");
        bean.mReferencesId = message.getHeader("References");
        bean.mFlagRead = message.isSet(Flag.SEEN);
        bean.mFlagFavorite = message.isSet(Flag.FLAGGED);
        // Only the replied bit follows the ANSWERED flag; the other bits of mFlags keep their
        // values.
        bean.mFlags = message.isSet(Flag.ANSWERED) ? bean.mFlags | MessageBean.FLAG_REPLIED_TO
                : bean.mFlags & ~MessageBean.FLAG_REPLIED_TO;
        // The attachment flag, snippet and loaded state are set only when the whole message is
        // present, so a header-only fetch leaves them as they were.
        if (message.complete) {
            List<Part> viewables = new ArrayList<Part>();
            List<Part> attachments = new ArrayList<Part>();
            message.collectParts(viewables, attachments);
            bean.mFlagAttachment = !attachments.isEmpty();
            BodyBean body = toBodyBean(message);
            // Plain text is preferred, and HTML is used only when there is none. Style and script
            // blocks are removed together with their content, the backreference making the closing
            // tag match the opening one. Every other tag is replaced by a space.
            String text = body.mTextContent != null ? body.mTextContent
                    : body.mHtmlContent == null ? "" : body.mHtmlContent.replaceAll("(?s)<(style|script).*?</\\1>|<[^>]*>", " ");
            // For example, "<p>Hi <b>there</b></p>" becomes " Hi  there  " and then "Hi there";
            // the result is cut to its first 200 characters.
            text = text.replaceAll("\\s+", " ").trim();
            bean.mSnippet = text.length() > 200 ? text.substring(0, 200) : text;
            bean.mFlagLoaded = MessageBean.FLAG_LOADED_COMPLETE;
        }
    }

    /** The text and HTML of a whole message, each part of a kind joined in order. */
    public static BodyBean toBodyBean(Message message) {
        List<Part> viewables = new ArrayList<Part>();
        message.collectParts(viewables, new ArrayList<Part>());
        BodyBean body = new BodyBean();
        for (Part part : viewables) {
            String text = part.getText();
            if (part.mimeType.equals("text/html")) {
                // Every viewable that is not text/html counts as text. HTML parts are joined with
                // nothing between them and text parts with a newline, so text parts "a" and "b"
                // give "a\nb". A field stays null when no part of its kind exists.
                body.mHtmlContent = body.mHtmlContent == null ? text : body.mHtmlContent + text;
            } else {
                body.mTextContent = body.mTextContent == null ? text : body.mTextContent + "\n" + text;
            }
        }
        return body;
    }

    /**
     * The attachments of a whole message, their content in mContentBytes and their IMAP body
     * section in mLocation.
     */
    public static List<AttachmentBean> toAttachmentBeans(Message message, long accountId) {
        List<Part> attachments = new ArrayList<Part>();
        message.collectParts(new ArrayList<Part>(), attachments);
        List<AttachmentBean> beans = new ArrayList<AttachmentBean>();
        for (Part part : attachments) {
            AttachmentBean bean = new AttachmentBean();
            String name = part.getFileName();
            // A part without a file name is stored as "attachment", and a part without content
            // gets size 0.
            bean.mFileName = name != null ? name : "attachment";
            bean.mMimeType = part.mimeType;
            bean.mContentId = part.getContentId();
            bean.mContentBytes = part.content;
            bean.mSize = part.content == null ? 0 : part.content.length;
            bean.mLocation = part.section;
            bean.mEncoding = "base64";
            bean.mAccountKey = accountId;
            beans.add(bean);
        }
        return beans;
    }

    /** An address list header value from a packed address field, names encoded as needed. */
    private static String header(String packed) {
        StringBuilder sb = new StringBuilder();
        for (Address address : Address.unpack(packed)) {
            String name = address.getPersonal();
            sb.append(sb.length() == 0 ? "" : ", ");
            if (name == null) {
                sb.append(address.getAddress());
            } else {
                String encoded = Part.encodeWord(name);
                sb.append(encoded.equals(name) ? "\"" + name.replace("\"", "\\\"") + "\"" : encoded)
                        .append(" <").append(address.getAddress()).append('>');
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static Part textPart(String mimeType, String text) {
        Part part = new Part();
        part.mimeType = mimeType;
        // The bytes and the charset named in the Content-Type header are both UTF-8, so they
        // agree.
        part.content = text.getBytes(StandardCharsets.UTF_8);
        part.setHeader("Content-Type", mimeType + "; charset=utf-8");
        return part;
    }

    /**
     * A message to send or append, from an outgoing bean, its body (may be null) and its
     * attachments, whose content must be in mContentBytes.
     */
    public static Message toMessage(MessageBean bean, BodyBean body, List<AttachmentBean> attachments) {
        Message message = new Message(bean.mServerId);
        // Locale.US keeps the day and month names in English whatever the device language, as mail
        // date headers require; a zero timestamp is replaced by the current time.
        message.setHeader("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                .format(new Date(bean.mTimeStamp != 0 ? bean.mTimeStamp : System.currentTimeMillis())));
        message.setHeader("Subject", bean.mSubject);
        message.setHeader("Message-ID", bean.mMessageId);
        message.setHeader("From", header(bean.mFrom));
        message.setHeader("To", header(bean.mTo));
        message.setHeader("Cc", header(bean.mCc));
        message.setHeader("Bcc", header(bean.mBcc));
        message.setHeader("Reply-To", header(bean.mReplyTo));
        message.setHeader("In-Reply-To", bean.mInReplyToId);
        message.setHeader("References", bean.mReferencesId);
        message.setHeader("MIME-Version", "1.0");
        // The outgoing message is marked seen, so a copy appended to a server folder shows as
        // read.
        message.setFlag(Flag.SEEN, true);
        // With no body or no text, the plain part is still present but empty.
        String text = body == null || body.mTextContent == null ? "" : body.mTextContent;
        Part content = textPart("text/plain", text);
        // With HTML, the plain and HTML versions go into multipart/alternative, plain first, since
        // readers show the last version they support.
        if (body != null && body.mHtmlContent != null) {
            content = new Part();
            content.mimeType = "multipart/alternative";
            content.parts.add(textPart("text/plain", text));
            content.parts.add(textPart("text/html", body.mHtmlContent));
        }
        Part root = content;
        // Attachments wrap the content in multipart/mixed, with the content as the first child and
        // each attachment after it.
        if (attachments != null && !attachments.isEmpty()) {
            root = new Part();
            root.mimeType = "multipart/mixed";
            root.parts.add(content);
            for (AttachmentBean attachment : attachments) {
                // The encoded file name goes into both the Content-Type name parameter and the
                // Content-Disposition filename parameter; a missing type falls back to
                // application/octet-stream and missing content to an empty array.
                Part part = new Part();
                part.mimeType = attachment.mMimeType != null ? attachment.mMimeType : "application/octet-stream";
                part.content = attachment.mContentBytes != null ? attachment.mContentBytes : new byte[0];
                String name = Part.encodeWord(attachment.mFileName);
                part.setHeader("Content-Type", part.mimeType + "; name=\"" + name + "\"");
                part.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
                if (attachment.mContentId != null) {
                    part.setHeader("Content-ID", "<" + attachment.mContentId + ">");
                }
                root.parts.add(part);
            }
        }
        // The message itself takes the root's type, content, children and Content-Type header, so
        // it becomes the top part rather than a container around it.
        message.mimeType = root.mimeType;
        message.content = root.content;
        message.parts.addAll(root.parts);
        message.setHeader("Content-Type", root.getHeader("Content-Type"));
        return message;
    }
}
