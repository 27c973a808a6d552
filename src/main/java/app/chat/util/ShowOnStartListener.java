/*
 * An animation listener that makes the stored view VISIBLE as soon as the animation starts so the
 * animation can be seen; end and repeat do nothing.
 */
package app.chat.util;

import android.view.View;
import android.view.animation.Animation;

public final class ShowOnStartListener implements Animation.AnimationListener {
	public final View view;

	public ShowOnStartListener(View view) {
		this.view = view;
	}

	public final void onAnimationEnd(Animation animation) {
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		this.view.setVisibility(View.VISIBLE);
	}
}
