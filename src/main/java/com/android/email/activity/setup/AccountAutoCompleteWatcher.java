/*
 * Suggests email addresses for an address field as the user types. Each text change refills the
 * field's ArrayAdapter. Without an "@" it lists device accounts not yet set up in the app. With
 * one it builds local@domain candidates from domain resource arrays and then appends any of those
 * device addresses not already among them. getAccountEmails merges AccountManager accounts with
 * addresses stored through AccountDao and caches a non-empty result; afterTextChanged only
 * forwards the text to the Callback.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.android.email.repository.AccountDao;
import com.android.emailcommon.provider.AccountBean;
import com.j256.ormlite.stmt.QueryBuilder;
import com.android.email.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class AccountAutoCompleteWatcher implements TextWatcher {
    private AutoCompleteTextView addressView;
    private Context context;
    /**
     * Filled on the first non-empty lookup and reused afterwards, so accounts added later are not
     * picked up by this watcher.
     */
    private String[] cachedAccountEmails;
    private Callback callback;

    public AccountAutoCompleteWatcher(Context context, AutoCompleteTextView addressView, Callback callback) {
        this.context = context;
        this.addressView = addressView;
        this.callback = callback;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        callback.onEditableChanged(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Input shorter than one less than the view's threshold leaves the current suggestions in
        // place; with threshold 2, any input of one or more characters proceeds.
        if (s.length() < addressView.getThreshold() - 1) {
            return;
        }
        
        // The view must already hold an ArrayAdapter<String>; it is cleared before each rebuild so
        // suggestions never pile up across keystrokes.
        final ArrayAdapter<String> adapter = (ArrayAdapter<String>) addressView.getAdapter();
        String input = s.toString().toLowerCase(Locale.US);
        adapter.clear();

        String[] accountEmailAddresses = getAccountEmails();
        
        if (!input.contains("@")) {
            if (accountEmailAddresses != null) {
                adapter.addAll(accountEmailAddresses);
            }
            return;
        }
        
        // A limit of 2 keeps a trailing empty part, so "bob@" gives ["bob", ""], and any later "@"
        // stays inside the domain part.
        final String[] address = input.split("@", 2);

        final String[] allDomains = context.getResources().getStringArray(R.array.account_setup_hosts);
        final String[] popularDomains = context.getResources().getStringArray(R.array.popular_account_setup_hosts);
        final List<String> domainEntries = new ArrayList<String>();

        // Nothing typed after "@": offer every popular host.
        if (address[1] == null || address[1].length() == 0) {
            for (String domain : popularDomains) {
                domainEntries.add(domain);
            }
        } else {
            // With a dot in the domain, the text before the last dot is completed with fixed
            // suffixes, keeping only those that start with what was typed. Example: "gmail.co" has
            // stem "gmail"; "gmail.com" and "gmail.com.cn" begin with "gmail.co" and are kept,
            // "gmail.net" and "gmail.cn" are not.
            final int lastIndex = address[1].lastIndexOf(".");
            if (lastIndex > 0) {
                String domainStem = address[1].substring(0, lastIndex);
                // A suffix already present in the stem is not appended again, so stem "mail.com"
                // never yields "mail.com.com".
                if (domainStem.indexOf(".com") < 0) {
                    if ((domainStem + ".com").indexOf(address[1]) == 0) {
                        domainEntries.add(domainStem + ".com");
                    }
                }
                if (domainStem.indexOf(".net") < 0) {
                    if ((domainStem + ".net").indexOf(address[1]) == 0) {
                        domainEntries.add(domainStem + ".net");
                    }
                }
                if (domainStem.indexOf(".cn") < 0) {
                    if ((domainStem + ".cn").indexOf(address[1]) == 0) {
                        domainEntries.add(domainStem + ".cn");
                    }
                }
                if (domainStem.indexOf(".com.cn") < 0) {
                    if ((domainStem + ".com.cn").indexOf(address[1]) == 0) {
                        domainEntries.add(domainStem + ".com.cn");
                    }
                }
            } else {
                // No dot, or only a leading one: keep each known host that starts with the typed
                // text.
                for (String domain : allDomains) {
                    if (domain.indexOf(address[1]) == 0) {
                        domainEntries.add(domain);
                    }
                }
            }
        }
        List<String> accounts = new ArrayList<String>(domainEntries.size());
        for (int i = 0; i < domainEntries.size(); i++) {
            // Every candidate keeps the typed local part, already lowercased.
            accounts.add(address[0] + "@" + domainEntries.get(i));
        }
        adapter.addAll(accounts);
        // add account email addresses which are not added by other strategy
        if (accountEmailAddresses != null) {
            for (String accountEmail : accountEmailAddresses) {
                // Exact comparison against the generated candidates, so a device address equal to
                // one of them is listed only once.
                if (accounts.indexOf(accountEmail) < 0) {
                    adapter.add(accountEmail);
                }
            }
        }
    }
    
    /**
     * Returns device account names that contain "@", lowercased, deduplicated and minus any
     * address the app already stores. It returns null when none remain, and that null is not
     * cached, so the lookup repeats on the next call.
     */
    public String[] getAccountEmails() {
        if (cachedAccountEmails != null) {
            return cachedAccountEmails;
        }
        
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] deviceAccounts = accountManager.getAccounts();
        final QueryBuilder<AccountBean, ?> qb = AccountDao.getInstance(context).queryBuilder();
        qb.selectColumns("emailAddress");
        // If the query fails, this empty list stays in place and no device account is excluded.
        List<AccountBean> appAccounts = Collections.emptyList();
        try {
            appAccounts = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<String> appAccountEmails = new ArrayList<String>();
        for (AccountBean account : appAccounts) {
            appAccountEmails.add(account.mEmailAddress);
        }
        
        final ArrayList<String> emailAddresses = new ArrayList<String>();
        for (Account account : deviceAccounts) {
            final String value = account.name.toLowerCase(Locale.US);
            if (!value.contains("@")) {
                continue;
            }
            
            // Device accounts already set up in the app are left out; names are compared
            // lowercased, as the app stores its addresses.
            if (appAccountEmails != null && appAccountEmails.contains(value)) {
                continue;
            }
            
            if (!emailAddresses.contains(value)) {
                emailAddresses.add(account.name.toLowerCase(Locale.US));
            }
        }
        if (emailAddresses.size() == 0) {
            return null;
        }
        
        cachedAccountEmails = new String[emailAddresses.size()];
        for (int i = 0; i < emailAddresses.size(); i++) {
            cachedAccountEmails[i] = emailAddresses.get(i);
        }
        return cachedAccountEmails;
    }

    interface Callback {
        public void onEditableChanged(Editable s);
    }
}
