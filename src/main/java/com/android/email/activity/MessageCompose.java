/*
 * Composes an outgoing message and stores it. onCreate resolves the account and an optional source
 * or draft message from intent extras, then fills the fields through showNew, showSource or
 * showDraft; these set mIntroText, mQuotedOriginal, mTypeFlags and mSource, which save reads
 * later. Text edits and attachment changes set mDirty, and a back press then offers to save into
 * Drafts or to discard. send checks the recipients, saves into the Outbox and asks the Controller
 * to send pending mail. save reuses mDraft, so repeated saves update one message row instead of
 * adding new ones.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.R;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.BodyDao;
import com.android.email.repository.MailContactDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.AttachmentBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.MailContactBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.utility.Utility;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Writes a new message, a reply, a reply to all, a forward, or edits a draft; sends it through
 * the account's outbox or keeps it in Drafts.
 */
public class MessageCompose extends Activity {
    /**
     * Intent extra keys read back in onCreate; a missing account id reads as NO_ACCOUNT and a
     * missing message id as -1.
     */
    static final String EXTRA_ACTION = "ACTION";
    static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
    static final String EXTRA_FEEDBACK = "FEEDBACK";

    /**
     * Values of EXTRA_ACTION; with a message present, any action other than edit_draft, forward or
     * reply is handled as reply-all.
     */
    static final String ACTION_COMPOSE = "compose";
    static final String ACTION_REPLY = "reply";
    static final String ACTION_REPLY_ALL = "reply_all";
    static final String ACTION_FORWARD = "forward";
    static final String ACTION_EDIT_DRAFT = "edit_draft";

    /**
     * Request code of the attachment chooser, checked in onActivityResult.
     */
    private static final int REQUEST_ATTACHMENT = 1;

    /**
     * Same list and order as the From spinner's adapter, so a spinner position indexes straight
     * into it.
     */
    private List<AccountBean> mAccounts;
    /**
     * The sending account; replaced whenever the user picks another From entry.
     */
    AccountBean mAccount;
    /** The message replied to or forwarded, or null. */
    MessageBean mSource;
    /** The draft being edited, once it is saved. */
    MessageBean mDraft;
    /**
     * Kept in step with the rows of mAttachmentList: each add or remove touches both, so a row's
     * child index is its position here.
     */
    final List<AttachmentBean> mAttachments = new ArrayList<AttachmentBean>();
    /** FLAG_TYPE_REPLY (with FLAG_TYPE_REPLY_ALL) or FLAG_TYPE_FORWARD, for a message with a source. */
    private int mTypeFlags;
    /**
     * Set by any edit of a watched field and by attachment changes; cleared at the end of onCreate
     * and after a successful save.
     */
    boolean mDirty;

    private MultiAutoCompleteTextView mTo;
    private MultiAutoCompleteTextView mCc;
    private MultiAutoCompleteTextView mBcc;
    private EditText mSubject;
    private EditText mBody;
    private View mQuotedTextArea;
    private CheckBox mIncludeQuotedText;
    private TextView mQuotedText;
    private LinearLayout mAttachmentList;
    /**
     * Text placed before the quoted original: date and sender for a reply, the forward header for
     * a forward; null for a fresh message.
     */
    private String mIntroText;
    /**
     * The source text, with "> " before each line for replies; when non-null, save stores the
     * reply body data and type flags.
     */
    private String mQuotedOriginal;

    /**
     * Every entry point builds its intent here, so onCreate always finds all three extras; a
     * message id of -1 means none.
     */
    private static Intent createIntent(Context context, String action, long accountId, long messageId) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_ACTION, action);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_MESSAGE_ID, messageId);
        return i;
    }

    /** Started for a result, which is RESULT_OK once the reply is sent. */
    public static void actionReply(Activity from, long messageId, boolean replyAll, long accountId) {
        from.startActivityForResult(createIntent(from, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY,
                accountId, messageId), 0);
    }

    public static void actionForward(Activity from, long messageId, long accountId) {
        from.startActivityForResult(createIntent(from, ACTION_FORWARD, accountId, messageId), 0);
    }

    /**
     * The reply-all intent of a notification. Its data names the message, so that the
     * PendingIntents of two messages stay apart.
     */
    public static Intent createReplyIntent(Context context, long accountId, long messageId) {
        Intent i = createIntent(context, ACTION_REPLY_ALL, accountId, messageId);
        i.setData(Uri.parse("Message" + messageId));
        return i;
    }

    /** The account's signature as HTML, or a default one from its sender name. */
    public static String getSignature(Context context, AccountBean account) {
        // Lookup order: a stored signature is returned as is; otherwise the sender name, or the
        // email address when the name is empty, goes into the default string, HTML-escaped so that
        // "A&B" becomes "A&amp;B".
        if (account == null) {
            return null;
        }
        if (!TextUtils.isEmpty(account.mSignature)) {
            return account.mSignature;
        }
        String name = TextUtils.isEmpty(account.mSenderName) ? account.mEmailAddress : account.mSenderName;
        return TextUtils.htmlEncode(context.getString(R.string.message_compose_signature, name));
    }

    /** A feedback mail from the default account. */
    public static void startCompose(Activity from) {
        // Naming no account makes onCreate fall back to the default account; the feedback extra
        // makes showNew fill address, subject and a device signature.
        Intent i = createIntent(from, ACTION_COMPOSE, AccountBean.NO_ACCOUNT, -1);
        i.putExtra(EXTRA_FEEDBACK, true);
        from.startActivity(i);
    }

    public static void startCompose(Activity from, long accountId) {
        from.startActivity(createIntent(from, ACTION_COMPOSE, accountId, -1));
    }

    /** Opens a mailto: link; false when it can't be started. */
    public static boolean actionCompose(Activity from, String mailtoUri, long accountId) {
        // Only ActivityNotFoundException is caught, and it becomes the false result.
        try {
            Intent i = createIntent(from, ACTION_COMPOSE, accountId, -1);
            i.setData(Uri.parse(mailtoUri));
            from.startActivity(i);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    public static void editDraft(Activity from, long messageId) {
        // No account is needed, because onCreate takes the account from the loaded draft.
        from.startActivity(createIntent(from, ACTION_EDIT_DRAFT, AccountBean.NO_ACCOUNT, messageId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra(EXTRA_ACTION);
        long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, AccountBean.NO_ACCOUNT);
        long messageId = intent.getLongExtra(EXTRA_MESSAGE_ID, -1);
        // A loaded message fixes the account, overriding the account extra.
        MessageBean message = messageId == -1 ? null : loadMessage(messageId);
        if (message != null) {
            accountId = message.getAccountId();
        }
        mAccounts = AccountDao.getInstance(this).loadAll(false);
        mAccount = AccountDao.getInstance(this).getById(accountId);
        // An unknown or absent account id falls back to the default account.
        if (mAccount == null) {
            mAccount = AccountDao.getInstance(this).getDefaultAccount();
        }
        // Stops when there is no account at all, or when a message id was given but no message
        // loaded, so the show methods never get a null message for a real id.
        if (mAccount == null || (message == null && messageId != -1)) {
            finish();
            return;
        }
        setContentView(R.layout.message_compose);
        mTo = (MultiAutoCompleteTextView) findViewById(R.id.to);
        mCc = (MultiAutoCompleteTextView) findViewById(R.id.cc);
        mBcc = (MultiAutoCompleteTextView) findViewById(R.id.bcc);
        mSubject = (EditText) findViewById(R.id.subject);
        mBody = (EditText) findViewById(R.id.body_text);
        mQuotedTextArea = findViewById(R.id.quoted_text_area);
        mIncludeQuotedText = (CheckBox) findViewById(R.id.include_quoted_text);
        mQuotedText = (TextView) findViewById(R.id.quoted_text);
        mAttachmentList = (LinearLayout) findViewById(R.id.attachments);
        // setupFrom reads mAccounts and mAccount, so it must run after both are resolved.
        setupFrom();
        setupAddressCompletion();

        if (ACTION_EDIT_DRAFT.equals(action)) {
            showDraft(message);
        } else if (message != null) {
            mSource = message;
            // Forward and plain reply map to their own flag; any other action with a source
            // becomes a reply with the reply-all bit added.
            mTypeFlags = ACTION_FORWARD.equals(action) ? MessageBean.FLAG_TYPE_FORWARD
                    : ACTION_REPLY.equals(action) ? MessageBean.FLAG_TYPE_REPLY
                    : MessageBean.FLAG_TYPE_REPLY | MessageBean.FLAG_TYPE_REPLY_ALL;
            showSource();
        } else {
            showNew(intent);
        }

        findViewById(R.id.sendmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.iv_compose_add_attachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(i,
                        getString(R.string.choose_attachment_dialog_title)), REQUEST_ATTACHMENT);
            }
        });
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDirty = true;
            }

            public void afterTextChanged(Editable s) {
            }
        };
        // One shared watcher marks the screen dirty on any change to the recipient, subject or
        // body fields.
        for (TextView view : new TextView[] {mTo, mCc, mBcc, mSubject, mBody}) {
            view.addTextChangedListener(watcher);
        }
        // The show methods above filled fields and added attachments, which set mDirty; resetting
        // here means only later user changes count.
        mDirty = false;
    }

    /**
     * Attaches the body and attachment list that showSource and showDraft read; returns null when
     * no message has that id.
     */
    private MessageBean loadMessage(long messageId) {
        MessageBean message = (MessageBean) MessageDao.getInstance(this, false).queryById(messageId);
        if (message != null) {
            message.mBody = BodyDao.getInstance(this).getByMessageKey(messageId);
            message.mAttachments = AttachmentDao.getInstance(this).listByMessageKey(messageId);
        }
        return message;
    }

    /** The account picker: every account, the current one selected. */
    private void setupFrom() {
        Spinner from = (Spinner) findViewById(R.id.message_compose_from_contacts);
        ContactsAdapter adapter = new ContactsAdapter(this);
        adapter.setContacts(mAccounts);
        from.setAdapter(adapter);
        // With no matching account the spinner keeps its default selection.
        for (int i = 0; i < mAccounts.size(); i++) {
            if (mAccounts.get(i).mId == mAccount.mId) {
                from.setSelection(i);
            }
        }
        from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mAccounts because the adapter was handed that
                // same list.
                mAccount = mAccounts.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Recipient fields complete addresses from the contacts the mail has met, most used first. */
    private void setupAddressCompletion() {
        // A failed query is only logged, leaving the fields without completion entries.
        List<String> addresses = new ArrayList<String>();
        try {
            // Sorted by the utility column in descending order, so the most used contacts come
            // first.
            for (Object o : MailContactDao.getInstance(this).queryBuilder().orderBy("utility", false).query()) {
                MailContactBean contact = (MailContactBean) o;
                addresses.add(new Address(contact.mEmailAddress, contact.mDisplayName).toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (MultiAutoCompleteTextView view : new MultiAutoCompleteTextView[] {mTo, mCc, mBcc}) {
            view.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, addresses));
            // The RFC 822 tokenizer lets each comma-separated recipient complete on its own.
            view.setTokenizer(new Rfc822Tokenizer());
        }
    }

    private String signatureText() {
        String signature = getSignature(this, mAccount);
        // Turns the HTML signature into trimmed plain text after two newlines, e.g. "<b>Ann</b>"
        // gives "\n\nAnn"; empty when getSignature returns null.
        return signature == null ? "" : "\n\n" + Html.fromHtml(signature).toString().trim();
    }

    /** A new message: empty, or filled from a mailto: link or as feedback; then the signature. */
    private void showNew(Intent intent) {
        String signature = signatureText();
        // Feedback replaces the account signature with one naming the device model and OS release.
        if (intent.getBooleanExtra(EXTRA_FEEDBACK, false)) {
            mTo.setText(getString(R.string.message_compose_feedback_address));
            mSubject.setText(getString(R.string.message_compose_feedback_subject));
            signature = "\n\n" + getString(R.string.message_compose_feedback_signature,
                    Build.MODEL, Build.VERSION.RELEASE);
        }
        String body = "";
        String mailto = intent.getDataString();
        if (mailto != null && mailto.toLowerCase(Locale.US).startsWith("mailto:")) {
            String rest = mailto.substring("mailto:".length());
            int query = rest.indexOf('?');
            mTo.setText(Uri.decode(query < 0 ? rest : rest.substring(0, query)));
            if (query >= 0) {
                for (String field : rest.substring(query + 1).split("&")) {
                    int eq = field.indexOf('=');
                    // A field without '=' keeps its case and gets an empty value; field names with
                    // '=' are lowercased before matching.
                    String name = eq < 0 ? field : field.substring(0, eq).toLowerCase(Locale.US);
                    String value = eq < 0 ? "" : Uri.decode(field.substring(eq + 1));
                    if (name.equals("to")) {
                        // A "to" field adds to the address before '?', separated by a comma,
                        // instead of replacing it.
                        mTo.append(mTo.length() > 0 ? ", " + value : value);
                    } else if (name.equals("cc")) {
                        mCc.setText(value);
                    } else if (name.equals("bcc")) {
                        mBcc.setText(value);
                    } else if (name.equals("subject")) {
                        mSubject.setText(value);
                    } else if (name.equals("body")) {
                        body = value;
                    }
                }
            }
        }
        // The mailto body, if any, comes first and the signature after it.
        mBody.setText(body + signature);
    }

    /**
     * Prefers the plain-text part, then HTML converted to text, and gives "" when the body or both
     * parts are missing.
     */
    private static String textOf(BodyBean body) {
        if (body == null) {
            return "";
        }
        if (body.mTextContent != null) {
            return body.mTextContent;
        }
        return body.mHtmlContent == null ? "" : Html.fromHtml(body.mHtmlContent).toString();
    }

    /** A reply, reply to all or forward of mSource. */
    private void showSource() {
        MessageBean source = mSource;
        // The subject is trimmed by MessageBean.trimSubject, and a null result becomes "" so the
        // prefixes below never print "null".
        String subject = MessageBean.trimSubject(source.mSubject);
        subject = subject == null ? "" : subject;
        String date = DateUtils.formatDateTime(this, source.mTimeStamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        String from = Address.toFriendly(Address.unpack(source.mFrom));
        String text = textOf(source.mBody);
        if ((mTypeFlags & MessageBean.FLAG_TYPE_FORWARD) != 0) {
            mSubject.setText("Fwd: " + subject);
            String cc = Address.toFriendly(Address.unpack(source.mCc));
            // The Cc line is added to the forward header only when toFriendly gives a non-null
            // value for the source's Cc list.
            mIntroText = getString(R.string.message_compose_fwd_header_fmt, from, date, source.mSubject,
                    Address.toFriendly(Address.unpack(source.mTo)))
                    + (cc == null ? "" : getString(R.string.message_compose_fwd_header_Cc, cc)) + "\n";
            mQuotedOriginal = text;
            // Each source attachment is copied into a fresh bean tied to the sending account, so
            // the forward gets its own attachment records.
            for (AttachmentBean attachment : source.mAttachments) {
                AttachmentBean copy = new AttachmentBean();
                copy.mFileName = attachment.mFileName;
                copy.mMimeType = attachment.mMimeType;
                copy.mSize = attachment.mSize;
                copy.mContentId = attachment.mContentId;
                copy.mContentUri = attachment.mContentUri;
                copy.mLocation = attachment.mLocation;
                copy.mEncoding = attachment.mEncoding;
                copy.mContentBytes = attachment.mContentBytes;
                copy.mAccountKey = mAccount.mId;
                // Content not here yet is loaded from the source message before the send.
                copy.mFlags = AttachmentBean.FLAG_DOWNLOAD_FORWARD;
                addAttachmentView(copy);
            }
        } else {
            mSubject.setText("Re: " + subject);
            // Replies go to the Reply-To addresses, or to the sender when Reply-To is empty.
            Address[] to = Address.unpack(source.mReplyTo);
            if (to.length == 0) {
                to = Address.unpack(source.mFrom);
            }
            mTo.setText(Address.pack(to));
            if ((mTypeFlags & MessageBean.FLAG_TYPE_REPLY_ALL) != 0) {
                // The insertion-ordered set merges To and Cc without duplicates; removing the own
                // address and the reply recipients gives e.g. To "me, bob", Cc "bob, carol", reply
                // to alice: Cc "bob, carol".
                Set<Address> cc = new LinkedHashSet<Address>();
                for (Address[] list : new Address[][] {Address.unpack(source.mTo), Address.unpack(source.mCc)}) {
                    for (Address address : list) {
                        cc.add(address);
                    }
                }
                cc.remove(new Address(mAccount.mEmailAddress));
                for (Address address : to) {
                    cc.remove(address);
                }
                mCc.setText(Address.pack(cc.toArray(new Address[0])));
            }
            mIntroText = getString(R.string.message_compose_intro_date, date)
                    + getString(R.string.message_compose_reply_header_fmt, from);
            // "(?m)^" matches every line start, so "a\nb" becomes "> a\n> b".
            mQuotedOriginal = text.replaceAll("(?m)^", "> ");
        }
        // The body starts with only the signature; the quoted part stays in its own view and is
        // joined in at save time.
        mBody.setText(signatureText());
        showQuotedText(true);
    }

    /**
     * Shows the quoted area and sets the checkbox that save reads to decide whether the quoted
     * text goes into the stored body.
     */
    private void showQuotedText(boolean include) {
        mQuotedTextArea.setVisibility(View.VISIBLE);
        mIncludeQuotedText.setChecked(include);
        mQuotedText.setText(mIntroText + mQuotedOriginal);
    }

    /** A draft: its fields, its quoted part and its link to the source come back. */
    private void showDraft(MessageBean draft) {
        mDraft = draft;
        mTo.setText(draft.mTo);
        mCc.setText(draft.mCc);
        mBcc.setText(draft.mBcc);
        mSubject.setText(draft.mSubject);
        BodyBean body = draft.mBody;
        String text = textOf(body);
        // save stores the typed text with intro and quote appended and records the typed length in
        // mQuotedTextStartPos, so this cut gives back only the typed part; Math.min keeps a start
        // past the end within bounds.
        if (body != null && body.mTextReply != null) {
            mBody.setText(text.substring(0, Math.min(body.mQuotedTextStartPos, text.length())));
            mIntroText = body.mIntroText == null ? "" : body.mIntroText;
            mQuotedOriginal = body.mTextReply;
            mSource = (MessageBean) MessageDao.getInstance(this, false).queryById(body.mSourceKey);
            // Only the type and reply-all bits are kept, so the draft's other flags don't leak
            // into mTypeFlags.
            mTypeFlags = draft.mFlags & (MessageBean.FLAG_TYPE_MASK | MessageBean.FLAG_TYPE_REPLY_ALL);
            // The checkbox comes back unchecked when the draft was saved with the quoted text left
            // out.
            showQuotedText((draft.mFlags & MessageBean.FLAG_NOT_INCLUDE_QUOTED_TEXT) == 0);
        } else {
            // A draft with no stored reply text shows its whole text as the body.
            mBody.setText(text);
        }
        for (AttachmentBean attachment : draft.mAttachments) {
            addAttachmentView(attachment);
        }
    }

    /**
     * Appends to mAttachments and the row list together, keeping their indexes aligned, and marks
     * the message dirty.
     */
    private void addAttachmentView(final AttachmentBean attachment) {
        mAttachments.add(attachment);
        // Inflated without attaching, so addView below adds the row to the end of the list.
        final View row = getLayoutInflater().inflate(R.layout.attachment_view, mAttachmentList, false);
        ((TextView) row.findViewById(R.id.attachment_name)).setText(attachment.mFileName);
        row.findViewById(R.id.attachment_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By identity: unsaved attachments are all equal to each other.
                mAttachments.remove(mAttachmentList.indexOfChild(row));
                mAttachmentList.removeView(row);
                mDirty = true;
            }
        });
        mAttachmentList.addView(row);
        mDirty = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests, a cancelled chooser and a result without a URI.
        if (requestCode != REQUEST_ATTACHMENT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        AttachmentBean attachment = new AttachmentBean();
        // The last path segment is the fallback name, replaced by the provider's display name when
        // one is given.
        attachment.mFileName = uri.getLastPathSegment();
        Cursor c = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) {
                attachment.mFileName = c.getString(0);
            }
            c.close();
        }
        // The whole content is read into memory; if reading fails a toast is shown and no
        // attachment is added.
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            attachment.mContentBytes = IOUtils.toByteArray(in);
            in.close();
        } catch (Exception e) {
            Utility.showToast(this, R.string.message_compose_failure);
            return;
        }
        attachment.mMimeType = getContentResolver().getType(uri);
        attachment.mContentUri = uri.toString();
        // The size is taken from the bytes read, not from the provider.
        attachment.mSize = attachment.mContentBytes.length;
        attachment.mAccountKey = mAccount.mId;
        addAttachmentView(attachment);
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when nothing changed and nothing was saved; editing an existing
        // draft always asks.
        if (!mDirty && mDraft == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.message_save_draft_confirm)
                .setPositiveButton(R.string.save_draft_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mailbox type 3 is Drafts; the screen closes whether or not the save
                        // worked.
                        if (save(3)) {
                            Utility.showToast(MessageCompose.this, R.string.message_saved_toast);
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.discard_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discard();
                        finish();
                    }
                }).show();
    }

    /** Deletes the draft being edited, with its attachments. */
    void discard() {
        // Only a saved draft has rows to delete; the discarded toast is shown in every case.
        if (mDraft != null) {
            try {
                // The draft's attachment rows are deleted first, then the message row.
                AttachmentDao.getInstance(this).delete(AttachmentDao.getInstance(this).listByMessageKey(mDraft.mId));
                MessageDao.getInstance(this, false).deleteRecordById(mDraft.mId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        Utility.showToast(this, R.string.message_discarded_toast);
    }

    /**
     * Checks the recipients, files the message in the outbox, asks the account's service to send
     * it, records the recipients as contacts and marks the source replied to or forwarded.
     */
    void send() {
        MultiAutoCompleteTextView[] fields = {mTo, mCc, mBcc};
        // Clears old errors, then checks each recipient token; the first invalid address marks its
        // field and stops the send.
        for (MultiAutoCompleteTextView field : fields) {
            field.setError(null);
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(field.getText())) {
                if (!Address.isValidAddress(token.getAddress())) {
                    field.setError(getString(R.string.message_compose_error_invalid_email));
                    return;
                }
            }
        }
        // At least one address in To, Cc or Bcc is required.
        if (Address.unpack(mTo.getText().toString()).length == 0
                && Address.unpack(mCc.getText().toString()).length == 0
                && Address.unpack(mBcc.getText().toString()).length == 0) {
            mTo.setError(getString(R.string.message_compose_error_no_recipients));
            return;
        }
        // Mailbox type 4 is the Outbox; after this mDraft holds the saved message, whose fields
        // are read below.
        if (!save(4)) {
            Utility.showToast(this, R.string.message_compose_failure);
            return;
        }
        // Recipients are recorded as contacts with the message's send timestamp.
        MailContactDao.getInstance(this).saveRecipients(Address.unpack(mDraft.mTo),
                Address.unpack(mDraft.mCc), Address.unpack(mDraft.mBcc), new Date(mDraft.mTimeStamp));
        if (mSource != null) {
            // Forwards mark the source forwarded; replies and replies to all mark it replied to.
            int flag = (mTypeFlags & MessageBean.FLAG_TYPE_FORWARD) != 0
                    ? MessageBean.FLAG_FORWARDED : MessageBean.FLAG_REPLIED_TO;
            // The new bit is ORed into the source's loaded flags and written to its flags column.
            MessageDao.getInstance(this, true).updateColumn(mSource.mId, "flags", mSource.mFlags | flag);
            Utility.showToast(this, R.string.reply_action_toast);
        } else {
            Utility.showToast(this, R.string.message_compose_sending);
        }
        // RESULT_OK is what callers of actionReply receive once the message is queued.
        Controller.getInstance(this).sendPendingMessages(mAccount.mId);
        setResult(RESULT_OK);
        finish();
    }

    /** Writes the message into the account's mailbox of the given type (3 Drafts, 4 Outbox). */
    boolean save(int mailboxType) {
        // Without a mailbox of that type nothing is written and the save fails.
        MailboxBean mailbox = MailboxDao.getInstance(this).findByAccountAndType(mAccount, mailboxType);
        if (mailbox == null) {
            return false;
        }
        // Reusing mDraft makes each save update the same message; a draft sent later moves into
        // the Outbox.
        MessageBean message = mDraft != null ? mDraft : new MessageBean();
        message.mAccount = mAccount;
        message.mMailbox = mailbox;
        message.mFrom = new Address(mAccount.mEmailAddress, mAccount.mSenderName).toString();
        message.mTo = Address.pack(Address.unpack(mTo.getText().toString()));
        message.mCc = Address.pack(Address.unpack(mCc.getText().toString()));
        message.mBcc = Address.pack(Address.unpack(mBcc.getText().toString()));
        message.mSubject = mSubject.getText().toString();
        message.mTimeStamp = System.currentTimeMillis();
        message.mFlagRead = true;
        message.mFlagLoaded = MessageBean.FLAG_LOADED_COMPLETE;
        message.mFlagAttachment = !mAttachments.isEmpty();
        // A Message-ID is made only when the message has none, so it stays the same across saves.
        if (message.mMessageId == null) {
            message.mMessageId = "<" + UUID.randomUUID() + "@" + Address.splitAddress(mAccount.mEmailAddress)[1] + ">";
        }
        BodyBean body = new BodyBean();
        String text = mBody.getText().toString();
        // Records the typed length before the quote is appended, which showDraft uses to split the
        // text again.
        body.mQuotedTextStartPos = text.length();
        // Old type and quote bits are cleared so the flags match the current mTypeFlags and
        // checkbox.
        message.mFlags &= ~(MessageBean.FLAG_TYPE_MASK | MessageBean.FLAG_TYPE_REPLY_ALL
                | MessageBean.FLAG_NOT_INCLUDE_QUOTED_TEXT);
        // The title key comes from the subject; replies take the source's key instead.
        message.mTitleKey = MessageBean.getTitleKey(message.mSubject);
        if (mQuotedOriginal != null) {
            body.mSourceKey = mSource == null ? MessageBean.NO_MESSAGE : mSource.mId;
            body.mIntroText = mIntroText;
            body.mTextReply = mQuotedOriginal;
            message.mFlags |= mTypeFlags;
            if ((mTypeFlags & MessageBean.FLAG_TYPE_REPLY) != 0 && mSource != null) {
                message.mInReplyToId = mSource.mMessageId;
                // The source's Message-ID goes after its References, e.g. "<a>" and "<b>" give
                // "<a> <b>"; with no References it is just "<b>".
                message.mReferencesId = mSource.mReferencesId == null ? mSource.mMessageId
                        : mSource.mReferencesId + " " + mSource.mMessageId;
                message.mTitleKey = mSource.mTitleKey;
            }
            if (mIncludeQuotedText.isChecked()) {
                // The included quote follows two newlines and the intro text; otherwise the flag
                // records that it was left out.
                text = text + "\n\n" + mIntroText + mQuotedOriginal;
            } else {
                message.mFlags |= MessageBean.FLAG_NOT_INCLUDE_QUOTED_TEXT;
            }
        }
        body.mTextContent = text;
        // The snippet is the first 200 characters of the stored text.
        message.mSnippet = text.length() > 200 ? text.substring(0, 200) : text;
        MessageDao messages = MessageDao.getInstance(this, false);
        // A negative result from saveMessage fails the save before body or attachments are
        // written.
        if (messages.saveMessage(message, false) < 0) {
            return false;
        }
        // Set before the body and attachments are written, so any later save updates this same
        // message.
        mDraft = message;
        BodyDao.getInstance(this).saveBody(message.mId, body);
        AttachmentDao attachments = AttachmentDao.getInstance(this);
        try {
            // Stored attachments no longer in the list are deleted, then unsaved ones are inserted
            // under this message id.
            for (AttachmentBean old : attachments.listByMessageKey(message.mId)) {
                if (!mAttachments.contains(old)) {
                    attachments.delete(old);
                }
            }
            for (AttachmentBean attachment : mAttachments) {
                if (!attachment.isSaved()) {
                    attachment.mMessageKey = message.mId;
                    attachments.insertBean(attachment);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        // Cleared only after every write has succeeded.
        mDirty = false;
        return true;
    }
}
