package com.android.email.activity.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.email.R;
import com.android.email.view.KeyValueEditor;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

/** The Exchange server of the account in SetupData, entered by hand. */
public class AccountSetupExchangeFragment extends AccountServerBaseFragment implements TextWatcher {
    KeyValueEditor usernameView;
    KeyValueEditor passwordView;
    KeyValueEditor serverView;
    CheckBox sslView;
    CheckBox trustCertificatesView;

    public static Bundle createArguments() {
        return getSettingsBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setup_exchange_fragment, container, false);
        usernameView = (KeyValueEditor) view.findViewById(R.id.account_username);
        passwordView = (KeyValueEditor) view.findViewById(R.id.account_password);
        serverView = (KeyValueEditor) view.findViewById(R.id.account_server);
        sslView = (CheckBox) view.findViewById(R.id.account_ssl);
        trustCertificatesView = (CheckBox) view.findViewById(R.id.account_trust_certificates);
        serverView.setOnEditorActionListener(editorActionListener);

        HostAuthBean recv = SetupData.getAccount().mHostAuthRecv;
        usernameView.setText(recv.mLogin);
        passwordView.setText(recv.mPassword);
        serverView.setText(recv.mAddress);
        sslView.setChecked((recv.mFlags & HostAuthBean.FLAG_SSL) != 0);
        trustCertificatesView.setChecked((recv.mFlags & HostAuthBean.FLAG_TRUST_ALL) != 0);
        if (settingsMode) {
            attachErrorHint(usernameView, getString(R.string.account_setup_username_uneditable_error));
        }
        usernameView.addTextWatcher(this);
        passwordView.addTextWatcher(this);
        serverView.addTextWatcher(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        afterTextChanged(null);
    }

    public void onNext() {
        saveSettings();
    }

    /** Puts the fields into the account's server and checks it, after the duplicate check. */
    @Override
    public void saveSettings() {
        AccountBean account = SetupData.getAccount();
        String username = usernameView.getText().toString().trim();
        String server = serverView.getText().toString().trim();
        int flags = (sslView.isChecked() ? HostAuthBean.FLAG_SSL : 0)
                | (trustCertificatesView.isChecked() ? HostAuthBean.FLAG_TRUST_ALL : 0);
        int port = AccountSettingsUtils.defaultPort(HostAuthBean.PROTOCOL_EAS, flags);
        // Exchange sends through the same server it syncs from
        for (HostAuthBean hostAuth : new HostAuthBean[] {account.mHostAuthRecv, account.mHostAuthSend}) {
            hostAuth.setLogin(username, passwordView.getText().toString());
            hostAuth.setConnection(HostAuthBean.PROTOCOL_EAS, server, port, flags);
        }
        checkDuplicateEmail(account.mId, server, username, 2);
    }

    /** Settings mode: the checked server replaces the saved one. */
    @Override
    public void performIncomingCheck() {
        accountDao.saveAccount(SetupData.getAccount(), true);
    }

    /** Setup: the checked account is created and opened. */
    @Override
    public void performOutgoingCheck() {
        AccountSetupActivity.createAccount(context, SetupData.getAccount());
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyCheckResult(!TextUtils.isEmpty(usernameView.getText())
                && !TextUtils.isEmpty(passwordView.getText())
                && !TextUtils.isEmpty(serverView.getText()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
