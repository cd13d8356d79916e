package eu.welsara.welsara.testing;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.view.MainActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app started as a person starts it, with the server stand-in and simulated lamps nearby. */
public final class App implements AutoCloseable {
    public final ServerStandIn server;
    public final List<SimulatedLamp> lamps = new ArrayList<>();
    public final Application application;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public App(String... lampNames) throws IOException {
        server = new ServerStandIn();
        System.setProperty("welsara.api.url", server.url());
        System.setProperty("welsara.cloud.url", server.url());
        application = Host.phone();
        ApiConfig.init(application);
        for (int i = 0; i < lampNames.length; i++) {
            SimulatedLamp lamp = new SimulatedLamp(String.format("C4:64:E3:00:00:%02X", i + 1), lampNames[i]);
            lamps.add(lamp);
            lamp.install();
        }
    }

    /** A person who has seen the editor's first-run hints (their looping animations never settle under Robolectric). */
    public App hintsSeen() {
        AppPreferences.markSettingsHintShown("HintUpDown");
        AppPreferences.markSettingsHintShown("HintEditString");
        return this;
    }

    public App launch() {
        // a phone's window is in touch mode once a finger has touched it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /** Launched, with every lamp online. */
    public App home() {
        launch();
        for (SimulatedLamp lamp : lamps) {
            Host.await(lamp.address() + " online", () -> {
                AbstractLamp found = activity.bleController.findLampByAddress(lamp.address());
                return found != null && found.isOnline();
            });
        }
        Screens.settle(500);
        return this;
    }

    public AbstractLamp lamp(int index) {
        return activity.bleController.findLampByAddress(lamps.get(index).address());
    }

    public boolean shows(String text) {
        return Screens.texts(activity).contains(text);
    }

    /** Taps the shown view with this text, or its nearest clickable ancestor. */
    public void tap(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + Screens.texts(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        Screens.settle(300);
    }

    /** Drags a finger over the shown view with this text by dy pixels, slowly, then lifts it. */
    public void drag(String text, float dy) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + Screens.texts(activity));
        drag(view, dy);
    }

    /** Drags a finger over this view by dy pixels, slowly, one move a frame, then lifts it. */
    public void drag(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            frame();
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 20) / 20f, 0));
        }
        frame();
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        Screens.settle(1000);
    }

    /** One display frame: the main looper runs for 16 ms, as between a finger's moves. */
    private static void frame() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Swipes the list row that shows this text to the left, slowly, and lets go. */
    public void swipeLeft(String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        if (row == null) throw new AssertionError("no \"" + text + "\" on " + Screens.texts(activity));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        swipe(row, -row.getWidth() * 0.6f, 0);
    }

    /** The first shown view of this type. */
    public <T extends View> T find(Class<T> type) {
        return type.cast(find(activity.getWindow().getDecorView(), type));
    }

    private static View find(View view, Class<?> type) {
        if (!view.isShown()) return null;
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags a finger from the middle of this view by (dx, dy) pixels, slowly, and lifts it. */
    public void swipe(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis(), time = down;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            time += 16;
            root.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, time + 16, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Screens.settle(1000);
    }

    /** Drags from a wedge's button to one of its targets and lets go, as a person picks it. */
    public void wedge(int wedgeId, int targetId) {
        View wedge = activity.findViewById(wedgeId);
        View touch = wedge.findViewById(R.id.touchView);
        float cx = touch.getWidth() / 2f, cy = touch.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx, cy, 0));
        Screens.settle(400);
        int[] target = new int[2];
        int[] main = new int[2];
        View targetView = wedge.findViewById(targetId);
        targetView.getLocationOnScreen(target);
        View mainUi = wedge.findViewById(R.id.main_ui);
        mainUi.getLocationOnScreen(main);
        float dx = target[0] + targetView.getWidth() / 2f - (main[0] + mainUi.getWidth() / 2f);
        float dy = target[1] + targetView.getHeight() / 2f - (main[1] + mainUi.getHeight() / 2f);
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float reach = wedge.findViewById(R.id.circle).getWidth();
        long time = down;
        for (int i = 1; i <= 10; i++) {
            time += 16;
            touch.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE,
                    cx + dx / length * reach * i / 10, cy + dy / length * reach * i / 10, 0));
        }
        touch.dispatchTouchEvent(MotionEvent.obtain(down, time + 16, MotionEvent.ACTION_UP,
                cx + dx / length * reach, cy + dy / length * reach, 0));
        Screens.settle(600);
    }

    /** Scrolls the list to its end, as a person flicks it. */
    public void scrollToEnd(int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.settle(300);
    }

    /** A finger tap on the view at a fraction of its width and height. */
    public void tapAt(View view, float fx, float fy) {
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(300);
    }

    /** Presses a button of the dialog on top. */
    public void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Screens.settle(300);
    }

    /** The fragment shown in the activity's content. */
    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        for (SimulatedLamp lamp : lamps) lamp.close();
        server.close();
    }
}
