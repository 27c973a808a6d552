/*
 * A Runnable that sets the stored view to GONE, removing it from layout.
 */
package app.chat.util;

import android.view.View;

public final class HideViewRunnable implements Runnable {
	public final View view;

	public HideViewRunnable(View view) {
		this.view = view;
	}
	public final void run() {
		this.view.setVisibility(View.GONE);
	}
}
