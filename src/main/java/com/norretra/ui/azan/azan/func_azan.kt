/*
 * Gathers static helpers in a companion object. They join the next prayer's name and time into one
 * string, and refresh the widget and the azan schedule according to the "location" preference.
 * They also open a bottom sheet listing day ids with AzanMonth_Recycler_view_Adapter, and map a
 * sound id to a raw-resource URI. AzanFragmentTest uses that URI for preview playback.
 */
package com.norretra.ui.azan.azan

import android.content.Context
import android.net.Uri

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norretra.R
import com.norretra.lib.Prefs
import com.norretra.notif.Azan_get_notif_widget
import com.norretra.notif.Azan_get_servise
import com.norretra.ui.azan.azan.adapter.AzanMonth_Recycler_view_Adapter
import com.norretra.ui.widget.Update_widget

class func_azan {
    companion object {


        /**
         * Each of the two Azan_next calls reads the clock separately, and the results are joined
         * with one space.
         */
        fun getNextAzanText(context: Context): String {
            val name = Azan_next().getNextAzanName(context)

            val time = Azan_next().getNextAzanTime(context)
            return "$name $time"
        }

        /**
         * The widget update is requested first in every case. The "location" flag, false by
         * default, then chooses between scheduling and cancelling the azan service.
         * updateAzanWidget runs in both branches.
         */
        fun refreshAzanServices(context: Context) {
            val updateWidget = Update_widget()
            updateWidget.requestWidgetUpdate(context)

            val onoff = Prefs.getBoolean("location", false)

            if (onoff) {
                Azan_get_servise().scheduleAzan(context)
                Azan_get_notif_widget().updateAzanWidget(context)

            } else {
                Azan_get_servise().cancelAzan(context)
                Azan_get_notif_widget().updateAzanWidget(context)
            }

        }


        fun showMonthDialog(context: Context) {

            // Open dialog
            val dialog = BottomSheetDialog(context)

            dialog.setContentView(R.layout.d)
            val recyclerViewMonth = dialog.findViewById<RecyclerView>(R.id.w1)

            val data = mutableListOf<Int>()
            // The range 0..365 is inclusive, so 366 rows are listed; row 0 gets the fixed label in
            // the adapter.
            for (i in 0..365) {
                data.add(i)
            }
            // The !! throws if layout d has no view with id w1.
            recyclerViewMonth!!.layoutManager = LinearLayoutManager(context)
            recyclerViewMonth.adapter = AzanMonth_Recycler_view_Adapter(context, data)

            dialog.show()
        }

        /**
         * Ids 3 to 11 each select one raw resource. Every other id, 0 to 2 included, falls back to
         * R.raw.a, the same sound as id 5.
         */
        fun getAzanUri(context: Context, soundId: Int): Uri {
            return when (soundId) {
                3 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.h}")

                }
                4 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.i}")
                }
                5 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.a}")
                }
                6 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.b}")

                }
                7 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.c}")

                }
                8 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.d}")

                }
                9 -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.e}")

                }
                10 -> {
                    Uri.parse("android.resource://${context.packageName}/${R.raw.f}")

                }
                11 -> {
                    Uri.parse("android.resource://${context.packageName}/${R.raw.g}")

                }
                else -> {
                    Uri.parse("android.resource://${context.packageName}/${com.norretra.R.raw.a}")

                }
            }


        }

    }
}
