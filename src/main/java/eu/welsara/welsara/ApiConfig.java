package eu.welsara.welsara;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * The server address and the UI's shared alpha and touch values.
 */
public class ApiConfig {
    private static String baseUrl;

    /**
     * Reads the server address from the api_base_url resource; the system property
     * welsara.api.url, when set, takes its place (a run against a server on another port).
     */
    public static void init(Context context) {
        baseUrl = System.getProperty("welsara.api.url", context.getString(R.string.api_base_url));
    }

    /** The servers' base URL, ending in "/". */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /** Alpha of the blurred scene preview behind the lamp pager. */
    public static float getPreviewAlpha(Context context) {
        return context.getResources().getFraction(R.fraction.preview_alpha, 1, 1);
    }

    /** Alpha of the selector rows that are not selected. */
    public static float getDimmedAlpha(Context context) {
        return context.getResources().getFraction(R.fraction.dimmed_alpha, 1, 1);
    }

    /** Alpha of a hint label while it is idle. */
    public static float readAlpha(Context context) {
        return context.getResources().getFraction(R.fraction.read_alpha, 1, 1);
    }

    /** How far, in pixels, a touch may move before it counts as a drag. */
    public static int getTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
