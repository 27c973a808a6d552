/*
 * An animation listener that sets the stored view to GONE when the animation ends, removing it
 * from layout; start and repeat events do nothing.
 */
package app.chat.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnEndListener implements Animation.AnimationListener {
	public final View view;

	public HideOnEndListener(View view) {
		this.view = view;
	}

	public final void onAnimationEnd(Animation animation) {
		this.view.setVisibility(View.GONE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
