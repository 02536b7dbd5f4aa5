/*
 * Base for the server settings screens: it reads settings mode from its arguments, maps the action
 * bar's done action to the subclass's saveSettings, and reports events to the activity through a
 * Callback. checkDuplicateEmail starts a DuplicateCheckTask whose DuplicateCheckHandler either
 * reports onAccountDuplicateResult or offers to delete the existing account. runServerCheck starts
 * a ServerCheckTask that calls saveCheckedAccount or createCheckedAccount and then reports
 * onServerCheckResult. onAttach sets the context and DAOs that these steps use, and onDetach
 * resets the callback to a no-op.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.MessageListFragment;
import com.android.email.repository.AccountDao;
import com.android.email.repository.HostAuthDao;
import com.android.email.view.KeyValueEditor;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

import java.net.URI;
import java.net.URISyntaxException;

/** Common base class for the account server settings fragments. */
public abstract class AccountServerBaseFragment extends Fragment
implements ActionBarController.ActionBarActionCallback, AccountCheckSettingsFragment$Callbacks {
    /**
     * Shared by every instance; getSettingsBundle builds it once, and being public it can also be
     * replaced from outside.
     */
    public static Bundle settingsBundle = null;
    protected static URI emptyUri = null;
    protected Context context;
    protected AccountDao accountDao;
    protected HostAuthDao hostAuthDao;
    protected boolean settingsMode;
    /**
     * Kept non-null: it starts as the no-op EmptyCallback and goes back to it on detach, so events
     * after detach or before setCallback are dropped instead of failing.
     */
    protected Callback callback = EmptyCallback.INSTANCE;
    /**
     * Stays null unless the host activity implements ActionBarActionAccessInterface; in that case
     * onResume leaves the action bar alone.
     */
    private ActionBarController actionBarController;
    HostAuthBean outgoingHostAuth;
    HostAuthBean incomingHostAuth;
    String protocolKey = "protocol";

    /**
     * Subclasses can attach this to their text fields so the IME Done action hides the keyboard.
     */
    protected final TextView.OnEditorActionListener editorActionListener = new EditorActionListener(
            this);

    public AccountServerBaseFragment() {
        if (emptyUri == null) {
            try {
                emptyUri = new URI("");
            } catch (URISyntaxException e) { /* Can't happen */
            }
        }
    }

    /**
     * Synchronized so two first calls cannot both create a bundle; every caller gets the same
     * bundle with the settings flag true, and passing it as arguments makes onCreate set
     * settingsMode.
     */
    public synchronized static Bundle getSettingsBundle() {
        if (settingsBundle == null) {
            settingsBundle = new Bundle();
            settingsBundle.putBoolean("AccountServerBaseFragment.settings", true);
        }
        return settingsBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when there are no arguments; getBoolean also yields false if the key
        // is missing.
        this.settingsMode = false;
        if (getArguments() != null) {
            settingsMode = getArguments().getBoolean("AccountServerBaseFragment.settings");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title is restored only in settings mode with saved state, using the key that
        // onSaveInstanceState writes.
        if (settingsMode && (savedInstanceState != null)) {
            getActivity().setTitle(savedInstanceState.getString("AccountServerBaseFragment.title"));
        }
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof MessageListFragment.ActionBarActionAccessInterface) {
                actionBarController = ((MessageListFragment.ActionBarActionAccessInterface) activity)
                        .getActionBarController();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("AccountServerBaseFragment.title", (String) (getActivity().getTitle()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later steps rely on these being set here: onPause and the duplicate check use context,
        // and subclasses use the DAOs.
        context = activity;
        accountDao = AccountDao.getInstance(context);
        hostAuthDao = HostAuthDao.getInstance(context);
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", "AccountServerBaseFragment onResume");
        }
        super.onResume();

        if (actionBarController != null) {
            // The title is read before setMode and written back after it, so the title shown
            // before the mode switch is still shown afterwards.
            String title = actionBarController.getTitle();
            actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_SETTING_DONE);
            actionBarController.setTitle(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = EmptyCallback.INSTANCE;
    }

    @Override
    public void onPause() {
        final InputMethodManager inputMethodManager = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment's view token, so the view must still exist when onPause runs.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        super.onPause();
    }

    @Override
    public boolean onAction(final int actionId) {
        // Only done_button is consumed and returns true; any other id returns false so other
        // handlers can take it.
        switch (actionId) {
        case R.id.done_button:
            saveSettings();
            return true;
        default:
            return false;
        }
    }

    /** Called when the save action is selected. */
    public abstract void saveSettings();

    /** Sets a callback so this fragment can notify it's containing activity of certain events. */
    public void setCallback(Callback callback) {
        // Null is mapped to EmptyCallback to keep the callback non-null; context is refreshed from
        // getActivity, which is null if the fragment is not attached.
        this.callback = callback == null ? EmptyCallback.INSTANCE : callback;
        this.context = getActivity();
    }

    /**
     * Forwards the result of a settings check to the callback.
     * @param isSuccess true means success.
     */
    public void notifyCheckResult(boolean isSuccess) {
        callback.onSettingsChecked(isSuccess);
    }

    protected void checkDuplicateEmail(long testId, String hostName, String login, int checkMode) {
        DuplicateCheckTask.DuplicateCheckCallback duplicateCheckCallback = new DuplicateCheckHandler(
                this, checkMode);

        // The lookup uses only the email address of the account held in SetupData.
        AccountBean accountBean = SetupData.getAccount();
        String emailAddress = "";
        if (accountBean != null) {
            emailAddress = accountBean.mEmailAddress;
        }
        // With no account or an empty address no task starts, so the callback never hears from
        // this call.
        if (TextUtils.isEmpty(emailAddress)) {
            return;
        }

        DuplicateCheckTask checkTask = new DuplicateCheckTask(context, emailAddress,
                duplicateCheckCallback);
        // THREAD_POOL_EXECUTOR lets the check run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Attach user friendly error hint to KeyValueEditor and disable the direct input. We should
     * ensure the param editor is not null.
     *
     * @param editor KeyValueEditor to which user friendly error hint and listener will attached.
     */
    protected void attachErrorHint(KeyValueEditor editor, String errorHint) {
        // Only in settings mode: a null key listener blocks typing, but the field stays focusable
        // so the focus and click listeners can show the hint.
        if (settingsMode) {
            editor.setKeyListener(null);
            editor.setFocusable(true);
            editor.setOnFocusChangeListener(new ErrorFocusListener(this, editor, errorHint));
            editor.setOnClickListener(new ErrorClickListener(this, editor, errorHint));
        }
    }

    @Override
    public void runServerCheck(int result) {
        // result becomes the task's checkType; the task saves or creates the account only when it
        // is 0, then reports back on the UI thread.
        new ServerCheckTask(this, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract void saveCheckedAccount();

    public abstract void createCheckedAccount();

    /** A callback for communicating certain events back to the containing Activity. */
    public interface Callback {
        /** Called with the result of a settings check. */
        void onSettingsChecked(boolean isSuccess);

        /** Called when the duplicate account check lets the setup continue. */
        void onAccountDuplicateResult(int checkMode, AccountServerBaseFragment fragment);

        /**
         * Called when a server settings check completes.
         *
         * @param checkType the result passed to the server check.
         * @param setupMode The current setup mode.
         */
        void onServerCheckResult(int checkType, int setupMode);
    }

    /** Singleton empty callback used when no callback is set. */
    static class EmptyCallback implements Callback {
        /**
         * One shared no-op instance, used wherever the callback would otherwise be null.
         */
        public static final Callback INSTANCE = new EmptyCallback();

        private EmptyCallback() {
        }

        @Override
        public void onSettingsChecked(boolean isSuccess) {
        }

        @Override
        public void onAccountDuplicateResult(int checkMode, AccountServerBaseFragment fragment) {
        }

        @Override
        public void onServerCheckResult(int checkType, int setupMode) {
        }
    }
}
