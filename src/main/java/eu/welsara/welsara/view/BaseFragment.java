/*
 * Base for the app's fragments. It tags each fragment with its class name for transactions, and it
 * routes navigation through the hosting MainActivity, doing nothing when detached. It also keeps a
 * CompositeDisposable that exists only while resumed, so subscriptions added in that span are
 * disposed on pause.
 */
package eu.welsara.welsara.view;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {

    private CompositeDisposable disposables;
    public String className;

    public BaseFragment() {
        this.className = this.getClass().getName();
    }

    /**
     * Subscriptions passed while paused, or before the first resume, are neither kept nor disposed
     * here.
     */
    protected void addSubscriptions(Disposable ... subscriptions) {
        synchronized (this) {
            if (disposables != null) {
                disposables.addAll(subscriptions);
            }
        }
    }

    /**
     * False when detached or when the back stack is empty; MainActivity then falls back to the
     * default back action.
     */
    public boolean handleBackPress() {
        MainActivity activity = MainActivity.from(getActivity());
        return activity != null && activity.tryPopBackStack();
    }

    public boolean popAllFragments() {
        MainActivity activity = MainActivity.from(getActivity());
        return activity != null && activity.popAllBackStack();
    }

    /**
     * Hook with no default work; MainActivity calls it on the current fragment each time the
     * activity resumes.
     */
    public void refresh() {}

    public void showFragment(BaseFragment fragment) {
        MainActivity activity = MainActivity.from(getActivity());
        if (activity != null) {
            activity.showFragmentWithFade(fragment);
        }
    }

    public void showFragmentWithAnimation(BaseFragment fragment, int instAnimation, int instPopAnimation, int rmvAnimation, int rmvPopAnimation) {
        MainActivity activity = MainActivity.from(getActivity());
        if (activity != null) {
            activity.showFragmentWithAnimation(fragment, instAnimation, instPopAnimation, rmvAnimation, rmvPopAnimation);
        }
    }

    // Subscriptions are only collected between onResume() and onPause().
    @Override public void onResume() {
        super.onResume();

        synchronized (this) {
            disposables = new CompositeDisposable();
        }
    }

    @Override public void onPause() {
        super.onPause();

        // Expects onResume() to have run first. Disposes everything collected and stops collecting.
        synchronized (this) {
            disposables.dispose();
            disposables = null;
        }
    }
}
