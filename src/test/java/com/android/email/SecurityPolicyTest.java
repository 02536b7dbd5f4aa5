/*
 * Builds Provision replies in WBXML with Serializer and parses them with ProvisionParser. It then
 * hands the policy to SecurityPolicy and checks the stored PolicyBean, the account hold, the
 * notifications and what reaches the shadow DevicePolicyManager. The tests share one plain account
 * and add an Exchange account where the observers or the expiry notice need one. Releasing a hold
 * needs both an active admin component and a sufficient password on the shadow, and applySecurity
 * checks them again on each call.
 */
package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.android.email.activity.setup.AccountSecurity;
import com.android.email.database.DatabaseObserver;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.PolicyDao;
import com.android.email.service.ImapPopService;
import com.android.email.service.observer.ImapPopAccountDaoObserver;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.PolicyBean;
import com.android.emailcommon.service.AccountObserver;
import com.android.exchange.ExchangeService;
import com.android.exchange.adapter.ProvisionParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;
import com.android.exchange.observer.EasAccountDaoObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A server's policy from a Provision reply (SOGo has none, so the reply is written here as a
 * server writes it) is stored for the account, holds it until the device meets it, and is put in
 * force through the device administrator, which the security screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityPolicyTest extends DataTestSupport {
    private AccountBean account;
    private DevicePolicyManager dpm;
    /**
     * Through the shadow, tests set the admin and password state that SecurityPolicy reads back.
     */
    private ShadowDevicePolicyManager shadowDpm;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        clearSingletons(SecurityPolicy.class, PolicyDao.class);
        account = new AccountBean();
        account.mEmailAddress = "alice@example.test";
        // Inserted so that setPolicy has a stored account, with an id, to hold.
        AccountDao.getInstance(context).insertAccount(account, false);
        dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowDpm = shadowOf(dpm);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Writes a reply shaped like a server's, with status 1 and one policy carrying a key. The
     * provisioning document inside takes its password-enabled and allow-camera values from the
     * arguments, with minimum length 6 and maximum fails 8 fixed.
     */
    private static ProvisionParser provisionReply(int passwordEnabled, int allowCamera) throws Exception {
        byte[] reply = new Serializer().start(Tags.PROVISION_PROVISION).data(Tags.PROVISION_STATUS, "1")
                .start(Tags.PROVISION_POLICIES).start(Tags.PROVISION_POLICY)
                .data(Tags.PROVISION_POLICY_TYPE, "MS-EAS-Provisioning-WBXML")
                .data(Tags.PROVISION_STATUS, "1").data(Tags.PROVISION_POLICY_KEY, "1307199584")
                .start(0x38A /* Data */).start(Tags.PROVISION_DOC)
                .data(Tags.PROVISION_PASSWORD_ENABLED, String.valueOf(passwordEnabled))
                .data(Tags.PROVISION_MIN_PASSWORD_LENGTH, "6")
                .data(Tags.PROVISION_MAX_PASSWORD_FAILS, "8")
                .data(Tags.PROVISION_ALLOW_CAMERA, String.valueOf(allowCamera))
                .end().end().end().end().end().toByteArray();
        ProvisionParser parser = new ProvisionParser(new ByteArrayInputStream(reply));
        // Fails at once if the reply does not parse, before any policy is used.
        assertTrue(parser.parse());
        return parser;
    }

    @Test
    public void provisionedPolicyIsStoredAndHoldsTheAccountUntilTheDeviceMeetsIt() throws Exception {
        ProvisionParser reply = provisionReply(1, 0);
        SecurityPolicy security = SecurityPolicy.getInstance(context);
        // One call stores the policy, links it to the account, records the key and sets the hold,
        // as the assertions below check.
        security.setPolicy(account.mId, reply.policy, reply.policyKey);

        List<PolicyBean> stored = PolicyDao.getInstance(context).queryForAll();
        assertEquals(1, stored.size());
        PolicyBean policy = stored.get(0);
        // passwordEnabled 1 gives the simple password mode, and allowCamera 0 gives
        // mDontAllowCamera true.
        assertEquals(PolicyBean.PASSWORD_MODE_SIMPLE, policy.mPasswordMode);
        assertEquals(6, policy.mPasswordMinLength);
        assertEquals(8, policy.mPasswordMaxFails);
        assertTrue(policy.mDontAllowCamera);
        AccountBean held = AccountDao.getInstance(context).getById(account.mId);
        // mPolicyKey holds the stored policy's row id, while the server's key goes to
        // mSecuritySyncKey.
        assertEquals(policy.mId, held.mPolicyKey);
        assertEquals("1307199584", held.mSecuritySyncKey);
        assertTrue(held.isSecurityHold());
        // With no administrator active yet, the device is reported as not meeting the policy.
        assertFalse(security.isAllowed(null));
        // Notification 1 is posted with the hold and is checked again once the hold is gone.
        assertNotNull(notifications.getNotification(1));

        // The administrator alone is not enough while the password is too weak.
        shadowDpm.setActiveAdmin(security.getAdminComponent());
        // Pushes the stored policy to the now active admin, as the quality, length and camera
        // checks show.
        SecurityPolicy.applySecurity(context, account.mId, false);
        assertTrue(AccountDao.getInstance(context).getById(account.mId).isSecurityHold());
        // The simple mode maps to numeric quality, and length 6 carries over unchanged.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC,
                dpm.getPasswordQuality(security.getAdminComponent()));
        assertEquals(6, dpm.getPasswordMinimumLength(security.getAdminComponent()));
        assertTrue(dpm.getCameraDisabled(security.getAdminComponent()));

        shadowDpm.setActivePasswordSufficient(true);
        // With the password now sufficient, the same call lifts the hold and withdraws
        // notification 1.
        SecurityPolicy.applySecurity(context, account.mId, false);
        assertFalse(AccountDao.getInstance(context).getById(account.mId).isSecurityHold());
        assertNull(notifications.getNotification(1));
    }

    /**
     * An account whose receiving protocol is EAS, named Work so that notifications showing the
     * account name can be matched.
     */
    private AccountBean easAccount() {
        AccountBean eas = new AccountBean();
        eas.mDisplayName = "Work";
        eas.mHostAuthRecv = new HostAuthBean();
        eas.mHostAuthRecv.setConnection(HostAuthBean.PROTOCOL_EAS, "mail.example.test", 443, 0);
        AccountDao.getInstance(context).insertAccount(eas, true);
        return eas;
    }

    @Test
    public void expiredPasswordIsToldUntilItIsChanged() throws Exception {
        AccountBean eas = easAccount();
        PolicyBean policy = new PolicyBean();
        policy.mPasswordMode = PolicyBean.PASSWORD_MODE_SIMPLE;
        // Expiry is set in days on the policy, while the shadow below puts the actual expiration
        // one millisecond in the past.
        policy.mPasswordExpirationDays = 30;
        SecurityPolicy security = SecurityPolicy.getInstance(context);
        shadowDpm.setActiveAdmin(security.getAdminComponent());
        security.setPolicy(eas.mId, policy, "1");
        shadowDpm.setPasswordExpiration(security.getAdminComponent(), System.currentTimeMillis() - 1);
        // The admin receiver is created directly and its callbacks are called by hand, in place of
        // the system events.
        SecurityPolicy$PolicyAdmin admin = new SecurityPolicy$PolicyAdmin();
        admin.onPasswordExpiring(context, new Intent());
        // Notification 5 shows the account's display name as its text and uses the same channel as
        // new mail.
        assertEquals("Work", notifications.getNotification(5).extras.getString("android.text"));
        assertEquals("email_alert", notifications.getNotification(5).getChannelId());

        admin.onPasswordChanged(context, new Intent());
        assertNull(notifications.getNotification(5));
    }

    /**
     * Each service's observer handles each account change on its own thread, from a snapshot all
     * observers share: a change from before the hold handled last, or the IMAP/POP service seeing
     * the release first, still leaves the Exchange service its release, so its sync resumes.
     */
    @Test
    public void exchangeServiceSeesTheReleaseWhateverOrderTheChangesLandIn() throws Exception {
        // Each observer's notifyChange releases one permit, so the test can wait for each handled
        // change whatever thread runs it.
        Semaphore handled = new Semaphore(0);
        // Records the reason of each policy notice Exchange gets, in a list that tolerates adds
        // from the observers' own threads.
        List<Integer> released = new CopyOnWriteArrayList<Integer>();
        EasAccountDaoObserver exchange = new EasAccountDaoObserver(
                Robolectric.buildService(ExchangeService.class).create().get(), null) {
            @Override
            protected void notifyChange(String reason) {
                handled.release();
            }

            @Override
            protected void notifyPolicyChange(int reason, AccountBean account) {
                released.add(reason);
            }
        };
        ImapPopAccountDaoObserver imapPop = new ImapPopAccountDaoObserver(
                Robolectric.buildService(ImapPopService.class).create().get(), null) {
            @Override
            protected void notifyChange(String reason) {
                handled.release();
            }
        };
        AccountBean eas = easAccount();
        // Both observers first handle the insert, and both are waited for before the policy
        // arrives.
        imapPop.onChange(DatabaseObserver.Operation.Insert, eas);
        exchange.onChange(DatabaseObserver.Operation.Insert, eas);
        assertTrue(handled.tryAcquire(2, 10, TimeUnit.SECONDS));
        ProvisionParser reply = provisionReply(1, 0);
        SecurityPolicy security = SecurityPolicy.getInstance(context);
        security.setPolicy(eas.mId, reply.policy, reply.policyKey);
        // eas, the snapshot sent with each change here, is the account from before the hold.
        exchange.onChange(DatabaseObserver.Operation.Update, eas);
        assertTrue(handled.tryAcquire(10, TimeUnit.SECONDS));

        shadowDpm.setActiveAdmin(security.getAdminComponent());
        shadowDpm.setActivePasswordSufficient(true);
        SecurityPolicy.applySecurity(context, eas.mId, false);
        // IMAP/POP handles its copy of the change before Exchange, each waited for in turn, which
        // is the harder order described above.
        for (AccountObserver observer : new AccountObserver[] {imapPop, exchange}) {
            observer.onChange(DatabaseObserver.Operation.Update, eas);
            assertTrue(handled.tryAcquire(10, TimeUnit.SECONDS));
        }
        // Exchange got exactly one policy notice, with reason 4, and none from the stale update
        // before it.
        assertEquals(List.of(4), released);
    }

    @Test
    public void aNewPolicyReplacesTheAccountsOldOneAndTheStrictestOfAllIsInForce() throws Exception {
        SecurityPolicy security = SecurityPolicy.getInstance(context);
        shadowDpm.setActiveAdmin(security.getAdminComponent());
        ProvisionParser first = provisionReply(1, 0);
        security.setPolicy(account.mId, first.policy, first.policyKey);
        ProvisionParser second = provisionReply(0, 1);
        // The second reply for the same account asks for no password and allows the camera, and it
        // replaces the first rather than adding a row.
        security.setPolicy(account.mId, second.policy, second.policyKey);
        assertEquals(1, PolicyDao.getInstance(context).queryForAll().size());
        // A policy that asks for nothing needs no password and leaves the account free.
        assertFalse(AccountDao.getInstance(context).getById(account.mId).isSecurityHold());
        // Unspecified quality at the admin shows the second policy took the first one's place.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED,
                dpm.getPasswordQuality(security.getAdminComponent()));

        AccountBean other = new AccountBean();
        other.mEmailAddress = "bob@example.test";
        AccountDao.getInstance(context).insertAccount(other, false);
        ProvisionParser third = provisionReply(1, 0);
        // A second account with the strict policy makes the aggregate take its simple password and
        // camera ban, though the first account's policy asks for neither.
        security.setPolicy(other.mId, third.policy, third.policyKey);
        PolicyBean all = security.getAggregatePolicy();
        assertEquals(PolicyBean.PASSWORD_MODE_SIMPLE, all.mPasswordMode);
        assertTrue(all.mDontAllowCamera);
    }

    @Test
    public void securityScreenAsksForTheAdministratorAndThenReleasesTheHold() throws Exception {
        ProvisionParser reply = provisionReply(1, 0);
        SecurityPolicy security = SecurityPolicy.getInstance(context);
        security.setPolicy(account.mId, reply.policy, reply.policyKey);
        // Opened for a held account while no admin is active, the screen starts the add-admin
        // request for a result.
        AccountSecurity screen = Robolectric.buildActivity(AccountSecurity.class,
                AccountSecurity.actionUpdateSecurityIntent(context, account.mId, false)).setup().get();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

        shadowDpm.setActiveAdmin(security.getAdminComponent());
        shadowDpm.setActivePasswordSufficient(true);
        // Both conditions are met, then OK is returned to the screen as the system's admin dialog
        // would, after which it finishes and the hold is gone.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertFalse(AccountDao.getInstance(context).getById(account.mId).isSecurityHold());
    }
}
