/*
 * Drives a custom action bar layout whose visible parts are chosen by a mode. The constructor
 * installs the layout, looks up its views, and routes clicks on most controls to one
 * ActionBarActionCallback, keyed by the clicked view's id. setMode stores a mode and applyMode
 * hides every bar before showing the ones that mode needs. enterSelection and enterSearch remember
 * the mode they replace in previousMode so that restorePreviousMode and exitSearch can return to
 * it. Typing in the search box toggles its clear button and is forwarded to an optional
 * ActionbarSearchCallback, and saveState/restoreState carry both modes across a Bundle as ints.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.email.R;
import com.android.email.view.RefreshBar;
import com.android.email.view.SearchBoxView;

public class ActionBarController implements OnClickListener {

    private final ActionBar actionBar;
    /**
     * Public and may be null; handleAction checks it before every call, so clicks are silently
     * dropped while it is unset.
     */
    public ActionBarActionCallback actionCallback;
    private final ViewGroup customView;
    private final TextView titleView;
    private final Button doneButton;
    private final CheckBox selectAllBox;
    private final ImageButton optionsButton;
    private final ImageButton clearButton;
    private final ImageButton moreButton;
    private final ImageButton extraButton;
    private final ImageButton toolButton;
    private final Button actionButton;
    private final ImageButton upButton;
    private final ViewGroup titleContainer;
    private final View settingsView;
    private final ViewGroup primaryBar;
    private final ImageView primaryIcon;
    private final ViewGroup messageBar;
    private final ViewGroup conversationBar;
    private final ViewGroup conversationTools;
    private final ViewGroup composeBar;
    private final ViewGroup contactBar;
    private final ImageView conversationIcon;
    private final ViewGroup selectionBar;
    private final ImageView expandIcon;
    private final ImageView collapseIcon;
    /**
     * Only toggleIcon changes this; setIconState and applyMode leave it as it is, so it keeps its
     * value across mode changes.
     */
    public boolean toggleState = false;
    private RefreshBar refreshBar;

    /**
     * Receives the id of the clicked view (for example R.id.up), or whatever id is passed to
     * handleAction; the returned boolean is not used here.
     */
    public static interface ActionBarActionCallback {
        public boolean onAction(int which);
    }

    /**
     * Called after every change to the search box text, including the change made when the text is
     * cleared.
     */
    public static interface ActionbarSearchCallback {
        public void onSearchTextChanged(Editable editable);
    }

    SearchBoxView searchBox;
    ImageView clearSearchButton;
    ActionbarSearchCallback searchCallback;
    private final ViewGroup searchBar;

    /**
     * Stays null until enterSelection, enterSearch or restoreState assigns it; saveState writes it
     * only when it is non-null.
     */
    private ActionBarController.ActionbarMode previousMode;

    private ActionbarMode mode = ActionbarMode.ACTIONBAR_MODE_NONE;

    /**
     * The explicit ints are what goes into the saved Bundle, so each must stay distinct and
     * unchanged for fromValue to map saved state back to the same constant.
     */
    public static enum ActionbarMode {
        ACTIONBAR_MODE_NONE(0),
        ACTIONBAR_MODE_MESSAGE_VIEW(1),
        ACTIONBAR_MODE_CONVERSATION(2),
        ACTIONBAR_MODE_CONVERSATION_MESSAGES(3),
        ACTIONBAR_MODE_SEARCH(4),

        ACTIONBAR_MODE_COMPOSE(5),
        ACTIONBAR_MODE_SETUP_BASIC(6),
        ACTIONBAR_MODE_SETUP_MANUAL(7),
        ACTIONBAR_MODE_SETUP_TYPE_SELECTION(8),

        ACTIONBAR_MODE_SELECTION(9),
        ACTIONBAR_MODE_SETTINGS(10),
        ACTIONBAR_MODE_CONTACT(11),
        ACTIONBAR_MODE_KNOWN_CONTACT(12),
        ACTIONBAR_MODE_SETTING_NOFEEDBACK(13),
        ACTIONBAR_MODE_SETTING_DONE(14);

        public int getValue() {
            return value;
        }

        final int value;

        private ActionbarMode(int value) {
            this.value = value;
        }

        // Unknown values fall back to ACTIONBAR_MODE_NONE
        static ActionbarMode fromValue(int value) {
            // Linear scan over all constants: fromValue(4) returns ACTIONBAR_MODE_SEARCH, while
            // fromValue(15) matches none and reaches the fallback.
            for (ActionbarMode mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return ACTIONBAR_MODE_NONE;
        }
    }

    /**
     * The mode and previousMode are saved. The title and search text are not kept.
     */
    public void saveState(Bundle outState) {
        outState.putInt(BUNDLE_KEY_MODE, mode.getValue());
        if (previousMode != null) {
            outState.putInt(BUNDLE_KEY_PREVIOUS_MODE, previousMode.getValue());
        }
    }

    /**
     * This sets the fields without calling applyMode, so views keep their visibility until the
     * next setMode. A missing key reads as 0, which maps to ACTIONBAR_MODE_NONE.
     */
    public void restoreState(Bundle savedInstanceState) {
        mode = ActionbarMode.fromValue(savedInstanceState.getInt(BUNDLE_KEY_MODE));
        // Because a missing key still maps to a constant, previousMode is non-null after any
        // restore.
        previousMode = ActionbarMode.fromValue(savedInstanceState.getInt(BUNDLE_KEY_PREVIOUS_MODE));
    }

    private static final String BUNDLE_KEY_MODE = "ActionBarController.BUNDLE_KEY_MODE";
    private static final String BUNDLE_KEY_PREVIOUS_MODE = "ActionBarController.BUNDLE_KEY_PREVIOUS_MODE";

    public ActionBarController(ActionBar actionBar, ActionBarActionCallback callback) {
        this.actionBar = actionBar;
        actionCallback = callback;

        // setDisplayOptions(int) replaces the whole option set, so only the custom view remains
        // enabled on the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar);

        // The inflated action_bar layout; every view lookup below searches inside it.
        customView = (ViewGroup) actionBar.getCustomView();

        titleView = UiUtilities.findViewOrThrow(customView, R.id.title);
        expandIcon = UiUtilities.findViewOrThrow(customView, R.id.expand_icon);
        collapseIcon = UiUtilities.findViewOrThrow(customView, R.id.collapse_icon);

        primaryBar = UiUtilities.findViewOrThrow(customView, R.id.primary);
        primaryIcon = UiUtilities.findViewOrThrow(customView, R.id.primary_icon);

        conversationBar = UiUtilities.findViewOrThrow(customView, R.id.conversation);
        conversationIcon = UiUtilities.findViewOrThrow(customView, R.id.conversation_icon);

        selectionBar = UiUtilities.findViewOrThrow(customView, R.id.selection_tools);

        actionButton = UiUtilities.findViewOrThrow(customView, R.id.select_action);

        messageBar = UiUtilities.findViewOrThrow(customView, R.id.message);
        upButton = UiUtilities.findViewOrThrow(customView, R.id.up);

        toolButton = UiUtilities.findViewOrThrow(customView, R.id.tool);

        composeBar = UiUtilities.findViewOrThrow(customView, R.id.compose);
        extraButton = UiUtilities.findViewOrThrow(customView, R.id.extra);

        contactBar = UiUtilities.findViewOrThrow(customView, R.id.contact);
        moreButton = UiUtilities.findViewOrThrow(customView, R.id.more);

        settingsView = UiUtilities.findViewOrThrow(customView, R.id.settings);
        clearButton = UiUtilities.findViewOrThrow(customView, R.id.clear);

        conversationTools = UiUtilities.findViewOrThrow(customView, R.id.conversation_tools);
        optionsButton = UiUtilities.findViewOrThrow(customView, R.id.options);

        doneButton = UiUtilities.findViewOrThrow(customView, R.id.done_button);

        selectAllBox = UiUtilities.findViewOrThrow(customView, R.id.select_all_checkbox);

        titleContainer = UiUtilities.findViewOrThrow(customView, R.id.title_container);

        searchBar = UiUtilities.findViewOrThrow(customView, R.id.searchbar);
        // The search box and its close button are looked up inside the search bar rather than the
        // whole custom view.
        searchBox = UiUtilities.findViewOrThrow(searchBar, R.id.search_box);
        clearSearchButton = UiUtilities.findViewOrThrow(searchBar, R.id.close_search);

        refreshBar = UiUtilities.findViewOrThrow(customView, R.id.refresh_bar);

        // All of these share this class's onClick, so the callback tells them apart only by view
        // id.
        conversationIcon.setOnClickListener(this);
        primaryIcon.setOnClickListener(this);

        upButton.setOnClickListener(this);
        toolButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);

        // Handled locally instead of through the callback: emptying the box fires
        // afterTextChanged, which hides this button and reports the empty text to searchCallback,
        // and then the keyboard is shown again.
        clearSearchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchBox.setText("");
                showSearchKeyboard();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text, for example after typing
                // "a", and disappears once the text is empty.
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
                if (searchCallback != null) {
                    searchCallback.onSearchTextChanged(s);
                }
            }
        });

        searchBox.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or done key, only hides the
                // keyboard; returning true consumes the event so the default handling does not
                // run.
                hideSearchKeyboard();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        handleAction(v.getId());
    }

    /**
     * Can also be called directly with any id; it does nothing when no callback is set.
     */
    public void handleAction(int action) {
        if (actionCallback != null) {
            actionCallback.onAction(action);
        }
    }

    public void setTitle(SpannableString string) {
        // Null and empty input both end up as an empty title.
        if (TextUtils.isEmpty(string)) {
            titleView.setText("");
        } else {
            titleView.setText(string);
        }
    }

    public void setTitle(String string) {
        if (TextUtils.isEmpty(string)) {
            titleView.setText("");
        } else {
            titleView.setText(string);
        }
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setSelectAllChecked(boolean checked) {
        selectAllBox.setChecked(checked);
    }

    /**
     * Both icons are hidden first; enable shows only the collapse icon, and the expand icon is
     * never shown from here.
     */
    public void setIconState(boolean enable) {
        expandIcon.setVisibility(View.GONE);
        collapseIcon.setVisibility(View.GONE);
        if (enable) {
            collapseIcon.setVisibility(View.VISIBLE);
        }

    }

    public void toggleIcon() {

        // Starting from false, the first call sets true and shows the expand icon; the next call
        // returns to the collapse icon.
        toggleState = !toggleState;
        if (toggleState) {// show expand
            expandIcon.setVisibility(View.VISIBLE);
            collapseIcon.setVisibility(View.GONE);
        } else {
            collapseIcon.setVisibility(View.VISIBLE);
            expandIcon.setVisibility(View.GONE);
        }
    }

    public void setToolButtonEnabled(boolean enabled) {
        toolButton.setEnabled(enabled);
    }

    public void setUpButtonEnabled(boolean enabled) {
        upButton.setEnabled(enabled);
    }

    public void setContactBarVisible(boolean visible) {
        contactBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPrimaryBarVisible(boolean visible) {
        primaryBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The title is cleared after the layout changes, so callers that want a title must set it
     * after setMode. mode must be non-null, because applyMode switches on it.
     */
    public void setMode(ActionbarMode mode) {
        this.mode = mode;
        applyMode();
        titleView.setText(null);
    }

    /**
     * Every bar is reset first so nothing from the previous mode survives. Modes with no case
     * below (ACTIONBAR_MODE_NONE, ACTIONBAR_MODE_SETUP_BASIC) leave only the title container
     * showing, with no icons.
     */
    private void applyMode() {
        primaryBar.setVisibility(View.GONE);
        conversationBar.setVisibility(View.GONE);
        settingsView.setVisibility(View.GONE);
        composeBar.setVisibility(View.GONE);
        contactBar.setVisibility(View.GONE);
        selectionBar.setVisibility(View.GONE);
        messageBar.setVisibility(View.GONE);
        conversationTools.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        selectAllBox.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        setIconState(false);

        switch (mode) {
            case ACTIONBAR_MODE_MESSAGE_VIEW:
                primaryBar.setVisibility(View.VISIBLE);
                messageBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_CONVERSATION:
                conversationBar.setVisibility(View.VISIBLE);
                conversationTools.setVisibility(View.VISIBLE);
                setIconState(true);
                break;

            case ACTIONBAR_MODE_CONVERSATION_MESSAGES:
                primaryBar.setVisibility(View.VISIBLE);
                messageBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_COMPOSE:
                primaryBar.setVisibility(View.VISIBLE);
                composeBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_SETUP_MANUAL:
                primaryBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_SETUP_TYPE_SELECTION:
                primaryBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_SELECTION:
                selectionBar.setVisibility(View.VISIBLE);
                // The select-all box starts unchecked each time selection mode is applied.
                selectAllBox.setChecked(false);
                selectAllBox.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_SETTINGS:
                primaryBar.setVisibility(View.VISIBLE);
                settingsView.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_CONTACT:
                primaryBar.setVisibility(View.VISIBLE);
                contactBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_KNOWN_CONTACT:
                primaryBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_SEARCH:
                primaryBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                // The search bar replaces the title area while searching.
                titleContainer.setVisibility(View.GONE);
                break;

            case ACTIONBAR_MODE_SETTING_NOFEEDBACK:
                primaryBar.setVisibility(View.VISIBLE);
                break;

            case ACTIONBAR_MODE_SETTING_DONE:
                primaryBar.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void enterSelection() {
        // The guard keeps a repeated call from overwriting previousMode with SELECTION:
        // CONVERSATION, then enterSelection twice, and restorePreviousMode still returns to
        // CONVERSATION.
        if (mode != ActionbarMode.ACTIONBAR_MODE_SELECTION) {
            previousMode = mode;
        }
        setMode(ActionbarMode.ACTIONBAR_MODE_SELECTION);
    }

    /**
     * previousMode is set by enterSelection, enterSearch or restoreState, and one of them must run
     * first so that applyMode gets a non-null mode.
     */
    public void restorePreviousMode() {
        setMode(previousMode);
    }

    public void enterSearch() {
        // Same guard as enterSelection, so calling enterSearch twice still returns to the mode
        // that was active before the first call.
        if (mode != ActionbarMode.ACTIONBAR_MODE_SEARCH) {
            previousMode = mode;
        }
        setMode(ActionbarMode.ACTIONBAR_MODE_SEARCH);
        // The keyboard is requested after setMode has made the search bar visible, so the search
        // box can take focus.
        showSearchKeyboard();
    }

    public void exitSearch() {
        // The search text is kept, so getSearchText still returns it until clearSearchText is
        // called.
        setMode(previousMode);
        hideSearchKeyboard();
    }

    final void showSearchKeyboard() {
        // The box is focused first because the soft keyboard is shown for the focused view;
        // SHOW_IMPLICIT marks the request as not explicit.
        searchBox.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) searchBox.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    }

    final void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchBox.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the search box's window token, and HIDE_NOT_ALWAYS leaves
        // a keyboard the user opened explicitly on screen.
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void clearSearchFocus() {
        View sv = searchBox;
        // Does nothing unless the search box has focus; the keyboard is hidden only while the
        // input method is active, and focus is then cleared in either case.
        if (sv.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) sv.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(sv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            sv.clearFocus();
        }
    }

    public void clearSearchText() {
        // Fires the text watcher, so searchCallback receives the empty text and the clear button
        // is hidden.
        searchBox.setText("");
    }

    public String getSearchText() {
        return searchBox.getText().toString();
    }

    public void setSearchCallback(ActionbarSearchCallback callback) {
        searchCallback = callback;
    }

    public void startRefresh() {
        // The four refresh methods forward directly to the RefreshBar found in the layout.
        refreshBar.start();
    }

    public void stopRefresh() {
        refreshBar.stop();
    }

    public void pauseRefresh() {
        refreshBar.pause();
    }

    public void resumeRefresh() {
        refreshBar.resume();
    }

    public void setDoneEnabled(boolean enabled) {
        // applyMode shows the done button only in ACTIONBAR_MODE_SETTING_DONE; this changes its
        // enabled state without affecting visibility.
        doneButton.setEnabled(enabled);
    }
}
