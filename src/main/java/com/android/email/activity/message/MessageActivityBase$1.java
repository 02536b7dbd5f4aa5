/*
 * Routes action bar button presses to the owning message activity. The primary icon acts as back,
 * and the up and tool buttons step to the previous and next message. Any other id goes to the
 * activity's custom handler.
 */
package com.android.email.activity.message;

import com.android.email.R;
import com.android.email.activity.ActionBarController;

class MessageActivityBase$1 implements ActionBarController.ActionBarActionCallback
{

  @Override
  public boolean onAction(final int actionId) {
    boolean ret = true;
    switch (actionId) {
        case R.id.primary_icon:
            activity.onBackPressed();
            break;
        case R.id.up:
            activity.moveToPreviousMessage();
            break;
        case R.id.tool:
            activity.moveToNextMessage();
            break;
        default:
            // Ids the base activity doesn't know are left to the subclass, and its answer tells
            // the controller whether the action was consumed.
            ret = activity.handleCustomAction(actionId);
            break;
    }
    return ret;
  }

  MessageActivityBase$1(MessageActivityBase activity)
  {
    super();
    this.activity = activity;
  }

  final MessageActivityBase activity;
}
