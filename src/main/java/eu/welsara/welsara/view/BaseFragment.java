package eu.welsara.welsara.view;

import android.support.v4.app.g;

/**
 * Base for screens shown in R.id.content. className is used as the fragment's tag when it is
 * shown.
 */
public abstract class BaseFragment extends g {

    private io.b.b.b_2 disposables;
    public String className;

    public BaseFragment() {
        // getClass() gives the runtime subclass, so each subclass gets its own name.
        this.className = this.getClass().getName();
    }

    protected void addSubscriptions(io.b.b.c_2 ... subscriptions) {
        synchronized (this) {
            if (disposables != null) {
                disposables.a(subscriptions);
            }
        }
    }

    /**
     * Returns false when the activity has nothing to pop, so the activity's own back handling
     * runs.
     */
    public boolean handleBackPress() {
        MainActivity activity = MainActivity.from(o());
        return activity != null && activity.tryPopBackStack();
    }

    public boolean popAllFragments() {
        MainActivity activity = MainActivity.from(o());
        return activity != null && activity.popAllBackStack();
    }

    public void refresh() {}

    public void showFragment(BaseFragment fragment) {
        MainActivity activity = MainActivity.from(o());
        if (activity != null) {
            activity.showFragmentWithFade(fragment);
        }
    }

    public void showFragmentWithAnimation(BaseFragment fragment, int instAnimation, int instPopAnimation, int rmvAnimation, int rmvPopAnimation) {
        MainActivity activity = MainActivity.from(o());
        if (activity != null) {
            activity.showFragmentWithAnimation(fragment, instAnimation, instPopAnimation, rmvAnimation, rmvPopAnimation);
        }
    }

    // Subscriptions are only collected between y() and z().
    @Override public void y() {
        super.y();

        synchronized (this) {
            disposables = new io.b.b.b_2();
        }
    }

    @Override public void z() {
        super.z();

        // Expects y() to have run first. Disposes everything collected and stops collecting.
        synchronized (this) {
            disposables.a();
            disposables = null;
        }
    }
}
