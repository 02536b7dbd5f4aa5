/*
 * Builds the Exchange server screen from the account in SetupData and writes it back on save. The
 * login fields come from the shared base class, and two checkboxes carry the SSL and trust-all
 * flags. On save, the username, password, server and flags go into both the receive and the send
 * host settings with the EAS protocol. The port is never typed; it is derived from the flags. Only
 * the login fields decide whether the screen may go on.
 */
package com.android.email.activity.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.email.R;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

/** The Exchange server of the account in SetupData, entered by hand. */
public class AccountSetupExchangeFragment extends AccountSetupServerFragment {
    CheckBox sslView;
    CheckBox trustCertificatesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setup_exchange_fragment, container, false);
        HostAuthBean recv = SetupData.getAccount().mHostAuthRecv;
        bindLoginViews(view, recv);
        sslView = view.findViewById(R.id.account_ssl);
        trustCertificatesView = view.findViewById(R.id.account_trust_certificates);
        serverView.setOnEditorActionListener(editorActionListener);
        // Each box mirrors one bit of the stored flags, so a receive setting that holds both bits
        // shows both boxes checked.
        sslView.setChecked((recv.mFlags & HostAuthBean.FLAG_SSL) != 0);
        trustCertificatesView.setChecked((recv.mFlags & HostAuthBean.FLAG_TRUST_ALL) != 0);
        return view;
    }

    @Override
    void validateFields() {
        notifyCheckResult(loginFilled());
    }

    /** Puts the fields into the account's server and checks it, after the duplicate check. */
    @Override
    public void saveSettings() {
        AccountBean account = SetupData.getAccount();
        String username = usernameView.getText().toString().trim();
        String server = serverView.getText().toString().trim();
        int flags = (sslView.isChecked() ? HostAuthBean.FLAG_SSL : 0)
                | (trustCertificatesView.isChecked() ? HostAuthBean.FLAG_TRUST_ALL : 0);
        // The port follows the chosen flags on every save, so ticking SSL changes the saved port
        // even though no port field is on screen.
        int port = AccountSettingsUtils.defaultPort(HostAuthBean.PROTOCOL_EAS, flags);
        // Exchange sends through the same server it syncs from
        for (HostAuthBean hostAuth : new HostAuthBean[] {account.mHostAuthRecv, account.mHostAuthSend}) {
            hostAuth.setLogin(username, passwordView.getText().toString());
            hostAuth.setConnection(HostAuthBean.PROTOCOL_EAS, server, port, flags);
        }
        checkDuplicateEmail(account.mId, server, username, 2);
    }
}
