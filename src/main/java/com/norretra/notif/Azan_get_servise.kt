/*
 * Keeps one exact alarm that fires AzanReceiver at the next prayer time. scheduleAzan first
 * cancels any earlier alarm, then picks the next time with the same ordering as
 * Azan_get_notif_widget. It sets a Calendar to that hour and minute, moves it to tomorrow if it
 * has already passed, and sets the alarm. scheduleAzan and cancelAzan build identical broadcast
 * PendingIntents with the same target, request code 0 and flags, which is how the cancel matches
 * the alarm that scheduleAzan set. Both methods also request a widget update.
 */
package com.norretra.notif

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.norretra.lib.ConvertTime
import com.norretra.service.AzanReceiver
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.widget.Update_widget
import java.util.Calendar
import java.util.Date

/**
 * Holds no state, so any instance can schedule or cancel.
 */
class Azan_get_servise {

        fun scheduleAzan(context: Context) {
            // Clears any alarm set before for the same PendingIntent. This also triggers a widget
            // update, so one call updates the widget twice.
            cancelAzan(context)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, AzanReceiver::class.java)

            // Must match cancelAzan in target, request code and flags, or AlarmManager treats the
            // two as different alarms.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
              }else{
                  PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
              }

            Update_widget().requestWidgetUpdate(context)

            // Starts from now. Only hour, minute and second are replaced below, so the date stays
            // today and the milliseconds stay as they were at this moment.
            val currentDate = Date()
            val calendar = Calendar.getInstance()
            calendar.setTime(currentDate)
            var hour = ""
            var min = ""

            val fajrMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(0, 0))
            val dhuhrMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(2, 0))
            val asrMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(3, 0))
            val maghribMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(4, 0))
            val ishaMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(5, 0))

            // Same order of checks as the notification refresh. For example, at 14:00 with dhuhr
            // at 12:10 and asr at 15:30, the first two checks pass and the third fails, so asr's
            // hour and minute are used. After isha, position 7's time is used.
            when {
                System.currentTimeMillis() > fajrMillis -> {
                    when {
                        System.currentTimeMillis() > dhuhrMillis -> {
                            when {
                                System.currentTimeMillis() > asrMillis -> {
                                    when {
                                        System.currentTimeMillis() > maghribMillis -> {
                                            when {
                                                System.currentTimeMillis() > ishaMillis -> {
                                                    hour = ConvertTime().extractHour(Azan_Time().getAzanTime(7, 0))
                                                    min = ConvertTime().extractMinute(Azan_Time().getAzanTime(7, 0))
                                                }
                                                else -> {
                                                    hour = ConvertTime().extractHour(Azan_Time().getAzanTime(5, 0))
                                                    min = ConvertTime().extractMinute(Azan_Time().getAzanTime(5, 0))
                                                }
                                            }
                                        }
                                        else -> {
                                            hour = ConvertTime().extractHour(Azan_Time().getAzanTime(4, 0))
                                            min = ConvertTime().extractMinute(Azan_Time().getAzanTime(4, 0))
                                        }
                                    }
                                }
                                else -> {
                                    hour = ConvertTime().extractHour(Azan_Time().getAzanTime(3, 0))
                                    min = ConvertTime().extractMinute(Azan_Time().getAzanTime(3, 0))
                                }
                            }
                        }
                        else -> {
                            hour = ConvertTime().extractHour(Azan_Time().getAzanTime(2, 0))
                            min = ConvertTime().extractMinute(Azan_Time().getAzanTime(2, 0))
                        }
                    }
                }
                else -> {
                    hour = ConvertTime().extractHour(Azan_Time().getAzanTime(0, 0))
                    min = ConvertTime().extractMinute(Azan_Time().getAzanTime(0, 0))
                }
            }

            // A result from extractHour or extractMinute that is not numeric throws
            // NumberFormatException here, and it is not caught.
            calendar[Calendar.HOUR_OF_DAY] = Integer.valueOf(hour)
            calendar[Calendar.MINUTE] = Integer.valueOf(min)
            calendar[Calendar.SECOND] = 0


            // A time earlier than now moves to the same time tomorrow. For example, 04:30 chosen
            // at 22:00 becomes 04:30 on the next day.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1)
            }

            // From S on, exact alarms need the permission the user grants, and
            // canScheduleExactAlarms checks it. Without it this call opens the grant screen and
            // shows a toast, and no alarm is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                   // RTC_WAKEUP takes a wall-clock time and wakes the device. The AllowWhileIdle
                   // variant also fires during Doze.
                   alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                } else {
                    try {
                        // A receiver's context is no Activity, so the grant screen needs a new task.
                        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        Toast.makeText(context,
                            "لطفا آلارم را برای اپ نمونه فعال کنید",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)

            }

        }

        /**
         * Builds a PendingIntent equal to the one in scheduleAzan. FLAG_UPDATE_CURRENT creates it
         * if none exists, so cancelling with no alarm pending does nothing.
         */
        fun cancelAzan(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, AzanReceiver::class.java)
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            }else{
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            alarmManager.cancel(pendingIntent)
            Update_widget().requestWidgetUpdate(context)
        }

    }
