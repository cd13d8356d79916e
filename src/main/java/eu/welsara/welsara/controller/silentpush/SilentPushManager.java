package eu.welsara.welsara.controller.silentpush;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import c.a.a.h;
import c.c.o;
import c.c.p;
import c.n;

import com.google.android.gms.e.c_2;
import com.google.android.gms.e.g;
import com.google.firebase.iid.FirebaseInstanceId;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.controller.silentpush.oauth.AppNameProvider;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;

import io.b.b_2;
import io.b.d_2;
import io.b.s;
import io.b.w;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.ac;
import okhttp3.u;
import okhttp3.x;

/**
 * Every method reads the activity and client that init stores, so init must run before any other
 * call.
 */
public class SilentPushManager {

    /**
     * Held weakly so the manager does not keep the activity alive; once it is gone, token lookups
     * return null and isLoggedIn is false.
     */
    private static WeakReference<Activity> activityRef;
    private static BridgeApi apiClient;

    /**
     * Returns the first "lr-auth" account whose name equals the app name, ignoring case, or null
     * if none does.
     */
    private static Account findAccount(AccountManager accountManager, String appName) {
        for (Account account : accountManager.getAccountsByType("lr-auth")) {
            if (account.name.equalsIgnoreCase(appName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Fails at once when not logged in; only the lamp's name and default scene id are sent.
     */
    public static b_2 updateLamp(AbstractLamp lamp) {
        if (!isLoggedIn()) {
            return b_2.a(new Throwable("Not logged in"));
        }
        UpdateLampRequest body = new UpdateLampRequest();
        Settings settings = lamp.getSettings().b();
        body.default_scene_id = settings.defaultSceneId;
        body.name = settings.lampName;
        return apiClient
                .updateLampOnBridge(getSerialNumber(), lamp.getMacAddress(), body)
                .b(() -> logLampUpdated(lamp));
    }

    /**
     * The push topic is the package name plus ".voip", so "com.example.app" becomes
     * "com.example.app.voip".
     */
    private static b_2 registerDevice(String pushToken) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return b_2.a(new Throwable("Error updating device ID"));
        }
        UpdateDeviceRequest body = new UpdateDeviceRequest();
        body.push_token = pushToken;
        body.push_topic = activity.getPackageName().concat(".voip");
        return apiClient.registerBridge(body)
                        .c(SilentPushManager::onDeviceRegistered);
    }

    /**
     * The returned id is stored as the remote device id, which getSerialNumber later reads back as
     * the bridge id.
     */
    private static d_2 onDeviceRegistered(UpdateDeviceResponse response) {
        AppUtils.logDebug("[NOTIFICATION] Updated remote device ID: " + response.id);
        AppPreferences.setRemoteDeviceId(response.id);
        return b_2.a();
    }

    // Adds the account's bearer token to every request
    private static ac addAuthHeader(u.a_2 chain)
            throws IOException {
        return chain.a(
                chain.a().e()
                        .a("Authorization", "Bearer " + getAuthToken())
                        .a()
                );
    }

    /**
     * Calling again replaces both the stored activity and the client.
     */
    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        x httpClient = new x.a_2()
                .a(SilentPushManager::addAuthHeader)
                .a();

        n retrofit = new n.a_2()
                .a("https://cloud.vendor.example")
                .a(h.a())
                .a(c.b.a.a_2.a())
                .a(httpClient)
                .a();
        apiClient = retrofit.a(BridgeApi.class);
    }

    /**
     * Each path that yields no token (unfinished future, null bundle, missing token, or any of the
     * three exceptions) ends in the same "Error logging in" error.
     */
    private static void onAuthTokenResult(
            io.b.k.d<String> emitter,
            AccountManagerFuture<Bundle> future
        ) {
        if (future.isDone()) {
            try {
                Bundle result = future.getResult();
                if (result == null) {
                    emitter.a(new Throwable("Error logging in"));
                    return;
                }
                String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (token != null) {
                    emitter.c_(token);
                    return;
                }
            } catch (OperationCanceledException e) {
                // reported below as a login error
            } catch (IOException e) {
                // reported below as a login error
            } catch (AuthenticatorException e) {
                // reported below as a login error
            }
        }
        emitter.a(new Throwable("Error logging in"));
    }

    /**
     * A failed task and a null result give the same error.
     */
    private static void onPushTokenResult(io.b.k.d<String> emitter, g<com.google.firebase.iid.a_2> task) {
        if (!task.b()) {
            emitter.a(new Throwable("Cannot retrieve push token"));
            return;
        }
        com.google.firebase.iid.a_2 result = task.d();
        if (result == null) {
            emitter.a(new Throwable("Cannot retrieve push token"));
            return;
        }
        emitter.c_(result.a());
    }

    /**
     * Needs both a cached account token and a stored remote device id.
     */
    public static boolean isLoggedIn() {
        return (getAuthToken() != null) && (getSerialNumber() != null);
    }

    public static b_2 syncDevice() {
        Activity currentActivity = activityRef.get();
        if (currentActivity == null) {
            return b_2.a(new Throwable("No activity"));
        }
        // The cached token is dropped first so the account manager has to hand out a fresh one.
        invalidateAuthToken();
        return fetchAuthToken()
                .a((io.b.d.g<String, w<String>>) SilentPushManager::fetchPushToken)
                .a(io.b.j.a_2.b())
                .c((io.b.d.g<String, d_2>) SilentPushManager::registerDevice);
    }

    public static b_2 fetchLamp(AbstractLamp lamp) {
        if (!isLoggedIn()) {
            return b_2.a(new Throwable("Not logged in"));
        }
        return apiClient.getLampBySerial(lamp.getMacAddress());
    }

    private static w<String> fetchPushToken(String token) {
        return fetchFirebaseToken();
    }

    /**
     * Unlike the other public calls, a missing activity or login gives no Throwable here.
     */
    public static b_2 registerDeviceIfReady() {
        Activity currentActivity = activityRef.get();
        if (currentActivity == null) {
            return b_2.a();
        }
        if (!isLoggedIn()) {
            return b_2.a();
        }
        return fetchFirebaseToken()
                .a(io.b.j.a_2.b())
                .c(SilentPushManager::registerDevice);
    }

    private static void logLampUpdated(AbstractLamp lamp) {
        AppUtils.logDebug("[NOTIFICATION] Updated remote lamp " + lamp.getSettings().b().lampName);
    }

    /**
     * Afterwards logout clears the stored device id, so isLoggedIn returns false.
     */
    public static b_2 removeBridge() {
        if (!isLoggedIn()) {
            return b_2.a(new Throwable("Not logged in"));
        }
        return apiClient
                .deleteBridge(getSerialNumber())
                .b(SilentPushManager::logout);
    }

    /**
     * Only peeks at a cached token and never prompts; null when the activity or account is gone.
     */
    private static String getAuthToken() {
        Activity context = activityRef.get();
        if (context == null) {
            return null;
        }
        AccountManager accountManager = AccountManager.get(context);
        String appName = AppNameProvider.getAppName(context);
        Account account = findAccount(accountManager, appName);
        if (account == null) {
            return null;
        }
        return accountManager.peekAuthToken(account, "Full access");
    }

    /**
     * The remote device id doubles as the bridge id in the API paths.
     */
    private static String getSerialNumber() {
        return AppPreferences.getRemoteDeviceId();
    }

    /**
     * The subject is returned before the push-token task finishes; onPushTokenResult later emits
     * the token or the error on it.
     */
    private static s<String> fetchFirebaseToken() {
        io.b.k.d<String> subject = io.b.k.d.e();
        FirebaseInstanceId.a()
                .d()
                .a((c_2<com.google.firebase.iid.a_2>) task -> onPushTokenResult(subject, task));
        return subject;
    }

    /**
     * Passes the activity to the account manager, which may show its own UI to pick or add an
     * account.
     */
    private static s<String> fetchAuthToken() {
        Activity context = activityRef.get();
        if (context == null) {
            return s.b(new Throwable("Error logging in"));
        }
        if (getAuthToken() != null) {
            invalidateAuthToken();
        }
        io.b.k.d<String> subject = io.b.k.d.e();
        AccountManager.get(context)
                .getAuthTokenByFeatures(
                        "lr-auth",
                        "Full access",
                        null,
                        context,
                        null,
                        null,
                        future -> onAuthTokenResult(subject, future),
                        null
                );
        return subject;
    }

    /**
     * Does nothing when the activity is gone or no token is cached.
     */
    private static void invalidateAuthToken() {
        Activity context = activityRef.get();
        if (context == null) {
            return;
        }

        String token = getAuthToken();
        if (token != null) {
            AccountManager
                    .get(context)
                    .invalidateAuthToken(
                            "lr-auth",
                            token
                    );
        }
    }

    private static void logout() {
        AppPreferences.clearRemoteDeviceId();
        invalidateAuthToken();
    }

    interface BridgeApi {
        @o(a = "api/v1/bridges")
        s<UpdateDeviceResponse> registerBridge(@c.c.a_2 UpdateDeviceRequest body);

        @c.c.b_2(a = "api/v1/bridges/{bridgeId}")
        b_2 deleteBridge(@c.c.s(a = "bridgeId") String bridgeId);

        @p(a = "api/v1/bridges/{bridgeId}/lamps/{serial}")
        b_2 updateLampOnBridge(@c.c.s(a = "bridgeId") String bridgeId,
                               @c.c.s(a = "serial") String lampSerial,
                               @c.c.a_2 UpdateLampRequest body);

        @c.c.b_2(a = "api/v1/lamps/by_serial_number/{serial}")
        b_2 getLampBySerial(@c.c.s(a = "serial") String serial);
    }

    /**
     * The field names are sent as the request body keys, so renaming one changes what the server
     * receives.
     */
    @DoNotStrip
    static class UpdateDeviceRequest {
        public final String type;
        public final String environment;
        public String push_token;
        public String push_topic;

        /**
         * Every registration reports the "android" type and the "production" environment.
         */
        UpdateDeviceRequest() {
            type = "android";
            environment = "production";
        }
    }

    @DoNotStrip
    static class UpdateDeviceResponse {
        public String id;
    }

    @DoNotStrip
    static class UpdateLampRequest {
        public String name;
        public int default_scene_id;
    }
}
