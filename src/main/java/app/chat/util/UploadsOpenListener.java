/*
 * A click listener that asks AppUtils.openActivity to start UploadsActivity from the stored
 * activity; the clicked view is not used.
 */
package app.chat.util;

import android.app.Activity;
import android.view.View;

import com.mirorex.chatl.home.uploads.UploadsActivity;

public final class UploadsOpenListener implements View.OnClickListener {
	public final Activity activity;

	public UploadsOpenListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.openActivity(this.activity, UploadsActivity.class);
	}
}
