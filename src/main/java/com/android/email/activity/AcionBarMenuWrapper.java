package com.android.email.activity;

import android.view.MenuItem;

/**
 * The message list's option menu items, and the values its favourite and read items apply next.
 */
class AcionBarMenuWrapper {
    MenuItem markReadMenuItem;
    MenuItem favoriteMenuItem;
    MenuItem moveMenuItem;
    MenuItem deleteMenuItem;
    MenuItem conversationReadMenuItem;
    MenuItem conversationMoveMenuItem;
    MenuItem conversationDeleteMenuItem;
    boolean targetFavorite;
    boolean targetRead;
}
