/*
 * Persists app-wide flags and settings in one private SharedPreferences file, reached only through
 * an instance cached in this object. Every getter and setter goes through getSharedPreferences, so
 * the first Application passed in creates the instance that later calls reuse. Setters write with
 * apply, which updates the in-memory values at once and saves to disk in the background. The
 * methods that take a nullable Application do nothing when setting, and return a fixed fallback
 * when getting, if it is null.
 */
package ralretia.tech.speedtest.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Lint would otherwise flag getSharedPrefsEditor, which returns an editor without committing it;
 * each setter here ends its chain with apply.
 */
@SuppressLint("CommitPrefEdits")
object PrefUtil {
    /**
     * Null only until getSharedPreferences runs for the first time.
     */
    private var sharedPreferences: SharedPreferences? = null
    private const val APP_PREFERENCES_KEY = "APP_PREFERENCES"

    /**
     * Creates the instance on first use; later calls return the cached one whatever Application
     * they pass.
     */
    fun getSharedPreferences(application: Application): SharedPreferences {
        if (sharedPreferences == null) {
            sharedPreferences = application.getSharedPreferences(
                APP_PREFERENCES_KEY,
                Context.MODE_PRIVATE
            )
        }
        return sharedPreferences!!
    }

    /**
     * Each call opens a new editor, and values put on it are dropped unless the caller applies or
     * commits them.
     */
    fun getSharedPrefsEditor(application: Application): SharedPreferences.Editor =
        getSharedPreferences(application).edit()

    fun setRatedApp(application: Application) = getSharedPrefsEditor(application)
        .putBoolean("IS_RATED_APP", true)
        .apply()

    fun isRatedApp(application: Application) =
        getSharedPreferences(application).getBoolean("IS_RATED_APP", false)

    /**
     * Falls back to "Mbps" when no unit has been saved, the same value UnitConverter.currentUnit
     * starts with.
     */
    fun dataCurrent(application: Application): String =
        getSharedPreferences(application).getString("SpeedTest", "Mbps")!!

    fun setDataCurrent(application: Application?, unit: String) {
        if (application == null) return
        getSharedPrefsEditor(application).putString("SpeedTest", unit)
            .apply()
    }

    fun setUpdateVersion(application: Application?, version: Int) {
        if (application == null) return
        getSharedPrefsEditor(application).putInt("versions", version)
            .apply()
    }

    fun getUpdateVersion(application: Application?): Int {
        if (application == null) return 0
        return getSharedPreferences(application).getInt("versions", 0)
    }


    fun setPremium(application: Application?, isPremium: Boolean) {
        if (application == null) return
        getSharedPrefsEditor(application).putBoolean("premium", isPremium)
            .apply()
    }

    fun getPremium(application: Application?): Boolean {
        if (application == null) return false
        return getSharedPreferences(application).getBoolean("premium", false)
    }

    fun setFirstOpen(application: Application?, isFirstOpen: Boolean) {
        if (application == null) return
        getSharedPrefsEditor(application)
            .putBoolean("setFirstOpen", isFirstOpen)
            .apply()
    }

    fun getFirstOpen(application: Application?): Boolean {
        if (application == null) return false
        // Defaults to true, so an install that never saved this flag counts as a first open; a
        // null Application still yields false.
        return getSharedPreferences(application).getBoolean("setFirstOpen", true)
    }

    fun setNotification(application: Application?, notification: Boolean) {
        if (application == null) return
        getSharedPrefsEditor(application)
            .putBoolean("premium", notification)
            .apply()
    }

    fun getNotification(application: Application?): Boolean {
        if (application == null) return true
        return getSharedPreferences(application).getBoolean("premium", true)
    }

    fun setCachedTimeOut(application: Application?, timeOut: Long) {
        if (application == null) return
        getSharedPrefsEditor(application)
            .putLong("timeout_splash", timeOut)
            .apply()
    }

    fun getCachedTimeOut(application: Application?): Long {
        // 15 serves both as the null fallback and as the default when no value has been cached.
        if (application == null) return 15L
        return getSharedPreferences(application)
            .getLong(
                "timeout_splash", 15L
            )
    }
}
