/*
 * Builds the POP3 or IMAP screen from the account in SetupData and writes it back on save. The
 * receive server has a port and a security choice, and the SMTP send server has a server, a port
 * and a security choice. The security spinners map positions to flag values through one resource
 * array, which securityPosition and securityFlags read in opposite directions. Text watchers call
 * validateFields, which offers Next only when the login fields, both ports and the SMTP server
 * hold usable values.
 */
package com.android.email.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.android.email.R;
import com.android.email.view.KeyValueEditor;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

/** The POP3 or IMAP server and the SMTP server of the account in SetupData, entered by hand. */
public class AccountSetupPopImapFragment extends AccountSetupServerFragment {
    KeyValueEditor portView;
    Spinner securityView;
    KeyValueEditor smtpServerView;
    KeyValueEditor smtpPortView;
    Spinner smtpSecurityView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setup_pop_imap_fragment, container, false);
        // The port and SMTP views are found before bindLoginViews attaches any watcher, so every
        // field that validateFields reads is already set when a watcher can fire.
        portView = view.findViewById(R.id.account_port);
        securityView = view.findViewById(R.id.account_security_type);
        smtpServerView = view.findViewById(R.id.account_server_smtp);
        smtpPortView = view.findViewById(R.id.account_port_smtp);
        smtpSecurityView = view.findViewById(R.id.account_security_type_smtp);
        smtpPortView.setOnEditorActionListener(editorActionListener);

        AccountBean account = SetupData.getAccount();
        HostAuthBean recv = account.mHostAuthRecv;
        HostAuthBean send = account.mHostAuthSend;
        bindLoginViews(view, recv);
        // A stored port of zero or less is replaced by the protocol's default for the stored
        // flags, so an unset port still shows a usable number.
        portView.setText(String.valueOf(recv.mPort > 0 ? recv.mPort
                : AccountSettingsUtils.defaultPort(recv.mProtocol, recv.mFlags)));
        securityView.setSelection(securityPosition(recv.mFlags));
        smtpServerView.setText(send.mAddress);
        smtpPortView.setText(String.valueOf(send.mPort > 0 ? send.mPort
                : AccountSettingsUtils.defaultPort(HostAuthBean.PROTOCOL_SMTP, send.mFlags)));
        smtpSecurityView.setSelection(securityPosition(send.mFlags));
        // These fields get watchers only after they are filled, so filling them runs no
        // validation; onResume runs it instead.
        for (KeyValueEditor editor : new KeyValueEditor[] {portView, smtpServerView, smtpPortView}) {
            editor.addTextWatcher(this);
        }
        return view;
    }

    @Override
    void validateFields() {
        notifyCheckResult(loginFilled() && port(portView) > 0
                && !TextUtils.isEmpty(smtpServerView.getText()) && port(smtpPortView) > 0);
    }

    /**
     * Returns the typed port, or -1 for text that is not a number or is 65536 or above; for
     * example, "993" gives 993 and "70000" gives -1, while "-5" comes back as -5 and then fails
     * the greater-than-zero test in validateFields.
     */
    private static int port(KeyValueEditor view) {
        try {
            int port = Integer.parseInt(view.getText().toString());
            return port < 65536 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The position of the flags in R.array.account_security_type_values. */
    private int securityPosition(int flags) {
        int[] values = getResources().getIntArray(R.array.account_security_type_values);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == flags) {
                return i;
            }
        }
        // Flags with no matching entry fall back to the first position.
        return 0;
    }

    /**
     * Reads the flag value at the spinner's current position, the reverse of securityPosition.
     */
    private int securityFlags(Spinner view) {
        return getResources().getIntArray(R.array.account_security_type_values)[
                view.getSelectedItemPosition()];
    }

    /** Puts the fields into the account's servers and checks them, after the duplicate check. */
    @Override
    public void saveSettings() {
        AccountBean account = SetupData.getAccount();
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        String server = serverView.getText().toString().trim();
        HostAuthBean recv = account.mHostAuthRecv;
        recv.setLogin(username, password);
        recv.setConnection(recv.mProtocol, server, port(portView), securityFlags(securityView));
        account.mHostAuthSend.setLogin(username, password);
        account.mHostAuthSend.setConnection(HostAuthBean.PROTOCOL_SMTP,
                smtpServerView.getText().toString().trim(), port(smtpPortView),
                securityFlags(smtpSecurityView));
        checkDuplicateEmail(account.mId, server, username, 6);
    }
}
