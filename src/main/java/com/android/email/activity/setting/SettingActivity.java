/*
 * Hosts the settings screens in a single fragment container. onCreate stores the fragment manager
 * in a static field, places a JadeSettingFragment as the root on first launch, and puts the action
 * bar in settings mode. The static helpers then let other screens show a fragment over the root,
 * pop it, or replace the root. Back pops the fragment back stack until it is empty and only then
 * leaves the activity. Account server fragments get the server callback when they attach, and a
 * static flag records whether any setting changed.
 */
package com.android.email.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.ActionBarController;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.MessageListFragment;
import com.android.email.activity.setup.AccountServerBaseFragment;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity implements MessageListFragment.ActionBarActionAccessInterface{

    /**
     * Static so the static helpers can reach it; it holds the manager of the most recently created
     * instance.
     */
    public static FragmentManager fragmentManager;
    ActionBarController actionBarController;
    private final SettingActivity$AccountServerSettingsFragmentCallback accountServerCallback = new SettingActivity$AccountServerSettingsFragmentCallback(this);
    private ActionBarController.ActionBarActionCallback actionBarCallback = new SettingActivity$1(this);
    protected void composeMessage() {
        MessageCompose.startCompose(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        fragmentManager = getFragmentManager();
        // On restore the framework recreates the fragments itself, so a root is added only on
        // first creation.
        if (savedInstanceState == null) {
            JadeSettingFragment fragment = new JadeSettingFragment();
            // Passes the launch intent's extras on to the root fragment.
            fragment.setArguments(getIntent().getExtras());
            setRootFragment(fragment);
        }
        actionBarController = new ActionBarController(getActionBar(),this.actionBarCallback);
        actionBarController.setTitle("");
        actionBarController.setMode(ActionBarController.ActionbarMode.ACTIONBAR_MODE_SETTINGS);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // With nothing stacked, back leaves the activity; otherwise it only removes the top
        // fragment.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            popBackStack();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for every fragment that attaches, including ones restored after recreation, so a
        // restored server fragment gets the callback again.
        if (fragment instanceof AccountServerBaseFragment) {
            ((AccountServerBaseFragment) fragment).setCallback(accountServerCallback);
        }
    }



    /**
     * Shows the fragment over the current one with animation and a back-stack entry. The tag lets
     * others, such as the action bar callback, find it later.
     */
    public static void showFragment(Fragment fragment,String tag) {
        commitFragment(fragment,false,tag);
    }
    public static void showFragment(Fragment fragment) {
        commitFragment(fragment,false,null);
    }

    public static void  popBackStack() {
        fragmentManager.popBackStack();
    }

    /**
     * Replaces without animation or a back-stack entry, so back from the root leaves the activity.
     */
    public static void setRootFragment(Fragment fragment) {
        commitFragment(fragment,true,null);
    }

    /**
     * Uses the static fragmentManager, so any call needs onCreate to have run first.
     */
    private static void commitFragment(Fragment fragment,boolean isRoot,String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!isRoot) {
            // Sets only the enter and pop-exit animations; the 0 arguments mean no exit or
            // pop-enter animation.
            transaction.setCustomAnimations(R.anim.dialog_fragment_in,0,R.anim.dialog_fragment_out,0);
        }
        transaction.replace(R.id.fragment_container,fragment,tag);
        if (!isRoot) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Static, so the flag is shared across instances, and nothing in this class ever sets it back
     * to false.
     */
    private static boolean settingsChanged = false;
    public static void markSettingsChanged() {
        settingsChanged = true;
    }
    public static boolean isSettingsChanged() {
        return settingsChanged;
    }

    @Override
    public ActionBarController getActionBarController() {
        return actionBarController;
    }
}
