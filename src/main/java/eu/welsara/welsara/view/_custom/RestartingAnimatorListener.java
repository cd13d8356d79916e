/*
 * Restarts an animator each time it ends, over and over, until it is cancelled. After that the
 * flag stays set, so this listener never restarts it again.
 */
package eu.welsara.welsara.view._custom;

import android.animation.Animator;

public class RestartingAnimatorListener implements Animator.AnimatorListener {

    private boolean cancelled = false;

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator.cancel() reports cancel before end, so the flag is already set when a cancelled
        // run ends here.
        if (!cancelled) animation.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
