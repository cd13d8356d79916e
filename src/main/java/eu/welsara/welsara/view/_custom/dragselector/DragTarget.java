/*
 * Base for one option around the selector: a primary view placed at getAngle() and a secondary
 * view above it. Two flags track visibility so that fades run only on real changes. Showing or
 * hiding the primary also shows or hides the secondary; hideInstantly hides both at once without
 * the checks.
 */
package eu.welsara.welsara.view._custom.dragselector;

import android.view.View;

import eu.welsara.welsara.util.AppUtils;

public abstract class DragTarget   {

    /**
     * Both start true to match views that are visible until init calls hideInstantly.
     */
    private boolean primaryShown = true;
    private boolean secondaryShown = true;

    abstract public float getAngle();

    abstract public String getLabel();

    abstract public View getPrimaryView();

    abstract public View getSecondaryView();

    /**
     * Subclasses return false to keep a target hidden on open and out of hit tests.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * The 1.2 scale is undone by unhighlight; centerOffset includes scale so hit tests still use
     * the true centre.
     */
    void highlight() {
        getPrimaryView().animate()
                .scaleX(1.2f).scaleY(1.2f)
                .setDuration(100)
                .start();
        showSecondary();
    }

    void unhighlight() {
        getPrimaryView().animate()
                .scaleX(1).scaleY(1)
                .setDuration(100)
                .start();
        hideSecondary();
    }

    void showPrimary() {
        if (!primaryShown) {
            primaryShown = true;
            AppUtils.fadeInDefault(getPrimaryView());
            // Reopening also brings back the secondary view, which stays until a drag passes half
            // the circle radius.
            showSecondary();
        }
    }

    void hideInstantly() {
        primaryShown = false;
        // A zero-length fade hides both views at once, and both flags are set false without
        // checking.
        AppUtils.fadeOut(getPrimaryView(),0);
        secondaryShown = false;
        AppUtils.fadeOut(getSecondaryView(), 0);
    }

    void hidePrimary() {
        if (primaryShown) {
            primaryShown = false;
            AppUtils.fadeOutDefault(getPrimaryView());
            hideSecondary();
        }
    }

    void showSecondary() {
        if (!secondaryShown) {
            secondaryShown = true;
            AppUtils.fadeInDefault(getSecondaryView());
        }
    }

    void hideSecondary() {
        if (secondaryShown) {
            secondaryShown = false;
            AppUtils.fadeOutDefault(getSecondaryView());
        }
    }
}
