package com.norretra.lib

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.kdownloader.KDownloader
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class App : Application(), androidx.work.Configuration.Provider {

    // WorkManager builds itself from this when its init provider has not run.
    override fun getWorkManagerConfiguration() = androidx.work.Configuration.Builder().build()

    lateinit var kDownloader : KDownloader

    // One request queue for the whole app: each queue starts dispatcher threads that run until
    // it is stopped.
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the night mode and locales from simple_code after every configuration change,
        // so a system change cannot override them.
        AppCompatDelegate.setDefaultNightMode(simple_code.getThemeMode())
        AppCompatDelegate.setApplicationLocales(simple_code.getAppLocale())
    }

    override fun onCreate() {
        super.onCreate()

        // Initialises Firebase in case its init provider has not run; Crashlytics needs it.
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Assigned here, so kDownloader must not be read before onCreate runs.
        kDownloader = KDownloader.create(applicationContext)

        // Prefs is built before the theme and locale calls below run.
        Prefs.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()

        // Updates the Play Services security provider. Failures are only logged, so startup
        // continues with the existing provider.
        try {
            ProviderInstaller.installIfNeeded(applicationContext)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }

        AppCompatDelegate.setDefaultNightMode(simple_code.getThemeMode())
        AppCompatDelegate.setApplicationLocales(simple_code.getAppLocale())

    }

}
