/*
 * Shows the prayer-time screen: once a location is saved, it fills six time rows and several
 * labels from Azan_Time through ConvertTime and wires the buttons, cards and layouts that open
 * sheets and dialogs; otherwise it shows a prompt that starts a location lookup. Settings,
 * per-time offsets and per-time notification modes are all written to Prefs. Every sheet or dialog
 * that saves a choice calls updateAzanTimes again, which rereads those values and rebuilds the
 * screen. Location lookup goes through LocationFinder, falling back to the permission launcher or
 * system settings when it cannot proceed.
 */
package com.norretra.ui.azan

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.norretra.R
import com.norretra.database.database_function
import com.norretra.databinding.FragmentAzanBinding
import com.norretra.lib.ConvertTime
import com.norretra.lib.LocationFinder
import com.norretra.lib.Prefs
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.azan.azan.adapter.RecyclerViewAdapterAzan
import com.norretra.ui.azan.azan.func_azan
import com.norretra.ui.azan.function.func_location

/**
 * Keeps no state besides the view binding; every setting the screen shows is read from Prefs, so a
 * recreated fragment rebuilds the same screen from them.
 */
class AzanFragment : Fragment() {

    /**
     * Set in onCreateView and set back to null in onDestroyView, so the fragment does not hold the
     * view tree after the view is gone.
     */
    private var binding: FragmentAzanBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that span throws a
     * NullPointerException, so the location callbacks that can arrive later read binding instead.
     */
    private val currentBinding get() = binding!!

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires
     * registration before the fragment is started; onPermissionDenied launches it for coarse and
     * fine location together.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        val granted = perms.entries.all { it.value }
        if (granted) {
            // Retries the lookup now that the permissions are in place.
            locateUser()
        } else {
            // After a denial, a false rationale flag means the system will no longer show the
            // request, so the only way forward is this app's details page in settings; a true flag
            // just shows a short toast.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.location_permission_title))
                    .setMessage(getString(R.string.location_permission_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.go_to_settings)) { _, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // A package: URI makes the settings screen open on this app's own details
                        // page rather than on a general list.
                        intent.data = Uri.fromParts("package", requireContext().packageName, null)
                        startActivity(intent)
                    }.setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    }.show()
            } else {
                Toast.makeText(activity, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens a bottom sheet of sound items loaded from the database for one prayer-time index, with
     * the mode stored for that index marked; picking an item saves it and refreshes all six bell
     * icons. Indices 0 to 5 belong to firstButton through sixthButton.
     */
    private fun showTimeNotificationSheet(context: Context, index: Int) {
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(R.layout.bottom_sheet_notification_sound)
        val sounds = database_function.loadAzanItems(context)
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler_view_sound)
        // Reads the mode saved for this index so the adapter can mark the current choice.
        val selectedMode = Prefs.getInt("azan_time_notification_$index", 4)
        // The !! assumes the sheet layout contains recycler_view_sound and throws if it does not;
        // one span gives a plain vertical list.
        recyclerView!!.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = RecyclerViewAdapterAzan(context, sounds, selectedMode, object : RecyclerViewAdapterAzan.ListenerCallBack {
            override fun onModelSelected(context: Context, modelId: Int) {
                // The chosen item's id is stored directly as the mode. Modes 0–2 have their
                // own icons and every other value uses the default.
                Prefs.putInt("azan_time_notification_$index", modelId)
                // Icons are refreshed before the sheet is dismissed, so the screen already shows
                // the new mode when the sheet closes.
                updateNotificationIcons()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Disables the location button while a lookup runs so repeated taps do not start parallel
     * lookups. Each of the four LocationFinder callbacks makes the button clickable again.
     */
    private fun locateUser() {
        currentBinding.seventhButton.isClickable = false
        val context = requireContext()
        val locationFinder = LocationFinder(context, object : LocationFinder.LocationFinderCallBack {
            override fun onLocationFound(context: Context, location: Location) {
                binding?.seventhButton?.isClickable = true
                // The location is saved before the view check, so the new place is stored even if
                // the screen has been left.
                func_location.saveLocation(context, location)
                Toast.makeText(context, context.getString(R.string.location_updated), Toast.LENGTH_SHORT).show()
                // The screen may have been left meanwhile; its next view shows the saved place.
                if (binding == null) return
                // Swaps the prompt for the times and then redraws them from the location just
                // saved.
                toggleLocationPrompt(false)
                updateAzanTimes()
            }

            override fun onLocationDisabled(context: Context) {
                currentBinding.seventhButton.isClickable = true
                // The callback's context need not be an activity, so the settings screen is
                // started with the new-task flag.
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                Toast.makeText(context, "لطفا سرویس لوکیشن را فعال کنید", Toast.LENGTH_SHORT).show()
            }

            override fun onPermissionDenied(context: Context) {
                currentBinding.seventhButton.isClickable = true
                // The result lands in permissionLauncher, which calls locateUser again on success.
                permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
            }

            override fun onLocationUnavailable(context: Context) {
                binding?.seventhButton?.isClickable = true
                Toast.makeText(context, context.getString(R.string.location_error), Toast.LENGTH_SHORT).show()
            }
        })
        // Starts the lookup; LocationFinder decides which of the callbacks above runs.
        locationFinder.checkPermissionsAndLocate()
    }

    /**
     * Maps a stored notification mode to a bell icon. Modes 0, 1 and 2 have their own drawable,
     * and any other value, such as the default 4, uses the default drawable.
     */
    private fun setNotificationIcon(mode: Int, button: MaterialButton) {
        val drawable = when (mode) {
            0 -> R.drawable.ic_notification_mode_0
            1 -> R.drawable.ic_notification_mode_1
            2 -> R.drawable.ic_notification_mode_2
            else -> R.drawable.ic_notification_mode_default
        }
        button.setIconResource(drawable)
    }

    /**
     * Rebuilds the whole screen from Prefs. It records the clock format, fills the time texts,
     * attaches all click listeners, loads the header image, updates the notification warning and
     * calls refreshAzanServices last. Every saved setting calls back here; setOnClickListener
     * replaces any earlier listener, so repeated calls do not stack listeners.
     */
    private fun updateAzanTimes() {
        // Stored before any time below is formatted, so the current system clock setting is
        // already in Prefs when the formatting calls run.
        Prefs.putBoolean("is24HourFormat", DateFormat.is24HourFormat(requireContext()))
        toggleLocationPrompt(false)
        // Row texts first to sixth show getAzanTime(i, 0) for i from 0 to 5, in the same order as
        // the buttons and layouts wired below.
        currentBinding.firstText.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(0, 0))
        currentBinding.secondText.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(1, 0))
        currentBinding.thirdText.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(2, 0))
        currentBinding.fourthText.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(3, 0))
        currentBinding.fifthText.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(4, 0))
        currentBinding.sixthText.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(5, 0))
        // The labels reuse indices from the rows and also use index 6, which has no row of its
        // own.
        currentBinding.thirdLabel.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(1, 0))
        currentBinding.fourthLabel.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(4, 0))
        currentBinding.secondLabel.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(6, 0))
        currentBinding.firstLabel.text = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(4, 0))
        // The next-time text comes from func_azan with the context, not from Azan_Time.
        currentBinding.fifthLabel.text = func_azan.getNextAzanText(requireContext())
        // firstButton to sixthButton open the sound sheet for indices 0 to 5, matching the keys
        // that updateNotificationIcons reads.
        currentBinding.firstButton.setOnClickListener {
            showTimeNotificationSheet(requireContext(), 0)
        }
        currentBinding.secondButton.setOnClickListener {
            showTimeNotificationSheet(requireContext(), 1)
        }
        currentBinding.thirdButton.setOnClickListener {
            showTimeNotificationSheet(requireContext(), 2)
        }
        currentBinding.fourthButton.setOnClickListener {
            showTimeNotificationSheet(requireContext(), 3)
        }
        currentBinding.fifthButton.setOnClickListener {
            showTimeNotificationSheet(requireContext(), 4)
        }
        currentBinding.sixthButton.setOnClickListener {
            showTimeNotificationSheet(requireContext(), 5)
        }
        // Opens another app by its package name if it is installed. Otherwise it tries the store's
        // market: scheme and falls back to the store's web page when nothing handles that intent.
        currentBinding.thirdCard.setOnClickListener {
            val intent = requireContext().packageManager.getLaunchIntentForPackage("com.farsiquran.tafseerkalemeh")
            if (intent != null) {
                try {
                    // Launch intents from the package manager are started with a new task so the
                    // other app opens in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.farsiquran.tafseerkalemeh")))
                }
            } else {
                try {
                    requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.farsiquran.tafseerkalemeh")))
                } catch (e: ActivityNotFoundException) {
                    requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.farsiquran.tafseerkalemeh")))
                }
            }
        }
        updateNotificationIcons()
        // The header image is loaded from the app's assets through Glide; any exception here is
        // caught, and the image view keeps whatever it showed before.
        try {
            Glide.with(requireActivity())
                .load(Uri.parse("file:///android_asset/pic/wall.jpg"))
                .into(currentBinding.firstImage)
        } catch (e: Exception) {
        }
        currentBinding.eighthButton.setOnClickListener { showSettingsSheet() }
        // Each time layout opens the offset dialog for its index, 0 to 5, which reads and writes
        // azan_offset_<index>.
        currentBinding.firstLayout.setOnClickListener {
            showOffsetDialog(0)
        }
        currentBinding.secondLayout.setOnClickListener {
            showOffsetDialog(1)
        }
        currentBinding.thirdLayout.setOnClickListener {
            showOffsetDialog(2)
        }
        currentBinding.fourthLayout.setOnClickListener {
            showOffsetDialog(3)
        }
        currentBinding.fifthLayout.setOnClickListener {
            showOffsetDialog(4)
        }
        currentBinding.sixthLayout.setOnClickListener {
            showOffsetDialog(5)
        }
        // Passes the saved coordinates to the compass; if none are saved, the fixed default
        // strings are passed instead.
        currentBinding.secondCard.setOnClickListener {
            CompassFragment.newInstance(
                Prefs.getString("latitude", "21.423090"),
                Prefs.getString("longitude", "39.826345")
            ).show(requireActivity().supportFragmentManager, "")
        }
        currentBinding.firstCard.setOnClickListener {
            func_location.openInMaps(requireContext(), "mosque")
        }
        currentBinding.fourthCard.setOnClickListener {
            ZakatFragment().show(requireActivity().supportFragmentManager, "")
        }
        currentBinding.seventhCard.setOnClickListener {
            func_azan.showMonthDialog(requireContext())
        }
        // Starts a fresh location lookup even when a location is already saved, so the user can
        // update the place.
        currentBinding.fifthCard.setOnClickListener {
            locateUser()
        }
        // These two calls run after the new values are on screen; onResume repeats the same pair.
        updateNotificationWarning()
        func_azan.refreshAzanServices(requireContext())
    }

    /**
     * Opens the calculation settings sheet. The two switches save their boolean and redraw at
     * once. The four rows each open a single-choice dialog: the pick is held in a local variable
     * and written to Prefs only on OK, followed by updateAzanTimes, while Cancel leaves Prefs
     * unchanged.
     */
    private fun showSettingsSheet() {
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(layoutInflater.inflate(R.layout.bottom_sheet_azan_settings, null))
        // Each !! ties this code to the sheet layout; a missing id throws as soon as the sheet
        // opens.
        val widgetSwitch = dialog.findViewById<MaterialSwitch>(R.id.switch_azan_widget)!!
        val dndSwitch = dialog.findViewById<MaterialSwitch>(R.id.switch_azan_dnd)!!
        val mazhabItem = dialog.findViewById<View>(R.id.item_mazhab_method)!!
        val daylightItem = dialog.findViewById<View>(R.id.item_daylight)!!
        val methodItem = dialog.findViewById<View>(R.id.item_calculation_method)!!
        val extremeLatitudeItem = dialog.findViewById<View>(R.id.item_extreme_latitude)!!
        widgetSwitch.isChecked = Prefs.getBoolean("azan_widget", true)
        // The new state is read from the switch itself; in both branches the value is saved and
        // the screen rebuilt.
        widgetSwitch.setOnCheckedChangeListener { button, _ ->
            if (button.isChecked) {
                Prefs.putBoolean("azan_widget", true)
                updateAzanTimes()
            } else {
                Prefs.putBoolean("azan_widget", false)
                updateAzanTimes()
            }
        }
        dndSwitch.isChecked = Prefs.getBoolean("azan_dnd", false)
        dndSwitch.setOnCheckedChangeListener { button, _ ->
            if (button.isChecked) {
                Prefs.putBoolean("azan_dnd", true)
                updateAzanTimes()
            } else {
                Prefs.putBoolean("azan_dnd", false)
                updateAzanTimes()
            }
        }
        mazhabItem.setOnClickListener {
            val items = arrayOf<CharSequence>(getString(R.string.mazhab_method_0), getString(R.string.mazhab_method_1))
            val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.mazhab_method_title))
            // The boolean maps to list positions: false is item 0 and true is item 1, and OK
            // writes it back the same way.
            var checked = if (Prefs.getBoolean("mazhab_method", false)) 1 else 0
            builder.setSingleChoiceItems(items, checked) { _, which -> checked = which }
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                if (checked == 0) {
                    Prefs.putBoolean("mazhab_method", false)
                } else {
                    Prefs.putBoolean("mazhab_method", true)
                }
                updateAzanTimes()
            }.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            builder.show()
        }
        daylightItem.setOnClickListener {
            val items = arrayOf<CharSequence>(getString(R.string.azan_daylight_0), getString(R.string.azan_daylight_1), getString(R.string.azan_daylight_2), getString(R.string.azan_daylight_3))
            val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.azan_daylight_title))
            // The saved int is the position in this list, so reordering the strings would change
            // the meaning of values already stored; the method and extreme-latitude lists work the
            // same way.
            var selected = Prefs.getInt("azan_daylight", 0)
            builder.setSingleChoiceItems(items, selected) { _, which -> selected = which }
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                Prefs.putInt("azan_daylight", selected)
                updateAzanTimes()
            }.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            builder.show()
        }
        methodItem.setOnClickListener {
            val items = arrayOf<CharSequence>(
                getString(R.string.azan_method_0),
                getString(R.string.azan_method_1),
                getString(R.string.azan_method_2),
                getString(R.string.azan_method_3),
                getString(R.string.azan_method_4),
                getString(R.string.azan_method_5),
                getString(R.string.azan_method_6),
                getString(R.string.azan_method_7),
                getString(R.string.azan_method_8),
                getString(R.string.azan_method_9),
                getString(R.string.azan_method_10),
                getString(R.string.azan_method_11),
                getString(R.string.azan_method_12)
            )

            val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.azan_method_title))

            // Saved under azan_methodz; any code that reads this setting must use that exact key.
            var selected = Prefs.getInt("azan_methodz", 0)
            builder.setSingleChoiceItems(items, selected) { _, which ->
                selected = which
            }
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                Prefs.putInt("azan_methodz", selected)
                updateAzanTimes()
            }.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            builder.show()
        }
        extremeLatitudeItem.setOnClickListener {
            val items = arrayOf<CharSequence>(getString(R.string.azan_extreme_latitude_0), getString(R.string.azan_extreme_latitude_1), getString(R.string.azan_extreme_latitude_2), getString(R.string.azan_extreme_latitude_3), getString(R.string.azan_extreme_latitude_4), getString(R.string.azan_extreme_latitude_5))
            val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.azan_extreme_latitude_title))
            var selected = Prefs.getInt("azan_extreme_latitude", 0)
            builder.setSingleChoiceItems(items, selected) { _, which ->
                selected = which
            }
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                Prefs.putInt("azan_extreme_latitude", selected)
                updateAzanTimes()
            }.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            builder.show()
        }
        dialog.show()
    }

    /**
     * Edits one per-time offset in whole minutes from -60 to +60. The picker works on indices 0 to
     * 120, and the stored value is the index minus 60: index 75 saves 15.0 and index 60 saves 0.0.
     */
    private fun showOffsetDialog(azanNumber: Int) {
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(R.layout.bottom_sheet_azan_offset)
        val titleText = dialog.findViewById<TextView>(R.id.text_offset_title)!!
        val resetButton = dialog.findViewById<TextView>(R.id.button_offset_reset)!!
        val saveButton = dialog.findViewById<TextView>(R.id.button_offset_save)!!
        val cancelButton = dialog.findViewById<TextView>(R.id.button_offset_cancel)!!
        val azanPicker = dialog.findViewById<NumberPicker>(R.id.number_picker_offset)!!
        // Picker index 60 stands for an offset of zero minutes
        azanPicker.minValue = 0
        azanPicker.maxValue = 120
        val offset = Prefs.getDouble("azan_offset_$azanNumber", 0.0)
        // toInt drops the fraction of a stored double toward zero, so 2.7 becomes index 62 and
        // -2.7 becomes index 58.
        azanPicker.value = offset.toInt() + 60
        // Without wrapping, scrolling stops at -60 and +60 instead of jumping from one end to the
        // other.
        azanPicker.wrapSelectorWheel = false
        titleText.text = getString(R.string.azan_offset_title)
        // 121 labels, one for each picker index, so array[i] reads as i - 60 minutes.
        // displayedValues needs at least maxValue - minValue + 1 entries, so the length must
        // change whenever the range does.
        val array = arrayOf<String>(
            "-60 min",
            "-59 min",
            "-58 min",
            "-57 min",
            "-56 min",
            "-55 min",
            "-54 min",
            "-53 min",
            "-52 min",
            "-51 min",
            "-50 min",
            "-49 min",
            "-48 min",
            "-47 min",
            "-46 min",
            "-45 min",
            "-44 min",
            "-43 min",
            "-42 min",
            "-41 min",
            "-40 min",
            "-39 min",
            "-38 min",
            "-37 min",
            "-36 min",
            "-35 min",
            "-34 min",
            "-33 min",
            "-32 min",
            "-31 min",
            "-30 min",
            "-29 min",
            "-28 min",
            "-27 min",
            "-26 min",
            "-25 min",
            "-24 min",
            "-23 min",
            "-22 min",
            "-21 min",
            "-20 min",
            "-19 min",
            "-18 min",
            "-17 min",
            "-16 min",
            "-15 min",
            "-14 min",
            "-13 min",
            "-12 min",
            "-11 min",
            "-10 min",
            "-9 min",
            "-8 min",
            "-7 min",
            "-6 min",
            "-5 min",
            "-4 min",
            "-3 min",
            "-2 min",
            "-1 min",
            "0 min (Default)",
            "+1 min",
            "+2 min",
            "+3 min",
            "+4 min",
            "+5 min",
            "+6 min",
            "+7 min",
            "+8 min",
            "+9 min",
            "+10 min",
            "+11 min",
            "+12 min",
            "+13 min",
            "+14 min",
            "+15 min",
            "+16 min",
            "+17 min",
            "+18 min",
            "+19 min",
            "+20 min",
            "+21 min",
            "+22 min",
            "+23 min",
            "+24 min",
            "+25 min",
            "+26 min",
            "+27 min",
            "+28 min",
            "+29 min",
            "+30 min",
            "+31 min",
            "+32 min",
            "+33 min",
            "+34 min",
            "+35 min",
            "+36 min",
            "+37 min",
            "+38 min",
            "+39 min",
            "+40 min",
            "+41 min",
            "+42 min",
            "+43 min",
            "+44 min",
            "+45 min",
            "+46 min",
            "+47 min",
            "+48 min",
            "+49 min",
            "+50 min",
            "+51 min",
            "+52 min",
            "+53 min",
            "+54 min",
            "+55 min",
            "+56 min",
            "+57 min",
            "+58 min",
            "+59 min",
            "+60 min"
        )
        azanPicker.displayedValues = array
        // Reset only moves the picker; nothing is written until save is pressed.
        resetButton.setOnClickListener { azanPicker.value = 60 }
        saveButton.setOnClickListener {
            // Turns the picker index back into minutes, for example index 45 saves -15.0, and then
            // redraws the times with the new offset.
            Prefs.putDouble("azan_offset_$azanNumber", (azanPicker.value - 60).toDouble())
            updateAzanTimes()
            dialog.dismiss()
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Sets each of the six bell icons from the mode stored for its index; called after a sound is
     * picked and during every updateAzanTimes.
     */
    private fun updateNotificationIcons() {
        // Every index defaults to 4, as in the sound sheet.
        setNotificationIcon(Prefs.getInt("azan_time_notification_0", 4), currentBinding.firstButton)
        setNotificationIcon(Prefs.getInt("azan_time_notification_1", 4), currentBinding.secondButton)
        setNotificationIcon(Prefs.getInt("azan_time_notification_2", 4), currentBinding.thirdButton)
        setNotificationIcon(Prefs.getInt("azan_time_notification_3", 4), currentBinding.fourthButton)
        setNotificationIcon(Prefs.getInt("azan_time_notification_4", 4), currentBinding.fifthButton)
        setNotificationIcon(Prefs.getInt("azan_time_notification_5", 4), currentBinding.sixthButton)
    }

    /**
     * Shows sixthCard only while notifications are disabled for this app. Tapping it opens the
     * app's notification settings on Android 8.0 and later, where that screen exists, and the app
     * details screen on older versions. Any exception during the check hides the card.
     */
    private fun updateNotificationWarning() {
        try {
            val manager = NotificationManagerCompat.from(requireContext())
            if (manager.areNotificationsEnabled()) {
                currentBinding.sixthCard.visibility = View.GONE
            } else {
                currentBinding.sixthCard.visibility = View.VISIBLE
                currentBinding.sixthCard.setOnClickListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                        startActivity(intent)
                    } else {
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", requireContext().packageName, null)
                        }
                        startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            currentBinding.sixthCard.visibility = View.GONE
        }
    }

    /**
     * Switches between the location prompt (seventhLayout) and the scrolling content (nsv) so
     * exactly one of them is visible. The prompt button's listener is set on every call, whichever
     * side is shown.
     */
    fun toggleLocationPrompt(show: Boolean) {
        currentBinding.seventhButton.setOnClickListener {
            locateUser()
        }
        if (show) {
            currentBinding.seventhLayout.visibility = View.VISIBLE
            currentBinding.nsv.visibility = View.GONE
        } else {
            currentBinding.seventhLayout.visibility = View.GONE
            currentBinding.nsv.visibility = View.VISIBLE
        }
    }

    /**
     * The binding is assigned first because both branches read currentBinding. A saved location
     * flag decides the first view: with it the times are drawn at once, and without it only the
     * prompt shows.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentAzanBinding.inflate(inflater, container, false)
        if (Prefs.getBoolean("location", false)) {
            updateAzanTimes()
        } else {
            toggleLocationPrompt(true)
        }
        return currentBinding.root
    }

    /**
     * Clears the binding after the view is destroyed, so later location callbacks find it null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Rechecks the warning whenever the screen returns, since notification permission may have
     * been changed in system settings meanwhile, and calls refreshAzanServices again.
     */
    override fun onResume() {
        super.onResume()
        updateNotificationWarning()
        func_azan.refreshAzanServices(requireContext())
    }
}
