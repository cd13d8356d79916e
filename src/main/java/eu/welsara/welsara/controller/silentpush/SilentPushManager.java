/*
 * Links the app's account-manager login to a remote HTTP service so that lamps can be driven
 * through push messages. init must run first. It keeps a weak reference to the activity and builds
 * a Retrofit client whose OkHttp interceptor adds the account's cached bearer token to each
 * request. syncDevice gets a fresh auth token, then a Firebase instance token, and posts the token
 * to register the device. The id the server returns is saved in AppPreferences and later used as
 * the bridge id in the lamp and bridge calls. All state is static and shared by every caller.
 */
package eu.welsara.welsara.controller.silentpush;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.Retrofit;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.silentpush.oauth.AppNameProvider;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.SingleSubject;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class SilentPushManager {

    /**
     * Held weakly so the manager does not keep a finished activity alive; each method that needs a
     * context checks it for null first.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Set only by init; the public methods assume init has already run.
     */
    private static BridgeApi apiClient;

    /**
     * Matches by name without regard to case, returns the first match, and returns null when no
     * account matches.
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
     * Sends the lamp's current name and default scene to the bridge saved at registration, keyed
     * by the lamp's MAC address.
     */
    public static Completable updateLamp(AbstractLamp lamp) {
        if (!isLoggedIn()) {
            return Completable.error(new Throwable("Not logged in"));
        }
        UpdateLampRequest body = new UpdateLampRequest();
        Settings settings = lamp.getSettings().getValue();
        body.default_scene_id = settings.defaultSceneId;
        body.name = settings.lampName;
        return apiClient
                .updateLampOnBridge(getBridgeId(), lamp.getMacAddress(), body)
                .doOnComplete(() -> logLampUpdated(lamp));
    }

    /**
     * Fails without a network call when the activity has gone, since the push topic is built from
     * the package name.
     */
    private static Completable registerDevice(String pushToken) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return Completable.error(new Throwable("Error updating device ID"));
        }
        UpdateDeviceRequest body = new UpdateDeviceRequest();
        body.push_token = pushToken;
        // The topic is the app's package name with ".voip" appended.
        body.push_topic = activity.getPackageName().concat(".voip");
        return apiClient.registerBridge(body)
                        .flatMapCompletable(SilentPushManager::onDeviceRegistered);
    }

    /**
     * The returned id is stored as the remote device id, which getBridgeId later reads back as the
     * bridge id.
     */
    private static CompletableSource onDeviceRegistered(UpdateDeviceResponse response) {
        AppUtils.logDebug("[NOTIFICATION] Updated remote device ID: " + response.id);
        AppPreferences.setRemoteDeviceId(response.id);
        return Completable.complete();
    }

    // Adds the account's bearer token to every request
    private static Response addAuthHeader(Interceptor.Chain chain)
            throws IOException {
        // The header is built per request, so a token invalidated or refreshed since init is
        // picked up; a null token yields the literal text "Bearer null".
        return chain.proceed(
                chain.request().newBuilder()
                        .header("Authorization", "Bearer " + getAuthToken())
                        .build()
                );
    }

    /**
     * Calling init again replaces both the activity reference and the API client.
     */
    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(SilentPushManager::addAuthHeader)
                .build();

        // A "welsara.cloud.url" system property, when set, overrides the base URL from the string
        // resource.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("welsara.cloud.url", activity.getString(R.string.cloud_base_url)))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        apiClient = retrofit.create(BridgeApi.class);
    }

    /**
     * Completes the subject exactly once. It succeeds only when the future is done and its bundle
     * holds a non-null auth token.
     */
    private static void onAuthTokenResult(
            SingleSubject<String> emitter,
            AccountManagerFuture<Bundle> future
        ) {
        if (future.isDone()) {
            try {
                Bundle result = future.getResult();
                if (result == null) {
                    emitter.onError(new Throwable("Error logging in"));
                    return;
                }
                String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (token != null) {
                    emitter.onSuccess(token);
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
        // Reached when the future is not done, when getResult threw, or when the bundle had no
        // token.
        emitter.onError(new Throwable("Error logging in"));
    }

    /**
     * A failed task and a successful task with a null result both fail the subject, so subscribers
     * get an error rather than a null token.
     */
    private static void onPushTokenResult(SingleSubject<String> emitter, Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            emitter.onError(new Throwable("Cannot retrieve push token"));
            return;
        }
        InstanceIdResult result = task.getResult();
        if (result == null) {
            emitter.onError(new Throwable("Cannot retrieve push token"));
            return;
        }
        emitter.onSuccess(result.getToken());
    }

    /**
     * Both parts are read live: the account manager's cached token and the saved remote device id.
     * Either one missing means logged out.
     */
    public static boolean isLoggedIn() {
        return (getAuthToken() != null) && (getBridgeId() != null);
    }

    /**
     * Unlike registerDeviceIfReady, this errors when there is no activity and always goes through
     * a new account-manager login.
     */
    public static Completable syncDevice() {
        Activity currentActivity = activityRef.get();
        if (currentActivity == null) {
            return Completable.error(new Throwable("No activity"));
        }
        // Dropping the cached token first makes the account manager issue a new one instead of
        // handing back the stale cached value.
        invalidateAuthToken();
        return fetchAuthToken()
                .flatMap(SilentPushManager::fetchPushToken)
                .observeOn(Schedulers.io())
                .flatMapCompletable(SilentPushManager::registerDevice);
    }

    /**
     * Deletes by serial (the lamp's MAC address) without the bridge id, though a saved bridge id
     * is still required to pass the login check.
     */
    public static Completable removeLamp(AbstractLamp lamp) {
        if (!isLoggedIn()) {
            return Completable.error(new Throwable("Not logged in"));
        }
        return apiClient.deleteLampBySerial(lamp.getMacAddress());
    }

    private static SingleSource<String> fetchPushToken(String authToken) {
        return fetchFirebaseToken();
    }

    /**
     * Completes quietly when there is no activity or no login, so it can be called at any time. It
     * reuses the cached auth token rather than refreshing it.
     */
    public static Completable registerDeviceIfReady() {
        Activity currentActivity = activityRef.get();
        if (currentActivity == null) {
            return Completable.complete();
        }
        if (!isLoggedIn()) {
            return Completable.complete();
        }
        return fetchFirebaseToken()
                .observeOn(Schedulers.io())
                .flatMapCompletable(SilentPushManager::registerDevice);
    }

    private static void logLampUpdated(AbstractLamp lamp) {
        AppUtils.logDebug("[NOTIFICATION] Updated remote lamp " + lamp.getSettings().getValue().lampName);
    }

    /**
     * The local logout runs only after the server confirms the delete; on error, the saved id and
     * the token stay in place.
     */
    public static Completable removeBridge() {
        if (!isLoggedIn()) {
            return Completable.error(new Throwable("Not logged in"));
        }
        return apiClient
                .deleteBridge(getBridgeId())
                .doOnComplete(SilentPushManager::logout);
    }

    /**
     * Uses peekAuthToken, which only reads the cached "Full access" token and never prompts. It
     * returns null when the activity, the account or the cached token is missing.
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

    private static String getBridgeId() {
        return AppPreferences.getRemoteDeviceId();
    }

    /**
     * A SingleSubject keeps the result, so a listener that fires before anyone subscribes is not
     * lost.
     */
    private static Single<String> fetchFirebaseToken() {
        SingleSubject<String> subject = SingleSubject.create();
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(task -> onPushTokenResult(subject, task));
        return subject;
    }

    /**
     * Passing the activity lets the account manager show its own account or login screens. The
     * result reaches onAuthTokenResult through the callback, and the subject holds it for late
     * subscribers.
     */
    private static Single<String> fetchAuthToken() {
        Activity context = activityRef.get();
        if (context == null) {
            return Single.error(new Throwable("Error logging in"));
        }
        // Any cached token is invalidated first, so the request below cannot simply return it.
        if (getAuthToken() != null) {
            invalidateAuthToken();
        }
        SingleSubject<String> subject = SingleSubject.create();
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
     * A no-op when the activity has gone or no token is cached; afterwards getAuthToken returns
     * null until a new token is issued.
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

    /**
     * Clearing the device id as well as the token makes isLoggedIn false.
     */
    private static void logout() {
        AppPreferences.clearRemoteDeviceId();
        invalidateAuthToken();
    }

    /**
     * Paths are relative to the base URL given in init. The interceptor adds authorization, so no
     * method here takes a token.
     */
    interface BridgeApi {
        @POST("api/v1/bridges")
        Single<UpdateDeviceResponse> registerBridge(@Body UpdateDeviceRequest body);

        @DELETE("api/v1/bridges/{bridgeId}")
        Completable deleteBridge(@Path("bridgeId") String bridgeId);

        @PUT("api/v1/bridges/{bridgeId}/lamps/{serial}")
        Completable updateLampOnBridge(@Path("bridgeId") String bridgeId,
                               @Path("serial") String lampSerial,
                               @Body UpdateLampRequest body);

        @DELETE("api/v1/lamps/by_serial_number/{serial}")
        Completable deleteLampBySerial(@Path("serial") String serial);
    }

    /**
     * Gson uses the field names as JSON keys, which is why they are snake_case.
     */
    @DoNotStrip
    static class UpdateDeviceRequest {
        public final String type;
        public final String environment;
        public String push_token;
        public String push_topic;

        /**
         * Every registration reports the same fixed device type and environment; only the token
         * and topic vary.
         */
        UpdateDeviceRequest() {
            type = "android";
            environment = "production";
        }
    }

    @DoNotStrip
    static class UpdateDeviceResponse {
        /**
         * Read by onDeviceRegistered and saved as the remote device id.
         */
        public String id;
    }

    @DoNotStrip
    static class UpdateLampRequest {
        public String name;
        public int default_scene_id;
    }
}
