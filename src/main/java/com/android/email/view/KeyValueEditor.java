/*
 * A labelled value field that holds two editors, a plain EditText and an AutoCompleteTextView, and
 * shows only one of them, chosen once from the autocomplete XML attribute. Setters such as hint,
 * text, IME options, input type, error, key listener and editor-action listener are written to
 * both editors. Getters read from whichever editor is shown, so callers see one field. An optional
 * eye button and a password checkbox toggle how the plain editor shows its text, and clicking
 * anywhere on the row focuses the shown editor.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.PasswordEyeCheckedChangeListener;
import com.android.email.R;

public class KeyValueEditor extends LinearLayout {

    private TextView keyView;
    private EditText valueEditor;
    private AutoCompleteTextView autoCompleteEditor;
    /**
     * Kept in sync by the eye button below; its checked-change listener is the only thing that
     * changes how the plain editor shows its text.
     */
    CheckBox passwordCheckBox;
    private ImageButton eyeButton;
    /**
     * Decides which editor getText, getError, getEditor and getAutoCompleteTextView use; it is set
     * only from the XML attribute here.
     */
    boolean autoCompleteShown;

    public KeyValueEditor(Context context) {
        this(context, null);
    }

    public KeyValueEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.key_value_editor, this, true);
        keyView = UiUtilities.findViewOrThrow(this, R.id.key);
        valueEditor = UiUtilities.findViewOrThrow(this, R.id.value);
        autoCompleteEditor = UiUtilities.findViewOrThrow(this, R.id.auto_value);
        passwordCheckBox = UiUtilities.findViewOrThrow(this, R.id.cbShowPassword);
        eyeButton = UiUtilities.findViewOrThrow(this, R.id.btnShowPassword);
        // Clicking the row outside the editors still moves focus into the editor that is currently
        // shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditor().requestFocus();
            }
        });
        passwordCheckBox.setOnCheckedChangeListener(new PasswordEyeCheckedChangeListener(valueEditor));
        // The eye button flips its own activated state and the checkbox together, so the two stay
        // in step. Only valueEditor is passed to the checkbox listener, so the autocomplete editor
        // is not affected by this toggle.
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setActivated(!v.isActivated());
                passwordCheckBox.setChecked(!passwordCheckBox.isChecked());
            }});

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyValueEditor);

        final CharSequence key = a.getText(R.styleable.KeyValueEditor_keytext);
        if (key != null) {
            keyView.setText(key);
        }

        // -1 marks "no colour given", so an explicit opaque white (0xFFFFFFFF, which equals -1 as
        // an int) leaves the layout's own key colour in place.
        final int keyColor = a.getColor(R.styleable.KeyValueEditor_keyTextColor, -1);
        if (-1 != keyColor) {
            keyView.setTextColor(keyColor);
        }

        final CharSequence hint = a.getText(R.styleable.KeyValueEditor_hint);
        if (hint != null) {
        	valueEditor.setHint(hint);
        	autoCompleteEditor.setHint(hint);
        }

        // Both editors always receive these values, so switching which one is visible never loses
        // IME options (default 0) or input type (default plain text).
        final int imeOptions = a.getInt(R.styleable.KeyValueEditor_imeOptions, 0);
        valueEditor.setImeOptions(imeOptions);
        autoCompleteEditor.setImeOptions(imeOptions);

        final int inputType = a.getInt(R.styleable.KeyValueEditor_inputType, InputType.TYPE_CLASS_TEXT);
        valueEditor.setInputType(inputType);
        autoCompleteEditor.setInputType(inputType);

        final boolean showEye = a.getBoolean(R.styleable.KeyValueEditor_showEye, false);
        eyeButton.setVisibility(showEye ? VISIBLE : GONE);

        // Exactly one of the two editors is visible: autocomplete when the attribute is true,
        // otherwise the plain editor.
        autoCompleteShown = a.getBoolean(R.styleable.KeyValueEditor_autocomplete, false);
        autoCompleteEditor.setVisibility(autoCompleteShown ? VISIBLE: GONE);
        valueEditor.setVisibility(autoCompleteShown ? GONE: VISIBLE);

        // Every attribute is read above this line, because the TypedArray must not be used after
        // it is recycled.
        a.recycle();
    }

    public void addTextWatcher(TextWatcher watcher) {
    	valueEditor.addTextChangedListener(watcher);
    	autoCompleteEditor.addTextChangedListener(watcher);
    }

	/**
	 * Takes a string resource id, not a literal, and resolves it once for each editor.
	 */
	public final void setHint(int string) {
    	valueEditor.setHint(getContext().getResources().getText(string));
    	autoCompleteEditor.setHint(getContext().getResources().getText(string));
	}

	public final void setKey(int string) {
        keyView.setText(getContext().getResources().getText(string));
    }

	public final void setKey(String string) {
        keyView.setText(string);
    }

	/**
	 * Writes both editors so the visible one shows the text whichever mode is active; getText
	 * reads back only the visible one.
	 */
	public final void setText(String text) {
        valueEditor.setText(text);
        autoCompleteEditor.setText(text);
    }

	public final CharSequence getText() {
    	return autoCompleteShown ? autoCompleteEditor.getText() : valueEditor.getText();
    }

    public void setKeyListener(KeyListener keyListener) {
        valueEditor.setKeyListener(keyListener);
        autoCompleteEditor.setKeyListener(keyListener);
    }

    public void setError(CharSequence error) {
        valueEditor.setError(error);
        autoCompleteEditor.setError(error);
    }

    public CharSequence getError() {
    	return autoCompleteShown ? autoCompleteEditor.getError() : valueEditor.getError();
    }

    public EditText getEditor() {
    	return autoCompleteShown ? autoCompleteEditor : valueEditor;
    }

    /**
     * Returns null in plain mode, so callers must check for null before setting up completion.
     */
    public AutoCompleteTextView getAutoCompleteTextView() {
    	return autoCompleteShown ? autoCompleteEditor : null;
    }

    public void setImeOptions(int options) {
    	valueEditor.setImeOptions(options);
    	autoCompleteEditor.setImeOptions(options);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		valueEditor.setOnEditorActionListener(listener);
		autoCompleteEditor.setOnEditorActionListener(listener);
	}

    /**
     * Threshold and adapter go only to the autocomplete editor, so they have no visible effect
     * while the plain editor is shown.
     */
    public void setThreshold(int threshold) {
    	autoCompleteEditor.setThreshold(threshold);
    }

    public void setAdapter(ArrayAdapter adapter) {
    	autoCompleteEditor.setAdapter(adapter);
    }

    public void setEyeHidden(boolean hidden) {
    	eyeButton.setVisibility(hidden ? GONE : VISIBLE);
    }
}
