/*
 * Static helpers used across the app: tagged logging, view fades and rotations, soft keyboard
 * control, toasts and dialogs, little-endian byte buffers, version parsing and a search for the
 * next daylight saving change. Every log helper except logError first checks isLoggingEnabled,
 * which returns false, so only logError writes anything. The view helpers clear any running
 * animation first, so a new fade or rotation starts from the view's current state.
 * findDstTransition first steps forward a week at a time to bracket a change and then narrows it
 * by bisection.
 */
package eu.welsara.welsara.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import eu.welsara.welsara.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AppUtils {

    // Logging is switched off in this build
    private static boolean isLoggingEnabled() {
        return false;
    }

    public static void logVerbose(String message) {
        if(isLoggingEnabled()) {
            Log.v("LR", message);
        }
    }

    /**
     * The outgoing, acknowledgement and incoming loggers differ only in the arrow placed between
     * the characteristic UUID and the hex dump.
     */
    public static void logOutgoing(UUID characteristic, ByteBuffer data) {
        if(isLoggingEnabled()) {
            Log.v("LR", String.format("%s > %s", characteristic.toString(), toHexString(data)));
        }
    }

    public static void logAcknowledgement(UUID characteristic, ByteBuffer data) {
        if(isLoggingEnabled()) {
            Log.v("LR", String.format("%s << %s", characteristic.toString(), toHexString(data)));
        }
    }

    public static void logIncoming(UUID characteristic, ByteBuffer data) {
        if(isLoggingEnabled()) {
            Log.v("LR", String.format("%s < %s", characteristic.toString(), toHexString(data)));
        }
    }

    /**
     * Not gated by isLoggingEnabled, so errors reach logcat in every build.
     */
    public static void logError(String message) {
        Log.e("LR", message);
    }

    public static void logDebug(String message) {
        if(isLoggingEnabled()) {
            Log.d("LR", message);
        }
    }

    /**
     * Prints the class name, followed by the message when the throwable has one.
     */
    public static void logException(final Throwable t) {
        if(isLoggingEnabled()) {
            logError(t.getMessage() != null ? (t.getClass().getName() + ": " + t.getMessage()) : t.getClass().getName());
            for(final StackTraceElement line : Thread.currentThread().getStackTrace()) {
                Log.v("LR", "*** " + line.toString());
            }
        }
    }

    /**
     * Null and empty strings are rejected before the pattern runs, so the matcher never receives
     * null.
     */
    public static boolean isValidEmail(final String str) {
        return !TextUtils.isEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * With a positive duration the view becomes visible when the animation starts and its alpha
     * animates from its current value to 1; with zero or a negative duration it is shown at full
     * alpha at once.
     */
    public static void fadeIn(final View view, final int duration) {
        view.clearAnimation();

        if (duration > 0) {
            view.animate().alpha(1.0f).setDuration(duration).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) { }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            }).start();
        } else {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f);
        }
    }

    public static void fadeInDefault(View view) {
        fadeIn(view, 250);
    }

    /**
     * The view is set to GONE only when the alpha animation ends, so it keeps its layout space
     * while fading; zero or a negative duration hides it immediately.
     */
    public static void fadeOut(final View view, final int duration) {
        view.clearAnimation();

        if (duration > 0) {
            view.animate().alpha(0.0f).setDuration(duration).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            }).start();
        } else {
            view.setAlpha(0.0f);
            view.setVisibility(View.GONE);
        }
    }

    public static void fadeOutDefault(View view) {
        fadeOut(view, 250);
    }

    /**
     * Does nothing when the window has no focused view, since the keyboard is hidden through that
     * view's window token.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        final Window window = activity.getWindow();
        if (window != null) {
            final View view = window.getCurrentFocus();
            if (view != null) {
                hideKeyboardFromView(view);
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboardFromView(@NonNull final View view) {
        final Context context = view.getContext();
        if (context != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Locale.US keeps the digits in ASCII whatever the device locale; the result is "1.2.0 (133)".
     */
    public static String getVersionName() {
        return String.format(Locale.US, "%s (%d)", "1.2.0", 133);
    }

    public static String getDeviceName(@NonNull Context context) {
        // Reads the user-visible device name from global settings; this is null when the setting
        // is absent.
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    public static void showToast(Context context, int messageId) {
        // Posting to the main looper lets callers on any thread ask for a toast; it is then
        // created on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> makeToast(context, messageId));
    }

    private static void makeToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    public static android.support.v7.app.AlertDialog createDialog(@NonNull Context context, int messageId) {
        return new android.support.v7.app.AlertDialog.Builder(context).setMessage(messageId).create();
    }

    public static android.support.v7.app.AlertDialog createErrorDialog(@NonNull Context context, int messageId) {
        return new android.support.v7.app.AlertDialog.Builder(context).setTitle(R.string.error).setMessage(messageId).setPositiveButton(R.string.ok, null).create();
    }

    public static android.support.v7.app.AlertDialog createDialogWithAction(@NonNull Context context, int messageId, DialogInterface.OnClickListener onClick) {
        return new android.support.v7.app.AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.ok, onClick).create();
    }

    /**
     * ByteBuffer starts out big-endian, so the order is switched here; a buffer of 4 after
     * putInt(1) holds 01 00 00 00.
     */
    @NonNull
    public static ByteBuffer allocateLittleEndian(int capacity) {
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    @NonNull
    public static ByteBuffer wrapLittleEndian(@NonNull byte[] capacity) {
        ByteBuffer buffer = ByteBuffer.wrap(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    /**
     * Dumps bytes from index 0 up to the current position, each as two hex digits and a space;
     * after putShort((short) 0x0102) in little-endian order it gives "02 01 ". It reads array()
     * directly, so the buffer must be backed by an array.
     */
    private static String toHexString(@NonNull ByteBuffer data) {
        StringBuilder sb = new StringBuilder(data.position());

        for (int x=0; x < data.position(); x++) {
            sb.append(String.format("%02x ", data.array()[x]));
        }

        return sb.toString();
    }

    public static void rotateView(View view, float rotation) {
        rotateViewWithDuration(view, rotation, 400);
    }

    public static void rotateViewWithDuration(View view, float rotation, int duration) {
        view.clearAnimation();

        // Normalizing the current angle first keeps the view's rotation from growing without bound
        // over many turns.
        float currentRotation = Geometry.wrapDegrees180(view.getRotation());
        view.setRotation(currentRotation);

        // Turning by the wrapped difference takes the shorter way round: from 170 to -170 the
        // delta is wrap(-340) = 20, so the view animates to 190 instead of sweeping 340 degrees
        // back.
        float delta = Geometry.wrapDegrees180(rotation - currentRotation);
        float rotationTarget = currentRotation + delta;

        view
            .animate()
            .rotation(rotationTarget)
            .setDuration(duration)
            .setInterpolator(new LinearInterpolator())
            .start();
    }

    @Nullable
    public static com.github.zafarkhaja.semver.Version parseFirstWord(String domain) {
        if(domain == null || domain.isEmpty()) {
            return null;
        }

        int space = domain.indexOf(' ');
        return com.github.zafarkhaja.semver.Version.valueOf(space >= 0 ? domain.substring(0, space) : domain);
    }

    @Nullable
    public static Date findDstTransition(@NonNull TimeZone timeZone, @Nullable Date start) {
        if(start == null) {
            return null;
        }

        // Round down to the minute
        long normalized = start.getTime() / 60000 * 60000;
        Date rangeStart = new Date(normalized);
        boolean daylights = timeZone.inDaylightTime(rangeStart);
        // 7*24*60*60*1000 is 604,800,000 milliseconds, which still fits in an int.
        Date rangeEnd = new Date(rangeStart.getTime() + 7*24*60*60*1000); // Seek next week

        // Probes one point per week; the check after each step returns null once the span passes
        // 52 weeks, so the last point tested lies 52 weeks after the rounded start.
        while (timeZone.inDaylightTime(rangeEnd) == daylights) {
            rangeEnd.setTime(rangeEnd.getTime() + 7*24*60*60*1000); // Increment by a week

            // Give up after 52 weeks without a transition to prevent an infinite loop
            if(rangeEnd.getTime() - rangeStart.getTime() > 52L*7*24*60*60*1000)
                return null;
        }

        // Find an exact time point when the transition occurs.
        // Up to minute precision.
        Date midTime = new Date();

        // Each pass halves the bracket while rangeStart keeps the original state and rangeEnd the
        // other one, until they are at most a minute apart; a one-week bracket needs about 14
        // passes.
        while (rangeEnd.getTime() - rangeStart.getTime() > 60*1000) {
            // Halving each end before adding keeps the sum of two epoch times from overflowing a
            // long.
            midTime.setTime(rangeStart.getTime() / 2 + rangeEnd.getTime() / 2);

            if (timeZone.inDaylightTime(midTime) == daylights) {
                rangeStart.setTime(midTime.getTime());
            } else {
                // Like in binary search
                rangeEnd.setTime(midTime.getTime());
            }
        }

        // Rounded down to the whole minute, like the start.
        normalized = rangeEnd.getTime() / 60000 * 60000;
        return new Date(normalized);
    }
}
