/*
 * Single activity that hosts every screen in R.id.content. onCreate builds the controllers,
 * installs the global RxJava error handler and shows home on a fresh start. onResume starts status
 * polling and subscribes, so Bluetooth scanning follows the Bluetooth and location flags. onPause
 * disposes those subscriptions and stops both scanning and polling. Fragments reach this activity
 * through from() to navigate and to use its public controllers.
 */
package eu.welsara.welsara.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.LocationStatusController;
import eu.welsara.welsara.controller.lamp.LampController;
import eu.welsara.welsara.controller.silentpush.SilentPushManager;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.util.SceneRenderer;
import eu.welsara.welsara.view.home.HomeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * A plain cast: null gives null, and a context that is not a MainActivity throws
     * ClassCastException.
     */
    public static MainActivity from(Context context) {
        return (MainActivity) context;
    }

    /**
     * Completion callback for device registration, whose success needs no handling.
     */
    private static void doNothing() {
    }

    /**
     * Click listener for the warning dialog; the dialog only closes.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Installed in onCreate as RxJava's global handler for errors that no subscriber could
     * receive.
     */
    private static void reportError(Throwable error) {
        // I/O and interrupt errors are ignored, programming errors crash, the rest is logged.

        if (error instanceof UndeliverableException) {
            // Unwrap the error carried by the wrapper exception.
            error = error.getCause();
        }

        // The checks run on the unwrapped cause, so an UndeliverableException wrapping an
        // IOException is dropped here.
        if (error instanceof IOException) {
            return;
        }

        if (error instanceof InterruptedException) {
            return;
        }

        if (error instanceof NullPointerException ||
                error instanceof IllegalArgumentException ||
                error instanceof IllegalStateException) {
            // Hands the error to the current thread's uncaught exception handler instead of
            // throwing it.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            return;
        }

        AppUtils.logException(error);
    }

    /**
     * Created in onCreate and public, so fragments can reach them through from().
     */
    public SceneRenderer activityHelper;
    public LampController bleController;
    public LocationStatusController authController;

    /**
     * Made lazily by addDisposable, then disposed and cleared in onPause.
     */
    private CompositeDisposable disposables;

    private boolean hasPlayServices() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Runs on the main thread. Scanning runs only while both Bluetooth and location are on, and
     * any state with either one off stops it.
     */
    private void onAuthState(LocationStatusController.StatusFlags flags) {
        if (flags.isBluetoothOn() && flags.isLocationOn()) {
            bleController.startScanning();
        } else {
            bleController.stopScanning();
        }
    }

    /**
     * Tags the fragment with its class name. Does nothing without a fragment manager.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            // commit() throws IllegalStateException once the activity has saved its state, and no
            // back stack entry is added, so the replaced fragment cannot be popped back.
            manager.beginTransaction()
                    .replace(R.id.content, fragment, fragment.className)
                    .commit();
        }
    }

    /**
     * Same replacement, but it also sets the four animations and adds it to the back stack under
     * the class name. Does nothing without a fragment manager.
     */
    public void showFragmentWithAnimation(BaseFragment fragment, int instAnimation, int instPopAnimation, int rmvAnimation, int rmvPopAnimation) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            // commitAllowingStateLoss lets this run after state was saved, though the change can
            // then be lost if the activity is restored.
            manager.beginTransaction()
                    .setCustomAnimations(instAnimation, instPopAnimation, rmvAnimation, rmvPopAnimation)
                    .replace(R.id.content, fragment, fragment.className)
                    .addToBackStack(fragment.className)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Fade in for entering and fade out for leaving, both on push and on pop.
     */
    public void showFragmentWithFade(BaseFragment fragment) {
        showFragmentWithAnimation(fragment, R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
    }

    /**
     * After onPause has cleared the set, the next call starts a new one.
     */
    protected void addDisposable(Disposable disposable) {
        synchronized (this) {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper before the activity uses it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * On a touch down outside the focused EditText, clears its focus and hides the keyboard, and
     * the event is still passed on. The raw touch coordinates and the global visible rect are both
     * screen-relative.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    AppUtils.hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the Play Services dialog for the current availability code, using request code 0.
     */
    public void showPlayServicesError() {
        GoogleApiAvailability googlePlayAPI = GoogleApiAvailability.getInstance();
        int result = googlePlayAPI.isGooglePlayServicesAvailable(this);
        googlePlayAPI.getErrorDialog(this, result, 0).show();
    }

    /**
     * Restarts scanning by stopping and then starting it, then shows a new home screen without a
     * back stack entry.
     */
    public void showHome() {
        bleController.stopScanning();
        bleController.startScanning();

        showFragment(HomeFragment.newInstance());
    }

    /**
     * Returns null without a fragment manager or when the content slot does not hold a
     * BaseFragment.
     */
    public BaseFragment currentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            Fragment rawFragment = fm.findFragmentById(R.id.content);
            if (rawFragment instanceof BaseFragment)
                return (BaseFragment) rawFragment;
        }

        return null;
    }

    public boolean tryPopBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops only when the back stack holds an entry. Returns whether it popped.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }

        return false;
    }

    /**
     * A null name with the inclusive flag pops every entry, back to the fragment that was shown
     * without the back stack.
     */
    public boolean popAllBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            // pop inclusive
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }

        return false;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authController.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        // Unchecked cast: a content fragment that is not a BaseFragment throws ClassCastException,
        // while an empty slot gives null and falls through to the default.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment.handleBackPress()) {
            return;
        }

        super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        activityHelper = new SceneRenderer(this);
        bleController = new LampController(this);
        authController = new LocationStatusController();

        SilentPushManager.init(this);



        // The handler is process-wide, and each new activity instance sets it again.
        RxJavaPlugins.setErrorHandler(MainActivity::reportError);

        // Only on a fresh start; on recreation the fragment manager restores the shown fragment,
        // so home is not rebuilt over it.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance());
        }
    }

    @Override protected void onPause() {
        super.onPause();

        // Disposing first means no status emission can reach onAuthState and restart scanning
        // after it is stopped below.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }

        bleController.stopScanning();
        authController.stopPolling();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        authController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override protected void onResume() {
        super.onResume();


        // Checked on every resume, so the error dialog can show again each time.
        if (!hasPlayServices()) {
            showPlayServicesError();
        }

        BaseFragment currentFragment = currentFragment();
        if (currentFragment != null) {
            // Lets the visible fragment update itself each time the activity resumes.
            currentFragment.refresh();
        }



        authController.startPolling(this);


        // Observed on the main thread, so onAuthState runs there; errors are only logged.
        addDisposable(authController.getState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAuthState, AppUtils::logException));

        // Success needs no action and errors are logged; this subscription is disposed in onPause
        // along with the status one.
        addDisposable(SilentPushManager.registerDeviceIfReady()
                .subscribe(MainActivity::doNothing, AppUtils::logException));

        // Warnings

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !AppPreferences.hasShownAndroid4xWarning()) {
            AppUtils.createDialogWithAction(this, R.string.app_warning_android_4, MainActivity::ignoreDialogClick).show();
            AppPreferences.markAndroid4xWarningShown();
        }
    }
}
