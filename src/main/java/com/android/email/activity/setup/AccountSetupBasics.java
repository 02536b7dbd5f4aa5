/*
 * Collects an email address and password, writes them and starting server settings into the shared
 * SetupData state, and moves on to checking the account. onCreate takes the flow mode from the
 * intent or from SetupData and may finish at once. Otherwise it wires listeners that enable Next
 * only for a non-empty, valid address and a non-empty password, and it starts loading the default
 * account's sender name in the background. Next, Enter and IME Done call checkDuplicateAndProceed,
 * which saves the settings and starts DuplicateCheckTask. Its callback either offers to delete a
 * duplicate or adds AccountCheckSettingsFragment, whose outcome returns through
 * onCheckSettingsResult; the paused flag keeps those callbacks from showing UI after onPause.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.Welcome;
import com.android.email.activity.dialog.ManualSettingDialog;
import com.android.email.activity.setting.SettingActivity;
import com.android.email.repository.AccountDao;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Prompts the user for the email address and password.
 */
public class AccountSetupBasics extends AccountSetupActivity implements TextWatcher,
        View.OnClickListener, AccountCheckSettingsFragment$Callbacks {

    /**
     * The application context, set in onCreate. The callback classes use it for resources, dialogs
     * and Controller.
     */
    Context context;
    /**
     * Read by the sender-name callable on a background thread and by saveAccountSettings to get
     * the host auth records.
     */
    AccountDao accountDao;

    AutoCompleteTextView emailAddressView;
    EditText passwordView;
    // Next button
    Button nextButton;
    /**
     * Set while a duplicate check runs, until its result comes back; onClick starts no other
     * check while it is set. onCreate resets it to false.
     */
    boolean nextInProgress;
    ScrollView scrollView;
    CheckBox showPasswordCheckBox;
    private ImageButton showPasswordButton; // show/hide password button
    /**
     * True between onPause and onResume. AccountSetupBasics$8 shows no dialog or fragment while it
     * is set.
     */
    boolean paused;
    private ActionBarController actionBarController;
    /**
     * Created as a field initializer, so it exists before onCreate hands it to the
     * ActionBarController.
     */
    private ActionBarController.ActionBarActionCallback actionBarCallback = new AccountSetupBasics$1(this);

    /**
     * Starts account setup in flow mode 4, which hides back navigation in the action bar.
     * @param context calling context
     */
    public static void actionNewAccount(Context context) {
        Intent intent = new Intent(context, AccountSetupBasics.class);
        intent.putExtra("FLOW_MODE", 4);
        context.startActivity(intent);
    }


    /**
     * Starts account setup in flow mode 0.
     */
    public static void actionEmailSetup(Context context) {
        Intent intent = new Intent(context, AccountSetupBasics.class);
        intent.putExtra("FLOW_MODE", 0);
        context.startActivity(intent);
    }

    /**
     * Resets SetupData to mode 2 and starts this activity with CLEAR_TOP. The intent has no
     * FLOW_MODE extra, so onCreate takes its mode from SetupData.
     */
    public static void startClearTop(final Activity from) {
        final Intent i = new Intent(from, AccountSetupBasics.class);
        SetupData.resetAndSetMode(2);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(i);
    }

    /**
     * onCreate
     *
     * Flow mode 2 finishes right away. Flow mode 3 with a saved account opens that account
     * instead of showing this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        accountDao = AccountDao.getInstance(context);

        ActivityHelper.setSecureFlag(this);

        Intent intent = getIntent();
        // -1 means the extra is absent. For example, startClearTop and AccountSetupBasics$2 send
        // no extra.
        int mode = intent.getIntExtra("FLOW_MODE", -1);
        if (mode != -1) {
            // An explicit mode resets SetupData to that mode. Without one, the mode already kept
            // there decides the branches below.
            SetupData.resetAndSetMode(mode);
        } else {
            // fall back to the mode kept in SetupData
            mode = SetupData.getSetupMode();
            Log.w("jdoe", "unspecified flow mode");
        }

        if (mode == 2) {
            finish();
            return;
        } else if (mode == 3) {
            AccountBean account = SetupData.getAccount();
            // Only a saved account with an id of 0 or more is opened. With no account, or with a
            // negative id, the setup form is shown as usual.
            if (account != null && account.mId >= 0) {
                Welcome.launchForAccount(this, account.mId);
                finish();
                return;
            }
        }

        setContentView(R.layout.account_setup_basics);

        actionBarController = new ActionBarController(getActionBar(), actionBarCallback);
        actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_SETUP_BASIC);
        actionBarController.setTitle(getTitle().toString());
        // actionNewAccount passes 4, which hides the primary bar. actionEmailSetup passes 0, which
        // shows it.
        boolean allowBackNavigation = mode != 4;
        actionBarController.setPrimaryBarVisible(allowBackNavigation);

        // Find UI widgets
        emailAddressView = UiUtilities.findViewOrThrow(this, R.id.account_email);
        // One editor listener serves both fields. Next on either field moves focus to the
        // password; Done starts the duplicate check only while Next is enabled.
        AccountSetupBasics$3 editorActionListener = new AccountSetupBasics$3(this);
        emailAddressView.setOnEditorActionListener(editorActionListener);
        passwordView = UiUtilities.findViewOrThrow(this, R.id.account_password);
        passwordView.setOnEditorActionListener(editorActionListener);
        showPasswordButton = UiUtilities.findViewOrThrow(this, R.id.show_password);
        showPasswordCheckBox = UiUtilities.findViewOrThrow(this, R.id.show_password_checkbox);
        showPasswordButton.setOnClickListener(new AccountSetupBasics$4(this));
        showPasswordCheckBox.setOnCheckedChangeListener(
                new PasswordEyeCheckedChangeListener(passwordView));

        // The dropdown adapter starts empty. AccountAutoCompleteWatcher receives the view and
        // reports edits back through AccountSetupBasics$5.
        emailAddressView.setThreshold(0);
        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_dropdown_item_1line, arrayList);
        emailAddressView.setAdapter(adapter);
        AccountAutoCompleteWatcher accountAutoCompleteWatcher = new AccountAutoCompleteWatcher(context,
                emailAddressView, new AccountSetupBasics$5(this));


        emailAddressView.addTextChangedListener(accountAutoCompleteWatcher);
        // Password edits reach afterTextChanged below. Together with the email watcher, every edit
        // in either field ends in updateNextButtonState.
        passwordView.addTextChangedListener(this);

        // Configure "Next" button
        nextButton = UiUtilities.findViewOrThrow(this, R.id.email_next);
        nextButton.setOnClickListener(this);
        // Next starts disabled. Setting the restored password below goes through afterTextChanged,
        // which recomputes the state.
        setNextButtonEnabled(false);
        nextInProgress = false;

        // saveAccountSettings stores the address and password in SetupData. When this screen is
        // built again, they refill the fields and are cleared from SetupData, so each value is
        // restored only once.
        String emailAddress = SetupData.getEmailAddress();
        if (emailAddress != null) {
            emailAddressView.setText(emailAddress);
            SetupData.setEmailAddress(null);
        }
        String password = SetupData.getPassword();
        if (password != null) {
            passwordView.setText(password);
            SetupData.setPassword(null);
        }



        scrollView = UiUtilities.findViewOrThrow(this, R.id.scroll_setup_basics);

        // Must be assigned before it is attached to both fields. The field is declared further
        // down the class.
        focusChangeListener = new AccountSetupBasics$6(this);
        emailAddressView.setOnFocusChangeListener(focusChangeListener);
        passwordView.setOnFocusChangeListener(focusChangeListener);

        UiUtilities.findViewOrThrow(this, R.id.register_link).setOnClickListener(this);
        // Load the sender name in the background
        senderNameTask = new FutureTask<String>(senderNameCallable);
        EmailAsyncTask.runAsync(senderNameTask);
        emailAddressView.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu opens the manual-setting dialog, and Enter runs the same check as Next, but only
        // while Next is enabled. In both cases the key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU && nextButton.isEnabled()) {
            ManualSettingDialog.newInstance(this, null, null, getResources().getString(R.string.manual_setting), true, true).showDialog();
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER && nextButton.isEnabled()) {
            checkDuplicateAndProceed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onPause");
        }
        super.onPause();
        // From here on, AccountSetupBasics$8 skips its UI until onResume clears the flag.
        paused = true;
    }


    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onResume");
        }
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", this + " onDestroy");
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_next:
                // While one DuplicateCheckTask is running, further clicks start no second one.
                if (!nextInProgress) {
                    checkDuplicateAndProceed();
                }
                break;
            case R.id.register_link:
                // Opens the link text held in a string resource with ACTION_VIEW.
                Uri uri = Uri.parse(getResources().getString(2131558414));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only password edits arrive here. Email edits reach the same method through the
        // autocomplete watcher.
        updateNextButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared focus listener for the email and password fields
     */
    View.OnFocusChangeListener focusChangeListener;

    /**
     * Handle changes in edittext fields
     */
    final void updateNextButtonState() {
        // All three conditions must hold: both fields non-empty, and the trimmed address passing
        // Address.isValidAddress. For example, an empty password keeps Next disabled whatever the
        // address is.
        setNextButtonEnabled(Utility.isTextViewNotEmpty(emailAddressView)
                && Utility.isTextViewNotEmpty(passwordView)
                && Address.isValidAddress(emailAddressView.getText().toString().trim()));
        // Runs on every edit, whatever the button state turns out to be.
        AccountSettingsUtils.checkPasswordField(this, passwordView);
    }

    FutureTask senderNameTask;

    /**
     * FutureTask.get blocks the calling thread, here the UI thread, until the callable finishes.
     * An interrupt, or an exception thrown by the callable, yields null instead of a name.
     */
    private String getSenderName() {
        String senderName = null;
        try {
            senderName = (String) senderNameTask.get();
        } catch (InterruptedException | ExecutionException e) {
            senderName = null;
        }
        return senderName;
    }

    /**
     * As a field initializer it exists before onCreate wraps it in senderNameTask.
     */
    private final Callable senderNameCallable = new AccountSetupBasics$7(this);




    /**
     * Save the email address, password and sender name to the account in SetupData and
     * prepare its incoming and outgoing server settings.
     *
     * @return true if account settings were ready to save.
     */
    private boolean saveAccountSettings() {

        String email = emailAddressView.getText().toString().trim().toLowerCase(Locale.US);

        String password = passwordView.getText().toString();
        // The address must split into exactly a local part and a domain, for example "john" and
        // "example.com". Otherwise the button state is recomputed and nothing is saved.
        String[] atParts = Address.splitAddress(email);
        if (atParts == null || atParts.length != 2) {
            updateNextButtonState();
            return false;
        }
        String userName = atParts[0];
        String domain = atParts[1];


        AccountBean existingAccount = SetupData.getAccount();
        AccountBean account;
        // With no account in SetupData, a new AccountBean is stored together with mode 0.
        // Otherwise the account already there is updated in place.
        if (existingAccount == null) {
            // New account - create and initialize it
            account = new AccountBean();
            SetupData.setModeAndAccount(0, account);
        } else {
            // Existing account - update it
            account = existingAccount;
        }

        // These are the values onCreate restores into the fields if this screen is built again.
        SetupData.setEmailAddress(email);
        SetupData.setPassword(password);
        SetupData.setSyncRequired(false);


        // This may block until the background sender-name load finishes.
        account.mSenderName = getSenderName();
        account.mEmailAddress = email;
        account.mIsDefault = false;
        // The receive and send host auths both get the local part as login and the domain as
        // server host. applyAccountSettings then works from that starting state.
        HostAuthBean hostAuthRecv = accountDao.getHostAuthRecv(account);
        hostAuthRecv.setLogin(userName, password);
        hostAuthRecv.setConnection("placeholder", domain, -1, 0);
        HostAuthBean hostAuthSend = accountDao.getHostAuthSend(account);
        hostAuthSend.setLogin(userName, password);
        hostAuthSend.setConnection("placeholder", domain, -1, 0);
        // The protocol is read from the account's own mHostAuthRecv field, not from the local
        // hostAuthRecv.
        String protocol = account.mHostAuthRecv.mProtocol;
        AccountSettingsUtils.applyAccountSettings(this, account, protocol);

        return true;
    }

    /**
     * Saves the entered settings and moves on to choosing the account type.
     */
    public void proceedToAccountType(boolean allowAutoDiscover) {
        String email = emailAddressView.getText().toString().trim().toLowerCase(Locale.US);
        String password = passwordView.getText().toString();
        if ("d@d.d".equals(email) && "debug".equals(password)) {
            SettingActivity.markSettingsChanged();
            return;
        }
        // Reached from onCheckSettingsResult with false, so SetupData's edit flag is false when
        // the account-type screen opens.
        if (saveAccountSettings()) {
            SetupData.setAllowEdit(allowAutoDiscover);
            AccountSetupAccountType.actionSelectAccountType(this);
        }
    }

    /**
     * Saves the entered settings and checks in the background whether an account with
     * this address already exists.
     */
    final void checkDuplicateAndProceed() {
        // A malformed address stops here; no task starts and nextInProgress is not set.
        if (!saveAccountSettings()) {
            return;
        }

        // Both outcomes in AccountSetupBasics$8 clear this flag again.
        nextInProgress = true;
        AccountSetupBasics$8 callback = new AccountSetupBasics$8(this);
        // The check uses the address just saved, which is the trimmed, lowercased form.
        DuplicateCheckTask task = new DuplicateCheckTask(this, SetupData.getAccount().mEmailAddress, callback);
        // The thread pool executor keeps the check from waiting behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Show the next amount of progress - checking incoming settings.
     */
    final void showCheckSettingsFragment() {
        AccountCheckSettingsFragment checkerFragment =
                AccountCheckSettingsFragment.newInstance(15, this);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is added with no container view and put on the back stack, so Back pops it.
        // It reports through onCheckSettingsResult.
        transaction.add(checkerFragment, "AccountCheckSettingsFragment");
        transaction.addToBackStack("back");
        transaction.commit();
    }

    /**
     * Called from checker fragment to indicate completion.
     */
    @Override
    public void onCheckSettingsResult(int result) {
        // Result 4 goes on to choose the account type without auto-discover, 0 finishes this
        // screen after 500 ms, and other values do nothing.
        if (4 == result) {
            proceedToAccountType(false);
        } else if (result == 0) {
            // The Timer runs its task on its own thread, not the UI thread; the task cancels it.
            Timer timer = new Timer();
            // Example: result 0 at time t finishes the activity at about t + 500 ms, posted from
            // the timer thread to the UI thread.
            timer.schedule(new AccountSetupBasics$9(this, timer), 500l);
        }
    }

    private void setNextButtonEnabled(boolean on) {
        nextButton.setEnabled(on);
    }

}
