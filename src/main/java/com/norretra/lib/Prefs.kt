/*
 * Holds one SharedPreferences behind typed getters and setters. Builder.build must run before any
 * of them, and it picks either the default preferences or a named file.
 */
package com.norretra.lib

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** The app's one preference store, built once in App.onCreate. */
object Prefs {

    /**
     * Reading or writing before build throws UninitializedPropertyAccessException; a second build
     * replaces the store.
     */
    private lateinit var prefs: SharedPreferences

    class Builder {
        private var context: Context? = null
        private var mode = Context.MODE_PRIVATE
        private var prefsName: String? = null
        private var useDefault = false

        fun setContext(context: Context) = apply { this.context = context }
        fun setMode(mode: Int) = apply { this.mode = mode }
        fun setPrefsName(name: String) = apply { prefsName = name }
        fun setUseDefaultSharedPreference(useDefault: Boolean) = apply { this.useDefault = useDefault }

        @Suppress("DEPRECATION")
        fun build() {
            // setContext is required, or this throws NullPointerException. A default store ignores
            // the name and mode, and a missing name falls back to the package name.
            val ctx = context!!
            prefs = if (useDefault) PreferenceManager.getDefaultSharedPreferences(ctx)
            else ctx.getSharedPreferences(prefsName ?: ctx.packageName, mode)
        }
    }

    /**
     * The Elvis fallback keeps the result non-null although the platform getString is nullable.
     */
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue
    /**
     * apply writes to disk in the background, while the new value is readable from memory at once.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    // Stored as the raw bits so that a value reads back exactly.
    fun getDouble(key: String, defValue: Double): Double =
        java.lang.Double.longBitsToDouble(prefs.getLong(key, java.lang.Double.doubleToRawLongBits(defValue)))
    fun putDouble(key: String, value: Double) = putLong(key, java.lang.Double.doubleToRawLongBits(value))
}
