/*
 * Keeps app settings and small pieces of state in the default SharedPreferences, behind static
 * getters and setters that each own one key or key prefix. init must be called before any other
 * method, because every accessor reads the static prefs field. Setters use apply, so a new value
 * can be read back at once from memory while the disk write happens in the background. Picked
 * light colors are stored as JSON text through a Gson instance that knows the ColorModel subtypes.
 */
package eu.welsara.welsara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.HueSaturationColor;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.lamp.AbstractLamp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppPreferences {

    private static SharedPreferences prefs;

    /**
     * The runtime type adapter records which ColorModel subtype was written, so a ColorTemperature
     * or HueSaturationColor value reads back as the same class; these are the only two subtypes
     * registered.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(com.google.gson.typeadapters.RuntimeTypeAdapterFactory
                    .of(ColorModel.class)
                    .registerSubtype(ColorTemperature.class)
                    .registerSubtype(HueSaturationColor.class))
            .create();

    /**
     * Returns null when nothing has been stored for this lamp's address.
     */
    public static String getLastNotifiedUpdate(AbstractLamp lamp) {
        return  prefs.getString(lastNotifiedKey(lamp), null);
    }

    @NonNull
    private static String lastNotifiedKey(AbstractLamp lamp) {
        // Keyed by address alone, so two lamp objects with the same address read and write the
        // same entry.
        return "pref_last_notified_update_" + lamp.getAddress();
    }

    public static void setLastNotifiedUpdate(@NonNull AbstractLamp device, String lastNotified) {
        prefs
                .edit()
                .putString(lastNotifiedKey(device), lastNotified)
                .apply();
    }

    /**
     * Falls back to def both when nothing is stored and when the text is not valid JSON, so a
     * corrupt entry gives the default instead of an exception.
     */
    @NonNull
    private static <T> T fromJson(String json, @NonNull T def, Class<T> defClass) {
        if(json == null) {
            return def;
        }

        try {
            return gson.fromJson(json, defClass);
        } catch(JsonSyntaxException e) {
            return def;
        }
    }

    /**
     * Returns null for null input instead of letting Gson produce its "null" text.
     */
    private static <T> String toJson(@Nullable T object) {
        if(object == null) {
            return null;
        }

        return gson.toJson(object);
    }

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setCompassEnabled(boolean enabled) {
        prefs
                .edit()
                .putBoolean("pref_compass", enabled)
                .apply();
    }

    public static boolean isCompassEnabled() {
        return prefs
                .getBoolean("pref_compass", true);
    }

    public static void setCompassThreshold(float threshold) {
        prefs
                .edit()
                .putFloat("pref_compass_threshold", threshold)
                .apply();
    }

    /**
     * Returns 11.25 until setCompassThreshold writes a value; likewise the gamma and flush
     * interval getters below fall back to 2.0 and 30.
     */
    public static float getCompassThreshold() {
        return prefs.getFloat("pref_compass_threshold", 11.25f);
    }

    public static void setBrightnessGamma(float gamma) {
        prefs
                .edit()
                .putFloat("pref_brightness_gamma", gamma)
                .apply();
    }

    public static float getBrightnessGamma() {
        return prefs.getFloat("pref_brightness_gamma", 2.0f);
    }

    public static void setFlushInterval(int interval) {
        prefs
                .edit()
                .putInt("pref_flush_interval", interval)
                .apply();
    }

    public static int getFlushInterval() {
        return prefs.getInt("pref_flush_interval", 30);
    }

    @Nullable
    public static LightState getLastPickedColor(int tabId) {
        String key = lastPickedColorKey(tabId);

        // Tab 0 defaults to a warm light state and every other tab id to a neutral one; that
        // default is returned when the tab has no saved entry or its JSON fails to parse.
        LightState defaultState = tabId == 0 ? LightState.ofWarm() : LightState.ofNeutral();

        String json = prefs
                .getString(key, null);

        return fromJson(json, defaultState, LightState.class);
    }

    @NonNull
    private static String lastPickedColorKey(int tabId) {
        return "pref_last_picked_color_" + tabId;
    }

    public static void saveLastPickedColor(@NonNull LightState color, int tabId) {

        String key = lastPickedColorKey(tabId);

        String json = toJson(color);

        prefs
                .edit()
                .putString(key + "_class", color.getClass().getName())
                .putString(key, json)
                .apply();
    }

    public static String getRemoteDeviceId() {
        return prefs
                .getString("pref_remote_device_id", null);
    }

    public static void setRemoteDeviceId(String remoteDeviceId) {
        prefs
                .edit()
                .putString("pref_remote_device_id", remoteDeviceId)
                .apply();
    }

    /**
     * Deletes the key, so getRemoteDeviceId returns null again afterwards.
     */
    public static void clearRemoteDeviceId() {
        prefs
                .edit()
                .remove("pref_remote_device_id")
                .apply();
    }

    public static boolean hasAskedLocationPermission() {
        // This is only a stored flag. It is false until markLocationPermissionAsked, and only
        // clearAll resets it.
        return prefs
                .getBoolean("pref_location_permission", false);
    }

    public static void markLocationPermissionAsked() {
        prefs
                .edit()
                .putBoolean("pref_location_permission", true)
                .apply();
    }

    public static void hideLamp(@NonNull String address) {
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet first; adding an address that is already hidden leaves the set unchanged.
        Set<String> updated = new HashSet<>(getHiddenLamps());
        updated.add(address);
        prefs
                .edit()
                .putStringSet("pref_hidden_lamps", updated)
                .apply();
    }

    @NonNull
    public static Set<String> getHiddenLamps() {
        // The result is either the stored set or an immutable empty set, so callers must copy it
        // before changing it.
        return prefs.getStringSet("pref_hidden_lamps", Collections.emptySet());
    }

    /**
     * Writes an empty set instead of removing the key; either way getHiddenLamps then yields an
     * empty set.
     */
    public static void clearHiddenLamps() {
        prefs
                .edit()
                .putStringSet("pref_hidden_lamps", Collections.emptySet())
                .apply();
    }

    public static void setUserEmail(String email) {
        prefs
                .edit()
                .putString("pref_user_email", email)
                .apply();
    }

    public static String getUserEmail() {
        return prefs.getString("pref_user_email", null);
    }

    public static void clearUserEmail() {
        prefs
                .edit()
                .remove("pref_user_email")
                .apply();
    }

    public static boolean isBlurEnabled() {
        return prefs
                .getBoolean("pref_blur", true);
    }

    public static void setBlurEnabled(boolean blur) {
        prefs
                .edit()
                .putBoolean("pref_blur", blur)
                .apply();
    }

    /**
     * Each hint id has its own flag, false until markSettingsHintShown has been called with that
     * same id.
     */
    public static boolean hasSeenSettingsHint(@NonNull String hintId) {
        return prefs.getBoolean(settingsHintKey(hintId), false);
    }

    @NonNull
    private static String settingsHintKey(@NonNull String hint) {
        return "pref_settings_hint_shown_" + hint;
    }

    public static void markSettingsHintShown(@NonNull String hintId) {
        prefs
                .edit()
                .putBoolean(settingsHintKey(hintId), true)
                .apply();
    }

    /**
     * Returns 0 if recordBleWakeup has never run; otherwise the wall-clock time, in milliseconds
     * since the epoch, of the last call.
     */
    public static long getBleWakeupTime() {
        return prefs.getLong("pref_ble_wakeup", 0);
    }

    public static void recordBleWakeup() {
        prefs
                .edit()
                .putLong("pref_ble_wakeup", System.currentTimeMillis())
                .apply();
    }

    /**
     * Removes every key in the default preferences, including hidden lamps, the stored email, hint
     * flags and picked colors, so every getter returns its default afterwards.
     */
    public static void clearAll() {
        prefs
                .edit()
                .clear()
                .apply();
    }

    /**
     * False until markAndroid4xWarningShown has been called once.
     */
    public static boolean hasShownAndroid4xWarning() {
        return prefs.getBoolean("pref_show_android_4x_warning", false);
    }

    public static void markAndroid4xWarningShown() {
        prefs
                .edit()
                .putBoolean("pref_show_android_4x_warning", true)
                .apply();
    }

}
