/*
 * A fragment whose ListView shows one flat list of mixed rows. onCreateView builds the adapter
 * over the rows list and calls refresh, which rebuilds the rows from the account and mailbox DAOs
 * around the callback's current account. bindRow draws each row by its type, and onItemClick
 * routes a tap by its type to the callback, the settings screen or account setup. refresh fills
 * nothing until a callback is set, and bindRow and onItemClick use the callback without a null
 * check.
 */
package com.android.email.activity.menu;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setting.SettingActivity;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.email.repository.AccountDao;
import com.android.email.repository.MailboxDao;
import com.android.email.repository.MailboxDao.SortedMailbox;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.MailboxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding menu's tree: the combined view and the accounts, under the shown account its
 * folders, the settings and a row to add an account. A tap reports the pick to the callback.
 */
public class SlidingMenuTreeFragment extends Fragment implements AdapterView.OnItemClickListener {
    static final long COMBINED_ACCOUNT_ID = AccountBean.ACCOUNT_ID_COMBINED_VIEW;

    private SlidingMenuTreeFragment$SlidingMenuCallback callback;
    private ArrayAdapter<Object> adapter;
    /** Rows: a string resource id (header or fixed entry), an AccountBean or a SortedMailbox. */
    private final List<Object> rows = new ArrayList<Object>();

    public void setCallback(SlidingMenuTreeFragment$SlidingMenuCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        ListView list = (ListView) inflater.inflate(R.layout.slidingmenu, container, false);
        // The adapter holds the rows list itself, so refresh changes that list in place and then
        // calls notifyDataSetChanged.
        adapter = new ArrayAdapter<Object>(getActivity(), R.layout.slidingmenu_item, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row uses the same layout, so any recycled view can be bound again.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.slidingmenu_item,
                                parent, false);
                bindRow(row, rows.get(position));
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                Object item = rows.get(position);
                // The Integer ids are boxed for equals; accounts, mailboxes and other ids never
                // match, so only the two header rows are disabled and cannot be tapped.
                return !(item.equals(R.string.slidingmenu_account_header)
                        || item.equals(R.string.slidingmenu_mailbox_header));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        refresh();
        return list;
    }

    /** Reads the accounts and the shown account's folders again. */
    public void refresh() {
        // Returns before the view or the callback exists; when the callback is set after
        // onCreateView, refresh has to be called again.
        if (adapter == null || callback == null || !isAdded()) {
            return;
        }
        Context context = getActivity();
        rows.clear();
        rows.add(R.string.slidingmenu_account_header);
        rows.add(R.string.mailbox_list_account_selector_combined_view);
        rows.addAll(AccountDao.getInstance(context).loadAll(false));
        long accountId = callback.getAccountId();
        // Folders are listed only for a real account; the combined view and -1 show none.
        if (accountId != COMBINED_ACCOUNT_ID && accountId != -1) {
            rows.add(R.string.slidingmenu_mailbox_header);
            // getDisplayMailboxes leaves Drafts out, as the move dialog needs; the menu lists it,
            // so that a saved draft can be opened again.
            List mailboxes = new ArrayList(
                    MailboxDao.getInstance(context).getDisplayMailboxes(accountId));
            MailboxBean drafts = MailboxDao.getInstance(context).findByAccountAndType(
                    AccountDao.getInstance(context).getById(accountId), 3);
            if (drafts != null) {
                mailboxes.add(drafts);
            }
            // The flattened result becomes rows that bindRow and onItemClick treat as
            // SortedMailbox.
            rows.addAll(MailboxDao.flattenMailboxTree(context, mailboxes));
        }
        rows.add(R.string.settings_action);
        rows.add(R.string.general_preference_add_account_title);
        adapter.notifyDataSetChanged();
    }

    private void bindRow(View row, Object item) {
        TextView label = UiUtilities.findViewOrThrow(row, R.id.menu_item_description);
        TextView count = UiUtilities.findViewOrThrow(row, R.id.menu_item_number);
        // These defaults are what fixed rows and account rows get: no indent and no badge.
        int depth = 0;
        boolean shown;
        String unread = "";
        if (item instanceof AccountBean) {
            AccountBean account = (AccountBean) item;
            label.setText(account.mDisplayName);
            shown = account.mId == callback.getAccountId();
        } else if (item instanceof SortedMailbox) {
            SortedMailbox mailbox = (SortedMailbox) item;
            label.setText(mailbox.folderName);
            depth = mailbox.depth;
            shown = mailbox.getId() == callback.getMailboxId();
            unread = UiUtilities.formatBadgeCount(getActivity(), mailbox.mailbox.mUnreadCount, true);
        } else {
            label.setText((Integer) item);
            shown = item.equals(R.string.mailbox_list_account_selector_combined_view)
                    && callback.getAccountId() == COMBINED_ACCOUNT_ID;
        }
        // Found by position: indexOf uses equals, so a header id gives its first place in the
        // rows.
        boolean header = !adapter.isEnabled(rows.indexOf(item));
        label.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        // Left padding is top padding times (1 + depth); a top padding of 8 at depth 2 gives 24.
        // It is set on every bind, so a recycled row never keeps an old indent.
        row.setPadding(row.getPaddingTop() * (1 + depth), row.getPaddingTop(),
                row.getPaddingRight(), row.getPaddingBottom());
        // Marks the account, mailbox or combined view that the callback reports as shown.
        row.setActivated(shown);
        // Rows that are not mailboxes get an empty count, so a recycled view drops any old badge.
        count.setText(unread);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = rows.get(position);
        if (item instanceof AccountBean) {
            callback.setAccountId(((AccountBean) item).mId);
        } else if (item instanceof SortedMailbox) {
            SortedMailbox mailbox = (SortedMailbox) item;
            // A folder passes its own account id together with its id.
            callback.setAccountAndMailbox(mailbox.mailbox.getAccountId(), mailbox.getId());
        } else if (item.equals(R.string.mailbox_list_account_selector_combined_view)) {
            callback.setAccountId(COMBINED_ACCOUNT_ID);
        } else if (item.equals(R.string.settings_action)) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (item.equals(R.string.general_preference_add_account_title)) {
            AccountSetupBasics.actionNewAccount(getActivity());
        }
    }
}
