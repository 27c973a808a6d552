/*
 * A click listener that keeps a confirm dialog, an activity and a target user. On click it cancels
 * the dialog first, then passes the activity and user to AppUtils.blockUser.
 */
package app.chat.util;

import android.app.Activity;
import android.view.View;

import app.chat.model.AppUser;
import app.chat.dialog.ConfirmDialog;

/**
 * Confirm button handler: closes the dialog, then blocks the stored user.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
	public final Activity activity;
	public final ConfirmDialog dialog;

	public final AppUser user;

	public DialogDismissClickListener(ConfirmDialog dialog, Activity activity, AppUser user) {
		this.dialog = dialog;
		this.activity = activity;
		this.user = user;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.cancel();
		AppUtils.blockUser(this.activity, this.user);
	}
}
