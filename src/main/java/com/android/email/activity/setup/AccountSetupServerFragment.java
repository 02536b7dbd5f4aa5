package com.android.email.activity.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.android.email.R;
import com.android.email.view.KeyValueEditor;
import com.android.emailcommon.provider.HostAuthBean;

/**
 * The servers of the account in SetupData, entered by hand: the login and server fields that the
 * POP3/IMAP and Exchange screens share, checked as they change, and the checked account saved or
 * created.
 */
public abstract class AccountSetupServerFragment extends AccountServerBaseFragment implements TextWatcher {
    KeyValueEditor usernameView;
    KeyValueEditor passwordView;
    KeyValueEditor serverView;

    public static Bundle createArguments() {
        return getSettingsBundle();
    }

    /** Finds the login and server fields in view, fills them from recv and watches them. */
    void bindLoginViews(View view, HostAuthBean recv) {
        usernameView = view.findViewById(R.id.account_username);
        passwordView = view.findViewById(R.id.account_password);
        serverView = view.findViewById(R.id.account_server);
        usernameView.setText(recv.mLogin);
        passwordView.setText(recv.mPassword);
        serverView.setText(recv.mAddress);
        if (settingsMode) {
            attachErrorHint(usernameView, getString(R.string.account_setup_username_uneditable_error));
        }
        for (KeyValueEditor editor : new KeyValueEditor[] {usernameView, passwordView, serverView}) {
            editor.addTextWatcher(this);
        }
    }

    boolean loginFilled() {
        return !TextUtils.isEmpty(usernameView.getText())
                && !TextUtils.isEmpty(passwordView.getText())
                && !TextUtils.isEmpty(serverView.getText());
    }

    /** Next (or Done) is offered once every field holds a usable value. */
    abstract void validateFields();

    @Override
    public void onResume() {
        super.onResume();
        validateFields();
    }

    public void onNext() {
        saveSettings();
    }

    /** Settings mode: the checked servers replace the saved ones. */
    @Override
    public void saveCheckedAccount() {
        accountDao.saveAccount(SetupData.getAccount(), true);
    }

    /** Setup: the checked account is created and opened. */
    @Override
    public void createCheckedAccount() {
        AccountSetupActivity.createAccount(context, SetupData.getAccount());
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
