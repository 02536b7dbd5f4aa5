/*
 * Lists an account's display folders as an indented flat list, each with a check box, and saves
 * each tap straight to that folder. A tap flips the row's syncEnabled flag, sets the folder's
 * interval to push or never, writes the lookback given to newInstance when enabling, saves the
 * folder through MailboxDao and asks Email to update its services. Rows whose mailbox type is 0
 * are disabled and take no taps.
 */
package com.android.email.activity.setting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;

import java.sql.SQLException;
import java.util.List;

/**
 * Chooses which of an account's folders sync. A chosen folder gets the push interval (and, for
 * Exchange, the sync window); the others never sync. The inbox always syncs.
 */
public class SyncFolderFragment extends Fragment {
    private static final String ACCOUNT_ID = "SyncFolderFragment.accountId";
    /**
     * Kept in the fragment's arguments, so both values survive the fragment being re-created.
     */
    private static final String LOOKBACK = "SyncFolderFragment.lookback";

    /** For IMAP accounts with IDLE: no sync window. */
    public static SyncFolderFragment newInstance(long accountId) {
        // A lookback of 0 fails the lookback > 0 test below, so enabling a folder leaves its
        // mSyncLookback as it was.
        return newInstance(accountId, 0);
    }

    public static SyncFolderFragment newInstance(long accountId, int lookback) {
        SyncFolderFragment fragment = new SyncFolderFragment();
        Bundle args = new Bundle();
        args.putLong(ACCOUNT_ID, accountId);
        args.putInt(LOOKBACK, lookback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final MailboxDao mailboxDao = MailboxDao.getInstance(context);
        final int lookback = getArguments().getInt(LOOKBACK);
        // Turns the folder tree into flat rows, each carrying the depth that getView uses for
        // indenting.
        List<MailboxDao.SortedMailbox> rows = MailboxDao.flattenMailboxTree(context,
                mailboxDao.getDisplayMailboxes(getArguments().getLong(ACCOUNT_ID)));
        final int indent = getResources().getDimensionPixelSize(R.dimen.list_line_one_indent);
        final ArrayAdapter<MailboxDao.SortedMailbox> adapter = new ArrayAdapter<MailboxDao.SortedMailbox>(
                context, R.layout.account_setting_sync_list_item, R.id.folder_name, rows) {
            @Override
            public boolean isEnabled(int position) {
                // A disabled row is not clickable in the ListView, and its check box is greyed
                // out.
                return getItem(position).mailbox.mType != 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MailboxDao.SortedMailbox item = getItem(position);
                TextView name = UiUtilities.findViewOrThrow(row, R.id.folder_name);
                name.setText(item.folderName);
                // The indent grows with tree depth: a dimension of 16px puts a depth-2 folder 32px
                // in.
                name.setPadding(indent * item.depth, 0, 0, 0);
                CheckBox box = UiUtilities.findViewOrThrow(row, R.id.account_sync_item);
                // Set on every call because convertView may still hold another row's state.
                box.setChecked(item.syncEnabled);
                box.setEnabled(isEnabled(position));
                return row;
            }
        };
        ListView list = (ListView) inflater.inflate(R.layout.account_settings_syncfolder_fragment, container, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailboxDao.SortedMailbox item = adapter.getItem(position);
                MailboxBean mailbox = item.mailbox;
                item.syncEnabled = !item.syncEnabled;
                mailbox.mSyncInterval = item.syncEnabled ? AccountBean.CHECK_INTERVAL_PUSH
                        : AccountBean.CHECK_INTERVAL_NEVER;
                // Disabling keeps the old lookback; with a lookback of 3, enabling a folder writes
                // mSyncLookback 3.
                if (item.syncEnabled && lookback > 0) {
                    mailbox.mSyncLookback = lookback;
                }
                try {
                    mailboxDao.updateBean(mailbox);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Redraws the rows so the tapped box shows the flipped flag; services are updated
                // only after the save has been tried.
                adapter.notifyDataSetChanged();
                Email.updateServices(context);
            }
        });
        return list;
    }
}
