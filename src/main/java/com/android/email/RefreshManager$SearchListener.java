package com.android.email;

/**
 * Told when the state of the server search changes.
 */
public interface RefreshManager$SearchListener {
    void onSearchUpdated();
}
