/*
 * Hosts the app's navigation and handles launch extras from notifications and shortcuts. onCreate
 * first checks the intent extras: for the first non-empty one of link, news and video it opens the
 * matching list screen, and for an azan shortcut it shows AzanFragmentTest. It then wires the
 * toolbar and the bottom navigation to the nav controller. A destination listener hides the bottom
 * navigation away from the five top-level destinations. On API 33 and up it asks for notification
 * permission, and on the first run it switches the app locale to Persian and restarts the task.
 */
package com.norretra

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.norretra.databinding.ActivityMainBinding
import com.norretra.lib.Prefs
import com.norretra.ui.azan.azan.AzanFragmentTest
import com.norretra.ui.home.ListLinkNotif
import com.norretra.ui.news.ListNewsNotif
import com.norretra.ui.video.ListVideoNotif

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Registered as a field, so registration happens while the activity is being constructed,
     * before it starts, as the Activity Result API requires.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isAllowed: Boolean ->
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        // Extras are checked in a fixed order: link, news, video, then azan_shortcut_title, and
        // only the first one present and non-empty acts. Each list screen gets a fixed display
        // name under Name and the extra's value under link. Any exception here is printed, so the
        // navigation setup below still runs.
        try {
            val extras = intent.extras
            if (extras != null) {
                if (extras.getString("link") != null && extras.getString("link")!!.length > 0) {
                    val intent = Intent(this@MainActivity, ListLinkNotif::class.java)
                    intent.putExtra("Name", "نوتیفیکیشن لینک")
                    intent.putExtra("link", extras.getString("link"))
                    startActivity(intent)
                } else if (extras.getString("news") != null && extras.getString("news")!!.length > 0) {
                    val intent = Intent(this@MainActivity, ListNewsNotif::class.java)
                    intent.putExtra("Name", "نوتیفیکیشن خبر")
                    intent.putExtra("link", extras.getString("news"))
                    startActivity(intent)
                } else if (extras.getString("video") != null && extras.getString("video")!!.length > 0) {
                    val intent = Intent(this@MainActivity, ListVideoNotif::class.java)
                    intent.putExtra("Name", "نوتیفیکیشن ویدیو")
                    intent.putExtra("link", extras.getString("video"))
                    startActivity(intent)
                } else if (extras.getString("azan_shortcut_title") != null) {
                    if (extras.getString("azan_shortcut_title")!!.length > 0) {
                        val azanSheet = AzanFragmentTest()
                        val args = Bundle()
                        args.putInt("model", extras.getInt("azan_shortcut_id", 5))
                        args.putString(
                            "title",
                            extras.getString("azan_shortcut_title", "Athan Time")
                        )
                        azanSheet.arguments = args
                        azanSheet.show(supportFragmentManager, "")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val navView = binding.navigationView
        val navController = findNavController(R.id.g1)
        val topLevelDestinations = setOf(
            R.id.j1,
            R.id.k1,
            R.id.m1,
            R.id.l1,
            R.id.i1,
        )
        // The five ids count as top-level, so no up arrow shows on them. With no openable layout
        // and a fallback that returns false, navigating up from a top-level destination is not
        // handled here.
        val appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // نوار پایین فقط در مقصدهای سطح بالا نمایش داده می‌شود
        val topLevel = setOf(R.id.j1, R.id.k1, R.id.m1, R.id.i1, R.id.l1)
        // The topLevel set holds the same five ids as topLevelDestinations. Showing animates only
        // when the bar is currently gone, while hiding starts the slide transition on every
        // non-top-level destination.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val show = destination.id in topLevel
            if (show) {
                if (navView.visibility == View.GONE) {
                    androidx.transition.TransitionManager.beginDelayedTransition(navView, androidx.transition.Slide())
                    navView.visibility = View.VISIBLE
                }
            } else {
                androidx.transition.TransitionManager.beginDelayedTransition(navView, androidx.transition.Slide())
                navView.visibility = View.GONE
            }
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // The flag is saved before the restart, so the restarted activity skips this block and
        // does not loop. makeRestartActivityTask clears the task and starts this activity's
        // component as its new root.
        if (!Prefs.getBoolean("language_code_bool", false)) {
            Prefs.putBoolean("language_code_bool", true)
            Prefs.putString("language_code", "fa")
            val appLocale = LocaleListCompat.forLanguageTags("fa")
            AppCompatDelegate.setApplicationLocales(appLocale)
            startActivity(Intent.makeRestartActivityTask(intent?.component))
        }
    }
}
