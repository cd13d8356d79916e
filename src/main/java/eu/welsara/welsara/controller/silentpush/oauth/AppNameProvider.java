package eu.welsara.welsara.controller.silentpush.oauth;

import android.content.Context;

import eu.welsara.welsara.R;

/**
 * The name of this app, which names its account among the sign-in app's "lr-auth" accounts.
 */
public class AppNameProvider {
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }
}
