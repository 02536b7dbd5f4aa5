/*
 * Shows two checkboxes on the settings screen and writes their state straight into static flags.
 * The logging box sets both Email.DEBUG and Logging.DEBUG, and the other box sets
 * Email.disableHardwareAcceleration. Each box starts from the current flag value and uses this
 * fragment as its listener.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.Logging;

/** The debug options of the settings screen: debug logging and graphics acceleration. */
public class DebugFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug, container, false);
        CheckBox logging = view.findViewById(R.id.debug_logging);
        logging.setChecked(Email.DEBUG);
        logging.setOnCheckedChangeListener(this);
        CheckBox acceleration = view.findViewById(R.id.debug_disable_graphics_acceleration);
        acceleration.setChecked(Email.disableHardwareAcceleration);
        acceleration.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        if (view.getId() == R.id.debug_logging) {
            Email.DEBUG = checked;
            Logging.DEBUG = checked;
        } else {
            Email.disableHardwareAcceleration = checked;
        }
    }
}
