package eu.welsara.welsara.testing;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    public App launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /** Launched, with every lamp online. */
    public App home() {
        launch();
        for (SimulatedLamp lamp : lamps) {
            Host.await(lamp.address() + " online", () -> {
                AbstractLamp found = activity.bleController.findLampByName(lamp.address());
                return found != null && found.isOnline();
            });
        }
        Screens.settle(500);
        return this;
    }

    public AbstractLamp lamp(int index) {
        return activity.bleController.findLampByName(lamps.get(index).address());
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
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        long time = down;
        for (int i = 1; i <= 30; i++) {
            time += 16;
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time, android.view.MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 20) / 20f, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time + 16, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        Screens.settle(1000);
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
