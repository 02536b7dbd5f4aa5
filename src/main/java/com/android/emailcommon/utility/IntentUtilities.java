package com.android.emailcommon.utility;

import android.content.Context;
import android.content.Intent;

public final class IntentUtilities {

    private IntentUtilities() {
    }

    /**
     * An intent for the activity that clears what is above it, so that it can be started from an
     * activity, a notification or a service alike.
     */
    public static Intent createActivityIntent(Context context, Class<?> activity) {
        Intent i = new Intent(context, activity);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }
}
