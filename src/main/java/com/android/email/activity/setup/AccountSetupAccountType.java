/*
 * Each of the three buttons edits the receive settings of the shared SetupData account in place:
 * it resets the port and flags and sets the protocol. It then passes that same account and the
 * setup mode to the matching server screen.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.email.R;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

/** Asks whether the account in SetupData is POP3, IMAP or Exchange, and opens its server screen. */
public class AccountSetupAccountType extends AccountSetupActivity implements View.OnClickListener {

    public static void actionSelectAccountType(Activity from) {
        from.startActivity(new Intent(from, AccountSetupAccountType.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup_account_type);
        // One listener serves all three buttons and tells them apart by view id.
        findViewById(R.id.pop).setOnClickListener(this);
        findViewById(R.id.imap).setOnClickListener(this);
        findViewById(R.id.exchange).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AccountBean account = SetupData.getAccount();
        HostAuthBean recv = account.mHostAuthRecv;
        // the server screen fills in the usual port of the chosen protocol
        recv.mPort = -1;
        // Clears every flag left from earlier settings, such as SSL or TLS.
        recv.mFlags = 0;
        switch (v.getId()) {
            case R.id.pop:
                recv.mProtocol = HostAuthBean.PROTOCOL_POP3;
                // POP3 and IMAP share one server screen; only recv.mProtocol differs between them.
                AccountSetupPopImapActivity.startPopImapSetup(this, SetupData.getSetupMode(), account);
                break;
            case R.id.imap:
                recv.mProtocol = HostAuthBean.PROTOCOL_IMAP;
                AccountSetupPopImapActivity.startPopImapSetup(this, SetupData.getSetupMode(), account);
                break;
            case R.id.exchange:
                recv.mProtocol = HostAuthBean.PROTOCOL_EAS;
                // Exchange has its own server screen.
                AccountSetupExchange.startExchangeSetup(this, SetupData.getSetupMode(), account);
                break;
        }
    }
}
