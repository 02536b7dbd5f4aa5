package com.android.email.activity.setup;

import android.content.Context;
import android.os.AsyncTask;

import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;

/** Looks in the background for an account that already has the address being set up. */
public class DuplicateCheckTask extends AsyncTask<Void, Void, AccountBean> {
    private final Context context;
    private final String emailAddress;
    private final DuplicateCheckCallback callback;

    public DuplicateCheckTask(Context context, String emailAddress, DuplicateCheckCallback callback) {
        this.context = context;
        this.emailAddress = emailAddress;
        this.callback = callback;
    }

    @Override
    protected AccountBean doInBackground(Void... params) {
        AccountBean found = AccountDao.getInstance(context).findByEmailAddress(emailAddress);
        AccountBean edited = SetupData.getAccount();
        // the saved account whose server settings are being edited is no duplicate of itself
        if (found != null && edited != null && edited.isSaved() && found.mId == edited.mId) {
            return null;
        }
        return found;
    }

    @Override
    protected void onPostExecute(AccountBean found) {
        if (found != null) {
            callback.onAccountFound(found);
        } else {
            callback.onAccountNotFound(emailAddress);
        }
    }

    public interface DuplicateCheckCallback {
        void onAccountFound(AccountBean existing);

        void onAccountNotFound(String emailAddress);
    }
}
