package com.android.email.activity.observers;

import java.util.List;

/**
 * An observer whose list also has an unread and a starred part.
 */
public interface AbstractMessageObserver$CategorizedObserverInterface {
    List getUnreadItems();

    List getStarredItems();
}
