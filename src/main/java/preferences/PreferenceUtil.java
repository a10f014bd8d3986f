/*
 * Wraps one private SharedPreferences file with static getters and setters for the app's flags and
 * PIN. Every boolean but sound defaults to false when unset. Writes use apply, so they are queued
 * and return no success result.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final String SETTINGS = "SettingPreference";
    private static final String SERVICE_ENABLED = "service_enabled";
    private static final String PIN_LOCK_ENABLED = "pin_lock_enabled";
    private static final String OVERLAY_ENABLED = "overlay_enabled";
    private static final String BATTERY_OPTIMIZATION_IGNORED = "battery_optimization_ignored";
    private static final String SOUND_ENABLED = "sound_enabled";
    private static final String PIN = "pin";

    /**
     * Fetches the preferences by name on each call; this class caches no instance.
     */
    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and disk in the background, so a read that follows sees the
        // new value.
        settings(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isServiceEnabled(Context context) {
        // Defaults to false, so the service counts as off until a setter stores true.
        return settings(context).getBoolean(SERVICE_ENABLED, false);
    }

    public static void setServiceEnabled(Context context, boolean enabled) {
        putBoolean(context, SERVICE_ENABLED, enabled);
    }

    public static boolean isPinLockEnabled(Context context) {
        return settings(context).getBoolean(PIN_LOCK_ENABLED, false);
    }

    public static void setPinLockEnabled(Context context, boolean enabled) {
        putBoolean(context, PIN_LOCK_ENABLED, enabled);
    }

    public static boolean isOverlayEnabled(Context context) {
        return settings(context).getBoolean(OVERLAY_ENABLED, false);
    }

    public static void setOverlayEnabled(Context context, boolean enabled) {
        putBoolean(context, OVERLAY_ENABLED, enabled);
    }

    public static void setBatteryOptimizationIgnored(Context context, boolean ignored) {
        putBoolean(context, BATTERY_OPTIMIZATION_IGNORED, ignored);
    }

    // Nothing turns the unlock sound off, so it plays unless stored off
    public static boolean isSoundEnabled(Context context) {
        return settings(context).getBoolean(SOUND_ENABLED, true);
    }

    public static String getPin(Context context) {
        // Returns null when no PIN has been saved; a caller comparing the typed PIN with equals
        // then gets false.
        return settings(context).getString(PIN, null);
    }

    public static void setPin(Context context, String pin) {
        settings(context).edit().putString(PIN, pin).apply();
    }
}
