/*
 * Runs one mailbox's EAS sync on its own thread, and the no-argument instance checks new server
 * settings. run calls performSync, which picks a protocol version by OPTIONS when none is stored.
 * It then dispatches on the mailbox type to the ping loop, outbox sending, the calendar or
 * contacts adapters, or mail sync. Each command posted to the server goes through post, which
 * builds its connection in open from the shared policy key and protocol version, and provisions
 * once when the server answers 449. exitStatus is set along the way by checkCode, provision and
 * performSync, and ExchangeService reads it in onSyncFinished to hold or release the mailbox.
 */
package com.android.exchange;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.email.SecurityPolicy;
import com.android.email.mail.BeanConversions;
import com.android.email.mail.MailTransport$TrustAllManager;
import com.android.email.repository.AccountDao;
import com.android.email.repository.AttachmentDao;
import com.android.email.repository.BodyDao;
import com.android.email.repository.DeletedMessageDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MessageDao;
import com.android.email.repository.SyncMessageDao;
import com.android.email.repository.UpdatedMessageDao;
import com.android.emailcommon.Device;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.BodyBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.emailcommon.provider.MessageBean;
import com.android.emailcommon.provider.PolicyBean;
import com.android.emailcommon.service.abstractservice.AbstractSyncService;
import com.android.exchange.adapter.CalendarSyncAdapter;
import com.android.exchange.adapter.ContactsSyncAdapter;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.FolderSyncParser;
import com.android.exchange.adapter.ItemOperationsParser;
import com.android.exchange.adapter.MoveItemsParser;
import com.android.exchange.adapter.PingParser;
import com.android.exchange.adapter.ProvisionParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsParser;
import com.android.exchange.adapter.Tags;
import com.android.exchange.utility.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Syncs one mailbox of an Exchange account over ActiveSync. The account's own mailbox (type 68)
 * runs FolderSync, sends the device Settings and then waits in Ping for pushed changes; the outbox
 * (type 4) is sent with SendMail; mail folders run Sync, uploading the read, flag, move and delete
 * changes made in the app. The no-argument instance validates server settings.
 */
public class EasSyncService extends AbstractSyncService {
    /**
     * Exit codes kept in exitStatus; ExchangeService indexes its UI result table with them, so the
     * values must stay 0 through 4 in this order.
     */
    public static final int EXIT_DONE = 0;
    public static final int EXIT_IO_ERROR = 1;
    public static final int EXIT_LOGIN_FAILURE = 2;
    public static final int EXIT_EXCEPTION = 3;
    public static final int EXIT_SECURITY_FAILURE = 4;

    private static final String WBXML = "application/vnd.ms-sync.wbxml";
    private static final String USER_AGENT = "Android-Email-Eas/1.0";
    /** Seconds a Ping waits on the server for changes. */
    static final int PING_HEARTBEAT = 480;

    public HostAuthBean hostAuth;
    public String protocolVersion;
    /**
     * Starts at EXIT_EXCEPTION and performSync resets it on each pass; checkCode and provision
     * write login or security failures here before throwing, and performSync keeps those instead
     * of EXIT_IO_ERROR.
     */
    public volatile int exitStatus = EXIT_EXCEPTION;
    private String deviceId;
    /**
     * Sent as X-MS-PolicyKey on every request: "0" until provisioning yields a key, and provision
     * sets it back to "0" before asking again.
     */
    private String policyKey = "0";
    private PolicyBean policy;
    /**
     * The connection currently open, so stop can disconnect it from another thread and break a
     * blocking read such as a long Ping; post clears it after each request.
     */
    private volatile HttpURLConnection pendingPost;

    /** Constructor used for validation */
    public EasSyncService() {
        super("EasSyncService Validation");
    }

    public EasSyncService(Context context, MailboxBean mailbox) {
        super(context, mailbox);
        // When the superclass finds no account, hostAuth stays null, canSync returns false and run
        // does no work.
        if (account != null) {
            hostAuth = account.mHostAuthRecv;
            protocolVersion = account.mProtocolVersion;
            // A stored security key is reused, so requests need not provision first; without one,
            // the first command goes out with key "0".
            if (account.mSecuritySyncKey != null) {
                policyKey = account.mSecuritySyncKey;
            }
        }
    }

    public static EasSyncService getServiceForMailbox(Context context, MailboxBean mailbox) {
        return new EasSyncService(context, mailbox);
    }

    /**
     * The number is appended directly to the text, so callers include any separator in str.
     */
    public void userLog(String str, int n) {
        Log.i(tag, str + n);
        if (Eas.FILE_LOG) {
            FileLogger.log(tag, str + n);
        }
    }

    @Override
    public Bundle validate(HostAuthBean hostAuth, Context context) {
        // Runs with no account: chooseProtocol, then a FolderSync with key "0"; folderSync skips
        // the outbox step and provision stores nothing, because account is null.
        this.hostAuth = hostAuth;
        this.context = context;
        int code = MessagingException.NO_ERROR;
        try {
            protocolVersion = chooseProtocol();
            if (protocolVersion == null) {
                code = MessagingException.UNSPECIFIED_EXCEPTION;
            } else {
                folderSync();
            }
        } catch (IOException | UncheckedIOException e) {
            logError("Validation failed", e);
            // exitStatus tells the failures apart: checkCode sets EXIT_LOGIN_FAILURE on 401 or
            // 403, and provisioning sets EXIT_SECURITY_FAILURE; every other I/O failure is
            // reported as IOERROR.
            code = exitStatus == EXIT_LOGIN_FAILURE ? MessagingException.AUTHENTICATION_FAILED
                    : exitStatus == EXIT_SECURITY_FAILURE
                            ? MessagingException.GENERAL_SECURITY
                            : MessagingException.IOERROR;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("validate_result_code", code);
        // Null when OPTIONS offered no common version or failed before a version was chosen.
        bundle.putString("validate_protocol_version", protocolVersion);
        return bundle;
    }

    @Override
    public void stop() {
        // stopped is set before the disconnect, so performSync treats the IOException the
        // disconnect causes as a normal end with EXIT_DONE.
        stopped = true;
        // Read into a local because post may set the field to null between the check and the call.
        HttpURLConnection post = pendingPost;
        if (post != null) {
            post.disconnect();
        }
    }

    @Override
    public boolean canSync() {
        return account != null && hostAuth != null && hostAuth.isEas();
    }

    @Override
    public void run() {
        synchronized (getLock()) {
            syncThread = Thread.currentThread();
            tag = syncThread.getName();
        }
        // The thread name is set by requestSync from the mailbox and account names, so log lines
        // under tag identify the mailbox.
        try {
            // A sync requested while this one ran (lastSyncTime set) gets another pass.
            while (!stopped && canSync()) {
                lastSyncTime = 0;
                performSync();
                // A failed pass ends the loop even when a request came in during it, so the
                // failure reaches onSyncFinished.
                if (lastSyncTime == 0 || exitStatus != EXIT_DONE) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            logError("Uncaught exception in EasSyncService", e);
            exitStatus = EXIT_EXCEPTION;
        } finally {
            // Runs on every exit, including a RuntimeException, so ExchangeService drops this sync
            // from its running map and records the result.
            ExchangeService.onSyncFinished(this);
        }
    }

    @Override
    public void performSync() {
        // Reset on each pass so an EXIT_DONE from an earlier pass cannot survive a later failure.
        exitStatus = EXIT_EXCEPTION;
        try {
            if (protocolVersion == null) {
                protocolVersion = chooseProtocol();
                if (protocolVersion == null) {
                    throw new IOException("No supported protocol version");
                }
                // Stored on the account so later syncs skip the OPTIONS request.
                AccountDao.getInstance(context).updateColumn(account.mId, "protocolVersion",
                        protocolVersion);
            }
            // The mailbox type picks the work: 68 is the account mailbox and 4 the outbox, 65 and
            // 66 go to the calendar and contacts adapters, and any other type is synced as mail.
            if (mailbox.mType == 68) {
                pingLoop();
            } else if (mailbox.mType == 4) {
                sendOutbox();
            } else if (mailbox.mType == 65) {
                new CalendarSyncAdapter(this).sync();
            } else if (mailbox.mType == 66) {
                new ContactsSyncAdapter(this).sync();
            } else {
                syncMail();
            }
            exitStatus = EXIT_DONE;
        } catch (IOException | UncheckedIOException e) {
            // A stop disconnects the pending connection, so the resulting exception is the
            // expected way out, not a failure.
            if (stopped) {
                exitStatus = EXIT_DONE;
            } else {
                // Login and security failures set earlier are kept; only unclassified I/O errors
                // become EXIT_IO_ERROR, which ExchangeService holds only for a while.
                if (exitStatus == EXIT_EXCEPTION) {
                    exitStatus = EXIT_IO_ERROR;
                }
                logError("Sync of " + mailbox.mDisplayName + " ended", e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private HttpURLConnection open(String cmd, String extra, int timeoutSeconds)
            throws IOException {
        // The device id is fetched once per instance, on the first request.
        if (deviceId == null) {
            deviceId = Device.getDeviceId(context);
        }
        boolean ssl = (hostAuth.mFlags & HostAuthBean.FLAG_SSL) != 0;
        // Without a command the bare endpoint is used, as for OPTIONS; with one, the login is
        // URL-encoded and extra is appended as is, e.g. "&SaveInSent=T" ends the SendMail query.
        String uri = (ssl ? "https" : "http") + "://" + hostAuth.mAddress + ":" + hostAuth.mPort
                + "/Microsoft-Server-ActiveSync";
        if (cmd != null) {
            uri += "?Cmd=" + cmd + "&User=" + URLEncoder.encode(hostAuth.mLogin, "UTF-8")
                    + "&DeviceId=" + deviceId + "&DeviceType=Android" + extra;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        // Only HTTPS connections of a host with FLAG_TRUST_ALL get the replacement socket factory
        // and hostname verifier.
        if (conn instanceof HttpsURLConnection
                && (hostAuth.mFlags & HostAuthBean.FLAG_TRUST_ALL) != 0) {
            trustAll((HttpsURLConnection) conn);
        }
        conn.setConnectTimeout(30000);
        // The caller picks the read timeout: 30 seconds for OPTIONS, 120 for commands, and the
        // heartbeat plus 60 for Ping, e.g. 540 seconds for 480, so the read outlasts the server's
        // Ping wait.
        conn.setReadTimeout(timeoutSeconds * 1000);
        String credentials = hostAuth.mLogin + ":" + hostAuth.mPassword;
        // Basic credentials go on every request; NO_WRAP keeps the encoded value on one header
        // line.
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        conn.setRequestProperty("User-Agent", USER_AGENT);
        // Absent until chooseProtocol has picked a version, so the first OPTIONS request goes
        // without it.
        if (protocolVersion != null) {
            conn.setRequestProperty("MS-ASProtocolVersion", protocolVersion);
        }
        conn.setRequestProperty("X-MS-PolicyKey", policyKey);
        // Recorded before any I/O so that stop can cut even a connect in progress.
        pendingPost = conn;
        return conn;
    }

    /**
     * Installs a TLS context with MailTransport$TrustAllManager and a verifier that accepts every
     * host name, for this connection only; setup failures become IOExceptions so callers handle
     * them like network errors.
     */
    private static void trustAll(HttpsURLConnection conn) throws IOException {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] {new MailTransport$TrustAllManager()}, null);
            conn.setSSLSocketFactory(ssl.getSocketFactory());
            conn.setHostnameVerifier((host, session) -> true);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * 401 and 403 mark a login failure in exitStatus before throwing; any other code but 200
     * throws without changing it.
     */
    private void checkCode(int code, String cmd) throws IOException {
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
            exitStatus = EXIT_LOGIN_FAILURE;
            throw new IOException(cmd + ": authentication failed, HTTP " + code);
        } else if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException(cmd + ": HTTP " + code);
        }
    }

    /** The best protocol version both sides speak (OPTIONS), or null if there is none. */
    private String chooseProtocol() throws IOException {
        // No command, so the URL is the bare endpoint and the request carries no version header
        // while protocolVersion is still null.
        HttpURLConnection conn = open(null, "", 30);
        try {
            conn.setRequestMethod("OPTIONS");
            checkCode(conn.getResponseCode(), "OPTIONS");
            String versions = conn.getHeaderField("MS-ASProtocolVersions");
            // Splits the comma list allowing spaces, e.g. "2.5, 12.0,12.1" gives 2.5, 12.0 and
            // 12.1; a missing header gives one empty entry, which matches no supported version.
            List<String> offered = Arrays.asList((versions == null ? "" : versions).split("\\s*,\\s*"));
            // The order of Eas.SUPPORTED_PROTOCOLS sets the preference, not the order the server
            // lists.
            for (String version : Eas.SUPPORTED_PROTOCOLS) {
                if (offered.contains(version)) {
                    return version;
                }
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts a command and returns its response body, or null when the body is empty. HTTP 449
     * (provisioning needed) provisions once and posts again.
     */
    private InputStream post(String cmd, byte[] body, String contentType, String extra,
            int timeoutSeconds) throws IOException {
        // At most two attempts: a 449 on the first provisions and continues, and a 449 on the
        // second falls to checkCode and throws.
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = open(cmd, extra, timeoutSeconds);
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length mode sends the known body size, without chunking.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                int code = conn.getResponseCode();
                // A 449 to Provision itself goes to checkCode, so provision cannot call itself.
                if (code == 449 && attempt == 0 && !cmd.equals("Provision")) {
                    provision();
                    continue;
                }
                checkCode(code, cmd);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // The whole body is buffered so the connection can be closed in finally before
                    // the caller parses it.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                }
                // Callers must handle null: pingLoop treats it as nothing to do and syncMail as
                // the end of the sync.
                return data.size() == 0 ? null : new ByteArrayInputStream(data.toByteArray());
            } finally {
                // Runs on every path, including the 449 continue, so each attempt gets a new
                // connection and pendingPost is cleared.
                conn.disconnect();
                pendingPost = null;
            }
        }
    }

    public InputStream post(String cmd, Serializer s) throws IOException {
        // WBXML commands use a 120-second read and no extra parameters; pingLoop calls the full
        // overload to set its own timeout.
        return post(cmd, s.toByteArray(), WBXML, "", 120);
    }

    // ------------------------------------------------------------------ commands

    /** Provision: asks for the policy, acknowledges it and keeps the final PolicyKey. */
    private void provision() throws IOException {
        // Reset first so the policy request goes out with key "0".
        policyKey = "0";
        // Two round trips: the inner call fetches the policy and a temporary key, and the outer
        // one acknowledges that key with status 1 and returns the final key; both requests carry
        // "0", since the field is assigned only after both return.
        policyKey = provisionStep(provisionStep(null));
        // Validation has no account, so the key and policy are not stored then.
        if (account != null) {
            account.mSecuritySyncKey = policyKey;
            // The account is reread after SecurityPolicy applies the policy; if that left it on
            // security hold, the sync ends with EXIT_SECURITY_FAILURE.
            SecurityPolicy.getInstance(context).setPolicy(account.mId, policy, policyKey);
            if (AccountDao.getInstance(context).getById(account.mId).isSecurityHold()) {
                exitStatus = EXIT_SECURITY_FAILURE;
                throw new IOException("The device does not meet the security policy");
            }
        }
    }

    private String provisionStep(String ackKey) throws IOException {
        Serializer s = new Serializer().start(Tags.PROVISION_PROVISION).start(Tags.PROVISION_POLICIES)
                .start(Tags.PROVISION_POLICY)
                .data(Tags.PROVISION_POLICY_TYPE, "MS-EAS-Provisioning-WBXML");
        if (ackKey != null) {
            s.data(Tags.PROVISION_POLICY_KEY, ackKey).data(Tags.PROVISION_STATUS, "1");
        }
        InputStream in = post("Provision", s.end().end().end());
        ProvisionParser parser = new ProvisionParser(in);
        // An empty body or a failed parse counts as refused provisioning and sets
        // EXIT_SECURITY_FAILURE, which validate reports as a security error.
        if (in == null || !parser.parse()) {
            exitStatus = EXIT_SECURITY_FAILURE;
            throw new IOException("Provision refused");
        }
        // The policy from an earlier step is kept when a later response carries none.
        if (parser.policy != null) {
            policy = parser.policy;
        }
        return parser.policyKey;
    }

    private void folderSync() throws IOException {
        // Key "0" asks for the full folder list; validation always sends it.
        String key = account == null || account.mSyncKey == null ? "0" : account.mSyncKey;
        Serializer s = new Serializer().start(Tags.FOLDER_FOLDER_SYNC)
                .data(Tags.FOLDER_SYNC_KEY, key).end();
        // One provisioning retry: a provision error status in the first response provisions and
        // resends the same request, and any other failure throws with the status.
        for (int attempt = 0; ; attempt++) {
            InputStream in = post("FolderSync", s);
            if (in == null) {
                throw new IOException("Empty FolderSync response");
            }
            FolderSyncParser parser = new FolderSyncParser(in, this);
            if (parser.parse()) {
                break;
            } else if (attempt == 0 && Eas.isProvisionError(parser.status)) {
                provision();
            } else {
                throw new IOException("FolderSync status " + parser.status);
            }
        }
        // The server keeps no outbox: mail to send waits in a local one.
        if (account != null && MailboxDao.getInstance(context).findByAccountAndType(account, 4) == null) {
            MailboxBean outbox = new MailboxBean();
            outbox.mDisplayName = "Outbox";
            outbox.mType = 4;
            outbox.mAccount = account;
            // No interval sync; checkMailboxes starts an outbox sync only when messages are
            // pending.
            outbox.mSyncInterval = AccountBean.CHECK_INTERVAL_NEVER;
            try {
                MailboxDao.getInstance(context).insertBean(outbox);
            } catch (SQLException e) {
                // A failed insert is only logged, so folderSync still succeeds and the next
                // FolderSync tries again.
                logError("Outbox not created", e);
            }
        }
    }

    private void sendSettings() throws IOException {
        // Settings go only to servers on version 12.1; other versions skip the command.
        if (!"12.1".equals(protocolVersion)) {
            return;
        }
        Serializer s = new Serializer().start(Tags.SETTINGS_SETTINGS)
                .start(Tags.SETTINGS_DEVICE_INFORMATION).start(Tags.SETTINGS_SET)
                .data(Tags.SETTINGS_MODEL, Build.MODEL)
                .data(Tags.SETTINGS_OS, "Android " + Build.VERSION.RELEASE)
                .data(Tags.SETTINGS_USER_AGENT, USER_AGENT).end().end().end();
        InputStream in = post("Settings", s);
        if (in == null || !new SettingsParser(in, this).parse()) {
            // Rejected settings are only logged, and the ping loop goes on.
            logErrorText("Settings not accepted");
        }
    }

    /** The account mailbox: folder list and settings, then Ping until stopped. */
    private void pingLoop() throws IOException {
        folderSync();
        sendSettings();
        // Kept local, so a heartbeat the server suggests lasts for the rest of this loop but not
        // into the next sync.
        int heartbeat = PING_HEARTBEAT;
        MailboxDao mailboxDao = MailboxDao.getInstance(context);
        while (!stopped) {
            List<MailboxBean> pushed = new ArrayList<MailboxBean>();
            // The folder list is reread each round, so folders become pingable once their first
            // sync has stored a key.
            for (MailboxBean box : (List<MailboxBean>) mailboxDao.listByAccount(account.mId)) {
                // Only folders already synced once can be pinged; ExchangeService starts the rest.
                if (box.mSyncInterval == AccountBean.CHECK_INTERVAL_PUSH && box.mServerId != null && box.mSyncKey != null
                        && !box.mSyncKey.equals("0")) {
                    pushed.add(box);
                }
            }
            // With nothing to ping, the database is rechecked every 5 seconds; an interrupt from
            // stopMailboxSync ends the loop without error.
            if (pushed.isEmpty()) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            Serializer s = new Serializer().start(Tags.PING_PING)
                    .data(Tags.PING_HEARTBEAT_INTERVAL, String.valueOf(heartbeat))
                    .start(Tags.PING_FOLDERS);
            for (MailboxBean box : pushed) {
                s.start(Tags.PING_FOLDER).data(Tags.PING_ID, box.mServerId)
                        .data(Tags.PING_CLASS, box.mType == 65 ? "Calendar"
                                : box.mType == 66 ? "Contacts" : "Email").end();
            }
            // The read timeout is the heartbeat plus 60 seconds, e.g. 540 for the default 480.
            InputStream in = post("Ping", s.end().end().toByteArray(), WBXML, "", heartbeat + 60);
            if (in == null) {
                continue;
            }
            PingParser parser = new PingParser(in);
            if (parser.parse()) {
                // Each folder reported changed gets a sync request; one already running is marked
                // for another pass instead.
                for (String serverId : parser.folders) {
                    ExchangeService.requestSync(mailboxDao.findByServerIdAndAccount(serverId, account),
                            3, null);
                }
            } else if (parser.status == 5 && parser.heartbeat > 0) {
                heartbeat = parser.heartbeat;
            } else if (parser.status == 7) {
                // Status 7 reruns FolderSync before the next Ping.
                folderSync();
            } else if (parser.status != 1) {
                throw new IOException("Ping status " + parser.status);
            }
        }
    }

    private void syncMail() throws IOException {
        // Moves go first; their update records are then cleared, and addUploads skips messages no
        // longer in this folder.
        moveMessages();
        MessageDao messageDao = MessageDao.getInstance(context, false);
        String key = mailbox.mSyncKey == null ? "0" : mailbox.mSyncKey;
        boolean more = true;
        // Allows one recovery per call, either a reset to key "0" or provisioning; a second bad
        // status throws.
        boolean retried = false;
        while (more && !stopped) {
            Serializer s = new Serializer().start(Tags.SYNC_SYNC).start(Tags.SYNC_COLLECTIONS)
                    .start(Tags.SYNC_COLLECTION).data(Tags.SYNC_SYNC_KEY, key)
                    .data(Tags.SYNC_COLLECTION_ID, mailbox.mServerId);
            List<Long> updates = new ArrayList<Long>();
            List<Long> deletes = new ArrayList<Long>();
            // The first request, with key "0", carries only the key and folder id; options and
            // uploads are sent once a key exists.
            if (!key.equals("0")) {
                // The folder's lookback overrides the account's; only 1 to 5 are sent as the
                // filter, so e.g. 3 sends "3" and 6 sends "0".
                int lookback = mailbox.mSyncLookback > 0 ? mailbox.mSyncLookback : account.mSyncLookback;
                s.data(Tags.SYNC_DELETES_AS_MOVES, "1").tag(Tags.SYNC_GET_CHANGES)
                        .data(Tags.SYNC_WINDOW_SIZE, "25").start(Tags.SYNC_OPTIONS)
                        .data(Tags.SYNC_FILTER_TYPE, String.valueOf(lookback > 0 && lookback <= 5 ? lookback : 0))
                        .start(Tags.BASE_BODY_PREFERENCE).data(Tags.BASE_TYPE, "1")
                        .data(Tags.BASE_TRUNCATION_SIZE, "200000").end().end();
                // Fills updates and deletes with the ids of the records included, so they are
                // cleared only after the server accepts this Sync.
                addUploads(s, updates, deletes);
            }
            InputStream in = post("Sync", s.end().end().end());
            if (in == null) {
                // An empty response ends the loop; syncTime is still recorded below.
                break;
            }
            EmailSyncParser parser = new EmailSyncParser(in, this);
            more = parser.parse();
            if (!retried && parser.status == 3) {
                // The server lost our sync state: start the folder over.
                messageDao.deleteByMailbox(mailbox.mId);
                key = "0";
                // Forces another round even when the parser reported nothing more.
                retried = more = true;
            } else if (!retried && Eas.isProvisionError(parser.status)) {
                provision();
                retried = more = true;
            } else if (parser.status != 1 || parser.syncKey == null) {
                throw new IOException("Sync status " + parser.status);
            } else {
                try {
                    // Cleared only after status 1, so a failed Sync resends the same changes; a
                    // failed delete is logged and those changes are sent again next time.
                    UpdatedMessageDao.getInstance(context).deleteIds(updates);
                    DeletedMessageDao.getInstance(context).deleteIds(deletes);
                } catch (SQLException e) {
                    logError("Upload records not cleared", e);
                }
                // The first Sync (key 0) only gives the key; the messages come after it.
                more |= key.equals("0");
                key = parser.syncKey;
            }
            // Saved after every round, including a reset to "0", so a stopped sync resumes from
            // the last key.
            mailbox.mSyncKey = key;
            MailboxDao.getInstance(context).updateColumn(mailbox.mId, "syncKey", key);
        }
        // syncTime drives the interval timing in checkMailboxes; it is written even when the loop
        // ended on a stop or an empty response.
        MailboxDao.getInstance(context).updateColumn(mailbox.mId, "syncTime", System.currentTimeMillis());
    }

    /** An attachment's content, fetched by its file reference (ItemOperations). */
    public byte[] fetchAttachment(String fileReference) throws IOException {
        // The content is fetched from the Mailbox store by file reference; the parser's data is
        // base64 text, decoded below into the raw bytes.
        Serializer s = new Serializer().start(Tags.ITEMS_ITEMS).start(Tags.ITEMS_FETCH)
                .data(Tags.ITEMS_STORE, "Mailbox").data(Tags.BASE_FILE_REFERENCE, fileReference);
        InputStream in = post("ItemOperations", s.end().end());
        ItemOperationsParser parser = new ItemOperationsParser(in);
        if (in == null || !parser.parse()) {
            throw new IOException("ItemOperations status " + parser.status);
        }
        return Base64.decode(parser.data, Base64.DEFAULT);
    }

    /**
     * A null from the DAO becomes an empty list, so callers loop without a check.
     */
    private static List<MessageBean> records(SyncMessageDao dao, MailboxBean mailbox) {
        List<MessageBean> records = (List<MessageBean>) dao.getByMailbox(mailbox);
        return records == null ? new ArrayList<MessageBean>() : records;
    }

    /** Adds the read, flag and delete changes of this folder's messages as Sync commands. */
    private void addUploads(Serializer s, List<Long> updates, List<Long> deletes) {
        MessageDao messageDao = MessageDao.getInstance(context, false);
        boolean started = false;
        // Each update record holds the message's earlier flags and is compared with the current
        // row to find what changed.
        for (MessageBean old : records(UpdatedMessageDao.getInstance(context), mailbox)) {
            MessageBean now = (MessageBean) messageDao.queryById(old.mId);
            // Skips messages deleted locally, never synced (no server id) or now in another
            // folder; moved ones belong to moveMessages.
            if (now == null || old.mServerId == null || now.getMailboxId() != mailbox.mId) {
                continue;
            }
            // The id is kept even when neither flag changed, so such records are also cleared
            // after a successful Sync.
            updates.add(old.mId);
            if (now.mFlagRead == old.mFlagRead && now.mFlagFavorite == old.mFlagFavorite) {
                continue;
            }
            // Commands is opened only for the first change, so a Sync with nothing to upload has
            // no empty Commands element.
            if (!started) {
                s.start(Tags.SYNC_COMMANDS);
                started = true;
            }
            s.start(Tags.SYNC_CHANGE).data(Tags.SYNC_SERVER_ID, now.mServerId)
                    .start(Tags.SYNC_APPLICATION_DATA);
            if (now.mFlagRead != old.mFlagRead) {
                s.data(Tags.EMAIL_READ, now.mFlagRead ? "1" : "0");
            }
            if (now.mFlagFavorite != old.mFlagFavorite) {
                // Favorite sends a FlagStatus of "2"; clearing it sends an empty Flag element.
                s.start(Tags.EMAIL_FLAG);
                if (now.mFlagFavorite) {
                    s.data(Tags.EMAIL_FLAG_STATUS, "2");
                }
                s.end();
            }
            s.end().end();
        }
        for (MessageBean old : records(DeletedMessageDao.getInstance(context), mailbox)) {
            // The id is added before the server-id check, so deletes of messages never synced are
            // cleared locally without a command.
            deletes.add(old.mId);
            if (old.mServerId == null) {
                continue;
            }
            if (!started) {
                s.start(Tags.SYNC_COMMANDS);
                started = true;
            }
            s.start(Tags.SYNC_DELETE).data(Tags.SYNC_SERVER_ID, old.mServerId).end();
        }
        // Closes Commands only if a change or delete opened it.
        if (started) {
            s.end();
        }
    }

    /** Moves on the server the messages moved out of this folder in the app (MoveItems). */
    private void moveMessages() throws IOException {
        MessageDao messageDao = MessageDao.getInstance(context, false);
        MailboxDao mailboxDao = MailboxDao.getInstance(context);
        Serializer s = new Serializer().start(Tags.MOVE_MOVE_ITEMS);
        List<MessageBean> moved = new ArrayList<MessageBean>();
        for (MessageBean old : records(UpdatedMessageDao.getInstance(context), mailbox)) {
            MessageBean now = (MessageBean) messageDao.queryById(old.mId);
            // The opposite filter to addUploads: only messages whose current folder differs from
            // this one.
            if (now == null || old.mServerId == null || now.getMailboxId() == mailbox.mId) {
                continue;
            }
            MailboxBean target = (MailboxBean) mailboxDao.queryById(now.getMailboxId());
            // Moves to a folder without a server id are not sent, and their records stay for a
            // later attempt.
            if (target != null && target.mServerId != null) {
                s.start(Tags.MOVE_MOVE).data(Tags.MOVE_SRCMSGID, old.mServerId)
                        .data(Tags.MOVE_SRCFLDID, mailbox.mServerId)
                        .data(Tags.MOVE_DSTFLDID, target.mServerId).end();
                moved.add(old);
            }
        }
        // No request is sent when nothing moved.
        if (moved.isEmpty()) {
            return;
        }
        InputStream in = post("MoveItems", s.end());
        MoveItemsParser parser = new MoveItemsParser(in);
        if (in != null) {
            parser.parse();
        }
        List<Long> done = new ArrayList<Long>();
        for (MessageBean old : moved) {
            // When the response gives a new server id, it replaces the stored one so later changes
            // address the message in its new folder.
            String newId = parser.newIds.get(old.mServerId);
            if (newId != null) {
                messageDao.updateColumn(old.mId, "syncServerId", newId);
            }
            // Every sent move's record is cleared, whether or not a new id came back.
            done.add(old.mId);
        }
        try {
            UpdatedMessageDao.getInstance(context).deleteIds(done);
        } catch (SQLException e) {
            logError("Move records not cleared", e);
        }
    }

    /** Sends the outbox's pending messages; a failed one gets server id 1 and waits for a retry. */
    private void sendOutbox() throws IOException {
        MessageDao messageDao = MessageDao.getInstance(context, false);
        // Messages are sent one at a time; stop is checked between messages, not during a send.
        for (MessageBean msg : (List<MessageBean>) messageDao.getPendingMessages(mailbox.mId)) {
            if (stopped) {
                return;
            }
            BodyBean body = BodyDao.getInstance(context).getByMessageKey(msg.mId);
            ByteArrayOutputStream mime = new ByteArrayOutputStream();
            // Builds the MIME message from the row, its body and its attachments, sent as
            // message/rfc822 with SaveInSent=T.
            BeanConversions.toMessage(msg, body, AttachmentDao.getInstance(context)
                    .listByMessageKey(msg.mId)).writeTo(mime);
            try {
                post("SendMail", mime.toByteArray(), "message/rfc822", "&SaveInSent=T", 120);
                // Removed from the outbox only after the server accepted it.
                messageDao.deleteMessage(msg);
            } catch (IOException e) {
                // Marks the message, then rethrows, so the rest of the outbox waits and
                // performSync records the failure.
                messageDao.updateColumn(msg.mId, "syncServerId", 1);
                throw e;
            } catch (SQLException e) {
                // A deletion failure is only logged, and sending goes on with the next message.
                logError("Sent message not removed from the outbox", e);
            }
        }
    }
}
