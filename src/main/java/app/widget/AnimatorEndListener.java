/*
 * Adapts the end of an animation into a CompletionCallback call. All other animator events fall
 * through to the adapter's empty defaults.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final CompletionCallback callback;

    public AnimatorEndListener(CompletionCallback callback){
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A null callback is allowed and simply skipped.
        if(callback != null){
            callback.onComplete();
        }

        super.onAnimationEnd(animation);
    }
}
