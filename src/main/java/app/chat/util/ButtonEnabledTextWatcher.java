/*
 * Enables the image button when the watched text has at least one character and disables it when
 * empty, re-checking in each of the three TextWatcher callbacks so the state follows every edit.
 */
package app.chat.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

public final class ButtonEnabledTextWatcher implements TextWatcher {
	public final ImageButton button;

	public ButtonEnabledTextWatcher(ImageButton button) {
		this.button = button;
	}

	public final void afterTextChanged(Editable s) {
		if (s.length() < 1) {
			this.button.setEnabled(false);
		} else {
			this.button.setEnabled(true);
		}
	}

	/**
	 * Here the length is that of the text before the edit, but afterTextChanged fires later and
	 * decides the state the button is left in.
	 */
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (s.length() < 1) {
			this.button.setEnabled(false);
		} else {
			this.button.setEnabled(true);
		}
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (s.length() < 1) {
			this.button.setEnabled(false);
		} else {
			this.button.setEnabled(true);
		}
	}
}
