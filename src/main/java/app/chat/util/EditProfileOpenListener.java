/*
 * A click listener that asks AppUtils.openActivity to start EditProfileActivity from the stored
 * activity, whichever view was clicked.
 */
package app.chat.util;

import android.app.Activity;
import android.view.View;

import com.mirorex.chatl.home.profile.EditProfileActivity;

public final class EditProfileOpenListener implements View.OnClickListener {
	public final Activity activity;

	public EditProfileOpenListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.openActivity(this.activity, EditProfileActivity.class);
	}

}
