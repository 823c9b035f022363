/*
 * Picks the upcoming prayer by parsing Azan_Time entries 0, 2, 3, 4 and 5 into milliseconds and
 * comparing each with System.currentTimeMillis in nested checks. Both public methods use the same
 * cascade: one returns a string resource and the other a formatted time. Entry 1 is never
 * compared. Every call builds new ConvertTime and Azan_Time objects, and no state is shared
 * between calls.
 */
package com.norretra.ui.azan.azan

import android.content.Context

import com.norretra.R
import com.norretra.lib.ConvertTime

/**
 * Chooses the next prayer's name and time from Azan_Time entries, compared against the
 * wall clock.
 */
class Azan_next {
    private var next = ""

    private fun formatTime(index: Int, id: Int): String {
        // Formats through formatTimeByPref, unlike the month adapter, which uses formatHourMinute.
        return ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(index, id))
    }

    fun getNextAzanName(context: Context): String {
        val fajr = ConvertTime().parseToMillis(Azan_Time().getAzanTime(0, 0))
        val dhuhr = ConvertTime().parseToMillis(Azan_Time().getAzanTime(2, 0))
        val asr = ConvertTime().parseToMillis(Azan_Time().getAzanTime(3, 0))
        val maghrib = ConvertTime().parseToMillis(Azan_Time().getAzanTime(4, 0))
        val isha = ConvertTime().parseToMillis(Azan_Time().getAzanTime(5, 0))
        // The first entry that is not yet in the past decides the result. For example, after dhuhr
        // but before asr, the third test fails and R.string.c is returned. Both before fajr and
        // after isha give R.string.f.
        return if (System.currentTimeMillis() > fajr) {
            if (System.currentTimeMillis() > dhuhr) {
                if (System.currentTimeMillis() > asr) {
                    if (System.currentTimeMillis() > maghrib) {
                        if (System.currentTimeMillis() > isha) {
                            context.getString(R.string.f)
                        } else {
                            context.getString(R.string.g)
                        }
                    } else {
                        context.getString(R.string.h)
                    }
                } else {
                    context.getString(R.string.c)
                }
            } else {
                context.getString(R.string.e)
            }
        } else {
            context.getString(R.string.f)
        }
    }

    /**
     * Returns the first entry still ahead of now, checked in the same order as getNextAzanName.
     * For example, between asr and maghrib it returns formatTime(4, 0). After isha it uses entry 7
     * instead.
     */
    fun getNextAzanTime(context: Context?): String {
        val fajr = ConvertTime().parseToMillis(Azan_Time().getAzanTime(0, 0))
        val dhuhr = ConvertTime().parseToMillis(Azan_Time().getAzanTime(2, 0))
        val asr = ConvertTime().parseToMillis(Azan_Time().getAzanTime(3, 0))
        val maghrib = ConvertTime().parseToMillis(Azan_Time().getAzanTime(4, 0))
        val isha = ConvertTime().parseToMillis(Azan_Time().getAzanTime(5, 0))
        return if (System.currentTimeMillis() > fajr) {
            if (System.currentTimeMillis() > dhuhr) {
                if (System.currentTimeMillis() > asr) {
                    if (System.currentTimeMillis() > maghrib) {
                        if (System.currentTimeMillis() > isha) {
                            formatTime(7, 0)
                        } else {
                            formatTime(5, 0)
                        }
                    } else {
                        formatTime(4, 0)
                    }
                } else {
                    formatTime(3, 0)
                }
            } else {
                formatTime(2, 0)
            }
        } else {
            // Before fajr the time comes from entry 0, while the name is R.string.f. That name
            // also appears after isha, where the time comes from entry 7.
            formatTime(0, 0)
        }
    }
}
