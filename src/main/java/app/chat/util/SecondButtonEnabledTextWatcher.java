/*
 * Enables the image button when the text has at least one character and disables it when empty.
 * Each of the three TextWatcher callbacks makes this check and returns early after disabling.
 */
package app.chat.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

public final class SecondButtonEnabledTextWatcher implements TextWatcher {
	public final ImageButton button;

	public SecondButtonEnabledTextWatcher(ImageButton button) {
		this.button = button;
	}

	/**
	 * afterTextChanged is the last callback for an edit, so its check decides the state left on
	 * the button.
	 */
	public final void afterTextChanged(Editable editable) {
		if (editable.length() < 1) {
			this.button.setEnabled(false);
			return;
		}
		this.button.setEnabled(true);
	}

	public final void beforeTextChanged(CharSequence text,
			int start, int count, int after) {
		if (text.length() < 1) {
			this.button.setEnabled(false);
			return;
		}
		this.button.setEnabled(true);
	}

	public final void onTextChanged(CharSequence text,
			int start, int before, int count) {
		if (text.length() < 1) {
			this.button.setEnabled(false);
			return;
		}
		this.button.setEnabled(true);
	}
}
